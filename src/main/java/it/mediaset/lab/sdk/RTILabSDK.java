/*
 * Keeps process-wide static state: a registry of kit instances keyed by class, one RTILabContext,
 * and one InternalBridge whose updater writes that context. with() records the application
 * context, schedules lifecycle tracking, requests the device id and registers each builder.
 * Registering creates or reuses the kit through getKit and starts it with its config delivered on
 * the main thread. getKit may run before with(), and then creates kits with whatever context is
 * available at that moment.
 */
package it.mediaset.lab.sdk;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Entry point of the SDK: registers and initializes the kits, and holds the shared context and
 * services they use. There is one instance of each kit class per process.
 */
public final class RTILabSDK {

    private static final String TAG = "RTILabSDK";

    /**
     * Keyed by the exact class passed, so a subclass looked up under its own class is a separate
     * kit.
     */
    private static final Map<Class<? extends RTILabKit>, RTILabKit> kits = new ConcurrentHashMap<>();
    private static final RTILabContext rtiLabContext = new RTILabContext();
    /**
     * Built once when the class loads. The single OkHttpClient, prepared by SdkUtils.enableTls12,
     * is shared by every kit.
     */
    private static final InternalBridge internalBridge = new InternalBridge(
            SdkUtils.enableTls12(new OkHttpClient.Builder()).build(),
            new RTILabContextUpdater(rtiLabContext));
    private static final AnalyticsBridge analyticsBridge = new AnalyticsBridge();

    private static volatile Context applicationContext;

    private RTILabSDK() {
    }

    /**
     * Initializes the SDK and each given kit with its config; the kits initialize on the main
     * thread. A kit already handed out by {@link #getKit} is the same instance, and its
     * {@link RTILabKit#ready()} completes once it has initialized.
     *
     * @param debug logs the device id and each kit registration
     */
    public static void with(Context context, boolean debug, RTILabKitBuilder<?>... kitBuilders) {
        // Stored first, because getKit and the device id request below both read it.
        applicationContext = context.getApplicationContext();
        // The SDK's content provider starts the lifecycle tracking at process start; this covers an
        // app without it. It observes the process lifecycle, which only the main thread may do.
        AndroidSchedulers.mainThread().scheduleDirect(
                () -> RxAllActivityLifecycle.initializeActivityLifecycle(applicationContext));
        // Makes sure this install has its device id, stored for the other apps to read.
        getDeviceId(applicationContext).subscribe(
                deviceId -> {
                    if (debug) Log.d(TAG, "deviceId: " + deviceId);
                },
                throwable -> Log.e(TAG, "deviceId error: ", throwable));
        // Kits are registered in the order given. A builder for a class already registered starts
        // the same kit instance again with the new config.
        for (RTILabKitBuilder<?> kitBuilder : kitBuilders) {
            if (debug) Log.d(TAG, "registering " + kitBuilder.getKitClass().getSimpleName());
            register(kitBuilder);
        }
    }

    private static <C> void register(RTILabKitBuilder<C> kitBuilder) {
        // Reuses the instance if getKit already created it, so references handed out earlier see
        // that same kit become ready.
        RTILabKit<C> kit = getKit(kitBuilder.getKitClass());
        // Kits initialize on the main thread, after the lifecycle tracking posted in with().
        kit.start(kitBuilder.getKitConfig().observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * @return the kit of this class. Before {@link #with} has registered it the kit exists but is
     * not ready.
     */
    @SuppressWarnings("unchecked")
    public static <K extends RTILabKit> K getKit(Class<K> kitClass) {
        // The whole get-or-create runs under the map's lock. The ConcurrentHashMap alone would
        // still let two threads both find no kit and each build one.
        synchronized (kits) {
            RTILabKit kit = kits.get(kitClass);
            if (kit == null) {
                try {
                    // Every kit class needs a public constructor taking exactly (Context,
                    // InternalBridge, AnalyticsBridge). Without one, or if that constructor
                    // throws, the call fails with IllegalArgumentException.
                    kit = kitClass.getConstructor(Context.class, InternalBridge.class, AnalyticsBridge.class)
                            .newInstance(getApplicationContext(), internalBridge, analyticsBridge);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot create kit " + kitClass.getName(), e);
                }
                // A failed creation puts nothing in the map, so a later call tries again.
                kits.put(kitClass, kit);
            }
            return (K) kit;
        }
    }

    public static RTILabContext getRTILabContext() {
        return rtiLabContext;
    }

    public static Single<Boolean> isHmsServiceAvailable(Context context) {
        return SdkUtils.isHmsServiceAvailable(context, kits);
    }

    /**
     * @return this install's device id: the one another app of the SDK already shares, or a new
     * one made from ANDROID_ID with an "a_"/"h_" prefix.
     */
    public static Single<String> getDeviceId(Context context) {
        // Deferred, so the provider is looked up on each subscription. The androidId of the
        // resulting data is the id that is emitted.
        return Single.defer(() -> SharedDeviceIdProvider.getInstance(context).deviceId())
                .map(AndroidIdData::androidId);
    }

    /**
     * The context given to {@link #with}, or before that the one the content provider got.
     */
    static Context getApplicationContext() {
        // Falls back to the content provider's context until with() runs, and is null if neither
        // has been set.
        return applicationContext != null ? applicationContext : SdkContentProvider.context;
    }
}
