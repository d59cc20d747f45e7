/*
 * RecyclerView adapter that interleaves banner rows among a subclass's own items, using
 * BannerAdapterCalculator to map adapter positions. Subclasses supply counts, view types, holders
 * and binding in original-item terms. This class adds the banner count to the item count, routes
 * view-type and bind calls to the banner or original path, and uses the banner layout id as the
 * banner view type. An ad is requested when a banner row is bound, and load state is tracked per
 * banner index in the calculator.
 */
package it.mediaset.virginradio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.firebase.OTHER_ADUNIT_KEY
import it.mediaset.virginradio.R

abstract class BannerAdapterWrapper<T: RecyclerView.ViewHolder>(
    private val app: RadioApplication,
    n: Int = 1,
    m: Int = 3,
    enable: Boolean = true
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Utils
    val helper = BannerAdapterCalculator(n, m, enable)

    /**
     * Passed with every ad request, so it should be set before banner rows bind.
     */
    var pageUrl: String? = null

    /**
     * Returns the total banners for the given original count, the same value getItemCount adds.
     */
    fun countBannerBeforeOriginal(originalCount: Int): Int {
        return helper.getBannerCountForOriginal(originalCount)
    }

    abstract fun getOriginalItemCount(): Int
    abstract fun getOriginalItemViewType(position: Int): Int
    abstract fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): T
    abstract fun onOriginalBindViewHolder(holder: T, position: Int)
    abstract fun getOriginalItemId(position: Int): Long

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The banner view type is the layout id that onBannerCreateViewHolder inflates directly,
        // so a subclass view type equal to it would get a banner holder.
        return if (viewType == R.layout.item_banner_container_300x250) {
            onBannerCreateViewHolder(parent, viewType)
        } else {
            onOriginalCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (helper.isBanner(position)) {
            // The cast holds because getItemViewType returned the banner layout for this same
            // position.
            onBannerBindViewHolder(holder as BannerHolder, helper.getBannerItemPosition(position))
        } else {
            onOriginalBindViewHolder(holder as T, helper.getOriginalItemPosition(position))
        }
    }

    override fun getItemCount(): Int {
        val originalCount = getOriginalItemCount()
        val bannerCount = helper.getBannerCountForOriginal(originalCount)
        // Example with the defaults: 8 originals plus 3 banners gives 11 rows.
        return originalCount + bannerCount
    }

    override fun getItemViewType(position: Int): Int {
        return if (helper.isBanner(position)) {
            getBannerItemViewType(helper.getBannerItemPosition(position))
        } else {
            getOriginalItemViewType(helper.getOriginalItemPosition(position))
        }
    }

    fun onBannerCreateViewHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        return LayoutInflater.from(parent.context).inflate(viewType, parent, false).let {
            BannerHolder(it)
        }
    }

    fun onBannerBindViewHolder(holder: BannerHolder, position: Int) {
        // State is keyed by banner index. Loading or Loaded skips a new request while this holder
        // still shows that banner, so rebinding never starts a duplicate load, and a holder
        // recycled from another banner loads this one's ad.
        if (!helper.hasAd(position) || holder.banner != position) {
            // Without adv settings or an ad unit for OTHER_ADUNIT_KEY, nothing is requested and
            // the holder keeps whatever it showed.
            FirebaseRemoteConfigManager.shared.valueFor("adv", AdvSettings::class.java)?.AdUnitsID?.get(OTHER_ADUNIT_KEY)?.let {
                // It is marked Loading before the request, so binds of this holder that happen
                // while loading do not request again.
                helper.adLoading(position)
                holder.banner = position
                // Failure resets the state to None, so the next bind of this banner requests
                // again.
                holder.loadAd(
                    it,
                    pageUrl,
                    object: AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            helper.adFailed(position)
                        }
                        override fun onAdLoaded() {
                            helper.adLoaded(position)
                        }
                    }
                )
            }
        }
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        // Returning true lets RecyclerView recycle banner holders even when they could not be
        // reset.
        return if (holder.itemViewType == R.layout.item_banner_container_300x250) {
            // Nop
            true
        } else {
            super.onFailedToRecycleView(holder)
        }
    }

    /**
     * Every banner shares one view type, whatever its index.
     */
    fun getBannerItemViewType(position: Int): Int {
        return R.layout.item_banner_container_300x250
    }

}
