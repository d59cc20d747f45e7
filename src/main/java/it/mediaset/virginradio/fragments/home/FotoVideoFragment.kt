/*
 * Shows a media section where a two-item selector switches one vertical list between paged videos
 * and paged photo galleries. Picking an item calls changeSection, which disposes the current
 * adapter, builds a new one tied to the shared loading screen, attaches it to the list and asks
 * for page 1. Both adapters fetch ten items per page on the io scheduler, deliver results on the
 * main thread, set the total size and append the items. Favourites changes redraw the current
 * list, and a separate app stream re-sends the page-view analytics event for the selected section.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import it.mediaset.virginradio.R
import it.mediaset.radiomodule.api.Gallery
import it.mediaset.radiomodule.api.Video
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.adapter.MediaItemAdapter
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.LoadingProgressScreen
import it.mediaset.virginradio.view.RoundedSelector
import it.mediaset.virginradio.view.setVisibleOrGone

class FotoVideoFragment: BaseFragment(){

    object instance{
        /**
         * Builds a fresh fragment with no arguments.
         */
        fun new() = FotoVideoFragment()
    }

    /**
     * The list adapter for the current section; it is replaced on each section change and is null
     * when the index is neither 0 nor 1.
     */
    var galleryAdapter: MediaItemAdapter? = null

    var selectorAdapter: RoundedSelector.RoundedItemsAdapter? = null

    /**
     * Tapping a row opens the media detail screen; favourite state is looked up by gallery id
     * among video favourites, and toggling casts the item to Video and passes the root view to
     * addOrRemove.
     */
    class VideoAdapter(
        app: RadioApplication, container: View, val progress: LoadingProgressScreen
    ) : MediaItemAdapter(app, false, true, {
        NavigationManager.that.goSectionMediaDettaglio(app, it)
    }, isFavourite = { app.favourites.containsVideo(it.getGalleryId()) }, addToFavourite = { item, favourite ->
        app.favourites.addOrRemove(container, item as Video, favourite)
    }){
        // Page 1 shows the full loading state, while later pages keep the data shown so existing
        // rows stay visible during the fetch.
        override fun loadPage(page: Int): Disposable {
            if(page == 1)
                progress.showLoading()
            else
                progress.showData()

            return app.apiController.api.videoList("ws_apps_vrg", page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progress.showData()
                    // size takes the total reported by the server, not the count received so far.
                    size = it.total
                    addItems(page, it.videos)
                }, {
                    progress.showError("Non sono riuscito a caricare i video")
                    // A retry always restarts from page 1, so a failure on page 3 reloads page 1.
                    progress.onRetryListener = { loadPage(1) }
                })
        }
    }

    /**
     * Same flow as VideoAdapter, but favourites use containsGallery and toggling casts the item to
     * Gallery.
     */
    class ImageGalleryAdapter(
        app: RadioApplication, container: View, val progress: LoadingProgressScreen
    ) : MediaItemAdapter(app, false, true, {
        NavigationManager.that.goSectionMediaDettaglio(app, it)
    }, isFavourite = { app.favourites.containsGallery(it.getGalleryId()) }, addToFavourite = { item, favourite ->
        app.favourites.addOrRemove(container, item as Gallery, favourite)
    }){
        override fun loadPage(page: Int): Disposable {
            if(page == 1)
                progress.showLoading()
            else
                progress.showData()

            return app.apiController.api.galleryList("ws_apps_vrg", page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progress.showData()
                    size = it.total
                    addItems(page, it.gallery)
                }, {
                    progress.showError("Non sono riuscito a caricare le gallerie")
                    progress.onRetryListener = { loadPage(1) }
                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_section_with_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.textTitle).text = "FOTO VIDEO"

        // context!! throws if the fragment is not attached when the view is created.
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)

        // The first callback gets the chosen index and swaps the section; the second callback does
        // nothing.
        selectorAdapter = RoundedSelector.RoundedItemsAdapter(true, R.drawable.background_underline_rouge, { changeSection(it) }, { })
        selectorAdapter?.values = listOf("VIDEO", "FOTO")

        // imposta la sezione iniziale
        selectorAdapter?.selectedItem = 0

        view.findViewById<View>(R.id.selector).setVisibleOrGone(true)

        view.findViewById<RoundedSelector>(R.id.selector).adapter = selectorAdapter

        // Each favourites emission redraws every row, so favourite markers match the current
        // state.
        onCreateSubscriptions.add(app.observableFavourites
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // notifica cambiamenti dei preferiti
                galleryAdapter?.notifyDataSetChanged()
            })

        onCreateSubscriptions.add(app.observableTrackIterviste
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                track()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the current adapter with the view; changeSection reads view!! and so needs a
        // live view.
        galleryAdapter?.dispose()
    }

    fun changeSection(section: Int) {
        // The old adapter is disposed before it is replaced.
        galleryAdapter?.dispose()

        galleryAdapter = when(section){
            0 -> VideoAdapter(app, view!!, view!!.findViewById(R.id.loadingProgressScreen))
            1 -> ImageGalleryAdapter(app, view!!, view!!.findViewById(R.id.loadingProgressScreen))
            else -> null
        }

        // track reads the selector's selectedItem rather than section, so it relies on the
        // selector having already updated its selection.
        track()

        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = galleryAdapter
        // The first page is requested only after the adapter is attached to the list.
        galleryAdapter?.loadPage(1)
    }

    fun track(){
        // Index 0 logs the video page and 1 logs the photo page; a null or any other index logs
        // nothing.
        when (selectorAdapter?.selectedItem){
            0 -> {
                AnalyticsHelper.shared.trackPage(requireContext(), "video", null, null, AnalyticsContentType.VIDEO_PAGE, null, "Interviste video", AnalyticsPageType.HOME_SECTION, null, null, null)
                VideoAdapter(app, view!!, view!!.findViewById(R.id.loadingProgressScreen))
            }
            1 -> {
                AnalyticsHelper.shared.trackPage(requireContext(), "foto", null, null, AnalyticsContentType.PHOTO_GALLERY_PAGE, null, "Interviste foto", AnalyticsPageType.HOME_SECTION, null, null, null)
                ImageGalleryAdapter(app, view!!, view!!.findViewById(R.id.loadingProgressScreen))
            }
        }
    }

}
