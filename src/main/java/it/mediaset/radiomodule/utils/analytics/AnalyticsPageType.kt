/*
 * Page-type labels for analytics.
 */
package it.mediaset.radiomodule.utils.analytics

/**
 * value is what trackPage passes as the page type; unlike the content types, these values carry no
 * trailing question mark.
 */
enum class AnalyticsPageType(val value: String) {
    HOME_PAGE("homepage"),
    HOME_SECTION("home sezione"),
    ARTICLE_PAGE("notizia"),
    ARTICLE_PAGE_PHOTO("notizia-foto"),
    ARTICLE_PAGE_VIDEO("notizia-video"),
    VIDEO_PAGE("video"),
    GALLERY_PAGE("foto"),
    PROGRAM("programma"),
    PLAYLIST("playlist"),
    REPLICA("replica"),
    PODCAST("podcast"),
    LIVE_PAGE("diretta")
}
