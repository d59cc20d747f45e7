package it.mediaset.lab.sdk.analytics;

/**
 * Represents analytics type.
 *
 */
public enum AnalyticsHitType {
    /**
     * This is the value that a hit returns from analyticsHitType(); AnalyticsTrackViewModel always
     * reports VIEW.
     */
    EVENT,
    VIEW,
    ERROR
}
