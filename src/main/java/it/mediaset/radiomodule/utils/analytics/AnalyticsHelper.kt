/*
 * A single shared object sends page views, events and global keys to RTILabAnalyticsKit. start()
 * must run before trackPage reports anything. trackEvent instead waits on the kit's own ready()
 * signal. trackPage normalises text to lowercase, trims URLs and builds a page id before it hands
 * an AnalyticsTrackViewModel to the kit. trackNotification turns push payload extras into a "push"
 * event and also stores the campaign as a global key.
 */
package it.mediaset.radiomodule.utils.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import io.reactivex.CompletableSource
import it.mediaset.lab.analytics.kit.RTILabAnalyticsKit
import it.mediaset.lab.sdk.analytics.AnalyticsTrackViewModel
import java.util.HashMap
import java.util.Locale

/**
 * The private constructor leaves shared as the only instance, so isReady is one flag for the whole
 * process.
 */
internal class AnalyticsHelper private constructor() {

    /**
     * Only trackPage checks this flag; trackView, trackEvent and add forward to the kit
     * regardless.
     */
    private var isReady = false

    companion object {
        val TAG: String = AnalyticsHelper::class.java.simpleName

        val shared = AnalyticsHelper()

        /**
         * Used both as the tracked brand and inside every page id.
         */
        private val brand: String = "virginradio"

        const val VIDEO_PAGE_SECTION = "video"
        const val PHOTO_PAGE_SECTION = "foto"
        const val NEWS_PAGE_SECTION = "news"
        const val WEB_RADIO_PAGE_SECTION = "webradio"
        const val PLAYLIST_PAGE_SECTION = "playlist"
        const val TV_PAGE_SECTION = "tv"
        const val ALARM_PAGE_SECTION = "sveglia"
        const val PALINSESTO_PAGE_SECTION = "palinsesto"
        const val OTHER_PAGE_SECTION = "altro"
        const val PODCAST_PAGE_SUB_SECTION = "podcast_audio"
        const val REPLICA_PAGE_SUB_SECTION = "repliche"
        const val PALINSESTO_PAGE_SUB_SECTION = "palinsesto"
        /**
         * This is the only mixed-case constant; trackPage lowercases sections, so it is reported
         * as "homepage/diretta".
         */
        const val HOME_PAGE_SECTION = "homepage/Diretta"
        const val HOME_SECTION_CONTENT_ID = ""
        const val HOME_PAGE_CONTENT_ID = "homepage"

    }

    fun start() {
        isReady = true
    }

    fun trackEvent(title: String, data: Map<String, Any>) {
        // The event is sent only once the kit's ready() Completable completes, so calls made early
        // are deferred rather than dropped.
        RTILabAnalyticsKit.getInstance().ready().andThen(CompletableSource {
           RTILabAnalyticsKit.getInstance().trackEvent(title, data)
        }).subscribe()
    }

    fun trackView(view: AnalyticsTrackViewModel) {
        RTILabAnalyticsKit.getInstance().trackView(view)
        Log.d(TAG,"tracked page ${view.title()}")
    }

