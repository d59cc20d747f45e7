/*
 * Fills one recycled schedule row with artwork, name and start/end times, and a favourite toggle
 * that writes to app.favourites and redraws the row. isCurrent, computed by the adapter, switches
 * on the highlighted artwork background and the animated on-air histogram. The card opens the
 * schedule detail.
 */
package it.mediaset.virginradio.adapter

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setVisibleOrGone
import it.mediaset.virginradio.view.setVisibleOrInvisible

import kotlinx.android.extensions.LayoutContainer

//Elementi Programma
class ProgrammaHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

	fun bind(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, app: RadioApplication, programma: Programma,  showBoxOrari: Boolean, isCurrent: Boolean) {

		var s_artwork = programma.image?.get(app)
		// An empty artwork string becomes null, so the placeholder is shown.
		Glide.with(itemView.context).load(if (s_artwork.isNullOrEmpty()) null else s_artwork)
			.placeholder(R.drawable.drawable_placeholder_big)
			.into(containerView.findViewById<ImageView>(R.id.imageProgrammaArtwork))
		containerView.findViewById<TextView>(R.id.textNomeProgramma).text = programma.nome_programma
		// The end time uses kk (hours 1–24) and the start uses HH (hours 0–23). A programme ending
		// at midnight reads 24:00, while one starting then reads 00:00.
		containerView.findViewById<TextView>(R.id.textProgrammaFine).text = programma.endTime.toString("kk:mm")
		containerView.findViewById<TextView>(R.id.textProgrammaInizio).text = programma.beginTime.toString("HH:mm")

		containerView.findViewById<View>(R.id.boxOrari).setVisibleOrGone(showBoxOrari)

		// The listener is cleared before isChecked is set, so restoring state on a recycled view
		// never calls addOrRemove.
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener(null)
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).isChecked = app.favourites.containsProgramma(programma)
		containerView.findViewById<ToggleButton>(R.id.toggleFavourite).setOnCheckedChangeListener { view, isChecked ->
			app.favourites.addOrRemove(containerView, programma, isChecked)
			adapter.notifyItemChanged(adapterPosition)
		}


		// The current programme gets the rouge background behind its artwork. Every other row is
		// reset to black2, so recycling does not carry the highlight over.
		containerView.findViewById<ImageView>(R.id.imageProgrammaArtwork).setBackgroundResource(if(isCurrent) R.color.rouge else R.color.black2)

		containerView.findViewById<CardView>(R.id.buttonOpen).setOnClickListener {
			NavigationManager.that.goSectionPalinsenstoDettaglio(app, programma)
		}
		// The histogram is made invisible rather than gone, so the layout keeps its space.
		containerView.findViewById<View>(R.id.imageHistogram).setVisibleOrInvisible(isCurrent)
		// The histogram's drawable must be an AnimatedVectorDrawable, or this cast throws.
		val onAir = containerView.findViewById<ImageView>(R.id.imageHistogram).drawable as AnimatedVectorDrawable
		// The animation is started only when it is not already running, so repeated rebinds of the
		// current row do not restart it.
		if(isCurrent && !onAir.isRunning)
			onAir.start()
	}
}
