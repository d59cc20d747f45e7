package it.mediaset.lab.sdk;

import io.reactivex.Single;

/**
 * Supplies user credentials as Singles, so any backend call stays inside the returned stream.
 */
public interface UserAuthHandler {

    /**
     * The callback which is invoked when a user signature need to be refreshed. The user
     * signature should be refreshed retrieving it from the backend. An immediate
     * return value is expected, in order to preserve thread safety. To preserve the thread
     * safety, you should nest any asynchronous operations inside the returned type.
     *
     * @return the user signature not expired to be used by the player, encapsulated in a
     * {@link UserSignature} object, which should take into account expiration dates.
     */
    @Deprecated
    Single<UserSignature> refreshUserSignature();

    /**
     * Returns the user's ID token wrapped in a Single.
     */
    Single<String> idToken();

}
