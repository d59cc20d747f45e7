package it.mediaset.lab.sdk.analytics;

/**
 * This class adds no state of its own and differs from AnalyticsAdData only in its runtime type.
 */
public class AnalyticsVideoAdData extends AnalyticsAdData {

    public AnalyticsVideoAdData(Builder builder) {
        super(builder);
    }

    public static class Builder extends AnalyticsAdData.Builder<Builder> {

        public AnalyticsVideoAdData build() {
            return new AnalyticsVideoAdData(this);
        }

    }

}
