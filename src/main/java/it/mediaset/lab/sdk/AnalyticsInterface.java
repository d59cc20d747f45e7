package it.mediaset.lab.sdk;

import it.mediaset.lab.sdk.analytics.AnalyticsHit;
import it.mediaset.lab.sdk.analytics.AnalyticsHitType;

import java.util.Map;

/**
 * Interface meant to be implemented by the implementing app
 */
public interface AnalyticsInterface {

    /**
     * Sends an analytics hit to the implementing app. Those hits will then be forwarded to other
     * specific analytics tracking implemetations
     * @param hit: Any AnalyticsHit object, see {@link AnalyticsHit} for details
     */
    void trackAnalytics(final AnalyticsHit hit);

    /**
     * Sends an analytics hit information to the implementing app, those hits will then be forwarded
     * to other specific analytics tracking implementations
     * @param eventType: used to categorize the event
     * @param eventAction: used to track the single event
     * @param map: custom map that can be used to augment the data being sent
     */
    void trackAnalytics(final AnalyticsHitType eventType,
                        final String eventAction,
                        Map<String, ?> map);


}
