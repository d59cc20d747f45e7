// Stand-in for the Krux (Salesforce DMP) Android SDK, which Maven Central does not serve. Plain:
// nothing goes over the network, page views are logged under the tag "Krux", and the user has no
// audience segments.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class KruxEventAggregator {

    private static final String TAG = "Krux";

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback, boolean debug) {
        Log.d(TAG, "initialize " + configId);
        // Calls back at once with no segments; the real SDK fetches them first.
        segmentsCallback.getSegments("");
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Log.d(TAG, "trackPageView " + pageName + " " + pageAttributes + " " + userAttributes);
    }
}
