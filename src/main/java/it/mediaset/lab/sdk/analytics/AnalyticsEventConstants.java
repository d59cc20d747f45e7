/*
 * Defines the string keys that the analytics models use when they flatten their values into maps
 * through analyticsData(). The shown content, event and page-view classes pull these keys in by
 * static import and pass them to Map.put. Interface fields are implicitly public static final, so
 * every constant is a compile-time value shared by all users. Changing a value renames that key in
 * every map built with it.
 */
package it.mediaset.lab.sdk.analytics;

public interface AnalyticsEventConstants {

    String PAGE_ID = "page_id";
    String REFERER_ID = "referer_id";

    String PLAY_REQUEST_ID = "play_request_id";
    String PLAY_REQUEST_REASON = "play_reason";
    String PLAY_REQUEST_TYPE = "play_request_type";
    String PLAY_REQUEST_PAGE_URL = "play_request_page_url";
    String REFERER_PLAYREQUEST_ID = "referer_play_request_id";

    /**
     * Several key values differ from their constant names. For example, ID_CODE is "id", THUMBNAIL
     * is "thumb", SECURITY is "drm" and SID is "backend_session_id". Look up the string value, not
     * the name, when you match an emitted key.
     */
    String NAME = "name";
    String ID_CODE = "id";
    String PLAYER_ID = "player_id";
    String PLAYER_NAME = "player";
    String GENRE = "genre";
    String ISRC = "isrc";
    String PLAYER_VERSION = "player_version";
    String DEVICE_NAME = "device_name";
    String BUILD_PLATFORM = "build_platform";
    String TRACK = "track";
    String VIEW_MODE = "view_mode";
    String URL = "url";
    String REFERRER = "referrer";
    String AUTOPLAY = "autoplay";
    String PLAYHEAD = "play_playhead";
    String MIME_TYPE = "mimetype";
    String ERROR_CODE = "error_code";
    String ERROR_MESSAGE = "error_message";
    String TRAFFIC_LIGHT = "traffic_light";
    String AREA = "area";
    String CATEGORY = "category";
    String BRAND = "brand";
    String EPISODE_ID = "episode_id";
    String EPISODE_NUMBER = "episode_number";
    String ARTIST = "artist";
    String SEASON_NUMBER = "season_number";
    String SERIES_ID = "series_id";
    String BRAND_ID = "brand_id";
    String SUB_BRAND_ID = "subbrand_id";
    String SUB_BRAND_TITLE = "subbrand_title";
    String PAGE_TYPE = "page_type";
    String PAGE_SECTION = "page_section";
    String PAGE_SUBSECTION = "page_subsection";
    String PAGE_SUBSUBSECTION = "page_subsubsection";
    String PAGE_TITLE = "page_title";
    String PAGE_URL = "page_url";
    String SLIDER = "slider";
    String PARENTAL_RATING = "parental_rating";
    String THUMBNAIL = "thumb";
    String PUBLISH_DATE = "publish_date";
    String EVENT_TYPE = "event_type";
    String REASON = "event_reason";
    String DURATION = "duration";
    String ASSET_DURATION = "asset_duration";
    String ASSET_URL = "asset_url";
    String CONTENT_ID = "content_id";
    String CONTENT_TYPE = "content_type";
    String BANDWIDTH = "bandwidth";
    String VOLUME = "volume";
    /**
     * This key is camelCase ("abLabel"), unlike the snake_case keys around it, and it is emitted
     * exactly as written.
     */
    String AB_LABEL = "abLabel";
    String DIGITAL_AIRDATE = "digital_airdate";
    String COMSCORE_CHANNEL_ID = "comscore_channel_id";
    String COMSCORE_CHANNEL_NAME = "comscore_channel_name";
    String COMSCORE_VOD_CHANNEL_ID = "comscore_vod_channel_id";
    String SID = "backend_session_id";
    String SECURITY = "drm";
    String CHANNEL_ID = "channel_id";
    String CHANNEL_NAME = "channel_name";
    String LIVE_PROGRAM_START_TIME = "live_program_start_time";
    String LIVE_PROGRAM_END_TIME = "live_program_end_time";
    String EPG_TITLE = "epg_title";
    String EPG_FCODE = "epg_fcode";
    String BEHAVIOR = "player_behavior";
    String FROM_USER_INTERACTION = "is_from_user_interaction";
    String EDITORIAL_TYPE = "editorial_type";
    String TRACKING_DATA = "tracking_data";
    /**
     * The value is singular ("channel_right"), while the video content property it labels is
     * channelRights().
     */
    String CHANNEL_RIGHT = "channel_right";
    String TYPOLOGY = "typology";
    String PUBLISH_INFO_CHANNEL = "publish_info_channel";
    String ANALYTICS_TITLE = "analytics_title";
    String BRAND_AUDITEL_TITLE = "brand_auditel_title";
    String BRAND_ANALYTICS_TITLE= "brand_analytics_title";
    String LANGUAGE = "language";

    /**
     * These four keys, together with PUBLISH_DATE, are the page-view extras that
     * AnalyticsTrackViewModel adds next to its page fields.
     */
    String ADV_SITE_SECTION = "site_section";
    String TEST_EXPERIMENT = "test_experiment";
    String TEST_VARIANT = "test_variant";

    // Ad data
    String AD_SLOT_INDEX = "ad_slotIndex";
    String AD_POSITION_IN_SLOT = "ad_positionInSlot";
    String AD_CREATIVE_API = "ad_creative_api";
    String AD_CREATIVE_PLAYHEAD = "ad_creative_playhead";
    String AD_CREATIVE_DURATION = "ad_creative_duration";
    String AD_ADVERTISER_ID = "ad_advertiserId";
    String AD_SLOT_ID = "ad_slot_id";
    String AD_SLOT_PLAYHEAD = "ad_slot_playhead";
    String AD_SLOT_TYPE = "ad_slot_type";
    String AD_INSTANCE_ID = "ad_instance_id";
    String AD_INSTANCES_COUNT = "ad_instances_count";
    String AD_TOTAL_SLOT_COUNT = "ad_total_slot_count";
    String AD_TRANSACTION_ID = "ad_transactionId";
    String AD_UNIVERSAL_ID = "ad_universal_id";

    // Recommender data
    String RECOMMENDER_UXREFERENCE = "rec_uxreference";
    String RECOMMENDER_TRACKID = "rec_trackid";
    String RECOMMENDER_NORMALIZED_CTITLE = "rec_ctitle";
    String RECOMMENDER_CID = "rec_cid";

}
