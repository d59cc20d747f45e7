package it.mediaset.lab.sdk;

/**
 * A signed proof of the user's identity, with its own expiry.
 */
public abstract class UserSignature {
}
