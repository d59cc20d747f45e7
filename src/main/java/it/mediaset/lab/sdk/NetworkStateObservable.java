/*
 * Starts one connectivity subscription per process, which only logs each state and error.
 */
package it.mediaset.lab.sdk;

import android.content.Context;
import android.util.Log;

import it.mediaset.lab.sdk.internal.network.NetworkObservingStrategyImpl;

/**
 * Follows the device's network connectivity for the whole process, from the start of the SDK's
 * content provider.
 */
final class NetworkStateObservable {

    private static final String TAG = NetworkStateObservable.class.getSimpleName();
    /**
     * Read and set only inside the synchronized initializeNetworkState, so concurrent first calls
     * still start only one subscription.
     */
    private static boolean initialized;

    private NetworkStateObservable() {
    }

    static synchronized void initializeNetworkState(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The application context is used, so an Activity passed in is not held by a subscription
        // that lasts as long as the process.
        new NetworkObservingStrategyImpl()
                .observeNetworkConnectivity(context.getApplicationContext())
                .subscribe(connectivity -> Log.d(TAG, "network state: " + connectivity),
                        throwable -> Log.e(TAG, "network state error: ", throwable));
    }
}
