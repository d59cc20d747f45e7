/*
 * Holds radio content as an AutoValue model that extends the shared content data with artist,
 * track and ISRC, and adds these three to the parent's analytics map.
 */
package it.mediaset.lab.sdk.analytics;

import com.google.auto.value.AutoValue;

import it.mediaset.lab.sdk.internal.annotation.AutoGson;

import java.util.Map;

import static it.mediaset.lab.sdk.analytics.AnalyticsEventConstants.*;

@AutoValue
@AutoGson
public abstract class AnalyticsRadioContentData extends AnalyticsContentData {

    public abstract String artist();
    public abstract String track();
    public abstract String isrc();

    @Override
    public Map<String, Object> analyticsData() {
        // The parent's map is changed in place, so it must be mutable. The three puts replace any
        // parent entry with the same key.
        Map<String, Object> map = super.analyticsData();
        map.put(ARTIST, artist());
        map.put(TRACK, track());
        map.put(ISRC, isrc());
        return map;
    }

    public static Builder builder() {
        return new AutoValue_AnalyticsRadioContentData.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder extends AnalyticsContentData.Builder<Builder> {
        public abstract AnalyticsRadioContentData.Builder artist(String artist);

        public abstract AnalyticsRadioContentData.Builder track(String track);

        public abstract AnalyticsRadioContentData.Builder isrc(String isrc);

        public abstract AnalyticsRadioContentData build();
    }
}
