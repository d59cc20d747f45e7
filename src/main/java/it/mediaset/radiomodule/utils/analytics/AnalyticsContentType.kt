/*
 * Fixed content-type labels for analytics.
 */
package it.mediaset.radiomodule.utils.analytics

/**
 * value is the string sent as content type by trackPage and embedded in the page ids that
 * createPageId builds.
 */
enum class AnalyticsContentType(val value: String) {
    ARTICLE_PAGE("articolo"),
    VIDEO_PAGE("video"),
    PHOTO_GALLERY_PAGE("fotogallery"),
    PROGRAM("programma"),
    LIVE_PAGE("diretta"),
    PODCAST("podcast"),
    REPLICA("replica"),
    HOME_PAGE("home_page"),
    WEB_RADIO("webradio"),
    PLAYLIST("playlist"),
    LISTING_PAGE("browse?"),
    DEFAULT("page?")
}
