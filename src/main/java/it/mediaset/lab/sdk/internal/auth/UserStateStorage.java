package it.mediaset.lab.sdk.internal.auth;

import io.reactivex.Completable;
import io.reactivex.Observable;

import it.mediaset.lab.sdk.Optional;

/**
 * Storage for a persisted user state
 */

interface UserStateStorage<T> {

    /**
     * TokenManager takes only the first emission, so this should emit once even when nothing is
     * stored, as an empty Optional.
     */
    Observable<Optional<T>> readValue();

    Completable save(T tokenState);
}
