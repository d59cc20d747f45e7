/*
 * get returns a Maybe, so a lookup can finish with no value. The other operations report only
 * completion or an error.
 */
package it.mediaset.lab.sdk.internal;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * A key/value cache whose operations run when subscribed.
 */
public interface RxCache<K, V> {

    Maybe<V> get(K key);

    Completable put(K key, V value);

    Completable remove(K key);

    Completable clear();
}
