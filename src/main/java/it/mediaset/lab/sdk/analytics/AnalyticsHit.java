package it.mediaset.lab.sdk.analytics;

import java.util.Map;

/**
 * Common representation for an analytics type (event / view).
 *
 */
public interface AnalyticsHit {

    /**
     * Retrieves a map with analytics data grouped by dataset
     * title retrieved from {@link AnalyticsHit#analyticsTitle()}.
     *
     * @return a map with all registered dataset groups by
     * dataset title ready to be sent to analytics tools.
     */
    Map<String, ?> analyticsData();

    /**
     * Entry point to retrieve the {@link AnalyticsHitType}.
     *
     * @return {@link AnalyticsHitType}
     */
    AnalyticsHitType analyticsHitType();

    /**
     * Retrieves a string with the dataset title of the current
     * AnalyticsHit's model.
     *
     * @return a string containing a unique name for the dataset
     * title ready to be sent to analytics tools. Should look like:
     *
     * analytics_title:dataset_name_slash_event
     */
    String analyticsTitle();

}
