/*
 * Lists news by category. loadFunction supplies the category-list request, and loadedFunction
 * hands its result to update, which fills the selector. Picking a selector item runs loadSection,
 * which fetches that category's articles by link and gives them to the adapter; another selector
 * callback records the page view. Pull-to-refresh reloads the selected category. While the
 * fragment is started, it redraws rows on each app config emission and re-tracks the page on each
 * news-track event.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.api.NewsCategory
import it.mediaset.radiomodule.api.NewsCategoryListResponse
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.NewsAdapterNew
import it.mediaset.virginradio.fragments.LoadingFragment
import it.mediaset.virginradio.view.RoundedSelector
import it.mediaset.virginradio.view.setVisibleOrGone

class NewsFragment: LoadingFragment()  {

    object instance {
        fun new_(): NewsFragment {
            return NewsFragment()
        }
    }

    /**
     * Selector indices match positions in categories, because update builds the labels from that
     * list in order.
     */
    var selectorAdapter : RoundedSelector.RoundedItemsAdapter? = null
    /**
     * Created in onViewCreated. loadSection gives it the articles of each loaded category.
     */
    var newsAdapter : NewsAdapterNew? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_section_with_selector_and_swipe, container, false)
    }

    /**
     * Looked up on every access, so it is null once the view is gone, and the refresh calls in
     * loadSection's callbacks then do nothing.
     */
    val swipeToRefresh : SwipeRefreshLayout?
        get() = view?.findViewById(R.id.swipeRefresh)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textTitle).text = "NEWS"


        newsAdapter = NewsAdapterNew(app, true)
        // The adapter's favourites subscription is added to onCreateSubscriptions along with the
        // fragment's other creation-time subscriptions.
        onCreateSubscriptions.add(newsAdapter!!.favouritesSubscription)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = newsAdapter

        // The lambda that receives an index loads that category. The other lambda re-tracks the
        // page for the current selection.
        selectorAdapter =
            RoundedSelector.RoundedItemsAdapter(
                false,
                R.drawable.background_underline_rouge, {loadSection(it)}, {track()})
            requireView().findViewById<View>(R.id.selector).setVisibleOrGone(true)
            requireView().findViewById<RoundedSelector>(R.id.selector).adapter = selectorAdapter
        swipeToRefresh?.setOnRefreshListener {
            // Reloads the current selection, or index 0 when there is no selector adapter.
            loadSection(selectorAdapter?.selectedItem ?: 0)
        }

    }

    private fun track() {
        // Before categories arrive, category is null, and the page is tracked with a null section,
        // name and link.
        val category  = categories?.get(selectorAdapter?.selectedItem ?: 0)
        AnalyticsHelper.shared.trackPage(
            requireContext(),
            "news",
            category?.name,
            null,
            AnalyticsContentType.ARTICLE_PAGE,
            null,
            category?.name,
            AnalyticsPageType.HOME_SECTION,
            category?.link,
            null,
            null
        )

    }


    private fun loadSection(section: Int) {
        // Scrolls to the top before the request, so a newly chosen category starts at its first
        // article.
        requireView().findViewById<RecyclerView>(R.id.recycler).scrollToPosition(0)
        // Nothing is requested until categories have loaded and the chosen category has a link;
        // a pull-to-refresh then only stops its spinner.
        categories?.get(section)?.link?.let {

            showLoading()
            // The request runs on an IO thread. Both callbacks run on the main thread and stop the
            // refresh spinner first.
            app.apiController.api.newsForCategoryLink(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    swipeToRefresh?.isRefreshing = false

                    // Elvis binds tighter than ==, so a null response, a null list or an empty
                    // list all lead to the empty-category message.
                    if (response?.news?.size ?: 0 == 0) {
                        showError("Non ci sono news in questa categoria")
                    } else {
                        showData()
                        newsAdapter?.news = response?.news
                    }
                }, {
                    swipeToRefresh?.isRefreshing = false
                    it.printStackTrace()
                    // Any failure shows the generic error state.
                    showError()
                }
                )
        } ?: run { swipeToRefresh?.isRefreshing = false }
    }

    override fun onStart() {
        super.onStart()
        // Each config emission redraws every row of the current list.
        onStartSubscriptions.add(app.configJson.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newsAdapter?.notifyDataSetChanged() })

        // app.trackNews is called when NewsDettaglioFragment's view is destroyed. Each emission
        // here records the category page again.
        onStartSubscriptions.add(app.observableTrackNews
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { track() })
    }


    /**
     * Set only in update, and null until the category list has loaded.
     */
    var categories: List<NewsCategory>? = null

    /**
     * Categories are requested with the fixed key ws_apps_vrg on an IO thread and observed on the
     * main thread. The map passes the response through unchanged.
     */
    override fun loadFunction(): () -> Observable<*> = {
        app.apiController.api.newsCategories("ws_apps_vrg")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {response ->
                response
            }
    }


    /**
     * Casts the loaded value, so the observable from loadFunction must emit a
     * NewsCategoryListResponse.
     */
    override fun loadedFunction(): (Any) -> Unit = {
        update(it as NewsCategoryListResponse)  }
    fun update(resp: NewsCategoryListResponse) {


        categories = resp.categories

        // Null names become empty labels, so each label keeps the index of its category.
        selectorAdapter?.values = categories?.map { it.name ?: "" }
        // Resets the selection to the first category, which track then reports.
        selectorAdapter?.selectedItem = 0
        track()
    }



}
