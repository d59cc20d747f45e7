/*
 * Fills one recycled news row: loads the artwork, shows the section name in either the bold or the
 * light label, sets the title, and wires the favourite toggle and the open-detail card. Favourite
 * changes go through app.favourites and then ask the owning adapter to redraw this row, so bind
 * must be called again on every rebind to reset both the toggle and the listeners.
 */
package it.mediaset.virginradio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setVisibleOrGone

import kotlinx.android.extensions.LayoutContainer

//Elementi News
class NewsHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

	fun bind(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, app: RadioApplication, news: News,  labelBold: Boolean) {

		// An empty artwork string is loaded as null, so Glide shows the placeholder instead of
		// trying an empty path.
		var s_artwork = news.image?.get(app)
		Glide.with(itemView.context).load(if (s_artwork.isNullOrEmpty()) null else s_artwork)
			.placeholder(R.drawable.drawable_placeholder_big)
			.into(containerView.findViewById<ImageView>(R.id.imageNewsArtwork))
		// Exactly one of the two labels shows the section, chosen by labelBold. The other is
		// hidden and cleared, so a recycled row keeps no stale text.
		containerView.findViewById<View>(R.id.textNewsLabelBold).setVisibleOrGone(labelBold)
		containerView.findViewById<TextView>(R.id.textNewsLabelBold).text = if(labelBold) news.sezione else null
		containerView.findViewById<View>(R.id.textNewsLabelLight).setVisibleOrGone(!labelBold)
		containerView.findViewById<TextView>(R.id.textNewsLabelLight).text = if(!labelBold) news.sezione else null
		containerView.findViewById<TextView>(R.id.textNewsTitle).text = news.titolo

		// The old listener is detached before isChecked is set. Otherwise restoring the stored
		// state on a recycled view would call addOrRemove for the previous news item.
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener(null)
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).isChecked = app.favourites.containsNews(news.id)
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener { view, isChecked ->
			app.favourites.addOrRemove(containerView, news, isChecked)
			// Rebinding this row rereads containsNews, so the toggle matches what favourites
			// actually stored.
			adapter.notifyItemChanged(adapterPosition)
		}

		containerView.findViewById<CardView>(R.id.buttonOpen).setOnClickListener {
			NavigationManager.that.goSectionNewsDettaglio(app, news)
		}
	}
}
