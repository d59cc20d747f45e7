/*
 * Gives read-only, on-demand views of values written elsewhere. Consent and Krux info live in
 * volatile fields that RTILabContextUpdater, in the same package, assigns. Each Observable reads
 * its field when subscribed, not when created, so a resubscription picks up the latest write.
 */
package it.mediaset.lab.sdk;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * What the SDK knows about this install and its user, read by the app. Kits write it through
 * {@link RTILabContextUpdater}.
 */
public final class RTILabContext {

    /**
     * Package-private so the updater in this package can write them. Volatile so a write on one
     * thread is seen by readers on another.
     */
    volatile RTILabConsentInfo consentInfo;
    volatile KruxInfo kruxInfo;

    RTILabContext() {
    }

    /**
     * The consent info last dispatched by the consent kit. Completes empty while there is none, so
     * a caller waiting for the first value never blocks.
     */
    public Observable<RTILabConsentInfo> consentInfo() {
        return Observable.defer(() -> {
            // Read once into a local, so the null check and the emitted value agree even if a
            // write lands between them.
            RTILabConsentInfo value = consentInfo;
            return value != null ? Observable.just(value) : Observable.<RTILabConsentInfo>empty();
        });
    }

    /**
     * The Krux segments last received. Completes empty while there are none.
     */
    public Observable<KruxInfo> kruxInfo() {
        return Observable.defer(() -> {
            KruxInfo value = kruxInfo;
            return value != null ? Observable.just(value) : Observable.<KruxInfo>empty();
        });
    }

    /**
     * The signed-in user's id. Users sign in through a login kit; with none registered there is
     * never a signed-in user, so this answers empty.
     */
    public Single<Optional<String>> user() {
        return Single.just(Optional.empty());
    }

    /**
     * This install's id, shared with the other apps of the SDK (see SharedDeviceIdProvider).
     */
    public Single<String> deviceId() {
        // Deferred, so the context is looked up on each subscription. Before with() or the content
        // provider has set a context, subscribers get an IllegalStateException.
        return Single.defer(() -> {
            Context context = RTILabSDK.getApplicationContext();
            return context != null ? RTILabSDK.getDeviceId(context)
                    : Single.<String>error(new IllegalStateException("RTILabSDK.with(...) has not been called"));
        });
    }
}
