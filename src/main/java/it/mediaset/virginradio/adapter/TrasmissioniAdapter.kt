/*
 * Shows a list of broadcasts as TrasmissioneHolder rows, passing each row the program-wide title,
 * image, share and favourite callbacks. Every settable property calls notifyDataSetChanged on
 * assignment, so a new list, playing id or program value redraws all rows. A row is highlighted
 * when its musicId as a string equals currentMediaId. When showHeader is true, a category label
 * appears on each row whose category differs from the previous row's.
 */
package it.mediaset.virginradio.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.Share
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

open class TrasmissioniAdapter (
        val app: RadioApplication,
        titoloProgramma: String?,
        immagineProgramma: String?,
        defaultShare: Share?,
       slugId: String?,
       showHeader: Boolean,
       val checkFavorite: (programma: Trasmissione) -> Boolean,
       val addToFavourite: (programma: Trasmissione, add: Boolean) -> Unit,
       val programSelectedDelegate: (Trasmissione) -> Unit
) : RecyclerView.Adapter<TrasmissioneHolder>() {

    /**
     * This value is compared with each item's musicId.toString(); assigning it rebinds all rows so
     * the highlight moves.
     */
    var currentMediaId: String? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    var defaultShare:Share? = defaultShare
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    var slugId:String? = slugId
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    /**
     * A null list counts as empty: getItemCount returns 0, so onBindViewHolder is not reached with
     * a null list.
     */
    var trasmissioni: List<Trasmissione>? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    /**
     * Mostra il titolo della categoria.
     */
    var showHeader = showHeader
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Title of the belonged program. */
    var titoloProgramma: String? = titoloProgramma
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var immagineProgramma: String? = immagineProgramma
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return trasmissioni?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrasmissioneHolder {
        return TrasmissioneHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_replica_programma, parent, false))
    }

    /**
     * For example, [Replica, Replica, Podcast] gives headers at 0 ("Repliche" versus null) and at
     * 2, but not at 1.
     */
    override fun onBindViewHolder(holder: TrasmissioneHolder, position: Int) {
        val from = categoryName(position)
        val to = categoryName(position - 1)
        val displayHeader = showHeader && from != to

        val trasmissione = trasmissioni!![position]
        holder.bind(
            app,
            this,
            checkFavorite,
            addToFavourite,
            titoloProgramma,
            immagineProgramma,
            defaultShare,
            slugId,
            trasmissione,
            TextUtils.equals(trasmissione.musicId.toString(), currentMediaId),
            displayHeader,
            from
        ) { programSelectedDelegate(trasmissione) }
    }

    /**
     * A negative position returns null, so the first row compares against nothing; types other
     * than Replica and PodcastAudioStreaming also map to null.
     */
    fun categoryName(position: Int): String? {
        if (position < 0) {
            return null
        }
        return when (trasmissioni?.get(position)){
            is Replica -> "Repliche"
            is PodcastAudioStreaming -> "Podcast"
            else -> null
        }

    }

}
