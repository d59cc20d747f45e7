package it.mediaset.lab.sdk;

import io.reactivex.Single;

import it.mediaset.lab.sdk.internal.auth.TokenState;

/**
 * Obtains access and ID tokens as a TokenState, either anonymously or for a logged-in user.
 */
public interface TokenRefresher {

    /**
     * Requests anonymous user access and ID tokens.
     *
     * @return the resulting token state
     */
    Single<TokenState> getAnonymousToken();

    /**
     * Requests logged user access and ID tokens.
     *
     * @return the resulting token state
     */
    Single<TokenState> getLoggedInToken(String tokenProviderKey, String oidcToken);
}
