/*
 * Shows the detail screen for one gallery or video item passed in the fragment arguments. The
 * loading base class runs the lambda from loadFunction to fetch the full item from the API and
 * hands the result to loadedFunction. That result reaches update, which sends analytics, fills the
 * image pager, wires the video thumbnail to a web player activity, renders the title and HTML
 * description, and binds the share button and banner. onViewCreated separately sets the banner ad
 * unit from remote config. Create instances through instance.new so the argument that media reads
 * is present.
 */
package it.mediaset.virginradio.fragments.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.youtube.player.YouTubeStandalonePlayer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.api.Gallery
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.api.Video
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.firebase.OTHER_ADUNIT_KEY
import it.mediaset.radiomodule.utils.initWebView
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.WebviewVideoActivity
import it.mediaset.virginradio.view.AdViewContainer
import it.mediaset.virginradio.view.BannerScrollView
import it.mediaset.virginradio.view.LoadingBackFragment
import it.mediaset.virginradio.view.setVisibleOrGone

class MediaDettaglioFragment : LoadingBackFragment() {

    /**
     * Request code that onActivityResult compares against to pick out results from the standalone
     * YouTube player.
     */
    val REQ_START_STANDALONE_PLAYER = 66
    val REQ_RESOLVE_SERVICE_MISSING = 67

    /**
     * Read once, on first access, from the "arg_galleria" argument; a missing or null argument
     * makes the non-null cast throw at that point.
     */
    val media by lazy { arguments?.getSerializable("arg_galleria") as MediaItem }

    /**
     * Picks the request by the item's runtime type: the call runs on the IO scheduler, its result
     * is delivered on the main thread, and it is mapped to the response's gallery or videos field.
     * getGalleryId() must be non-null here, and any other MediaItem subtype throws.
     */
    override fun loadFunction(): (() -> Observable<*>) = {
        if (media is Gallery) {
            app.apiController.api.gallery("ws_apps_vrg", media.getGalleryId()!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.gallery }
        } else
            if (media is Video) {
                app.apiController.api.video("ws_apps_vrg", media.getGalleryId()!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response -> response.videos }
            } else {
                throw RuntimeException("Media have to be a Video or Gallery")
            }
    }

    /**
     * Results that are not a MediaItem are ignored, so update runs only with a fetched gallery or
     * video.
     */
    override fun loadedFunction(): ((Any?) -> Unit) = { loaded -> if (loaded is MediaItem) update(loaded) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_gallery_dettaglio, container, false)

    /**
     * The ad unit comes from the "adv" remote config entry under OTHER_ADUNIT_KEY; if the settings
     * or the key are absent, adUnitId is set to null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings =
            FirebaseRemoteConfigManager
                .shared
                .valueFor(
                    "adv",
                    AdvSettings::class.java
                )
        requireView().findViewById<AdViewContainer>(R.id.bannerAdViewContainer).adUnitId =
            settings?.AdUnitsID?.get(
                OTHER_ADUNIT_KEY
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        app.trackInterviste()
    }

    /**
     * Sends a gallery page view only for Gallery items; Video items send nothing from here.
     */
    fun trackPhoto(mediaItem: MediaItem, position: Int, count: Int) {
        if (mediaItem is Gallery) {
            AnalyticsHelper.shared.trackPage(
                requireContext(),
                "foto",
                mediaItem.canale,
                null,
                AnalyticsContentType.PHOTO_GALLERY_PAGE,
                mediaItem.id,
                mediaItem.titolo,
                AnalyticsPageType.GALLERY_PAGE,
                mediaItem.share?.url,
                null,
                null
            )
        }
    }

