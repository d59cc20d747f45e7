/*
 * Models the video being played as an AutoValue class: catalog, brand, series, EPG and live
 * schedule, Comscore and player-reported playback values, all set through the generated builder
 * from builder(). analyticsData() extends the parent content map with most of these under
 * AnalyticsEventConstants keys. Six of them, videoId, brandTitle, bitrate, playrate, width and
 * height, are stored but never emitted.
 */
package it.mediaset.lab.sdk.analytics;

import com.google.auto.value.AutoValue;

import it.mediaset.lab.sdk.internal.annotation.AutoGson;

import java.util.Map;

import static it.mediaset.lab.sdk.analytics.AnalyticsEventConstants.*;

@AutoValue
@AutoGson
public abstract class AnalyticsVideoContentData extends AnalyticsContentData {

    // Video Attributes
    public abstract String guid();
    public abstract String title();
    public abstract String pageUrl();
    public abstract String videoId();
    /**
     * availableDate is emitted as "digital_airdate".
     */
    public abstract Long availableDate();
    public abstract String area();
    public abstract String category();
    public abstract String brandId();
    public abstract String brandTitle();
    public abstract String brandAnalyticsTitle();
    public abstract String subBrandId();
    public abstract String subBrandTitle();
    public abstract String seriesId();
    public abstract Integer seasonNumber();
    public abstract Integer episodeNumber();
    public abstract String episodeId();
    public abstract String parentalRating();
    public abstract String typology();
    public abstract String thumbnailUrl();
    public abstract String trafficLight();
    /**
     * security is emitted under the key "drm".
     */
    public abstract String security();
    public abstract Long videoLiveProgramStartTime();
    public abstract Long videoLiveProgramEndTime();
    /**
     * bandwidth is emitted, while bitrate below is stored but not put into the map.
     */
    public abstract Long bandwidth();
    public abstract String epgTitle();
    public abstract String epgFcode();
    public abstract String editorialType();
    public abstract String channelRights();
    public abstract String publishInfoChannel();
    /**
     * This whole map is stored as one nested value under "tracking_data"; its entries are not
     * flattened into the outer map.
     */
    public abstract Map<String, String> trackingData();

    // Comscore
    public abstract String comscoreChannelId();
    public abstract String comscoreChannelName();
    public abstract String comscoreVodChannelId();

    public abstract Long bitrate();
    /**
     * durationFromPlayer goes out as "asset_duration" and duration goes out as "duration", so the
     * two are reported side by side.
     */
    public abstract Integer durationFromPlayer();
    public abstract Integer duration();
    public abstract Double playrate();
    public abstract String mimeType();
    public abstract String mediaPublicUrl();
    public abstract Integer width();
    public abstract Integer height();
    public abstract String brandAuditelTitle();
    public abstract String currentLanguage();
    /**
     * This content-level title is emitted as "analytics_title" next to the other video fields.
     */
    public abstract String analyticsTitle();

    @Override
    public Map<String, Object> analyticsData() {
        // The parent's map is changed in place and must be mutable. Each put here replaces any
        // parent entry with the same key.
        Map<String, Object> map = super.analyticsData();
        map.put(ID_CODE, guid());
        map.put(NAME, title());
        // "url" takes mediaPublicUrl, while pageUrl goes under the separate "page_url" key.
        map.put(URL, mediaPublicUrl());
        map.put(PAGE_URL, pageUrl());
        map.put(ASSET_DURATION, durationFromPlayer());
        map.put(DURATION, duration());
        map.put(PARENTAL_RATING, parentalRating());
        map.put(TRAFFIC_LIGHT, trafficLight());
        map.put(AREA, area());
        map.put(CATEGORY, category());
        map.put(EPISODE_ID, episodeId());
        map.put(EPISODE_NUMBER, episodeNumber());
        map.put(SEASON_NUMBER, seasonNumber());
        map.put(SERIES_ID, seriesId());
        map.put(BRAND_ID, brandId());
        // The brand entry uses brandAnalyticsTitle; brandTitle is never emitted.
        map.put(BRAND_ANALYTICS_TITLE, brandAnalyticsTitle());
        map.put(SUB_BRAND_ID, subBrandId());
        map.put(SUB_BRAND_TITLE, subBrandTitle());
        map.put(THUMBNAIL, thumbnailUrl());
        map.put(DIGITAL_AIRDATE, availableDate());
        map.put(COMSCORE_CHANNEL_ID, comscoreChannelId());
        map.put(COMSCORE_CHANNEL_NAME, comscoreChannelName());
        map.put(COMSCORE_VOD_CHANNEL_ID, comscoreVodChannelId());
        map.put(SECURITY, security());
        map.put(MIME_TYPE, mimeType());
        map.put(LIVE_PROGRAM_START_TIME, videoLiveProgramStartTime());
        map.put(LIVE_PROGRAM_END_TIME, videoLiveProgramEndTime());
        map.put(BANDWIDTH, bandwidth());
        map.put(EPG_TITLE, epgTitle());
        map.put(EPG_FCODE, epgFcode());
        map.put(EDITORIAL_TYPE, editorialType());
        map.put(TRACKING_DATA, trackingData());
        map.put(CHANNEL_RIGHT, channelRights());
        map.put(TYPOLOGY, typology());
        map.put(PUBLISH_INFO_CHANNEL, publishInfoChannel());
        map.put(ANALYTICS_TITLE, analyticsTitle());
        map.put(BRAND_AUDITEL_TITLE, brandAuditelTitle());
        map.put(LANGUAGE, currentLanguage());

        return map;
    }

