/*
 * Sets up several analytics back ends (Tealium, Krux, comScore and Nielsen wrappers) from one kit
 * config and fans each tracked hit out to them. initialize() copies config values into fields, may
 * start a geolocation provider, then builds one deferred Completable per back end and merges them
 * with a wait for the first user event info. The back-end objects are only constructed when that
 * merged Completable is subscribed, and until then every tracking method finds its back end null
 * and skips it. trackAnalytics(AnalyticsHit) sends video events to comScore and Nielsen and view
 * models to Krux, then passes every hit to Tealium by hit type, while the Tealium and Krux
 * wrappers push their emitted values into the context updater.
 */
package it.mediaset.lab.analytics.kit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nielsen.app.sdk.AppSdk;
import com.tealium.internal.tagbridge.RemoteCommand;

import io.reactivex.Completable;

import it.mediaset.lab.analytics.kit.internal.FixedEventInfo;
import it.mediaset.lab.analytics.kit.internal.UserEventInfoMapper;
import it.mediaset.lab.sdk.AnalyticsBridge;
import it.mediaset.lab.sdk.AnalyticsInterface;
import it.mediaset.lab.sdk.GeoLocationProvider;
import it.mediaset.lab.sdk.InternalBridge;
import it.mediaset.lab.sdk.RTILabContextUpdater;
import it.mediaset.lab.sdk.RTILabKit;
import it.mediaset.lab.sdk.RTILabSDK;
import it.mediaset.lab.sdk.RxAllActivityLifecycle;
import it.mediaset.lab.sdk.SdkUtils;
import it.mediaset.lab.sdk.analytics.AnalyticsHit;
import it.mediaset.lab.sdk.analytics.AnalyticsHitType;
import it.mediaset.lab.sdk.analytics.AnalyticsTrackViewModel;
import it.mediaset.lab.sdk.analytics.AnalyticsVideoEvent;
import it.mediaset.lab.sdk.internal.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RTILabAnalyticsKit extends RTILabKit<RTILabAnalyticsKitConfig> implements AnalyticsInterface {
    private static final String TAG = RTILabAnalyticsKit.class.getSimpleName();

    /**
     * Delegates to RTILabSDK.getKit keyed by this class rather than holding a static instance
     * here.
     */
    public static RTILabAnalyticsKit getInstance() {
        return RTILabSDK.getKit(RTILabAnalyticsKit.class);
    }

    private boolean kruxDebug;

    /**
     * Filled only when hasValidComscoreConfig passes; otherwise they keep their defaults, so
     * comscoreEnabled stays false and video events skip comScore.
     */
    private volatile boolean comscoreDebug;
    private String comscorePublisherId;
    private String comscorePublisherSecret;
    private String comscoreAppName;
    private Map<String, String> comscoreLabels;
    private boolean comscoreEnabled;

    /**
     * nielsenEnabled gates both AppSdk creation and video event forwarding; nielsenVideoEnabled
     * additionally gates creation of NielsenVideoAnalytics.
     */
    private volatile boolean nielsenDebug;
    private volatile boolean nielsenEnabled;
    private volatile boolean nielsenVideoEnabled;

    private UserEventInfoMapper userEventInfoMapper;

    private KruxVideoAnalytics kruxVideoAnalytics;
    private TealiumVideoAnalytics tealiumVideoAnalytics;

    private ComScoreVideoAnalytics comScoreVideoAnalytics;
    private NielsenVideoAnalytics nielsenVideoAnalytics;

    private volatile String tealiumProfile;
    private volatile String tealiumAccount;
    private volatile String tealiumEnvironment;
    private volatile boolean tealiumDebug;

    private volatile String nielsenAppId;
    private volatile String nielsenSfCode;
    private AppSdk nielsenInstance;

    private String kruxConfigId;

    private volatile Boolean geoLocationActive;
    private volatile String geoLocationEndpoint;
    private GeoLocationProvider geoLocationProvider;

    public RTILabAnalyticsKit(Context context, InternalBridge internalBridge, AnalyticsBridge analyticsBridge) {
        super(context, internalBridge, analyticsBridge);
    }

    @Override
    protected Completable initialize() {
        // The Tealium and Krux sections are dereferenced directly, unlike Comscore and Nielsen
        // which are checked first, so both must be non-null when this runs.
        tealiumProfile = getKitConfig().getTealium().getProfile();
        tealiumAccount = getKitConfig().getTealium().getAccount();
        tealiumEnvironment = getKitConfig().getTealium().getEnvironment();
        tealiumDebug = Util.getBoolean(getKitConfig().getTealium().getDebug());
        kruxConfigId = getKitConfig().getKrux().getSiteId();
        kruxDebug = Util.getBoolean(getKitConfig().getKrux().getDebug());
        String publisher = getKitConfig().getPublisher();
        String area = getKitConfig().getArea();
        String aggregate = getKitConfig().getAggregate();
        String platform = getKitConfig().getPlatform();
        String property = getKitConfig().getProperty();
        geoLocationActive = Util.getBoolean(getKitConfig().isGeolocationActive());
        geoLocationEndpoint = getKitConfig().getGeolocationEndpoint();
        // Runs synchronously before the Krux deferred body, so the provider already exists when
        // Krux reads its geoLocation stream; with geolocation off Krux receives null.
        initGeoLocationProvider();
        FixedEventInfo fixedEventInfo = FixedEventInfo.create(publisher, platform, area, aggregate, property, "no-refresh");
        // Must be set before any deferred body runs, because the Tealium and Krux bodies and the
        // final subscription all call userEventInfo() on it.
        userEventInfoMapper = new UserEventInfoMapper();
        // These calls only build deferred Completables; the wrapper constructors run on subscribe,
        // after initialize() has returned.
        Completable tealiumInit = initializeTealium(fixedEventInfo);
        Completable kruxInit = initializeKrux(fixedEventInfo);
        Completable comscoreInit;
        // An incomplete comScore section is not an error: init simply completes for that back end
        // and comScoreVideoAnalytics stays null.
        if (hasValidComscoreConfig()) {
            comscorePublisherId = getKitConfig().getComscore().getPublisherId();
            comscorePublisherSecret = getKitConfig().getComscore().getPublisherSecret();
            comscoreAppName = getKitConfig().getComscore().getAppName();
            comscoreLabels = getKitConfig().getComscore().getLabels();
            comscoreEnabled = Util.getBoolean(getKitConfig().getComscore().getEnabled());
            comscoreDebug = Util.getBoolean(getKitConfig().getComscore().getDebug());
            comscoreInit = initializeComscore();
        } else {
            comscoreInit = Completable.complete();
        }
        Completable nielsenInit;
        if (hasValidNielsenConfig()) {
            nielsenAppId = getKitConfig().getNielsen().getAppId();
            nielsenSfCode = getKitConfig().getNielsen().getSfCode();
            nielsenEnabled = Util.getBoolean(getKitConfig().getNielsen().getEnabled());
            nielsenDebug = Util.getBoolean(getKitConfig().getNielsen().getDebug());
            nielsenVideoEnabled = Util.getBoolean(getKitConfig().getNielsen().getVideoEnabled());
            nielsenInit = initializeNielsen();
        } else {
            nielsenInit = Completable.complete();
        }
        // Completes on the first user event info, completes if the stream ends empty, and turns
        // its errors into completion, so it can delay init but never fail it.
        Completable userEventInfoSubscription = userEventInfoMapper.userEventInfo()
                .firstElement()
                .ignoreElement()
                .onErrorComplete();
        // All five sources are subscribed together and the result completes only when all
        // complete, so init waits for the first user event info; an exception thrown by a wrapper
        // constructor inside a deferred body errors the whole result.
        return Completable.mergeArray(tealiumInit, kruxInit, comscoreInit, nielsenInit, userEventInfoSubscription);
    }

    /**
     * Requires a non-empty publisher id and secret and non-null labels; the app name is not
     * checked and may be null.
     */
    private boolean hasValidComscoreConfig() {
        return getKitConfig().getComscore() != null
                && !TextUtils.isEmpty(getKitConfig().getComscore().getPublisherId())
                && !TextUtils.isEmpty(getKitConfig().getComscore().getPublisherSecret())
                && getKitConfig().getComscore().getLabels() != null;
    }

    /**
     * The Nielsen section is optional in the config, so the section itself is null-checked before
     * its fields.
     */
    private boolean hasValidNielsenConfig() {
        return getKitConfig().getNielsen() != null
                && !TextUtils.isEmpty(getKitConfig().getNielsen().getAppId())
                && !TextUtils.isEmpty(getKitConfig().getNielsen().getSfCode());
    }

    /**
     * The null check makes repeated calls no-ops, so only one provider is created; it is refreshed
     * at once on creation.
     */
    private void initGeoLocationProvider() {
        if (geoLocationProvider == null && geoLocationActive == true) {
            geoLocationProvider = new GeoLocationProvider(getInternalBridge().getBaseOkHttpClient(), geoLocationEndpoint);
            refreshGeoLocation();
        }
    }

    /**
     * Fire-and-forget: the subscription is not kept and the outcome is only logged, so callers
     * never wait for or see a refresh failure.
     */
    private void refreshGeoLocation() {
        if (geoLocationProvider != null) {
            geoLocationProvider.refresh().subscribe(
                    () -> Log.d(TAG, "Refresh GeoLocation: completed with success"),
                    throwable -> Log.e(TAG, "Refresh GeoLocation error: ", throwable));
        }
    }

    private Completable initializeTealium(FixedEventInfo fixedEventInfo) {
        return Completable.defer(() -> {
            tealiumVideoAnalytics = new TealiumVideoAnalytics(
                    getContext(),
                    tealiumAccount,
                    tealiumProfile,
                    tealiumEnvironment,
                    fixedEventInfo,
                    tealiumDebug,
                    userEventInfoMapper.userEventInfo());
            // This subscription is never disposed; each emitted campaign id set is forwarded to
            // the context updater when one exists, and errors are only logged.
            tealiumVideoAnalytics.dmpCampaignIds()
                    .subscribe(dmpCampaignIds -> {
                        RTILabContextUpdater contextUpdater = getInternalBridge().getContextUpdater();
                        if (contextUpdater != null) {
                            contextUpdater.setDmpCampaignIds(dmpCampaignIds);
                        }
                    }, throwable -> Log.d(TAG, "dmpCampaignIds error: ", throwable));
            return Completable.complete();
        });
    }

    private Completable initializeKrux(FixedEventInfo fixedEventInfo) {
        return Completable.defer(() -> {
            kruxVideoAnalytics = new KruxVideoAnalytics(
                    getContext(),
                    kruxConfigId,
                    kruxDebug,
                    fixedEventInfo,
                    userEventInfoMapper.userEventInfo(),
                    geoLocationProvider != null ? geoLocationProvider.geoLocation() : null);
            // Same pattern as Tealium: Krux info is pushed to the context updater for as long as
            // the stream emits.
            kruxVideoAnalytics.kruxInfo()
                    .subscribe(kruxInfo -> {
                        RTILabContextUpdater contextUpdater = getInternalBridge().getContextUpdater();
                        if (contextUpdater != null) {
                            contextUpdater.setKruxInfo(kruxInfo);
                        }
                    }, throwable -> Log.d(TAG, "segments error: ", throwable));
            return Completable.complete();
        });
    }

    private Completable initializeComscore() {
        return Completable.defer(() -> {
            comScoreVideoAnalytics = new ComScoreVideoAnalytics(getContext(), comscorePublisherId, comscorePublisherSecret, comscoreAppName, comscoreLabels, comscoreDebug);
            return Completable.complete();
        });
    }

    private Completable initializeNielsen() {
        return Completable.defer(() -> {
            // With Nielsen disabled neither AppSdk nor NielsenVideoAnalytics is created, so
            // loadNielsenStaticMetadata and Nielsen video forwarding do nothing.
            if (!nielsenEnabled) return Completable.complete();
            // Any exception while building the JSON or the SDK is logged and init still completes;
            // nielsenInstance can end up set while nielsenVideoAnalytics is not.
            try {
                JSONObject nielsenConfig = new JSONObject()
                        .put("appid", nielsenAppId)
                        .put("sfcode", nielsenSfCode)
                        .put("appname", SdkUtils.getAppName(getContext()))
                        .put("appversion", SdkUtils.getAppVersionName(getContext()));
                // The debug key is added only in debug mode, and the same JSON object is later
                // handed to NielsenVideoAnalytics too.
                if (nielsenDebug) nielsenConfig.put("nol_devDebug", "DEBUG");
                nielsenInstance = new AppSdk(getContext().getApplicationContext(), nielsenConfig, null);
                Log.d(TAG, "initializeNielsenInstance enabled " + nielsenEnabled + " -- " + nielsenInstance);

                // Mirrors app state into AppSdk: true calls appInForeground, false
                // appInBackground; the subscription is not kept.
                RxAllActivityLifecycle.getInstance().appForegroundState().subscribe(value -> {
                    if(value) {
                        nielsenInstance.appInForeground(getContext());
                    } else {
                        nielsenInstance.appInBackground(getContext());
                    }
                });

                if (nielsenVideoEnabled) {
                    nielsenVideoAnalytics = new NielsenVideoAnalytics(getContext().getApplicationContext(), nielsenConfig);
                    Log.d(TAG, "initializeNielsenAnalytics enabled " + nielsenVideoEnabled + " -- " + nielsenVideoAnalytics);
                }
            } catch (Exception e) {
                Log.e(TAG, "initializeNielsen: ", e);
            }
            return Completable.complete();
        });
    }

    /**
     * The geolocation refresh is started but not awaited, then the model is routed like any other
     * hit, reaching Krux and Tealium.
     */
    public void trackView(AnalyticsTrackViewModel analyticsTrackViewModel) {
        refreshGeoLocation();
        trackAnalytics(analyticsTrackViewModel);
    }

    /**
     * Goes to Tealium only and bypasses the comScore, Nielsen and Krux routing in trackAnalytics.
     */
    public void trackEvent(String eventTitle, Map<String, ?> eventData) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.trackEvent(eventTitle, eventData);
        }
    }

    @Override
    public void trackAnalytics(AnalyticsHit analytics) {
        // Example: a video event with comscoreEnabled true and nielsenEnabled false reaches
        // comScore only here, then Tealium below.
        if (analytics instanceof AnalyticsVideoEvent) {
            if (comscoreEnabled && comScoreVideoAnalytics != null) {
                comScoreVideoAnalytics.trackVideoEvent((AnalyticsVideoEvent) analytics);
            }
            if (nielsenEnabled && nielsenVideoAnalytics != null) {
                nielsenVideoAnalytics.trackVideoEvent((AnalyticsVideoEvent) analytics);
            }
        } else if (analytics instanceof AnalyticsTrackViewModel) {
            if (kruxVideoAnalytics != null) {
                kruxVideoAnalytics.trackView((AnalyticsTrackViewModel) analytics);
            }
        }
        // Every hit, video events included, is also sent to Tealium; analytics must be non-null
        // because its methods are called unconditionally.
        trackAnalytics(analytics.analyticsHitType(), analytics.analyticsTitle(), analytics.analyticsData());
    }

    @Override
    public void trackAnalytics(AnalyticsHitType analyticsHitType, String title, Map<String, ?> data) {
        if (tealiumVideoAnalytics != null) {
            // Only runs once Tealium exists; a null hit type would throw NullPointerException from
            // the switch.
            switch (analyticsHitType) {
                case EVENT:
                    tealiumVideoAnalytics.trackEvent(title, data);
                    break;
                case VIEW:
                    tealiumVideoAnalytics.trackView(title, data);
                    break;
                case ERROR:
                    // Errors become Tealium events with a prefixed title, e.g. title "timeout" is
                    // sent as "error-timeout".
                    tealiumVideoAnalytics.trackEvent("error" + "-" + title, data);
                    break;
            }
        }
    }

    public void trackError(String errorType, Map<String, ?> data) {
        // The error type becomes the title, so "drm" is tracked as the event "error-drm".
        trackAnalytics(AnalyticsHitType.ERROR, errorType, data);
    }

    /**
     * The add and remove methods delegate to Tealium; calls made before init are dropped, not
     * queued.
     */
    public void add(Map<String, ?> data) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.add(data);
        }
    }

    public void add(String key, Object value) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.add(key, value);
        }
    }

    public void remove(String key) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.remove(key);
        }
    }

    public void remove(List<String> keys) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.remove(keys);
        }
    }

    /**
     * Like add and remove, this has no effect until the Tealium deferred body has run.
     */
    public void addTealiumRemoteCommand(RemoteCommand remoteCommand) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.addRemoteCommand(remoteCommand);
        }
    }

    public void removeTealiumRemoteCommand(RemoteCommand remoteCommand) {
        if (tealiumVideoAnalytics != null) {
            tealiumVideoAnalytics.removeRemoteCommand(remoteCommand);
        }
    }

    /**
     * Works only after Nielsen init created AppSdk; any exception while building or loading the
     * metadata is swallowed.
     */
    public void loadNielsenStaticMetadata(String assetId, String section) {
        if (nielsenInstance != null) {
            JSONObject metadata = new JSONObject();
            try{
            metadata.put("type","static");
            metadata.put("assetid", assetId);
            metadata.put("section", section);
            nielsenInstance.loadMetadata(metadata);} catch (Exception ignore) {}
        }
    }
}
