/*
 * Holds one install's token state as three values read through abstract accessors and built by the
 * static factory.
 */
package it.mediaset.lab.sdk.internal.auth;

/**
 * The tokens the SDK holds for this install: an anonymous state carries the device's clientId, a
 * signed-in one the userUID. Any part may be null.
 */
public abstract class TokenState {

    /**
     * The arguments go in accessor order (clientId, userUID, tokenData), so swapping the two
     * strings silently swaps the identities.
     */
    public static TokenState create(String clientId, String userUID, TokenData tokenData) {
        return new AutoValue_TokenState(clientId, userUID, tokenData);
    }

    public abstract String clientId();

    public abstract String userUID();

    public abstract TokenData tokenData();
}
