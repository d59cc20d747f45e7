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
    function forms of the properties above: callers use them as extensions and as plain calls
    (view, visible). Their JVM names differ from the property setters, which already take
    (View, boolean).
 */
@JvmName("showOrGone")
fun View.setVisibleOrGone(visible: Boolean) {
    visibleOrGone = visible
}

@JvmName("showOrGoneView")
fun setVisibleOrGone(view: View, visible: Boolean) {
    view.visibleOrGone = visible
}

@JvmName("isVisibleView")
fun isVisible(view: View): Boolean = view.isVisible

@JvmName("showOrInvisible")
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibleOrInvisible = visible
}

@JvmName("hideOrShow")
fun View.setGone(gone: Boolean) {
    this.gone = gone
}

@JvmName("elevate")
fun CardView.setElevated(elevated: Boolean) {
    this.elevated = elevated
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
