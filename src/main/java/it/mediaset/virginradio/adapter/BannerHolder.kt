package it.mediaset.virginradio.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import it.mediaset.virginradio.R
import it.mediaset.virginradio.util.AdvProvider
import kotlinx.android.extensions.LayoutContainer

class BannerHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    // The banner index whose ad this holder shows
    var banner: Int? = null

    fun loadAd(adUnitId: String, pageUrl: String?, listener: AdListener) {
        // Clean container
        containerView.findViewById<FrameLayout>(R.id.bannerContainer).removeAllViews()

        // Get Adv view
        AdvProvider.shared?.requestBanner(containerView.context, adUnitId, pageUrl)?.let {
            // Set listener and add to container
            it.adListener = listener

            containerView.findViewById<FrameLayout>(R.id.bannerContainer).addView(it)
        }
    }

}
