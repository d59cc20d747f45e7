package it.mediaset.virginradio.view

import androidx.viewpager.widget.PagerAdapter

/**
 * Base of the app's view pager adapters; subclasses create and remove their page views.
 */
abstract class CustomPagerAdapter : PagerAdapter()
