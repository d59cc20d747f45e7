// Stand-in for the comScore Android analytics library, which this build can't fetch. Plain:
// nothing goes over the network; the start is logged under the tag "comScore".
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    public static void start(Context context, String publisherId, String publisherSecret,
                             String appName, Map<String, String> labels) {
        Log.d("comScore", "start " + publisherId + " " + appName + " " + labels);
    }
}
