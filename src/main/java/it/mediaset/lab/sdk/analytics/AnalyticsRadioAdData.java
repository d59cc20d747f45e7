/*
 * A radio ad-data subtype that adds no fields; its builder builds it straight from the inherited
 * builder state.
 */
package it.mediaset.lab.sdk.analytics;

public class AnalyticsRadioAdData extends AnalyticsAdData {

    public AnalyticsRadioAdData(Builder builder) {
        super(builder);
    }

    public static class Builder extends AnalyticsAdData.Builder<Builder> {

        public AnalyticsRadioAdData build() {
            return new AnalyticsRadioAdData(this);
        }

    }

}
