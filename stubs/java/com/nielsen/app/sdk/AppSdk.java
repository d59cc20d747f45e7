// Stand-in for the Nielsen App SDK (audience measurement), which Maven Central does not serve.
// Plain: nothing goes over the network; each call is logged under the tag "Nielsen".
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppSdk {

    private static final String TAG = "Nielsen";

    /**
     * The notifier and context are ignored; the real SDK reports its events to the notifier.
     */
    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        Log.d(TAG, "instance " + config);
    }

    public void appInForeground(Context context) {
        Log.d(TAG, "appInForeground");
    }

    public void appInBackground(Context context) {
        Log.d(TAG, "appInBackground");
    }

    public void loadMetadata(JSONObject metadata) {
        Log.d(TAG, "loadMetadata " + metadata);
    }

    public void play(JSONObject channelInfo) {
        Log.d(TAG, "play " + channelInfo);
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void end() {
        Log.d(TAG, "end");
    }
}