    @AutoValue.Builder
    public abstract static class Builder extends AnalyticsContentData.Builder<Builder> {

        // Video Attributes
        public abstract Builder guid(String guid);
        public abstract Builder bitrate(Long bitrate);
        /**
         * The argument is named seconds, and its value is emitted as "asset_duration".
         */
        public abstract Builder durationFromPlayer(Integer seconds);
        public abstract Builder playrate(Double rate);
        public abstract Builder mimeType(String mimeType);
        public abstract Builder mediaPublicUrl(String mediaPublicUrl);
        public abstract Builder height(Integer height);
        public abstract Builder width(Integer width);
        public abstract Builder title(String title);
        public abstract Builder pageUrl(String pageUrl);
        public abstract Builder videoId(String videoId);
        public abstract Builder availableDate(Long availableDate);
        public abstract Builder area(String area);
        public abstract Builder category(String category);
        public abstract Builder brandId(String brandId);
        public abstract Builder brandTitle(String brandTitle);
        public abstract Builder brandAnalyticsTitle(String brandAnalyticsTitle);
        public abstract Builder subBrandId(String subBrandId);
        public abstract Builder subBrandTitle(String subBrandTitle);
        public abstract Builder seriesId(String seriesId);
        public abstract Builder seasonNumber(Integer seasonNumber);
        public abstract Builder episodeNumber(Integer episodeNumber);
        public abstract Builder episodeId(String episodeId);
        public abstract Builder parentalRating(String parentalRating);
        public abstract Builder typology(String typology);
        public abstract Builder thumbnailUrl(String thumbnailUrl);
        public abstract Builder trafficLight(String trafficLight);
        public abstract Builder security(String security);
        public abstract Builder videoLiveProgramStartTime(Long videoLiveProgramStartTime);
        public abstract Builder videoLiveProgramEndTime(Long videoLiveProgramEndTime);
        public abstract Builder bandwidth(Long bandwidth);
        public abstract Builder epgTitle(String epgTitle);
        public abstract Builder epgFcode(String epgFcode);
        public abstract Builder editorialType(String editorialType);
        public abstract Builder channelRights(String channelRights);
        public abstract Builder publishInfoChannel(String publishInfoChannel);
        public abstract Builder trackingData(Map<String, String> trackingData);
        public abstract Builder duration(Integer duration);

        // Comscore
        public abstract Builder comscoreChannelId(String comscoreChannelId);
        public abstract Builder comscoreChannelName(String comscoreChannelName);
        public abstract Builder comscoreVodChannelId(String comscoreVodChannelId);
        public abstract Builder brandAuditelTitle(String brandAuditelTitle);
        public abstract Builder currentLanguage(String currentLanguage);
        public abstract Builder analyticsTitle (String analyticsTitle);

        public abstract AnalyticsVideoContentData build();
    }

    /**
     * Each call returns a new, empty generated builder, so values never carry over from one build
     * to the next.
     */
    public static Builder builder() {
        return new AutoValue_AnalyticsVideoContentData.Builder();
    }

}
