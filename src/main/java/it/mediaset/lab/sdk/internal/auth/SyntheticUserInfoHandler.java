/*
 * Keeps the current synthetic user info and its expiry time in memory, seeded from the "ovp-auth"
 * preferences file and written back on every change. The constructor loads the stored value once;
 * once that read ends, each value the subject emits is saved on the io scheduler.
 * getSyntheticUserInfo returns the cached info while it has not expired. Otherwise it waits for
 * the token refresher to be ready and fetches fresh info through the context updater, falling back
 * to the cached pair if that fetch fails.
 */
package it.mediaset.lab.sdk.internal.auth;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.RTILabContextUpdater;
import it.mediaset.lab.sdk.internal.Functions;
import it.mediaset.lab.sdk.internal.SyntheticUserInfo;
import it.mediaset.lab.sdk.internal.Util;

public class SyntheticUserInfoHandler {

    private static final String TAG = "SyntheticUserInfoHandler";
    /**
     * In-memory source of truth: an empty Optional means no info, and the pair's second value is
     * the expiry time in milliseconds, compared against System.currentTimeMillis.
     */
    private final BehaviorSubject<Optional<Pair<SyntheticUserInfo, Long>>> syntheticUserInfoSubject = BehaviorSubject.create();
    private final SharedPrefsUserInfoStorage userInfoStorage;
    private final RTILabContextUpdater updater;

    private final Completable tokenRefresherReady;

    SyntheticUserInfoHandler(final Context context, final RTILabContextUpdater updater, final Completable tokenRefresherReady) {
        this.userInfoStorage = new SharedPrefsUserInfoStorage(context, "ovp-auth");
        this.updater = updater;
        this.tokenRefresherReady = tokenRefresherReady;
        // The load starts as soon as the handler is constructed; its outcome is only logged.
        readSyntheticUserInfo().subscribe(() -> {
            Log.d(TAG, "read SyntheticUserInfoHandler success");
        }, e -> Log.e(TAG, "read SyntheticUserInfoHandler error: ", e));
    }

    Observable<Optional<Pair<SyntheticUserInfo, Long>>> syntheticUserInfo() {
        return syntheticUserInfoSubject;
    }

    // Loads the stored value, then persists every later change of the subject.
    private Completable readSyntheticUserInfo() {
        // The save subscription is attached after the read terminates, whether it succeeded or
        // failed, so later updates are persisted either way. Because the subject replays its
        // latest value, a value already present when it attaches is written once more.
        return userInfoStorage.readValue().firstOrError().doAfterTerminate(() -> {
            syntheticUserInfoSubject
                    .observeOn(Schedulers.io())
                    .flatMapCompletable(userInfo -> userInfoStorage.save(userInfo.orElse(null))
                            .onErrorComplete(e -> {
                                Log.e(TAG, "failed to save new user info", e);
                                return true;
                            }))
                    .subscribe(Functions.EMPTY_ACTION,
                            e -> Log.e(TAG, "user info observer for saving failed", e));
        }).flatMapCompletable(this::updateSyntheticUserInfo);
    }

    private void dispatchSyntheticUserInfo(final Optional<Pair<SyntheticUserInfo, Long>> value) {
        syntheticUserInfoSubject.onNext(value);
    }

    Completable updateSyntheticUserInfo(final Optional<Pair<SyntheticUserInfo, Long>> value) {
        return Completable.fromRunnable(() -> dispatchSyntheticUserInfo(value));
    }

    Single<SyntheticUserInfo> getSyntheticUserInfo(boolean force) {
        // firstElement waits for the subject's first value, so a call made before the initial load
        // finishes waits for it. An empty Optional is filtered out and leads to a refresh.
        return syntheticUserInfoSubject
                .firstElement()
                .filter(Optional::isPresent)
                .flatMap(syntheticUserInfoLongOptional -> {
                    SyntheticUserInfo syntheticUserInfo = syntheticUserInfoLongOptional.get().first;
                    long expiresAt = Util.getLong(syntheticUserInfoLongOptional.get().second);
                    // Cached info is used only without force and while unexpired. For example,
                    // expiresAt 5000 ms after now returns it, while expiresAt equal to now, or
                    // force=true, triggers a refresh.
                    if (!force && syntheticUserInfo != null &&
                            expiresAt > System.currentTimeMillis()) {
                        return Maybe.just(syntheticUserInfo);
                    } else {
                        return Maybe.empty();
                    }
                })
                .switchIfEmpty(refreshSyntheticUserInfo());
    }

    private Single<SyntheticUserInfo> refreshSyntheticUserInfo() {
        // The fetch starts only after tokenRefresherReady completes; if that errors, the refresh
        // fails with the same error.
        return tokenRefresherReady.andThen(updater.getSyntheticUserInfoRefresher()
                .syntheticUserInfo()
                .doOnSuccess(pair -> dispatchSyntheticUserInfo(Optional.ofNullable(pair)))
                .onErrorResumeNext(e -> {
                    // On a failed fetch the cached pair is returned even if it has expired or
                    // force was set; only when there is no cached pair does the error propagate.
                    if (syntheticUserInfoSubject.hasValue()
                            && syntheticUserInfoSubject.getValue().isPresent()) {
                        return Single.just(syntheticUserInfoSubject.getValue().get());
                    }
                    return Single.error(e);
                })
                .map(pair -> pair.first));
    }
}
