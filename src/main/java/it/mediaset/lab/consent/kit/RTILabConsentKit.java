/*
 * Connects the app to a consent management library and republishes the user's consent state to the
 * SDK core. `initialize` builds the library configuration from the kit config, starts the library,
 * registers a change listener and publishes one snapshot right away. Each snapshot is read from
 * the library's storage: the consent flag, the Google-personalized flag, the consent string, a
 * purpose string padded to ten characters, and a map from 1-based purpose id to a flag. The public
 * modal actions and lookups are deferred `Completable`/`Single` wrappers around library calls. A
 * lifecycle observer can tear down the listener when an activity is destroyed.
 */
package it.mediaset.lab.consent.kit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iubenda.iab.IubendaCMP;
import com.iubenda.iab.IubendaCMPChangeListener;
import com.iubenda.iab.IubendaCMPConfig;
import com.iubenda.iab.storage.CMPStorage;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import it.mediaset.lab.sdk.AnalyticsBridge;
import it.mediaset.lab.sdk.InternalBridge;
import it.mediaset.lab.sdk.RTILabConsentInfo;
import it.mediaset.lab.sdk.RTILabKit;
import it.mediaset.lab.sdk.RTILabSDK;
import it.mediaset.lab.sdk.RxAllActivityLifecycle;
import it.mediaset.lab.sdk.internal.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Main access point of the consent library.
 */
public class RTILabConsentKit extends RTILabKit<RTILabConsentKitConfig> {

    private static final String TAG = "RTILabConsentKit";
    /**
     * Fixed purpose-string length. Shorter strings from storage are right-padded with '0' up to
     * this size; longer ones are passed through unchanged.
     */
    private static final int PURPOSES_COUNT = 10;

    /**
     * Holds at most one activity-lifecycle subscription. `observeActivityLifecycle` clears it
     * before adding a new one, and `destroy` disposes it.
     */
    private CompositeDisposable activityLifecycleDisposable;

    /**
     * Kept in a field so that `destroy` can unregister the same instance that `initialize`
     * registered.
     */
    private IubendaCMPChangeListener listener;

    public RTILabConsentKit(Context context, InternalBridge internalBridge, AnalyticsBridge analyticsBridge) {
        super(context, internalBridge, analyticsBridge);
    }

    /**
     * Returns the instance accordingly added to the core.
     * @return RTILabConsentKit.
     */
    public static RTILabConsentKit getInstance() {
        // Looks up the kit instance that was registered with the SDK core under this class.
        return RTILabSDK.getKit(RTILabConsentKit.class);
    }

    @Override
    protected Completable initialize() {

        // When unset, this flag falls back to true. The other boolean options are passed through
        // `Util.getBoolean` instead.
        boolean acceptIfDismissed = getKitConfig().getAcceptIfDismissed() != null ?
                getKitConfig().getAcceptIfDismissed() : true;

        IubendaCMPConfig cmpConfig = IubendaCMPConfig.builder()
                .gdprEnabled(Util.getBoolean(getKitConfig().isGdprEnabled()))
                .siteId(getKitConfig().getSiteId())
                .cookiePolicyId(getKitConfig().getCookiePolicyId())
                .jsonContent(getKitConfig().getJsonContent())
                .cssContent(getKitConfig().getCssContent())
                .googleAds(Util.getBoolean(getKitConfig().isGoogleAds()))
                .applyStyles(Util.getBoolean(getKitConfig().isApplyStyles()))
                .acceptIfDismissed(acceptIfDismissed)
                .csVersion(getKitConfig().getCsVersion())
                .forceConsent(Util.getBoolean(getKitConfig().getForceConsent()))
                .skipNoticeWhenOffline(Util.getBoolean(getKitConfig().isSkipNotice()))
                .preventDismissWhenLoaded(Util.getBoolean(getKitConfig().isPreventDismiss()))
                .build();
        // The library must be initialized before the listener is registered and before
        // `getConsentInfo` reads its storage.
        IubendaCMP.initialize(getContext(), cmpConfig);

        // observe consent changes
        listener = () -> getInternalBridge().getContextUpdater().dispatchConsentInfo(getConsentInfo());
        // On every consent change the listener rebuilds the whole snapshot and dispatches it. The
        // direct dispatch that follows makes sure the context receives the current state even if
        // no change ever fires.
        IubendaCMP.registerChangeListener(listener);
        // initial publish
        getInternalBridge().getContextUpdater().dispatchConsentInfo(getConsentInfo());

        // All setup above runs synchronously, so the returned Completable completes at once.
        return Completable.complete();
    }

    private RTILabConsentInfo getConsentInfo() {
        CMPStorage storage = IubendaCMP.getStorage();
        // The padded purpose string is computed once and used for both the string and the map, so
        // the two always agree.
        String purposeString = getPurposeString();
        return RTILabConsentInfo.create(IubendaCMP.isConsentGiven(), storage.isGooglePersonalized(),
                storage.getConsentString(), purposeString, createPurposesMap(purposeString));
    }

