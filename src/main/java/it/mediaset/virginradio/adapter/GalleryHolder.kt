/*
 * Binds one gallery item into a card: a Glide thumbnail with placeholder, date, title, loading
 * spinner, favourite toggle, optional header and open click. The item may be null; then the texts
 * are cleared, the toggle is unchecked and the click is removed. Caller callbacks decide favourite
 * state and handle clicks and favourite changes.
 */
package it.mediaset.virginradio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import it.mediaset.radiomodule.api.MediaItem
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.view.setVisibleOrGone
import kotlinx.android.extensions.LayoutContainer

class GalleryHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(
            adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
            app: RadioApplication,
            item: MediaItem?,
            header: String?,
            showLoading: Boolean,
            clickItem: (item: MediaItem) -> Unit,
            isFavourite: (item: MediaItem) -> Boolean,
            addToFavourite: (item: MediaItem, add: Boolean) -> Unit
    ) {
        // Immagine
        item?.getGalleryThumb().let {
            // A null or empty thumbnail loads null, so Glide shows the placeholder.
            Glide.with(itemView.context).load(if (it.isNullOrEmpty()) null else it).placeholder(R.drawable.drawable_placeholder_big)
        }.into(containerView.findViewById<ImageView>(R.id.imageNewsArtwork))

        // Data
        containerView.findViewById<TextView>(R.id.textNewsLabelLight).text = item?.getGalleryDate()

        // Titolo
        containerView.findViewById<TextView>(R.id.textNewsTitle).text = item?.getGalleryTitle()

        // Progress
        containerView.findViewById<View>(R.id.progressLoading).setVisibleOrGone(showLoading)

        // Favourite
        containerView.findViewById<View>(R.id.toggleFavourite).setVisibleOrGone(true)
        // Dropping the old listener first keeps the isChecked assignment on a recycled holder from
        // calling addToFavourite for the previous item.
        containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener(null)
        containerView.findViewById<ToggleButton>(R.id.toggleFavourite).isChecked = item != null && isFavourite(item)
        containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener { _, isChecked ->
            item?.let { addToFavourite(it, isChecked) }
            // adapterPosition is read at click time, so the row redrawn is where this holder sits
            // now.
            adapter.notifyItemChanged(adapterPosition)
        }

        // Header
        containerView.findViewById<View>(R.id.textHeader).setVisibleOrGone(header != null)
        // A null header hides the view and clears its text.
        containerView.findViewById<TextView>(R.id.textHeader).text = header

        // Click
        item?.let {
            containerView.findViewById<CardView>(R.id.buttonOpen).setOnClickListener {
                clickItem(item)
            }
        } ?: run {
            // Clearing the listener keeps a recycled card from opening the item it showed before.
            containerView.findViewById<CardView>(R.id.buttonOpen).setOnClickListener(null)
        }
    }

}
