/*
 * Abstract pair of accessors giving an error's code and its message text.
 */
package it.mediaset.lab.sdk.analytics;

/**
 * The error a player event reports.
 */
public abstract class AnalyticsError {

    public abstract String errorCode();

    public abstract String errorMessage();
}