    /**
     * Must run after the view exists, since every lookup goes through requireView(). It throws for
     * types other than Gallery and Video, as loadFunction does.
     */
    fun update(mediaItem: MediaItem) {
        if (mediaItem is Gallery) {
            AnalyticsHelper.shared.trackPage(
                requireContext(),
                "foto",
                mediaItem.canale,
                null,
                AnalyticsContentType.PHOTO_GALLERY_PAGE,
                mediaItem.id,
                mediaItem.titolo,
                AnalyticsPageType.GALLERY_PAGE,
                mediaItem.share?.url,
                null,
                null
            )
        } else
            if (mediaItem is Video) {
                AnalyticsHelper.shared.trackPage(
                    requireContext(),
                    "video",
                    mediaItem.canale,
                    null,
                    AnalyticsContentType.VIDEO_PAGE,
                    mediaItem.id,
                    mediaItem.titolo,
                    AnalyticsPageType.VIDEO_PAGE,
                    mediaItem.share?.url,
                    null,
                    null
                )
            } else {
                throw RuntimeException("Media have to be a Video or Gallery")
            }

        // A null thumbnail list gives a count of 0, matching the adapter's zero pages.
        val count: Int = mediaItem.getGalleryThumbs()?.size ?: 0

        requireView().findViewById<ViewPager>(R.id.pagerGallery).adapter =
            ImageAdapter(childFragmentManager, mediaItem.getGalleryThumbs())

        // Each time the user selects a page, the gallery view is tracked again with that position.
        requireView().findViewById<ViewPager>(R.id.pagerGallery).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    trackPhoto(mediaItem, position, count)
                }
            }
        )
        // ViewPager does not call onPageSelected for the page shown initially, so page 0 is
        // tracked by hand.
        trackPhoto(mediaItem, 0, count)

        // The thumbnail is visible only for videos and gone for galleries.
        requireView().findViewById<View>(R.id.imageVideoThumb).setVisibleOrGone(
            mediaItem is Video
        )
        if (mediaItem is Video) {
            requireView().findViewById<ImageView>(R.id.imageVideoThumb).setOnClickListener {
                val video = mediaItem
                // With a null file_video the tap does nothing; otherwise the value is treated
                // either as an HTML embed snippet or as a direct URL.
                if (video.file_video != null) {
                    // The quote character is whatever follows "src=", defaulting to a single quote
                    // when nothing does. For `<iframe src="//host/v" ...>` the text after "src="
                    // begins with a double quote, so the URL is cut between the quotes, giving
                    // "https://host/v" once the leading "//" gets the https scheme.
                    if (video.file_video!!.contains("src=")) {
                        // The value is an HTML snippet: take the URL quoted in its src attribute
                        val externalUrl =
                            video.file_video!!.substringAfter("src=").substringAfter(
                                    video.file_video!!.substringAfter("src=").firstOrNull()?.toString() ?: "'"
                                ).replaceFirst(Regex("^//"), "https://")
                                .substringBefore(
                                    video.file_video!!.substringAfter("src=")
                                        .firstOrNull()?.toString() ?: "'"
                                )
                        // If the closing quote is missing, substringBefore returns the whole
                        // remainder, so the URL runs to the end of the snippet.
                        startActivity(WebviewVideoActivity.getIntent(app, externalUrl))
                    } else {
                        // Without "src=", the value is passed to the player activity unchanged.
                        startActivity(WebviewVideoActivity.getIntent(app, video.file_video!!))
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.textNewsTitle).text =
            mediaItem.getGalleryTitle()
        val webview: WebView = requireView().findViewById<WebView>(R.id.webview)
        val webviewContainer: View = requireView().findViewById<View>(R.id.webview_container)

        // A null description is rendered as an empty string, with the two colour strings passed as
        // given.
        initWebView(
            webview,
            webviewContainer,
            mediaItem.let { it.getGalleryDescription() ?: "" },
            "#FFFFFF",
            "#000000"
        )

        // lifecycleActivity!! throws if the fragment is detached when the button is tapped.
        requireView().findViewById<Button>(R.id.buttonCondividi).setOnClickListener {
            shareStuff(lifecycleActivity!!, mediaItem)
        }

        // The banner scroll view gets the same ad container that onViewCreated configured.
        requireView().findViewById<BannerScrollView>(R.id.bannerScrollView).targetView =
            view?.findViewById(R.id.bannerAdViewContainer)
    }

    /**
     * True only when at least one activity can handle the intent; a detached fragment or an empty
     * query gives false.
     */
    private fun canResolveIntent(intent: Intent): Boolean {
        val resolveInfo = lifecycleActivity?.packageManager?.queryIntentActivities(intent, 0)
        return resolveInfo != null && resolveInfo.isNotEmpty()
    }

    /**
     * Only failed results from the standalone player are handled. A user-recoverable
     * initialization error shows the library's error dialog; any other error shows its reason in a
     * long toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != Activity.RESULT_OK)
        {
            val errorReason =
                YouTubeStandalonePlayer.getReturnedInitializationResult(data)
            if (errorReason.isUserRecoverableError) {
                errorReason.getErrorDialog(lifecycleActivity, 0).show()
            } else {
                val errorMessage =
                    String.format("Errore: $errorReason")
                Toast.makeText(lifecycleActivity, errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds one ImageFragment per image URL and passes null entries through as they are.
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the rest, and
     * getCount bounds position, so get never goes out of range.
     */
    class ImageAdapter(fm: FragmentManager, val images: List<String?>?) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment =
            ImageFragment.instance.new(
                images?.get(position)
            )

        override fun getCount(): Int = images?.size ?: 0
    }

    /**
     * Factory that stores the item under "arg_galleria", the key media reads, so the argument
     * exists before any lifecycle callback runs.
     */
    object instance {
        fun new(media: MediaItem?): MediaDettaglioFragment =
            MediaDettaglioFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("arg_galleria", media)
                }
            }
    }
}
