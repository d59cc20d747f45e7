/*
 * Describes one player analytics event and turns it into a flat key-value map for reporting. The
 * event types run from initialization and playback through buffering, seeks and stops to ad slot,
 * impression and call events. Subclasses supply every value through the abstract accessors, and
 * the Builder declares setters for most of them. analyticsData reads those accessors and writes
 * them under fixed keys, adding the error, recommender, play-request referer and ad groups only
 * when their objects are present. analyticsHitType marks the hit as an event, and isAdEvent sorts
 * it by its type string.
 */
package it.mediaset.lab.sdk.analytics;

import android.app.Activity;

import it.mediaset.lab.sdk.RecommenderContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsEvent implements AnalyticsHit {

    /**
     * These four annotations have source retention, so they are discarded at compile time and only
     * mark which string constants a value is meant to take; ViewModes is applied to the Builder's
     * viewMode parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewModes {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayRequestChangeReasons {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Reasons {
    }

    /**
     * Values returned by type() and emitted as event_type. The sixteen ad-prefixed types from
     * TYPE_AD_SLOT_START onward are exactly those that isAdEvent reports as ad events, so a new ad
     * type must also be added to its switch.
     */
    public static final String TYPE_INITIALIZE = "initialize";
    public static final String TYPE_PREPARE_TO_PLAY = "prepareToPlay";
    public static final String TYPE_RESOLVING_ASSET = "resolvingAsset";
    public static final String TYPE_READY = "ready";
    public static final String TYPE_LOADED_METADATA = "loadedMetadata";
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_PLAYING = "playing";
    public static final String TYPE_BUFFER_START = "bufferStart";
    public static final String TYPE_BUFFER_END = "bufferEnd";
    public static final String TYPE_SEEK = "seek";
    public static final String TYPE_PAUSE = "pause";
    public static final String TYPE_ALIVE = "alive";
    public static final String TYPE_EOF = "eof";
    public static final String TYPE_COMPLETE = "complete";
    public static final String TYPE_STOP = "stop";
    public static final String TYPE_AD_SLOT_START = "adSlotStart";
    public static final String TYPE_AD_SLOT_END = "adSlotEnd";
    public static final String TYPE_AD_IMPRESSION_START = "adImpressionStart";
    public static final String TYPE_AD_IMPRESSION_END = "adImpressionEnd";
    public static final String TYPE_AD_CLICK = "adClick";
    public static final String TYPE_AD_BUFFER_START = "adBufferStart";
    public static final String TYPE_AD_BUFFER_END = "adBufferEnd";
    public static final String TYPE_AD_PAUSE = "adPause";
    public static final String TYPE_AD_RESUME = "adResume";
    public static final String TYPE_AD_SKIPPED = "adSkipped";
    public static final String TYPE_AD_ERROR = "adError";
    public static final String TYPE_AD_MIDPOINT = "adMidpoint";
    public static final String TYPE_AD_FIRST_QUARTILE = "adFirstQuartile";
    public static final String TYPE_AD_THIRD_QUARTILE = "adThirdQuartile";
    public static final String TYPE_AD_CALL_START = "adCallStart";
    public static final String TYPE_AD_CALL_END = "adCallEnd";


    /**
     * Values for viewMode(), emitted under view_mode.
     */
    public static final String VIEW_MODE_INLINE = "inline";
    public static final String VIEW_MODE_FULLSCREEN = "fullscreen";
    public static final String VIEW_MODE_FLOATING = "floating";
    public static final String VIEW_MODE_REMOTE = "remote";

    /**
     * Reason strings. reason() is emitted as event_reason and playReason() as play_reason, but
     * nothing here limits either one to these values.
     */
    public static final String BACK_TO_LIVE = "backToLive";
    public static final String AD = "ad";
    public static final String REPLAY = "replay";
    public static final String SEEK = "seek";
    public static final String RESTART = "restart";
    public static final String NEXT = "next";
    public static final String PREVIOUS = "previous";
    public static final String SEEK_TO_START_TIME = "seekToStartTime";
    public static final String BINGE = "binge";
    public static final String END_VOD = "endVod";
    public static final String END_RESTART = "endRestart";
    public static final String CLIENT_PLAY = "clientPlay";
    public static final String USER_INTERACTION = "userInteraction";

    /**
     * Kept on the event but not written by analyticsData.
     */
    public abstract Activity currentActivity();

    /**
     * @return the current event type
     */
    public abstract String type();

    /**
     * @return the current referer, a structure needed to build referer events
     */
    public abstract AnalyticsReferer referer();

    public abstract String siteSection();

    public abstract String playerName();

    public abstract String playReason();

    public abstract Boolean autoPlay();

    public abstract String behavior();

    /**
     * @return the api reported version
     */
    public abstract String playerVersion();

    public abstract String deviceName();

    /**
     * @return the backend session identifier
     */
    public abstract String sid();

    public abstract String buildPlatform();

    /**
     * @return another unique identifier of this instance.
     */
    public abstract String playerUID();

    /**
     * @return a unique identifier for this play request.
     */
    public abstract String playRequestUID();

    public abstract Double volume();

    public abstract String abLabel();

    public abstract String viewMode();

    /**
     * @return the eventual error metadata reported when the event has been sent
     */
    public abstract AnalyticsError error();

    /**
     * @return the reason of the event
     */
    public abstract String reason();

    /**
     * @return the representation of the current endpoint data for the event. If the event is
     * not an ad event the method must return the current content endpoint data, otherwise
     * must return the actual ad endpoint data
     */
    public abstract AnalyticsContentData content();

    /**
     * May be null, in which case analyticsData writes no ad_ keys at all.
     */
    public abstract AnalyticsAdData ad();

    /**
     * Not written by analyticsData.
     */
    public abstract Map<String, String> networkMetrics();

    /**
     * Builds a new HashMap on each call. Plain values are always written, so a null accessor
     * leaves its key present with a null value; for example, a null volume() still yields a volume
     * key mapped to null. The error, referer and ad groups are instead skipped whole when their
     * object is null. error(), referer() and ad() are each called several times, so they must keep
     * returning the same object during the call.
     */
    @Override
    public Map<String, ?> analyticsData() {
        Map<String, Object> data = new HashMap<>();
        data.put("event_type", type());
        data.put("player", playerName());
        data.put("player_version", playerVersion());
        data.put("player_id", playerUID());
        data.put("play_request_id", playRequestUID());
        data.put("play_reason", playReason());
        data.put("site_section", siteSection());
        data.put("autoplay", autoPlay());
        data.put("player_behavior", behavior());
        data.put("device_name", deviceName());
        data.put("build_platform", buildPlatform());
        data.put("abLabel", abLabel());
        data.put("backend_session_id", sid());
        // Both error keys appear together or not at all; an event with no error has neither
        // error_code nor error_message.
        if (error() != null) {
            data.put("error_code", error().errorCode());
            data.put("error_message", error().errorMessage());
        }
        data.put("volume", volume());
        if (referer() != null) {
            // The recommender context and the play-request referer are optional independently: a
            // referer holding only a play request yields referer_id and referer_play_request_id
            // but no rec_ keys.
            RecommenderContext recommenderContext = referer().recommenderContext();
            if (recommenderContext != null) {
                data.put("rec_trackid", recommenderContext.trackId());
                data.put("rec_uxreference", recommenderContext.uxReference());
                data.put("rec_ctitle", recommenderContext.normalizedCTitle());
                data.put("rec_cid", recommenderContext.cId());
            }

            AnalyticsReferer.PlayRequest playRequestReferer = referer().playRequestReferer();
            if (playRequestReferer != null) {
                data.put("referer_id", playRequestReferer.programGuid());
                data.put("referer_play_request_id", playRequestReferer.playRequestUID());
            }
        }

        // Writes fourteen ad keys, with slotPositionClass under ad_slot_type and
        // instanceCurrentIndex under ad_positionInSlot. creativeId, breaksTime, givenBreaks and
        // givenAds are not written.
        if (ad() != null) {
            data.put("ad_slot_id", ad().slotId());
            data.put("ad_slotIndex", ad().slotIndex());
            data.put("ad_slot_type", ad().slotPositionClass());
            data.put("ad_slot_playhead", ad().slotPlayhead());
            data.put("ad_instance_id", ad().instanceId());
            data.put("ad_creative_playhead", ad().creativePlayhead());
            data.put("ad_creative_duration", ad().creativeDuration());
            data.put("ad_total_slot_count", ad().totalSlotCount());
            data.put("ad_instances_count", ad().instancesCount());
            data.put("ad_positionInSlot", ad().instanceCurrentIndex());
            data.put("ad_creative_api", ad().creativeApi());
            data.put("ad_universal_id", ad().universalAdId());
            data.put("ad_advertiserId", ad().advertiserId());
            data.put("ad_transactionId", ad().transactionId());
        }

        // Always present, even when null.
        data.put("view_mode", viewMode());
        data.put("event_reason", reason());

        return data;
    }

    @Override
    public AnalyticsHitType analyticsHitType() {
        return AnalyticsHitType.EVENT;
    }

    /**
     * Compares type() with the sixteen ad type constants using case-sensitive string equality:
     * adPause gives true, while pause or any unknown string gives false. A null type() throws
     * NullPointerException, as any switch on a null String does.
     */
    public boolean isAdEvent() {
        switch (type()) {
            case TYPE_AD_SLOT_START:
            case TYPE_AD_SLOT_END:
            case TYPE_AD_IMPRESSION_START:
            case TYPE_AD_IMPRESSION_END:
            case TYPE_AD_CLICK:
            case TYPE_AD_BUFFER_START:
            case TYPE_AD_BUFFER_END:
            case TYPE_AD_PAUSE:
            case TYPE_AD_RESUME:
            case TYPE_AD_SKIPPED:
            case TYPE_AD_ERROR:
            case TYPE_AD_MIDPOINT:
            case TYPE_AD_FIRST_QUARTILE:
            case TYPE_AD_THIRD_QUARTILE:
            case TYPE_AD_CALL_START:
            case TYPE_AD_CALL_END:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same self-typed pattern as AnalyticsAdData.Builder: each setter returns T, the concrete
     * subclass builder, so calls chain. Here every setter is abstract, and the subclass decides
     * how each value is stored.
     */
    abstract static class Builder<T extends Builder<T>> {
        public abstract T currentActivity(Activity currentActivity);

        public abstract T type(String type);

        public abstract T siteSection(String siteSection);

        public abstract T playerName(String playerName);

        public abstract T playReason(String playReason);

        public abstract T reason(String reason);

        public abstract T autoPlay(Boolean autoPlay);

        public abstract T behavior(String behavior);

        public abstract T playerVersion(String playerVersion);

        public abstract T deviceName(String simpleName);

        public abstract T sid(String streamingSid);

        public abstract T buildPlatform(String platform);

        public abstract T playerUID(String playerInstanceId);

        public abstract T playRequestUID(String playRequestInstanceId);

        public abstract T volume(Double volume);

        public abstract T referer(AnalyticsReferer referer);

        public abstract T abLabel(String abLabel);

        /**
         * Expected to be a VIEW_MODE_ constant; the source-only ViewModes annotation marks that
         * intent at compile time only and enforces nothing at runtime.
         */
        public abstract T viewMode(@ViewModes String viewMode);

        public abstract T error(AnalyticsError error);

        public abstract T networkMetrics(Map<String, String> networkMetrics);
    }
}
