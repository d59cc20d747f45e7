/*
 * Shows a list of web radios followed by music-star radios, and highlights the row whose media
 * matches what is currently playing. LoadingFragment runs loadFunction to fetch the data, then
 * passes the result through loadedFunction to update(). update() pushes both lists into
 * WebradioAdapter, whose setters redraw the whole list. While the fragment is resumed, media
 * metadata from the app feeds the playing media id into the adapter. RadioHolder draws each row
 * from the flags the adapter computes for it.
 */
package it.mediaset.virginradio.fragments.home

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.WebRadios
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.BannerAdapterWrapper
import it.mediaset.virginradio.fragments.LoadingFragment
import it.mediaset.virginradio.view.setVisibleOrGone
import it.mediaset.virginradio.view.setVisibleOrInvisible

import kotlinx.android.extensions.LayoutContainer

class WebradioFragment: LoadingFragment() {

    object instance {
        fun new() = WebradioFragment()
    }

    var webradioAdapter: WebradioAdapter?= null

    /**
     * The fetch runs on the IO scheduler, while the map step runs on the main thread because it
     * follows observeOn. If the webradios field is null, the !! throws inside map, so the stream
     * errors instead of emitting.
     */
    override fun loadFunction(): () -> Observable<*> = {
        app.apiController.webradioList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                app.manageResponse(it)
                it.webradios!!
            }
    }

    /**
     * The cast only holds because loadFunction emits the WebRadios produced by its map step.
     */
    override fun loadedFunction(): (Any) -> Unit = {
        update(it as WebRadios)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_section_with_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHelper.shared.trackPage(requireContext(), "webradio", null, null,
            AnalyticsContentType.WEB_RADIO, null, "webradio", AnalyticsPageType.HOME_SECTION, null, null, null)

        requireView().findViewById<TextView>(R.id.textTitle).text = "WEBRADIO"
        // webradioAdapter stays null until this point, so the safe calls in update() and in the
        // metadata subscriber do nothing if data arrives before the view exists.
        webradioAdapter = WebradioAdapter(app)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(lifecycleActivity!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = webradioAdapter

    }

    override fun onResume() {
        super.onResume()
        // Every metadata emission overwrites currentMediaId, and its setter redraws the entire
        // list so the highlighted row can move.
        onCreateSubscriptions.add(app.observableCurrentMediaMetadata
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { metadata: MediaMetadataCompat ->
                webradioAdapter?.currentMediaId = metadata.description.mediaId
            })
    }

    fun update(webradios: WebRadios?) {
        if (webradios != null) {
            webradioAdapter?.webradio = webradios.webradioChannel
            webradioAdapter?.musicStars = webradios.musicStar
        }
    }

    /**
     * Positions 0 to webradioSize()-1 are web radios and later positions are music stars. For
     * example, with 3 web radios and 2 music stars the original count is 5, and position 3 maps to
     * musicStars[0].
     */
    class WebradioAdapter(val app: RadioApplication): BannerAdapterWrapper<RadioHolder>(app) {

        var currentMediaId: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var musicStars: List<Radio>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var webradio: List<Radio>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getOriginalItemCount() = webradioSize() + musicStarsSize()

        fun webradioSize() = webradio?.size ?: 0
        fun musicStarsSize() = musicStars?.size ?: 0

        fun isWebradio(position: Int): Boolean {
            return position < webradioSize()
        }

        fun isMusicStars(position: Int): Boolean {
            // Any position at or past the web-radio count, up to itemCount, counts as a music
            // star.
            return position >= webradioSize() && position < itemCount
        }

        fun getItem(position: Int): Radio? {
            val webradioSize = webradioSize()
            return when {
                position < webradioSize  -> webradio?.get(position)
                else -> musicStars?.get(position - webradioSize())
            }
        }

        /**
         * Each position gets its section name. onOriginalBindViewHolder compares it with the
         * previous position's name, so only the first row of each section shows a header. With 3
         * web radios, position 3 gets "Music Stars" while position 2 has "Audio Webradio", so
         * position 3 shows its header.
         */
        fun getHeader(position: Int): String? {
            return when {
                isWebradio(position) -> "Audio Webradio"
                isMusicStars(position) -> "Music Stars"
                else -> null
            }
        }

        override fun onOriginalCreateViewHolder(parent: ViewGroup, viewType: Int): RadioHolder {
            return RadioHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_webradio,
                    parent,
                    false
                )
            )
        }

        override fun onOriginalBindViewHolder(holder: RadioHolder, position: Int) {
            val previous = if (position > 0) getHeader(position - 1) else null
            val header = getHeader(position)
            // The !! requires the position to fall inside one of the two lists, which holds for
            // any position below getOriginalItemCount().
            val item = getItem(position)!!

            // the item currently playing is highlighted
            holder.bind(app, item,
                showHistogram=TextUtils.equals(item.musicId.toString(), currentMediaId),
                showHeader=header != previous,
                header=header
            )
        }

        /**
         * Every row reports id 0 and the same layout as its view type, so there is only one kind
         * of row.
         */
        override fun getOriginalItemId(position: Int): Long = 0
        override fun getOriginalItemViewType(position: Int): Int = R.layout.item_webradio
    }

    class RadioHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(app: RadioApplication, radio: Radio, showHistogram: Boolean, showHeader: Boolean, header: String?) {

            // An empty image string is turned into null before it reaches Glide, so the
            // placeholder is shown in that case too.
            val img = radio.immagine?.android
            Glide.with(itemView.context)
                .load(if (img.isNullOrEmpty()) null else img)
                .placeholder(R.drawable.components_card_placeholder_image)
                .into(containerView.findViewById<ImageView>(R.id.imageWebRadioArtwork))


            containerView.findViewById<TextView>(R.id.textWebRadioTitle).text = radio.titolo
            containerView.findViewById<TextView>(R.id.textWebRadioSubtitle).text = radio.descrizione

            // header
            containerView.findViewById<TextView>(R.id.textWebRadioCategory).setVisibleOrGone(
                showHeader && header != null)
            containerView.findViewById<TextView>(R.id.textWebRadioCategory).text = header

            // The listeners are set again on every bind and capture the radio being bound now, so
            // a recycled holder plays and shares its current radio.
            containerView.findViewById<LinearLayout>(R.id.buttonOpenWebRadio).setOnClickListener {
                app.play(radio)
            }
            containerView.findViewById<ImageView>(R.id.buttonWebRadioShare).setOnClickListener {
                shareStuff(app, radio)
            }

            // The playing row gets a white subtitle and a rouge button background. Other rows get
            // brown_grey and black2.
            containerView.findViewById<TextView>(R.id.textWebRadioSubtitle).setTextColor(app.resources.getColor(if (showHistogram) R.color.white else R.color.brown_grey))
            containerView.findViewById<LinearLayout>(R.id.buttonOpenWebRadio).setBackgroundResource(if (showHistogram) R.color.rouge else R.color.black2)


            containerView.findViewById<View>(R.id.imageHistogram).setVisibleOrInvisible(showHistogram)

            // The cast requires the imageHistogram drawable to be an AnimatedVectorDrawable. The
            // animation is started only while it is shown and not already running, and it is never
            // stopped here; a row that stops playing just has the view made invisible.
            val drawable = containerView.findViewById<ImageView>(R.id.imageHistogram).drawable as AnimatedVectorDrawable
            if (showHistogram && ! drawable.isRunning) drawable.start()

            // The playing row shows the full subtitle, while every other row is cut to two lines.
            containerView.findViewById<TextView>(R.id.textWebRadioSubtitle).maxLines= if (showHistogram) 1000 else 2

        }
    }
}
