/*
 * Throwable carrying the reason a token was rejected; it sets no message and no cause.
 */
package it.mediaset.lab.sdk.internal.auth;

public class TokenInvalidError extends Throwable {
    private final TokenInvalidReason reason;

    public TokenInvalidError(final TokenInvalidReason reason) {
        this.reason = reason;
    }

    public TokenInvalidReason getReason() {
        return reason;
    }
}
