/*
 * Lists news rows followed, when buttonNews is set, by one button row. Each row's kind comes from
 * comparing its position with newsCount. The view type is the layout id, so creation picks the
 * holder from it directly. A subscription made at construction refreshes the list on each
 * favourites change.
 */
package it.mediaset.virginradio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

open class NewsAdapter(val app: RadioApplication, val labelBold: Boolean, val buttonNews: Boolean, news: List<News>? = null) : BannerAdapterWrapper<RecyclerView.ViewHolder>(app) {


    /**
     * This initializer runs before init, which then assigns the constructor's list.
     */
    var news: List<News>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val favouritesSubscription: Disposable

    /**
     * Assigning through the setter also refreshes. Any favourites change rebinds every row, until
     * the screen disposes favouritesSubscription with its view.
     */
    init {
        this.news = news
        favouritesSubscription = app.observableFavourites.subscribe {
            notifyDataSetChanged()
        }
    }

    /**
     * The number of trailing non-news rows, either 1 or 0.
     */
    val others: Int
        get() = if (buttonNews) 1 else 0

    val newsCount: Int
        get() = (news?.size ?: 0)

    /**
     * Example: 5 news items with the button give 6 rows, and position 5 is the button.
     */
    override fun getOriginalItemCount(): Int {
        return newsCount + others
    }


    override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout id returned by getOriginalItemViewType.
        return if (viewType == R.layout.item_recycler_button) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_button, parent, false)
            ButtonHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
            NewsHolder(view)
        }

    }

    override fun onOriginalBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A NewsHolder only sits at a position below newsCount, so get finds an item; !! throws if
        // news is null.
        if (holder is NewsHolder) holder.bind(this, app, news?.get(position)!!, labelBold)
        else if (holder is ButtonHolder) holder.bind(app)
    }


    override fun getOriginalItemId(position: Int): Long {
        // News rows use the news id; the button row always reports the same fixed id.
        return if (position < newsCount) news?.get(position)?.id!!
        else 877213489123L
    }

    override fun getOriginalItemViewType(position: Int): Int {
        return if (position < newsCount) R.layout.item_news
        else R.layout.item_recycler_button
    }
}
