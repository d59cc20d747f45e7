/*
 * Appends pages of media items to a list and asks for the next page when the last row is bound, as
 * long as fewer items are loaded than size. The subclass's loadPage returns a Disposable, which is
 * kept so that rebinds do not start duplicate requests. addItems appends a result and records its
 * page number. clearItems resets the list and the page counter.
 */
package it.mediaset.virginradio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.reactivex.disposables.Disposable
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

abstract class MediaItemAdapter(
    val app: RadioApplication,
    val showHeader: Boolean,
    val showBanner: Boolean,
    val clickItem: (MediaItem) -> Unit,
    val isFavourite: (MediaItem) -> Boolean,
    val addToFavourite: (MediaItem, Boolean) -> Unit
) : BannerAdapterWrapper<GalleryHolder>(app) {

    /**
     * This total is compared with items.size to decide whether more pages remain; null counts as
     * 0, which stops paging.
     */
    var size: Int? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The row count follows the loaded list, not size.
     */
    override fun getOriginalItemCount(): Int {
        return items.size
    }

    var items: ArrayList<MediaItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return GalleryHolder(view)
    }

    var disposable: Disposable? = null

    override fun onOriginalBindViewHolder(holder: GalleryHolder, position: Int) {
        val news = items[position]
        val galleryReleaseBefore = items.getOrNull(position - 1)
        // At position 0, getOrNull returns null, so the first row gets a header whenever
        // showHeader is set.
        val header =
            if (showHeader && news.getGalleryType() != galleryReleaseBefore?.getGalleryType()) news.getGalleryType() else null

        val last = (position) == (items.size - 1)
        // Example: 20 items loaded with size 45 makes row 19 the last row that triggers paging.
        // Once 45 items are loaded, it no longer does.
        val isLast = last && items.size < (size ?: 0)

        holder.bind(this, app, news, header, isLast, clickItem, isFavourite, addToFavourite)

        // A rebind while the next page is still loading asks for nothing more, so that page is
        // requested and added once and dispose cancels the one request running.
        if (isLast && disposable?.isDisposed != false)
            // A null disposable makes isDisposed null, which is != false, so the first request
            // also goes through.
            disposable = loadPage(currentPage + 1)
    }

    abstract fun loadPage(page: Int): Disposable

    /**
     * This starts at 0, so the first automatic load asks for page 1.
     */
    var currentPage: Int = 0

    fun dispose() {
        disposable?.dispose()
    }


    /**
     * currentPage advances even when pageItems is null.
     */
    fun addItems(page: Int, pageItems: List<MediaItem>?) {
        // Example: addItems(3, list) sets currentPage to 3, so the next last-row bind asks for
        // page 4.
        currentPage = page
        pageItems?.let {
            items.addAll(pageItems)
        }
        notifyDataSetChanged()
    }

    /**
     * No refresh is issued here; the next load again starts from page 1.
     */
    fun clearItems() {
        items.clear()
        currentPage = 0
    }

    /**
     * Every row reports the same id.
     */
    override fun getOriginalItemId(position: Int): Long {
        return 0L
    }

    /**
     * All rows share the single news layout as their view type.
     */
    override fun getOriginalItemViewType(position: Int): Int {
        return R.layout.item_news
    }
}
