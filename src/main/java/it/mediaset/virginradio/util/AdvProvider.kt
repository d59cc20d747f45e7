/*
 * Wraps Google Mobile Ads. configure initialises the SDK and creates the shared instance holding
 * the AdvSettings, and callers then go through shared for every request. Each request carries the
 * page URL as its content URL when one is given. requestInterstitial races the load against a
 * main-thread timeout and reports through its callback, while requestBanner hands back a view that
 * is already loading.
 */
package it.mediaset.virginradio.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import it.mediaset.radiomodule.firebase.AdvSettings

/**
 * Requests the start interstitial and the list and detail banners. shared stays null until
 * configure has run with the remote-config "adv" settings.
 */
class AdvProvider private constructor(private val settings: AdvSettings) {

    enum class InterstitialShowEvent {
        Shown,
        Dismissed,
        Error
    }

    companion object {
        /**
         * Set only by configure; a second configure replaces it with a new instance built on the
         * new settings.
         */
        var shared: AdvProvider? = null
            private set

        fun configure(context: Context, settings: AdvSettings) {
            MobileAds.initialize(context)
            shared = AdvProvider(settings)
        }
    }

    /**
     * A null pageUrl leaves the content URL unset.
     */
    private fun adRequest(pageUrl: String?): AdRequest {
        val builder = AdRequest.Builder()
        pageUrl?.let { builder.setContentUrl(it) }
        return builder.build()
    }

    /**
     * Loads the interstitial and shows it once loaded. The callback gets Shown when it opens, then
     * Dismissed when it closes; or Error when it fails or has not loaded within the settings'
     * interstitialLoadTimeout (ms), in which case a later load is not shown.
     */
    fun requestInterstitial(activity: Activity, adUnitId: String, pageUrl: String?, callback: (InterstitialShowEvent) -> Unit) {
        // Main-looper handler, so the timeout runs on the main thread whichever thread calls this.
        val handler = Handler(Looper.getMainLooper())
        // Shared by the timeout and the listener; once true, the load outcome is ignored for good.
        var timedOut = false
        val timeout = Runnable {
            timedOut = true
            callback(InterstitialShowEvent.Error)
        }
        val interstitial = InterstitialAd(activity)
        interstitial.adUnitId = adUnitId
        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // After the timeout the callback has already had Error, so a late load is neither
                // shown nor reported, and a late failure is dropped too.
                if (timedOut) return
                // The timeout is cancelled before showing, so the callback never gets Error after
                // Shown.
                handler.removeCallbacks(timeout)
                interstitial.show()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (timedOut) return
                handler.removeCallbacks(timeout)
                callback(InterstitialShowEvent.Error)
            }

            override fun onAdOpened() {
                callback(InterstitialShowEvent.Shown)
            }

            override fun onAdClosed() {
                callback(InterstitialShowEvent.Dismissed)
            }
        }
        // A value of zero or less means no timeout, so Error comes only from a failed load. For
        // example, with 3000 and a load finishing at 4000 ms, Error arrives at 3000 and the ad is
        // never shown.
        if (settings.interstitialTimeout > 0) {
            handler.postDelayed(timeout, settings.interstitialTimeout)
        }
        interstitial.loadAd(adRequest(pageUrl))
    }

    /**
     * Returns a 300x250 banner view that is already loading; the caller adds it to its layout and
     * sets its adListener.
     */
    fun requestBanner(context: Context, adUnitId: String, pageUrl: String?): AdView? {
        // Always returns a non-null view even though the type allows null.
        val adView = AdView(context)
        adView.adUnitId = adUnitId
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.loadAd(adRequest(pageUrl))
        return adView
    }
}
