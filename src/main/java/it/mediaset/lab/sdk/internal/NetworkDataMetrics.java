/*
 * Exposes one call's timings as a map from string names to string values.
 */
package it.mediaset.lab.sdk.internal;

import java.util.Map;

/**
 * Network timing metrics of a backend call.
 */
public abstract class NetworkDataMetrics {

    public abstract Map<String, String> metricsDataMap();
}