    /**
     * Keys are 1-based positions in the string. For example, "1010000000" gives {1:true, 2:false,
     * 3:true, 4..10:false}. Any character other than '1' maps to false, and an empty string gives
     * an empty map.
     */
    private Map<Integer, Boolean> createPurposesMap(String purposeString) {
        Map<Integer, Boolean> map = new HashMap<>();
        int count = 0;
        while (count < purposeString.length()) {
            // The pre-increment produces the 1-based key, while `charAt(count - 1)` reads the same
            // 0-based position in the string.
            map.put(++count, purposeString.charAt(count - 1) == '1');
        }
        return map;
    }

    /**
     * For example, "101" becomes "1010000000". A string of exactly ten characters is returned as
     * it is. For a longer string the difference is negative, so the loop never runs and the string
     * comes back unpadded.
     */
    private String getPurposeString() {
        String purposeString = IubendaCMP.getStorage().getPurposesString();
        if (purposeString.length() == PURPOSES_COUNT) {
            return purposeString;
        }

        int difference = PURPOSES_COUNT - purposeString.length();
        StringBuilder completeString = new StringBuilder(purposeString);
        while (difference > 0) {
            completeString.append("0");
            difference--;
        }

        return completeString.toString();
    }

    /**
     * Asks the user to accept or reject the consent on modal.
     *
     * @param activity : Activity
     * @return Completable
     */
    public Completable askConsent(final Activity activity) {
        // Nothing runs until subscription. If the kit is not ready at that moment, the thrown
        // `NotReadyException` reaches the subscriber as an onError instead of being thrown to the
        // caller.
        return Completable.fromCallable(() -> {
            if (!isReady()) {
                throw new NotReadyException();
            }
            IubendaCMP.askConsent(activity);
            return Completable.complete();
        });
    }

    /**
     * Opens the consent modal that allows the user to modify their purposes.
     *
     * @param activity : Activity
     * @return Completable
     */
    public Completable editConsent(final Activity activity) {
        // Same deferred readiness check as `askConsent`, then opens the purpose-editing modal on
        // the given activity.
        return Completable.fromCallable(() -> {
            if (!isReady()) {
                throw new NotReadyException();
            }
            IubendaCMP.editConsent(activity);
            return Completable.complete();
        });
    }

    /**
     * Shows the consent modal that allows the user to view their privacy policy.
     *
     * @param activity : Activity
     * @return Completable
     */
    public Completable showCookiePolicy(final Activity activity) {
        // Same deferred readiness check as `askConsent`, then shows the cookie policy on the given
        // activity.
        return Completable.fromCallable(() -> {
            if (!isReady()) {
                throw new NotReadyException();
            }
            IubendaCMP.showCookiePolicy(activity);
            return Completable.complete();
        });
    }

    /**
     * Checks already saved user consent for the given purpose id.
     *
     * @param purposeId : int
     * @return Stream with boolean value for the user consent, false if storage is unavailable
     */
    public Single<Boolean> isPurposeConsentGivenForPurposeId(final int purposeId) {
        // Storage is read at subscription time. A null storage gives false rather than an error.
        return Single.fromCallable(() -> {
            CMPStorage storage = IubendaCMP.getStorage();
            return storage != null && storage.isPurposeConsentGivenForPurposeId(purposeId);
        });
    }

    /**
     * Checks already saved user consent for the given vendor id.
     *
     * @param vendorId : int
     * @return Stream with boolean value for the user consent, false if storage is unavailable
     */
    public Single<Boolean> isVendorConsentGivenForVendorId(final int vendorId) {
        // Same pattern as the purpose lookup, keyed by vendor id.
        return Single.fromCallable(() -> {
            CMPStorage storage = IubendaCMP.getStorage();
            return storage != null && storage.isVendorConsentGivenForVendorId(vendorId);
        });
    }

    /**
     * Only one activity is observed at a time, because any earlier subscription is cleared first.
     * Only DESTROY events pass the filter and trigger `destroy`; stream errors are just logged.
     */
    private void observeActivityLifecycle(Activity activity) {
        if (activityLifecycleDisposable == null) {
            activityLifecycleDisposable = new CompositeDisposable();
        } else {
            activityLifecycleDisposable.clear();
        }
        activityLifecycleDisposable.add(
                RxAllActivityLifecycle.getInstance()
                        .getLifecycle(activity)
                        .filter(activityEvent -> activityEvent == RxAllActivityLifecycle.ActivityEvent.DESTROY)
                        .subscribe(
                                activityEvent -> {
                                    destroy();
                                },
                                throwable -> {
                                    Log.e(TAG, "observeActivityLifecycle: ", throwable);
                                }
                        )
        );
    }

    private void destroy() {
        // After unregistering, consent changes are no longer dispatched. Disposing the composite
        // ends the lifecycle subscription, and any disposable added to it later is disposed
        // immediately.
        IubendaCMP.unregisterChangeListener(listener);
        activityLifecycleDisposable.dispose();
    }
}
