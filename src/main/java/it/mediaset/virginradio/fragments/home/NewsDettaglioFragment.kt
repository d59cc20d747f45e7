/*
 * Shows one news article in detail. The News travels serialized in the fragment arguments through
 * instance.new_ and is read lazily into news. Once the view exists, onViewCreated gives the banner
 * its ad unit from the remote config and calls update. update records an article page view, fills
 * the artwork, title and HTML body, wires the share button and links the scroll view to the
 * banner. Leaving the view calls app.trackNews().
 */
package it.mediaset.virginradio.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.firebase.OTHER_ADUNIT_KEY
import it.mediaset.radiomodule.utils.initWebView
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseBackFragment
import it.mediaset.virginradio.view.AdViewContainer
import it.mediaset.virginradio.view.BannerScrollView

class NewsDettaglioFragment: BaseBackFragment() {

    override val paddingForPlayerWidget: Boolean = false



    /**
     * Factory for the fragment: new_ stores the article in the arguments under ARG_NEWS, and
     * Android restores those arguments when it re-creates the fragment.
     */
    object instance {

        const val ARG_NEWS = "arg_news"

        fun new_(news: News?): NewsDettaglioFragment {
            val fragment =
                NewsDettaglioFragment()
            val args = Bundle()
            args.putSerializable(ARG_NEWS,news)
            fragment.arguments = args
            return  fragment
        }
    }

    /**
     * Read on first access, which happens in onViewCreated. The stored value is cast straight to
     * News.
     */
    val news:News by lazy{arguments?.getSerializable(instance.ARG_NEWS) as News}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_news_dettaglio,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ad settings come from the remote config key "adv". When they are missing, or the
        // OTHER_ADUNIT_KEY entry is missing, the banner gets a null ad unit id.
        val advSettings = FirebaseRemoteConfigManager.shared.valueFor("adv", AdvSettings::class.java)
        val bannerAdViewContainer = requireView().findViewById(R.id.bannerAdViewContainer) as AdViewContainer
        bannerAdViewContainer.adUnitId = advSettings?.AdUnitsID?.get(OTHER_ADUNIT_KEY)
        update(news)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // NewsFragment re-tracks its selected category each time app.observableTrackNews emits, so
        // closing an article can record the list page again.
        app.trackNews()
    }

    fun update(news: News?) {
        AnalyticsHelper.shared.trackPage(
            requireContext(),
            "news",
            news?.sezione,
            news?.titolo,
            AnalyticsContentType.ARTICLE_PAGE,
            news?.id?.toString(),
            news?.titolo,
            AnalyticsPageType.ARTICLE_PAGE,
            news?.link,
            null,
            null
        )
        // The image field is resolved against the current activity. The !! means this line needs
        // the fragment to be attached.
        val image = news?.image?.let { image -> image.get(lifecycleActivity!!) }
        lifecycleActivity?.let {
            // An empty image string is turned into null, so Glide shows the placeholder instead of
            // trying to load an empty path.
            Glide.with(it)
                .load(if (image.isNullOrEmpty()) null else image)
                .placeholder(R.drawable.drawable_placeholder_big)
                .into(requireView().findViewById<ImageView>(R.id.imageNewsArtwork))
        }

        requireView().findViewById<TextView>(R.id.textNewsTitle).text =  news?.titolo

        val wv = requireView().findViewById<WebView>(R.id.webview)
        val wvc = requireView().findViewById<View>(R.id.webview_container)

        // A missing description still goes through initWebView, as an empty body.
        val text = news?.descrizione?:""

        initWebView(wv, wvc,
            text, "#FFFFFF", "#000000")


        // The listener captures the same news that was rendered, so sharing matches what is on
        // screen.
        requireView().findViewById<Button>(R.id.buttonCondividi).setOnClickListener {
            shareStuff(lifecycleActivity as Context, news)
        }

        val bs = (requireView().findViewById<BannerScrollView>(R.id.bannerScrollView))
        // Points the scroll view at the same banner container that onViewCreated configured.
        bs.targetView = view?.findViewById(R.id.bannerAdViewContainer)

    }
}
