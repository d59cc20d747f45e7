package it.mediaset.lab.sdk;

import android.util.Log;
import android.util.LruCache;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import it.mediaset.lab.sdk.internal.RxCache;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LRU cache whose entries also expire. Each key's insertion time sits in mTimeMap, and a read
 * treats an entry older than mExpiryTimeInMillis as gone. Every returned Completable or Maybe does
 * its work only when subscribed.
 */
public class TLruCache<K, V> implements RxCache<K, V> {

    private final String TAG = TLruCache.class.getSimpleName();

    /**
     * Raw android.util.LruCache with the default sizeOf of 1 per entry, so maxSize counts entries.
     */
    private LruCache mLruCache;

    //the time in millis for every key
    private Map<K, Long> mTimeMap;

    //item expiry time in millis
    private long mExpiryTimeInMillis;

    /**
     * @param maxSize             - int max space occupied by the cache
     * @param mExpiryTimeInMillis - long the expiry time of items put in cache
     */
    public TLruCache(int maxSize, long mExpiryTimeInMillis) {
        // LruCache throws IllegalArgumentException when maxSize is zero or negative.
        this.mLruCache = new LruCache(maxSize);
        mTimeMap = new ConcurrentHashMap<>();
        this.mExpiryTimeInMillis = mExpiryTimeInMillis;
    }

    /**
     * checks whether the key is registered in the cache
     *
     * @param key - K the key we want to search at
     * @return true if key is not null & contains key value either return false
     */
    private synchronized boolean isValidKey(K key) {
        // The null check must come first, because ConcurrentHashMap.containsKey(null) throws
        // NullPointerException.
        return key != null && mTimeMap.containsKey(key);
    }

    /**
     * Returns, if exists, a Maybe with the value to which the specified key is mapped, or a new
     * empty Maybe if this map contains no value for the key. If the key is in the Map but the
     * associated value has been expired, the entry is removed and an empty Maybe is returned
     *
     * @param key - K the key we want to search at
     * @return a Maybe with a value
     */
    @Override
    public synchronized Maybe<V> get(K key) {
        // The cutoff is computed when get is called, not when the Maybe is subscribed. Example:
        // expiry 60000, now 1000000 gives minTs 940000. An entry stored at 940000 is returned; one
        // stored at 939999 is removed.
        return getIfNotExpired(key, System.currentTimeMillis() - mExpiryTimeInMillis);
    }

    /**
     * Returns, if exists, a Maybe with the value to which the specified key is mapped, or a new
     * empty Maybe if this map contains no value for the key. If the key is in the Map but the
     * registered time is earlier than the minimum value accepted
     * ( i.e. the value has been expired ), the entry is removed and an empty Maybe is returned
     *
     * @param key   - K the key we want to search at
     * @param minTs - long the minimum timestamp in millis
     * @return a Maybe with a value
     */
    private synchronized Maybe<V> getIfNotExpired(K key, long minTs) {
        // Deferred, so key lookup and removal happen at subscription, using the minTs fixed at
        // call time.
        return Maybe.defer(() -> {
            if (isValidKey(key)) {
                // The LRU cache may have evicted the value while its time is still in mTimeMap.
                V value = (V) mLruCache.get(key);
                if (value != null && mTimeMap.get(key) >= minTs) {
                    Log.d(TAG, "getIfNotExpired value: " + value.toString());
                    return Maybe.just(value);
                } else {
                    Log.d(TAG, "getIfNotExpired valore non trovato");
                    // Removes the stale or evicted entry from both maps, then completes empty.
                    return remove(key).toMaybe();
                }
            }
            return Maybe.empty();
        });
    }

    @Override
    public synchronized Completable put(K key, V value) {
        // The sweep of expired entries runs before the insert. The null checks are deferred, so a
        // null key or value still lets the sweep run, then signals an error and stores nothing.
        return removeExpiredItem().andThen(Completable.defer(() -> {
            if (key != null && value != null) {
                Log.d(TAG, "put value with key: " + key);
                mLruCache.put(key, value);
                // Putting an existing key again overwrites its value and restarts its expiry
                // clock.
                mTimeMap.put(key, System.currentTimeMillis());
                return Completable.complete();
            }
            return Completable.error(new Exception("Key and value must be not null"));
        }));
    }

    /**
     * Removes an item given it's key from the cache
     *
     * @param key - K the item't key
     */
    @Override
    public synchronized Completable remove(K key) {
        // A null key completes without touching either map. The value returned by the callable is
        // ignored.
        return Completable.fromCallable(
                () -> {
                    if (key != null) {
                        Log.d(TAG, "remove key: " + key);
                        mLruCache.remove(key);
                        mTimeMap.remove(key);
                    }
                    return Completable.complete();
                });
    }

    /**
     * We delete the expired items when the cache is full
     */
    private synchronized Completable removeExpiredItem() {
        // The full-cache check runs at subscription, so nothing is swept while size is below
        // maxSize. Iterating a ConcurrentHashMap while removing from it is weakly consistent and
        // never throws ConcurrentModificationException.
        return Observable.just(mTimeMap)
                .filter(map -> mLruCache.size() == mLruCache.maxSize())
                .flatMapIterable(Map::entrySet)
                .filter(entry -> System.currentTimeMillis() - entry.getValue() >= mExpiryTimeInMillis)
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()))
                .flatMapCompletable(entry -> remove(entry.getKey()));
    }

    /**
     * Removes every item from the cache
     */
    @Override
    public synchronized Completable clear() {
        // Empties both maps on subscription.
        return Completable.fromCallable(
                () -> {
                    mLruCache.evictAll();
                    mTimeMap.clear();
                    return Completable.complete();
                }
        );
    }


}
