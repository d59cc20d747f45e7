/*
 * Fills one row of a broadcast list (replays or podcasts) with artwork, title, description, a
 * favourite toggle, play and share buttons, and a now-playing highlight. The title and image fall
 * back to program-level values when the item has none. Those resolved values are written back onto
 * the item only when play is tapped, just before app.play and onSelected run. Toggling the
 * favourite reports through addToFavourite and asks the adapter to rebind this position, so
 * checkFavorite decides the heart icon again.
 */
package it.mediaset.virginradio.adapter

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.Share
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.view.setElevated
import it.mediaset.virginradio.view.setVisibleOrGone
import it.mediaset.virginradio.view.setVisibleOrInvisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_replica_programma.view.*

class TrasmissioneHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(
        app: RadioApplication,
        adapter: RecyclerView.Adapter<TrasmissioneHolder>,
        checkFavorite: (programma: Trasmissione) -> Boolean,
        addToFavourite: (programma: Trasmissione, add: Boolean) -> Unit,
        titoloProgramma: String?,
        immagineProgramma: String?,
        defaultShare: Share?,
        slugId: String?,
        trasmissione: Trasmissione,
        showHistogram: Boolean,
        showHeader: Boolean,
        header: String?,
        onSelected: () -> Unit
    ) {

        // The program image replaces the item's own only when that is null; an empty string is
        // kept here and turned into null at load time, so Glide receives null rather than an empty
        // string.
        var immagineTrasmissione = trasmissione.immagineTrasmissione
        if (immagineTrasmissione == null) {
            immagineTrasmissione = immagineProgramma
        }

        Glide.with(itemView.context)
            .load(immagineTrasmissione.takeIf { !it.isNullOrEmpty() })
            .placeholder(R.drawable.components_card_placeholder_image)
            .into(containerView.imageReplicaArtwork)

        // Title priority is the podcast title (only for PodcastAudioStreaming), then
        // titoloTrasmissione, then the program title; for example, a Replica with a null
        // titoloTrasmissione shows titoloProgramma.
        var titolo = if (trasmissione is PodcastAudioStreaming) {
            trasmissione.titolo
        } else {
            null
        }
        if (titolo == null) {
            titolo = trasmissione.titoloTrasmissione
            if (titolo == null) {
                titolo = titoloProgramma
            }
        }
        containerView.textReplicaTitle.text = titolo
        containerView.textReplicaDate.text = trasmissione.descrizioneTramissione

        // Favourite state is queried once per bind, and both the heart icon and the toggle use
        // this one value.
        val checkedSingle = checkFavorite(trasmissione)

        containerView.imageFavourite.setImageResource(
            if (checkedSingle)
                R.drawable.like_selected_20_px
            else
                R.drawable.like_20_px
        )

        // The listener is removed before isChecked is restored, so rebinding a recycled view does
        // not fire addToFavourite for this item or for the one previously bound to it.
        containerView.toggleFavourite.setOnCheckedChangeListener(null)
        containerView.toggleFavourite.isChecked = checkedSingle
        containerView.toggleFavourite.setOnCheckedChangeListener { _, isChecked ->
            addToFavourite(trasmissione, isChecked)
            // Rebinding this position makes checkFavorite run again, so the heart icon follows the
            // new state.
            adapter.notifyItemChanged(adapterPosition)
        }
        containerView.textCategory.text = header
        containerView.textCategory.setVisibleOrGone(showHeader)

        // The fallback title and image are copied onto the shared Trasmissione only at tap time,
        // so the player gets the same values the row shows; podcasts also receive the program
        // title as podcastName.
        containerView.buttonPlay.setOnClickListener {
            if (trasmissione is PodcastAudioStreaming) trasmissione.podcastName = titoloProgramma
            trasmissione.titoloTrasmissione = titolo
            trasmissione.immagineTrasmissione = immagineTrasmissione
            app.play(trasmissione)
            onSelected()
        }

        containerView.buttonShare.setOnClickListener {
            // A Replica shares its own Share, or defaultShare when that is null; every other kind
            // passes the item itself.
            if (trasmissione is Replica) {
                shareStuff(app, trasmissione.shareTrasmissione ?: defaultShare)
            } else {
                shareStuff(app, trasmissione)
            }
        }

        // showHistogram marks the currently playing item: an elevated card, a rouge play
        // background, white description text and a visible animated equaliser.
        containerView.card.setElevated(showHistogram)

        containerView.buttonPlay.setBackgroundResource(if (showHistogram) R.color.rouge else R.color.black2)

        containerView.textReplicaDate.setTextColor(
            app.resources.getColor(
                if (showHistogram) R.color.white else R.color.brown_grey
            )
        )

        // Invisible rather than gone keeps the row's layout the same whether or not the item is
        // playing.
        containerView.imageHistogram.setVisibleOrInvisible(showHistogram)

        val drawable = containerView.imageHistogram.drawable as AnimatedVectorDrawable
        // The animation starts only when it is not already running, so repeated rebinds do not
        // restart it; when showHistogram is false it is hidden but not stopped.
        if (showHistogram && !drawable.isRunning) drawable.start()
    }
}