    fun trackPage(
        context: Context,
        pageSection: String?,
        pageSubSection: String? = null,
        pageSubSubSection: String? = null,
        contentType: AnalyticsContentType = AnalyticsContentType.DEFAULT,
        contentId: String? = null,
        pageTitle: String? = null,
        pageType: AnalyticsPageType,
        pageUrl: String? = null,
        advSiteSection: String? = null,
        additionalData: Map<String,String>? = null
    ) {
        val pageTrackBuilder = AnalyticsTrackViewModel.Builder()
        // Passing an empty contentId means the page id carries only the content type, for example
        // "radiomediaset-<brand>-video", even when contentId is set.
        val pageId = createPageId(contentType.value, "")

        pageTrackBuilder.brand(brand)
        pageTrackBuilder.contentId(contentId)
        pageTrackBuilder.contentType(contentType.value)
        pageTrackBuilder.pageId(pageId)
        // Locale.UK keeps lowercasing the same whatever the device language is.
        pageTrackBuilder.pageSection(pageSection?.toLowerCase(Locale.UK))
        pageTrackBuilder.pageSubsection(pageSubSection?.toLowerCase(Locale.UK))
        pageTrackBuilder.pageSubsubsection(pageSubSubSection?.toLowerCase(Locale.UK))
        pageTrackBuilder.pageTitle(pageTitle?.toLowerCase(Locale.UK))
        pageTrackBuilder.pageType(pageType.value)
        // Query and fragment are cut off: "/podcast/ep?id=3#top" becomes "/podcast/ep".
        pageTrackBuilder.pageUrl(pageUrl?.split("?")?.firstOrNull()?.split("#")?.firstOrNull())
        pageTrackBuilder.title(pageTitle?.toLowerCase(Locale.UK))
        pageTrackBuilder.advSiteSection(advSiteSection)
        additionalData?.let {
            // Only the "carousel" entry of additionalData is used; other keys are ignored.
            pageTrackBuilder.carousel(it["carousel"])
        }
        val pageTrack = pageTrackBuilder.build()
        // Before start() the view is built but discarded, with only a debug log.
        if (isReady) {
            try {
                RTILabAnalyticsKit.getInstance().trackView(pageTrack)
                Log.d(
                    TAG,
                    """trackPage: siteSectionID=${pageTrack.advSiteSection()}, brand=${pageTrack.brand()}, contentId=${pageTrack.contentId()}, contentType=${pageTrack.contentType()}, pageId=${pageTrack.pageId()}, pageSection=${pageTrack.pageSection()}, pageSubsection=${pageTrack.pageSubsection()}, pageSubsubsection=${pageTrack.pageSubsubsection()}, pageTitle=${pageTrack.pageTitle()}, pageType=${pageTrack.pageType()}, pageUrl=${pageTrack.pageUrl()}, title=${pageTrack.title()}"""
                )
            } catch (e: Exception) {
                // Errors from the kit are logged and swallowed, so tracking never throws into the
                // calling screen.
                Log.e(TAG, "RTILabAnalyticsKit trackView error: ${e.localizedMessage}")
            }

        } else {
            Log.d(TAG, "Cannot track page becasue it's not ready yet")
        }
    }

    fun add(key: String, value: Any) {
        RTILabAnalyticsKit.getInstance().add(key, value)
    }

    /**
     * Reads the "a4sid" extra, splits it on "_" and acts only when there are exactly four parts.
     * For "a_b_c_d", the third part "c" becomes referrer_app_id and the fourth part "d" becomes
     * referrer_app_campaign_id. Missing utm_campaign or a4stitle extras become empty strings.
     */
    fun trackNotification(intentPayload: Bundle) {
        intentPayload.getString("a4sid")?.also {a4sid ->
            a4sid.split("_").also {
                if (it.size == 4) {
                    val cmp = it[2]
                    val cID = it[3]
                    val ucm = intentPayload.getString("utm_campaign", "")
                    HashMap<String,String>().also { data ->
                        data["referrer_app_detail_1"] = "notifica editoriale"
                        data["referrer_app_cause"] = "notifica push"
                        data["referrer_app_id"] = cmp
                        data["referrer_app_campaign_id"] = cID
                        data["referrer_app_utm_campaign"] = ucm
                        data["referrer_app_detail_2"] = intentPayload.getString("a4stitle", "")
                        trackEvent("push", data)
                        // The campaign is also added as a kit-wide value, beyond this single
                        // event.
                        add("referrer_app_utm_campaign", ucm)
                    }
                }
            }
        }
    }

    /**
     * Joins "radiomediaset", the brand and the content type with hyphens, and appends "-contentId"
     * only when the id is non-null and not blank: "video" with "42" gives
     * "radiomediaset-<brand>-video-42".
     */
    fun createPageId(contentType: String, contentId: String?): String {
        val pageId = StringBuilder().also {
            it.append("radiomediaset-$brand-$contentType")
        }
        contentId?.also {
            if (it.isNotBlank()) {
                pageId.append("-$contentId")
            }
        }
        return pageId.toString()
    }
}
