// Stand-in for the AdsWizz SDK's entry point (com.adswizz.sdk.AdswizzSDK), which is not on Maven
// Central. Plain: it keeps the init values, reaches no ad server, and decorates a stream URL by
// adding the player id as a query parameter so the decorated URL can be told apart.
package com.adswizz.sdk;

import android.content.Context;

import com.adswizz.sdk.debug.LoggingBehavior;

import java.util.List;

public final class AdswizzSDK {
    private static String playerId;

    private AdswizzSDK() {}

    public static void addLoggingBehavior(LoggingBehavior behavior) {}

    public static void init(Context context, String installationId, String playerId, AdswizzSDKServer server, AdswizzSDKConfig config) {
        AdswizzSDK.playerId = playerId;
    }

    public static boolean isInitialized() {
        return playerId != null;
    }

    public static String decorateURL(String url) {
        return url + (url.contains("?") ? "&" : "?") + "aw_0_1st.playerid=" + playerId;
    }

    public static void onPlay(String url) {}

    public static void onStop() {}

    public static void onMetadata(List<MetadataItem> items) {}
}
