package it.mediaset.lab.sdk.internal;

/**
 * Summary user info, stored with its expiry time.
 */
public class SyntheticUserInfo {
}
