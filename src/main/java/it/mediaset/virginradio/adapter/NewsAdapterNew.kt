/*
 * Lists news rows only, all with one layout and one holder type, and uses each news id as the row
 * id. A subscription made at construction refreshes every row whenever favourites change.
 */
package it.mediaset.virginradio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.reactivex.disposables.Disposable
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

open class NewsAdapterNew(val app: RadioApplication, val labelBold: Boolean, news: List<News>? = null) : BannerAdapterWrapper<NewsHolder>(app) {


    /**
     * Starts as null; init then assigns the constructor's list through this setter, which
     * refreshes.
     */
    var news: List<News>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val favouritesSubscription: Disposable

    init {
        this.news = news
        // Any favourites change rebinds every row, until the screen disposes
        // favouritesSubscription with its view.
        favouritesSubscription = app.observableFavourites.subscribe {
            notifyDataSetChanged()
        }
    }

    val newsCount: Int
        get() = (news?.size ?: 0)

    /**
     * A null list gives 0 rows, so the bind and id methods are never reached with null news.
     */
    override fun getOriginalItemCount(): Int {
        return newsCount
    }


    override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return NewsHolder(view)
    }

    override fun onOriginalBindViewHolder(holder: NewsHolder, position: Int) {
        // The position is always below newsCount, so get finds an item.
        holder.bind(this, app, news?.get(position)!!, labelBold)
    }


    override fun getOriginalItemId(position: Int): Long {
        return news?.get(position)?.id!!
    }

    /**
     * Every row uses the news layout as its view type.
     */
    override fun getOriginalItemViewType(position: Int): Int {
        return R.layout.item_news
    }

}
