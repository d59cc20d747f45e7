/*
 * An open ViewPager subclass with the two standard view constructors, so it can be created in
 * code, inflated from XML and extended.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Base of the app's carousel pagers.
 */
open class CustomViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
