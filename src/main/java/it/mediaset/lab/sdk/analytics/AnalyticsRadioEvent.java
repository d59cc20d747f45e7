/*
 * Represents a radio analytics event as an AutoValue model. It merges the base event's data with
 * its radio content's data. It then passes the combined map, with the "radio_" prefix, to
 * SdkUtils.addPrefixOnMapKeys and returns the result. Its title is the fixed string
 * "radio:analytics".
 */
package it.mediaset.lab.sdk.analytics;

import com.google.auto.value.AutoValue;

import it.mediaset.lab.sdk.SdkUtils;
import it.mediaset.lab.sdk.internal.annotation.AutoGson;

import java.util.HashMap;
import java.util.Map;

@AutoValue
@AutoGson
public abstract class AnalyticsRadioEvent extends AnalyticsEvent {

    @Override
    public abstract AnalyticsRadioContentData content();

    @Override
    public Map<String, ?> analyticsData() {
        // Copying into a new HashMap keeps the map returned by super untouched. Content entries
        // are added afterwards, so they replace base entries with the same key.
        Map<String, Object> map = new HashMap<>(super.analyticsData());

        if (content() != null && content().analyticsData() != null) {
            map.putAll(content().analyticsData());
        }

        return SdkUtils.addPrefixOnMapKeys(map, mapPrefix);
    }

    /**
     * This field is declared after analyticsData() but is set when the object is constructed, so
     * it is always in place before any call.
     */
    private final String mapPrefix = "radio_";

    public AnalyticsRadioEvent() {}

    public static Builder builder() {
        return new AutoValue_AnalyticsRadioEvent.Builder();
    }

    @Override
    public String analyticsTitle() {
        return "radio:analytics";
    }

    @AutoValue.Builder
    public abstract static class Builder extends AnalyticsEvent.Builder<Builder> {
        public abstract Builder content(AnalyticsRadioContentData content);

        public abstract Builder ad(AnalyticsAdData ad);

        public abstract AnalyticsRadioEvent build();
    }
}
