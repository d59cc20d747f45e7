/*
 * Holds a kit's construction-time services and drives its startup. start subscribes once to the
 * config source, stores the config, and checks required fields when the config type supports that.
 * It then runs the subclass's initialize, and the outcome lands on a CompletableSubject that
 * ready() and isReady() expose. getKitConfig returns null until the config source emits.
 */
package it.mediaset.lab.sdk;

import android.content.Context;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.CompletableSubject;

import it.mediaset.lab.sdk.internal.RTILabBaseKitConfig;

/**
 * Base of the SDK kits. RTILabSDK creates one instance per kit class, hands it its config and
 * runs {@link #initialize()}; the kit is ready once that Completable completes.
 *
 * @param <C> the kit's config type
 */
public abstract class RTILabKit<C> {

    private final Context context;
    private final InternalBridge internalBridge;
    private final AnalyticsBridge analyticsBridge;
    /**
     * A CompletableSubject keeps its final state, so late subscribers to ready() still see the
     * completion or the error.
     */
    private final CompletableSubject readySubject = CompletableSubject.create();
    private volatile C kitConfig;

    public RTILabKit(Context context, InternalBridge internalBridge, AnalyticsBridge analyticsBridge) {
        this.context = context;
        this.internalBridge = internalBridge;
        this.analyticsBridge = analyticsBridge;
    }

    /**
     * Sets the kit up from {@link #getKitConfig()}.
     *
     * @return completes when the kit is ready to be used
     */
    protected abstract Completable initialize();

    /**
     * Takes the config, checks it, then initializes the kit. A failing config source, a rejected
     * config or a failed init fails {@link #ready()} and leaves the kit not ready.
     */
    void start(Single<C> kitConfigSource) {
        kitConfigSource.flatMapCompletable(kitConfig -> {
            // Stored before the check and before initialize, so initialize can read it through
            // getKitConfig(). A config that fails the check also stays stored.
            this.kitConfig = kitConfig;
            // Only configs extending RTILabBaseKitConfig are checked; any other config type goes
            // straight to initialize.
            if (kitConfig instanceof RTILabBaseKitConfig) {
                RegistrationStatus status = ((RTILabBaseKitConfig) kitConfig).checkRequiredFields();
                if (!status.success()) {
                    throw new IllegalArgumentException(getClass().getSimpleName()
                            + ": missing required config fields " + status.missingFields());
                }
            }
            return initialize();
        }).subscribe(readySubject::onComplete, throwable -> {
            Log.e(getClass().getSimpleName(), "initialize error: ", throwable);
            readySubject.onError(throwable);
        });
    }

    public C getKitConfig() {
        return kitConfig;
    }

    public Context getContext() {
        return context;
    }

    public InternalBridge getInternalBridge() {
        return internalBridge;
    }

    public boolean isReady() {
        // False both while the kit is starting and after a failure; subscribing to ready() tells
        // those two cases apart.
        return readySubject.hasComplete();
    }

    /**
     * Completes once the kit is initialized (at once if it already is).
     */
    public Completable ready() {
        return readySubject;
    }

    /**
     * Thrown by kit operations called before the kit is ready.
     */
    public static class NotReadyException extends IllegalStateException {

        public NotReadyException() {
            super("The kit is not ready: RTILabSDK.with(...) has not initialized it");
        }
    }
}
