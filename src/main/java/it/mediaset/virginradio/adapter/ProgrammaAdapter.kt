/*
 * Lists Programma rows through BannerAdapterWrapper, with banners turned on by showBanner, and
 * binds each row with ProgrammaHolder. Setting programmi or currentProgramma redraws the whole
 * list. Each app favourites emission does the same, and the caller must dispose
 * favouritesSubscription. The row whose id_programma matches currentProgramma is drawn as the
 * current one.
 */
package it.mediaset.virginradio.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import io.reactivex.disposables.Disposable

import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

open class ProgrammaAdapter(
        val app: RadioApplication,
        programmi: List<Programma>? = null,
        val showBoxOrari: Boolean,
        val showBanner: Boolean
) : BannerAdapterWrapper<ProgrammaHolder>(app, enable = showBanner) {

    /**
     * The property starts as null and is then assigned in init through this setter, so the
     * constructor list also triggers a redraw.
     */
    var programmi: List<Programma>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var currentProgramma: Programma? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val favouritesSubscription: Disposable

    init {
        this.programmi = programmi
        // Favourites may change outside this list, so all rows are redrawn to keep the toggles in
        // step, until the screen disposes favouritesSubscription with its view.
        favouritesSubscription = app.observableFavourites.subscribe {
            notifyDataSetChanged()
        }
    }

    override fun getOriginalItemId(position: Int): Long {
        // The id comes from the item's hashCode. It is only valid while programmi is non-null and
        // holds that position.
        return programmi!![position].hashCode().toLong()
    }

    override fun getOriginalItemCount(): Int {
        // A null list shows zero rows.
        return programmi?.size ?: 0
    }

    override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): ProgrammaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_programma, parent, false)
        return ProgrammaHolder(view)
    }

    override fun onOriginalBindViewHolder(holder: ProgrammaHolder, position: Int) {

        val programma = programmi!![position]

        // TextUtils.equals counts two null ids as equal. If currentProgramma is null, a programme
        // with a null id_programma is therefore marked as current.
        val isCurrent = TextUtils.equals(currentProgramma?.id_programma, programma.id_programma)
        holder.bind(this, app, programma, showBoxOrari, isCurrent)
    }

    override fun getOriginalItemViewType(position: Int): Int {
        // There is only one view type, and the layout resource id itself is used as its value.
        return R.layout.item_programma
    }
}
