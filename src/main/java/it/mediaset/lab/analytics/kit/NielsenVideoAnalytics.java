/*
 * Maps video event types onto the Nielsen AppSdk session calls. A PLAY that carries content starts
 * playback on the content's channel and loads its metadata. PAUSE or STOP calls stop, and COMPLETE
 * or EOF calls end. Each instance owns the AppSdk built from the JSON config passed to its
 * constructor.
 */
package it.mediaset.lab.analytics.kit;

import android.content.Context;
import android.util.Log;

import com.nielsen.app.sdk.AppSdk;

import it.mediaset.lab.sdk.analytics.AnalyticsEvent;
import it.mediaset.lab.sdk.analytics.AnalyticsVideoContentData;
import it.mediaset.lab.sdk.analytics.AnalyticsVideoEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nielsen video measurement, on its own Nielsen instance: a play starts a session with the
 * content's metadata; pause and stop halt it, the end of the content ends it.
 */
class NielsenVideoAnalytics {

    private static final String TAG = NielsenVideoAnalytics.class.getSimpleName();

    private final AppSdk appSdk;

    NielsenVideoAnalytics(Context context, JSONObject config) {
        appSdk = new AppSdk(context, config, null);
    }

    void trackVideoEvent(AnalyticsVideoEvent event) {
        String type = event.type();
        try {
            // A PLAY without content data is ignored, because the channel and the metadata both
            // come from it. play is always called before loadMetadata.
            if (AnalyticsEvent.TYPE_PLAY.equals(type) && event.content() != null) {
                AnalyticsVideoContentData content = event.content();
                appSdk.play(new JSONObject().put("channelName", content.channelName()));
                appSdk.loadMetadata(new JSONObject()
                        .put("type", "content")
                        .put("assetid", content.videoId())
                        .put("title", content.title()));
            } else if (AnalyticsEvent.TYPE_PAUSE.equals(type) || AnalyticsEvent.TYPE_STOP.equals(type)) {
                appSdk.stop();
            } else if (AnalyticsEvent.TYPE_COMPLETE.equals(type) || AnalyticsEvent.TYPE_EOF.equals(type)) {
                appSdk.end();
            }
        } catch (JSONException e) {
            // A JSONException ends the handling of this event after it is logged. Any call already
            // made for the event stays made.
            Log.e(TAG, "trackVideoEvent: ", e);
        }
    }
}
