/*
 * Shows a gallery whose total length comes from size, while its items arrive page by page into a
 * map keyed by absolute position. Binding a position that has no item yet pushes that position's
 * page number into a subject. The subject drops repeats, waits for 600 ms of quiet, then calls the
 * subclass's loadPage on the main thread. setItems writes a loaded page into the map and
 * refreshes. dispose ends the request subscription.
 */
package it.mediaset.virginradio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import java.util.concurrent.TimeUnit

abstract class InfinitePagedGalleryAdapter(
    val app: RadioApplication,
    val clickItem: (MediaItem) -> Unit,
    val pageSize: Int,
    size: Int? = 0,
    val isFavourite: (MediaItem) -> Boolean,
    val addToFavourite: (MediaItem, Boolean) -> Unit
) : BannerAdapterWrapper<GalleryHolder>(app) {

    /**
     * Keys are absolute row positions, and a missing key is an unloaded slot that binds as a null
     * item. Assigning a new map replaces every loaded item and refreshes.
     */
    var items : MutableMap<Int, MediaItem>? = mutableMapOf<Int, MediaItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * This is the row count reported to the wrapper, whatever number of items are loaded; null
     * counts as 0.
     */
    var size : Int? = size
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getOriginalItemCount(): Int {
        return size ?: 0
    }

    override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_programma, parent, false)
        return GalleryHolder(view)
    }

    override fun onOriginalBindViewHolder(holder: GalleryHolder, position: Int) {
        val item = items?.get(position)
        // At position 0 the lookup of key -1 finds nothing, so the first item compares its type
        // against null.
        val galleryItemBefore = if (position >= 0) items?.get(position - 1) else null
        // A header appears only where the gallery type differs from the previous slot's; an
        // unloaded previous slot is compared as null.
        val header =
            if (item?.getGalleryType() != galleryItemBefore?.getGalleryType() && item != null) item.getGalleryType() else null

        holder.bind(this, app, item, header, false, clickItem, isFavourite, addToFavourite)

        // An empty slot triggers the request for the page that covers it.
        if (item == null) {
            loadPageForPosition(position)
        }
    }

    private fun loadPageForPosition(position: Int) {
        requestObservable.onNext(position.pageForPosition())
    }


    /**
     * With pageSize 20, position 45 gives 45 / 20 = page 2.
     */
    private fun Int.pageForPosition() = this / pageSize

    /**
     * Properties initialise in declaration order, so the subject must be declared before
     * requestDisposable subscribes to it.
     */
    val requestObservable: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * Binding 20 empty slots of page 2 sends one request, because repeats are dropped. If
     * scrolling asks for pages 1, 2 and 3 within 600 ms, only page 3 reaches loadPage.
     */
    val requestDisposable: Disposable = requestObservable
        .distinctUntilChanged()
        .debounce(600, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            loadPage(it)
        }

    /**
     * Writes pageItems at consecutive positions from positionStart, overwriting entries already there.
     */
    fun setItems(positionStart: Int, pageItems: List<MediaItem>) {
        // Example: positionStart 40 with three items fills keys 40, 41 and 42; a null map stores
        // nothing.
        var i = positionStart
        pageItems.forEach { item ->
            items?.put(i++, item)
        }
        notifyDataSetChanged()
    }

    abstract fun loadPage(page: Int)


    /**
     * After this, empty slots still push page numbers, but loadPage is no longer called.
     */
    fun dispose() {
        requestDisposable.dispose()
    }


}
