package it.mediaset.lab.sdk.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the content being played. type() is expected to return one of the TYPE_* values.
 */
public abstract class AnalyticsContentData {

    public static final String TYPE_RESTART = "restart";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_VOD = "vod";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * @return the current content type
     */
    public abstract String type();

    /**
     * @return the page url where the current content is being played.
     */
    public abstract String requestPageUrl();

    /**
     * @return the current stream url, that means the content url associated with player
     * instance.
     */
    public abstract String url();

    /**
     * @return the content genre
     */
    public abstract String genre();

    /**
     * @return current playhead of the player.
     */
    public abstract Integer playhead();

    /**
     * @return the current live channel id
     */
    public abstract String channelId();

    /**
     * @return the current live channel name.
     */
    public abstract String channelName();

    /**
     * Self-typed builder, so chained setters return the concrete subclass.
     */
    abstract static class Builder<T extends Builder<T>> {
        public abstract T type(String type);

        public abstract T requestPageUrl(String url);

        public abstract T url(String url);

        public abstract T genre(String genre);

        public abstract T playhead(Integer playhead);

        public abstract T channelId(String channelId);

        public abstract T channelName(String channelName);
    }

    /**
     * @return the content analytics representation as a key value pair.
     */
    public Map<String, Object> analyticsData() {
        // Every key is always put, even when its value is null, so consumers see the key with a
        // null value.
        Map<String, Object> data = new HashMap<>();
        data.put("play_request_type", type());
        data.put("play_request_page_url", requestPageUrl());
        data.put("asset_url", url());
        data.put("genre", genre());
        data.put("channel_id", channelId());
        data.put("channel_name", channelName());
        data.put("play_playhead", playhead());
        return data;
    }
}
