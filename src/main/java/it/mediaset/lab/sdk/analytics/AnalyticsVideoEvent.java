/*
 * Narrows the inherited content() return type, so video events always expose video content data.
 */
package it.mediaset.lab.sdk.analytics;

/**
 * A player event about video content; the kit sends it to comScore and Nielsen too.
 */
public abstract class AnalyticsVideoEvent extends AnalyticsEvent {

    @Override
    public abstract AnalyticsVideoContentData content();
}
