package it.mediaset.lab.sdk.internal;

/**
 * A user persona record, stored with the token data.
 */
public class Personas {
}
