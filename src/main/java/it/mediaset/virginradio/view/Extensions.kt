package it.mediaset.virginradio.view

import android.view.View

import androidx.cardview.widget.CardView

import it.mediaset.virginradio.R

/*
    generic views
 */
var View.visibleOrGone: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // GONE gives up layout space, while visibleOrInvisible keeps it.
        visibility = if (value) View.VISIBLE else View.GONE
    }

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

var View.visibleOrInvisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.INVISIBLE
    }
var View.invisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // Clearing the flag always makes the view VISIBLE, even if it was GONE.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

var View.gone: Boolean
    get() = visibility == View.GONE
    set(value) {
        visibility = if (value) View.GONE else View.VISIBLE
    }
var CardView.elevated: Boolean
    get() = resources.getDimension(R.dimen.elevation_card_selected) == elevation
    set(value) {
        elevation =
            resources.getDimension(
                if (value)
                    R.dimen.elevation_card_selected
                else R.dimen.elevation_card_default)
    }


/*
    data handling
 */
fun CharSequence.escapeChars(): String {
    // The patterns hold no regex metacharacters and match literally. &amp; is decoded first, so
    // "&amp;gt;" comes out as ">".
    return this.toString().replace("&amp;".toRegex(), "&").replace("&quot;".toRegex(), "\"")
        .replace("&#x27;".toRegex(), "'")
        .replace("&#39;".toRegex(), "'")
        .replace("&#x92;".toRegex(), "'")
        .replace("&#x96;".toRegex(), "-")
        .replace("&gt;".toRegex(), ">")
        .replace("&lt;".toRegex(), "<")
}
