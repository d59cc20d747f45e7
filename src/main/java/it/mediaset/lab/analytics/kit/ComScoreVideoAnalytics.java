/*
 * Turns the SDK's video event types into comScore streaming calls. The constructor starts comScore
 * once with the publisher settings and labels, then creates the one StreamingAnalytics that every
 * later trackVideoEvent call reports to.
 */
package it.mediaset.lab.analytics.kit;

import android.content.Context;
import android.util.Log;

import com.comscore.Analytics;
import com.comscore.streaming.StreamingAnalytics;

import it.mediaset.lab.sdk.analytics.AnalyticsEvent;
import it.mediaset.lab.sdk.analytics.AnalyticsVideoEvent;

import java.util.Map;

/**
 * Starts comScore for the app and tells its streaming tracker when video plays, pauses and ends.
 */
class ComScoreVideoAnalytics {

    private static final String TAG = ComScoreVideoAnalytics.class.getSimpleName();

    private final StreamingAnalytics streamingAnalytics;
    private final boolean debug;

    ComScoreVideoAnalytics(Context context, String publisherId, String publisherSecret,
                           String appName, Map<String, String> labels, boolean debug) {
        this.debug = debug;
        // Analytics is started before the StreamingAnalytics below is created, so the tracker only
        // exists once comScore has its publisher settings.
        Analytics.start(context, publisherId, publisherSecret, appName, labels);
        streamingAnalytics = new StreamingAnalytics();
    }

    void trackVideoEvent(AnalyticsVideoEvent event) {
        String type = event.type();
        if (debug) Log.d(TAG, "trackVideoEvent " + type);
        // PLAY and PLAYING both count as playing. Any type not matched in this chain, including a
        // null type, makes no call at all.
        if (AnalyticsEvent.TYPE_PLAY.equals(type) || AnalyticsEvent.TYPE_PLAYING.equals(type)) {
            streamingAnalytics.notifyPlay();
        } else if (AnalyticsEvent.TYPE_PAUSE.equals(type)) {
            streamingAnalytics.notifyPause();
        } else if (AnalyticsEvent.TYPE_STOP.equals(type) || AnalyticsEvent.TYPE_COMPLETE.equals(type)
                || AnalyticsEvent.TYPE_EOF.equals(type)) {
            // STOP, COMPLETE and EOF are all reported the same way, as the end of the stream.
            streamingAnalytics.notifyEnd();
        }
    }
}
