// Stand-in for comScore's streaming (video) tracker, which this build can't fetch. Plain: each
// notification is logged under the tag "comScore".
package com.comscore.streaming;

import android.util.Log;

public class StreamingAnalytics {

    private static final String TAG = "comScore";

    public void notifyPlay() {
        Log.d(TAG, "notifyPlay");
    }

    public void notifyPause() {
        Log.d(TAG, "notifyPause");
    }

    public void notifyEnd() {
        Log.d(TAG, "notifyEnd");
    }
}
