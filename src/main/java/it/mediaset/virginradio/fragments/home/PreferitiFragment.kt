/*
 * Shows the user's saved favourites in one RecyclerView under a three-tab strip, swapping the
 * adapter whenever a tab is picked. Each tab choice creates a new CompositeDisposable, logs a page
 * view through AnalyticsHelper and installs one of three nested adapters. Each adapter subscribes
 * to app.observableFavourites on the main thread and, on every emission, replaces its list and
 * toggles the shared empty-state view. A second subscription, to the current media metadata,
 * pushes the playing media id into the listen-later adapter. Both subscriptions go into the same
 * container, so they share one lifetime.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gigamole.navigationtabstrip.NavigationTabStrip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import it.mediaset.radiomodule.api.Gallery
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.api.Video
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.MediaItemAdapter
import it.mediaset.virginradio.adapter.ProgrammaAdapter
import it.mediaset.virginradio.adapter.TrasmissioniAdapter
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setVisibleOrGone
import kotlinx.android.synthetic.main.fragment_pager_with_strip.*

class PreferitiFragment : BaseFragment() {

    // Singleton
    object instance {
        /**
         * Builds a new fragment on every call; no instance is kept.
         */
        fun new_(): PreferitiFragment {
            return PreferitiFragment()
        }
    }

    // State
    object pos {
        /**
         * Tab indices, in strip order, used with setTabIndex and received from the strip listener;
         * changeSection treats any index other than 1 or 2 as ASCOLTA.
         */
        const val ASCOLTA = 0
        const val LEGGI = 1
        const val PROGRAMMI = 2
    }

    // region Base

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager_with_strip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is set in code on the shared pager-with-strip layout.
        textTitle.text = "PREFERITI"

        tab_strip.setTabIndex(pos.ASCOLTA)
        tab_strip.setOnTabStripSelectedIndexListener(object : NavigationTabStrip.OnTabStripSelectedIndexListener {
            // The section is swapped when the tab selection starts; the end callback does nothing.
            override fun onStartTabSelected(title: String, index: Int) = changeSection(index)
            override fun onEndTabSelected(title: String, index: Int) {
            }
        })

        // lifecycleActivity!! throws if the fragment is not attached when the view is created.
        recycler.layoutManager = LinearLayoutManager(lifecycleActivity!!, LinearLayoutManager.VERTICAL, false)
        changeSection(pos.ASCOLTA)
    }

    // endregion

    fun changeSection(index: Int) {
        // Each section change starts a fresh container; the current-media subscription below and
        // the new adapter's favourites subscription are both added to it.
        onCreateSubscriptions = CompositeDisposable()
        // Current media
        run {
            val sub = app.observableCurrentMediaMetadata
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { item ->
                    val adapter = recycler.adapter
                    // Only the listen-later adapter tracks the playing item; on the other tabs
                    // these emissions are ignored.
                    if (adapter is TTTrasmissioniAdapter) {
                        adapter.currentMediaId = item.description.mediaId
                    }
                }
            onCreateSubscriptions.add(sub)
        }

        // Catches ASCOLTA and any unexpected index, for example 0 or 5.
        if (index != pos.LEGGI && index != pos.PROGRAMMI) {
            AnalyticsHelper.shared.trackPage(
                context = requireContext(),
                pageSection = "preferiti",
                pageSubSection = "ascolta dopo",
                pageType = AnalyticsPageType.HOME_SECTION,
                pageTitle = "ascolta dopo",
            )
            // view!! throws if this runs before the view exists or after it is destroyed; the view
            // is handed on to favourites.addOrRemove.
            recycler.adapter = TTTrasmissioniAdapter(
                app = app,
                containerView = view!!,
                subscriptions = onCreateSubscriptions,
                emptyView = textNoFavourites,
            )
        } else if (index == pos.LEGGI) {
            AnalyticsHelper.shared.trackPage(
                context = requireContext(),
                pageSection = "preferiti",
                pageSubSection = "vedi dopo",
                pageType = AnalyticsPageType.HOME_SECTION,
                pageTitle = "vedi dopo",
            )
            recycler.adapter = TTNewsAdapter(
                app = app,
                containerView = view!!,
                subscriptions = onCreateSubscriptions,
                emptyView = textNoFavourites,
            )
        } else if (index == pos.PROGRAMMI) {
            AnalyticsHelper.shared.trackPage(
                context = requireContext(),
                pageSection = "preferiti",
                pageSubSection = "programmi",
                pageType = AnalyticsPageType.HOME_SECTION,
                pageTitle = "programmi",
            )
            recycler.adapter = TTProgrammaAdapter(
                app = app,
                containerView = view!!,
                subscriptions = onCreateSubscriptions,
                emptyView = textNoFavourites,
            )
        }
    }

    /**
     * Adapter Trasmissioni
     */
    class TTTrasmissioniAdapter(app: RadioApplication, containerView: View, subscriptions: CompositeDisposable, emptyView: View) : TrasmissioniAdapter(
        app = app,
        titoloProgramma = null,
        null,
        null,
        null,
        showHeader = true,
        checkFavorite = {
            if (it is Replica) {
                // Replicas and podcasts are checked against their own favourite lists; any other
                // Trasmissione is reported as not a favourite.
                app.favourites.containsReplica(it)
            } else {
                if (it is PodcastAudioStreaming) {
                    app.favourites.containsPodcast(it)
                } else {
                    false
                }
            }
        },
        addToFavourite = { item, toInsert ->
            if (item is Replica) {
                // Both branches make the same call, each with the item smart-cast to its own type;
                // any other type changes nothing.
                app.favourites.addOrRemove(containerView, item, toInsert)
            } else {
                if (item is PodcastAudioStreaming) {
                    app.favourites.addOrRemove(containerView, item, toInsert)
                }
            }
        },
        programSelectedDelegate = {}
    ) {

        init {
            // Rebuilds the whole list on each favourites emission, replicas first and then
            // podcasts, skipping null lists. For example, 2 replicas and a null podcast list give
            // 2 items, and the empty view is hidden.
            val sub = app.observableFavourites
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items ->
                    val podcast = items.podcast
                    val repliche = items.repliche

                    val all = ArrayList<Trasmissione>()
                    repliche?.let { all.addAll(it) }; podcast?.let { all.addAll(it) }
                    this.trasmissioni = all

                    // A null or empty combined list counts as 0 and shows the empty view.
                    emptyView.setVisibleOrGone((this.trasmissioni?.size ?: 0) == 0)
                }
            subscriptions.add(sub)
        }

    }

    /**
     * Adapter Programmi
     */
    class TTProgrammaAdapter(app: RadioApplication, containerView: View, subscriptions: CompositeDisposable, emptyView: View) : ProgrammaAdapter(
        app = app,
        showBoxOrari = false,
        showBanner = false
    ) {
        init {
            // The programme list is replaced wholesale; a null list counts as 0 and shows the
            // empty view.
            val sub = app.observableFavourites
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items ->
                    this.programmi = items.programmi
                    emptyView.setVisibleOrGone((this.programmi?.size ?: 0) == 0)
                }
            // favouritesSubscription is added alongside, so it ends with the same container as
            // this subscription.
            subscriptions.addAll(sub, favouritesSubscription)
        }
    }


    /**
     * Adapter News
     */
    class TTNewsAdapter(app: RadioApplication, containerView: View, subscriptions: CompositeDisposable, emptyView: View) : MediaItemAdapter(
        app = app,
        showHeader = true,
        showBanner = false,
        clickItem = {
            if (it is News) {
                // News opens the news detail, while Gallery and Video share the media detail; any
                // other item does nothing on click.
                NavigationManager.that.goSectionNewsDettaglio(app, it)
            } else if (it is Gallery) {
                NavigationManager.that.goSectionMediaDettaglio(app, it)
            } else if (it is Video) {
                NavigationManager.that.goSectionMediaDettaglio(app, it)
            }
        },
        isFavourite = {
            if (it is News) {
                // Favourite lookups are by id, one method per content type; any other type is
                // false.
                app.favourites.containsNews(it.id)
            } else if (it is Gallery) {
                app.favourites.containsGallery(it.id)
            } else if (it is Video) {
                app.favourites.containsVideo(it.id)
            } else {
                false
            }
        },
        addToFavourite = { item, toInsert ->
            if (item is News) {
                // Each branch makes the same call with the item smart-cast to its own type; other
                // types are ignored.
                app.favourites.addOrRemove(containerView, item, toInsert)
            } else if (item is Gallery) {
                app.favourites.addOrRemove(containerView, item, toInsert)
            } else if (item is Video) {
                app.favourites.addOrRemove(containerView, item, toInsert)
            }
        },
    ) {

        init {
            val sub = app.observableFavourites
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items ->
                    clearItems()

                    // Each group is passed with index 0, in the order news, galleries, videos.
                    addItems(0, items.news)
                    addItems(0, items.gallerie)
                    addItems(0, items.video)

                    // Null groups count as 0: for example, 3 news, no galleries and a null video
                    // list give a size of 3.
                    this.size = (items.news?.size ?: 0) + (items.gallerie?.size ?: 0) + (items.video?.size ?: 0)
                    // The empty view shows only when the size is 0; a null size leaves it hidden.
                    emptyView.setVisibleOrGone(this.size?.let { it == 0 } ?: false)
                }
            subscriptions.add(sub)
        }

        // region SetupActions

        /**
         * Ignore for Favorites
         */
        override fun loadPage(page: Int): Disposable {
            // Returns an already-disposed Disposable, so no page is fetched; the list comes only
            // from the favourites stream.
            return Disposables.disposed()
        }

        // endregion

    }

}
