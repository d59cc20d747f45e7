/*
 * Shows the Rock Trends news list with pull-to-refresh and loads it through the LoadingFragment
 * hooks. onViewCreated builds a NewsAdapter and adds its favourites subscription to
 * onCreateSubscriptions. onStart subscribes to config changes, which redraw the rows, and to
 * observableTrackRockNews, which logs the page view. loadFunction supplies a factory for the news
 * request. The callback from loadedFunction casts the result to NewsListResponse and passes it to
 * update, which hands its news to the adapter.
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
import it.mediaset.radiomodule.api.NewsListResponse
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.NewsAdapter
import it.mediaset.virginradio.fragments.LoadingFragment

class RockNewsFragment : LoadingFragment() {
    object instance {
        fun new(): RockNewsFragment {
            return RockNewsFragment()
        }
    }

    var newsAdapter: NewsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rock_news, container, false)
    }

    /**
     * Returns null before the view exists or after it is gone, so every caller uses a safe call.
     */
    fun getSwipeToRefresh(): SwipeRefreshLayout? {
        return view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefresh)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.textTitle).text = "ROCK TRENDS"
        newsAdapter = NewsAdapter(app, true, true)
        onCreateSubscriptions.add(newsAdapter!!.favouritesSubscription)

        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recycler).adapter = newsAdapter

        // A pull on the swipe layout reloads through loadDataNoProgress from the base class.
        getSwipeToRefresh()?.setOnRefreshListener {
            loadDataNoProgress()
        }
    }

    override fun onStart() {
        super.onStart()
        // These subscriptions are added on every onStart. Any config emission rebinds all rows,
        // and the json value itself is never read.
        onStartSubscriptions.add(app.configJson.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { json ->
            newsAdapter?.notifyDataSetChanged()
        })
        // Page tracking happens on each emission of observableTrackRockNews, not when the view is
        // created.
        onStartSubscriptions.add(app.observableTrackRockNews.observeOn(AndroidSchedulers.mainThread()).subscribe {
            AnalyticsHelper.shared.trackPage(requireContext(), "news", "ROCK TRENDS", null, AnalyticsContentType.ARTICLE_PAGE,
                    null, "ROCK TRENDS", AnalyticsPageType.HOME_SECTION, null, null, null)
        })
    }

    override fun loadFunction(): () -> Observable<*> {
        return {
            app.apiController.api.news("ws_apps_vrg", 1120, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it }
        }
    }

    override fun loadedFunction(): (Any) -> Unit {
        // The spinner is reset when loadedFunction is called, not when the returned callback
        // receives data.
        getSwipeToRefresh()?.isRefreshing = false
        return { fresh: Any ->
            update(fresh as NewsListResponse)
        }
    }

    /**
     * Does nothing while newsAdapter is still null, so a list that arrives before onViewCreated is
     * dropped.
     */
    fun update(newList: NewsListResponse) {
        newsAdapter?.news = newList.news
    }
}
