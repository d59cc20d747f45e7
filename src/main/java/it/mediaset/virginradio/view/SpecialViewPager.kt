/*
 * A plain ViewPager subclass adding no behaviour; its two constructors cover creation in code and
 * inflation from XML.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The main pager of MainActivity (home and rock news).
 */
class SpecialViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
