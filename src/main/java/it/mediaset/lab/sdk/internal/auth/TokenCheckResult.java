/*
 * Outcome of a token check: valid carries true and no error, while invalid carries false and a
 * TokenInvalidError built from the given reason.
 */
package it.mediaset.lab.sdk.internal.auth;

import it.mediaset.lab.sdk.internal.annotation.AutoGson;

@AutoGson
public abstract class TokenCheckResult {

    public abstract Boolean isValid();

    public abstract TokenInvalidError error();

    public static TokenCheckResult valid() {
        return new AutoValue_TokenCheckResult(true, null);
    }

    public static TokenCheckResult invalid(final TokenInvalidReason reason) {
        return new AutoValue_TokenCheckResult(false, new TokenInvalidError(reason));
    }
}
