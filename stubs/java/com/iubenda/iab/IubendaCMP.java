// Stand-in for the Iubenda CMP Android SDK (consent management platform), which Maven Central
// does not serve. Plain: it shows no consent notice and uses no network; each request to the user
// is logged under the tag "IubendaCMP", and the user never answers, so the consent never changes.
package com.iubenda.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iubenda.iab.storage.CMPStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IubendaCMP {

    private static final String TAG = "IubendaCMP";

    private static final List<IubendaCMPChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile CMPStorage storage;

    private IubendaCMP() {
    }

    public static void initialize(Context context, IubendaCMPConfig config) {
        Log.d(TAG, "initialize " + config);
        if (storage == null) {
            storage = new CMPStorage();
        }
    }

    /**
     * @return null before initialize
     */
    public static CMPStorage getStorage() {
        return storage;
    }

    public static boolean isConsentGiven() {
        return false;
    }

    public static void registerChangeListener(IubendaCMPChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregisterChangeListener(IubendaCMPChangeListener listener) {
        listeners.remove(listener);
    }

    public static void askConsent(Activity activity) {
        Log.d(TAG, "askConsent " + activity.getClass().getSimpleName());
    }

    public static void editConsent(Activity activity) {
        Log.d(TAG, "editConsent " + activity.getClass().getSimpleName());
    }

    public static void showCookiePolicy(Activity activity) {
        Log.d(TAG, "showCookiePolicy " + activity.getClass().getSimpleName());
    }
}
