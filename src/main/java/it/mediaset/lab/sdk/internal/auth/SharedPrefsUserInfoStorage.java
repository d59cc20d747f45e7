/*
 * Stores a synthetic user info object as JSON, together with a long timestamp, in a private
 * SharedPreferences file, and exposes it through a BehaviorSubject filled on the first read. save
 * only writes to preferences and never pushes into the subject. After the first read, readValue
 * therefore keeps replaying the value loaded at that moment. Both reading and writing lock on the
 * instance.
 */
package it.mediaset.lab.sdk.internal.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.internal.AutoValueAdapterFactory;
import it.mediaset.lab.sdk.internal.SyntheticUserInfo;

/**
 * An implementation of {@link UserStateStorage} leveraging SharePreferences.
 */
public class SharedPrefsUserInfoStorage implements UserStateStorage<Pair<SyntheticUserInfo, Long>> {

    private static final String TAG = "SharedPrefsUserInfoStorage";

    private static final String SYNTHETIC_USER_INFO = "syntheticUserInfo";
    private static final String SYNTHETIC_USER_INFO_TIMESTAMP = "syntheticUserInfoTimestamp";

    private final Context context;
    private final String name;
    private final Gson gson;
    /**
     * Set only by readValue, once, from what is in preferences at that time.
     */
    private final BehaviorSubject<Optional<Pair<SyntheticUserInfo, Long>>> syntheticUserInfoSubject;

    private volatile SharedPreferences sharedPreferences;

    SharedPrefsUserInfoStorage(final Context context, final String name) {
        this.context = context;
        this.name = name;
        this.syntheticUserInfoSubject = BehaviorSubject.create();
        this.gson = new GsonBuilder().registerTypeAdapterFactory(new AutoValueAdapterFactory()).create();
    }

    @Override
    public Observable<Optional<Pair<SyntheticUserInfo, Long>>> readValue() {
        // Deferred and locked so the file is read at most once, by the first subscriber; later
        // subscribers receive the cached value.
        return Observable.defer(() -> {
            synchronized (SharedPrefsUserInfoStorage.this) {
                if (!syntheticUserInfoSubject.hasValue()) {
                    syntheticUserInfoSubject.onNext(
                            Optional.ofNullable(readSyntheticUserInfo()));
                }
            }
            return syntheticUserInfoSubject;
        });
    }

    /**
     * Save the given {@code value} into SharePreferences.
     *
     * @param value the user info and its timestamp; {@code null} clears the stored data
     * @return a {@code Completable} that completes once the value is stored; errors are only logged.
     */
    @Override
    public Completable save(final Pair<SyntheticUserInfo, Long> value) {
        // Errors are caught and logged inside storeSyntheticUserInfo, so this Completable
        // completes even when the write fails.
        return Completable.fromRunnable(() -> storeSyntheticUserInfo(value));
    }

    /* Private methods */

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            synchronized (SharedPrefsUserInfoStorage.this) {
                if (sharedPreferences == null) {
                    sharedPreferences = context
                            .getSharedPreferences(name, Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    private Pair<SyntheticUserInfo, Long> readSyntheticUserInfo() {
        final SharedPreferences syntheticUserInfoPrefs = getSharedPreferences();
        String syntheticUserInfoJson = syntheticUserInfoPrefs.getString(SYNTHETIC_USER_INFO,null);
        // A missing timestamp reads as 0.
        Long syntheticUserInfoTimestamp = syntheticUserInfoPrefs.getLong(SYNTHETIC_USER_INFO_TIMESTAMP, 0);
        // A timestamp with no JSON counts as nothing stored and yields null.
        if (syntheticUserInfoJson == null) {
            return null;
        }
        // Malformed JSON makes Gson's fromJson throw, which surfaces as an error of the readValue
        // stream.
        return Pair.create(gson.fromJson(syntheticUserInfoJson,SyntheticUserInfo.class), syntheticUserInfoTimestamp);
    }

    private void storeSyntheticUserInfo(final Pair<SyntheticUserInfo, Long> pair) {
        try {
            synchronized (SharedPrefsUserInfoStorage.this) {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                // If the pair or either of its parts is null, both keys are removed, so the info
                // is never kept without its timestamp.
                if (pair == null || pair.first == null || pair.second == null) {
                    editor.remove(SYNTHETIC_USER_INFO);
                    editor.remove(SYNTHETIC_USER_INFO_TIMESTAMP);
                } else {
                    editor.putString(SYNTHETIC_USER_INFO, gson.toJson(pair.first));
                    editor.putLong(SYNTHETIC_USER_INFO_TIMESTAMP, pair.second);
                }
                // apply commits asynchronously; the Completable can complete before the data
                // reaches disk.
                editor.apply();
            }
        } catch (Exception e) {
            // The failure is only logged and is not reported to the caller.
            Log.w(TAG, "storeSyntheticUserInfo error: ", e);
        }
    }
}
