/*
 * Scroll view that watches whether one target view is on screen and uses that to trigger ad
 * loading. Each scroll event asks targetView for its locally visible rect and passes the result to
 * visibility. When the result differs from the stored isVisible, it also goes to visibilityChanged
 * before being stored. The default listener loads an ad when the target is an AdViewContainer,
 * whose own needsReload check keeps repeated scroll calls from starting new requests.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import it.mediaset.radiomodule.application.RadioApplication

class BannerScrollView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : ScrollView(context, attrs, defStyleAttr) {

    val app: RadioApplication? by lazy {
        context?.applicationContext as RadioApplication?
    }
    private var isVisible = false
    private val scrollBounds = Rect()
    var visibilityListener: TargetVisibilityListener? = object : TargetVisibilityListener {
        override fun visibility(isVisible: Boolean) {
            if(isVisible) {
                loadAd()
            }
        }

        override fun visibilityChanged(isVisible: Boolean) {
            loadAd()
        }

        fun loadAd() {
            val target = targetView
            if (target is AdViewContainer) {
                target.loadAdIfNecessary()
            }
        }
    }
    var targetView: View? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        getHitRect(scrollBounds)
        // A missing target counts as not visible.
        val nowVisible = targetView?.getLocalVisibleRect(scrollBounds) ?: false
        visibilityListener?.visibility(nowVisible)

        if (nowVisible != isVisible) {
            visibilityListener?.visibilityChanged(nowVisible)
        }
        isVisible = nowVisible
    }

    interface TargetVisibilityListener {
        fun visibility(isVisible: Boolean)
        fun visibilityChanged(isVisible: Boolean)
    }

}
