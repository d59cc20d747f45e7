/*
 * Loads one podcast's episode list from the API by slug and shows it with favourite toggles and
 * analytics tracking. The slug and name come from the arguments Bundle built by instance.new. The
 * load lambda from loadFunction produces a PodcastAudio, and loadedFunction passes it to update(),
 * which fills the title and the adapter. Subscriptions made in onViewCreated keep the playing item
 * and the favourite marks current while the view lives.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.api.Podcast
import it.mediaset.radiomodule.api.PodcastAudio
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.TrasmissioniAdapter
import it.mediaset.virginradio.view.LoadingBackFragment

import kotlinx.android.synthetic.main.fragment_list_with_title_and_back.*

private const val ARG_PODCAST_SLUG = "arg_podcast_slug"
private const val ARG_PODCAST_NAME = "arg_podcast_name"

class PodcastAudiosFragment : LoadingBackFragment() {
    /**
     * Both are read lazily from the arguments, on first access, so they need the Bundle that
     * instance.new sets.
     */
    val podcastSlug: String? by lazy { arguments?.getString(ARG_PODCAST_SLUG) }
    val podcastName: String? by lazy { arguments?.getString(ARG_PODCAST_NAME) }

    /**
     * podcastSlug must not be null, or the load throws when called. The request subscribes on the
     * io scheduler. Because observeOn comes first, manageResponse and the podcast_audio extraction
     * run on the main thread.
     */
    override fun loadFunction(): () -> Observable<*> =
        { app.apiController.api.podcastAudioList("ws_apps_vrg", podcastSlug!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .map { app.manageResponse(it); it.podcast_audio }
         }

    /**
     * The loaded value is cast to PodcastAudio. This matches the type produced by loadFunction's
     * map.
     */
    override fun loadedFunction(): (Any) -> Unit = { update(it as PodcastAudio) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list_with_title_and_back, container, false)

    var audioAdapter: TrasmissioniAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first lambda reports whether an item is already a favourite. The second lambda
        // toggles it. The third records a page view when an item is used.
        audioAdapter = TrasmissioniAdapter(app, null, null, null, podcastSlug, false, {
            app.favourites.containsPodcast(it as PodcastAudioStreaming)
        }, { item, checked ->
            val streaming = item as PodcastAudioStreaming
            // Before a favourite is toggled, the item takes the programme name from the arguments
            // and drops its own image.
            streaming.titoloTrasmissione = podcastName
            streaming.immagineTrasmissione = null
            app.favourites.addOrRemove(view, streaming, checked)
        }, {
            // podcastaAudio is still null here if update() has not run, so the sub-section is then
            // empty.
            AnalyticsHelper.shared.trackPage(requireContext(),
                "podcast_audio",
                pageSubSection = podcastaAudio?.titolo,
                pageSubSubSection = it.titoloTrasmissione,
                contentType = AnalyticsContentType.PODCAST,
                contentId = podcastSlug,
                pageTitle = it.titoloTrasmissione,
                pageType = AnalyticsPageType.PODCAST,
                pageUrl = it.shareTrasmissione?.url)
        })

        recycler.layoutManager = LinearLayoutManager(lifecycleActivity!!, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = audioAdapter

        // Each metadata change passes its mediaId to the adapter so it can mark the item playing
        // now.
        onCreateSubscriptions.add(app.observableCurrentMediaMetadata.observeOn(AndroidSchedulers.mainThread()).subscribe {
            audioAdapter?.currentMediaId = it.description.mediaId
        })


        // Any change to favourites redraws every row, so the favourite checks from the first
        // lambda are evaluated again.
        onCreateSubscriptions.add(app.observableFavourites.observeOn(AndroidSchedulers.mainThread()).subscribe {
            audioAdapter?.notifyDataSetChanged()
        })
    }


    var podcastaAudio: PodcastAudio? = null
    /**
     * A null pa clears the title and all adapter fields, and still records a page view with null
     * values.
     */
    fun update(pa: PodcastAudio?) {
        AnalyticsHelper.shared.trackPage(requireContext(),
            "podcast_audio",
            pageSubSection = pa?.titolo,
            contentType = AnalyticsContentType.PODCAST,
            contentId = pa?.slug,
            pageTitle = pa?.titolo,
            pageType = AnalyticsPageType.PODCAST)
        podcastaAudio = pa

        textTitle.text = pa?.titolo
        audioAdapter?.titoloProgramma = pa?.titolo
        audioAdapter?.immagineProgramma = pa?.immagine
        audioAdapter?.trasmissioni = pa?.podcasts
    }


    object instance {
        /**
         * The podcast's title is its programme name, as in new(podcastSlug, podcastName).
         */
        fun new(podcast: Podcast?) = PodcastAudiosFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PODCAST_SLUG, podcast?.slug)
                putString(ARG_PODCAST_NAME, podcast?.titolo)
            }
        }

        /**
         * Either argument may be null. A null slug only fails when the list is loaded.
         */
        fun new(podcastSlug: String?, podcastName: String?) = PodcastAudiosFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PODCAST_SLUG, podcastSlug)
                putString(ARG_PODCAST_NAME, podcastName)
            }
        }
    }
}
