/*
 * Hosts a banner ad and requests one only while a reload is pending. loadAdIfNecessary checks
 * needsReload, and loadAd asks AdvProvider.shared for a banner for adUnitId and pageUrl, adds the
 * returned view as a child and listens to it. A failed load sets the flag again, so the next call
 * retries, while a successful load leaves it cleared.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import it.mediaset.virginradio.util.AdvProvider

val TAG = "AdViewContainer"

class AdViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    var needsReload = true

    var adUnitId: String? = null

    var pageUrl: String? = null

    fun loadAdIfNecessary() {
        if(needsReload) {
            loadAd()
        }
    }

    private fun loadAd() {
        adUnitId?.let { adUnitId ->
            needsReload = false
            AdvProvider.shared?.requestBanner(context, adUnitId, pageUrl)?.also {
                addView(it)
                it.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        Log.d(TAG, "onAdFailedToLoad")
                        needsReload = true
                    }

                    override fun onAdLoaded() {
                        Log.d(TAG, "onAdLoaded")
                        needsReload = false
                    }
                }
            }

        }
    }
}
