/*
 * Shows the audio podcast list as a vertical RecyclerView inside a loading fragment. loadFunction
 * builds an Observable that requests the list on the IO scheduler, passes the response to
 * app.manageResponse on the main thread and emits its podcast_audio list. loadedFunction casts the
 * loaded value back to List<Podcast> and passes it to update. update stores the list in the
 * adapter created in onViewCreated, so a call made before the view exists finds podcastAdapter
 * null and does nothing. Each row shows artwork, title and HTML description, and its open button
 * navigates to that podcast's section.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.mediaset.radiomodule.api.Podcast
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.LoadingFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setGone
import it.mediaset.virginradio.view.setVisibleOrGone
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_programma.*

class PodcastFragment : LoadingFragment() {
    override fun loadFunction(): () -> Observable<*> {
        return {
            app.apiController
                .podcastList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // manageResponse sees the whole response before only podcast_audio is kept;
                    // this map runs on the main thread because observeOn comes before it.
                    app.manageResponse(it)
                    it.podcast_audio!!
                }
        }
    }
    override fun loadedFunction(): (Any) -> Unit {
        return {
            // The cast relies on loadFunction emitting podcast_audio, a list of Podcast; the
            // warning is suppressed because the element type is erased at runtime.
            @Suppress("UNCHECKED_CAST")
            update(it as List<Podcast>)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_section_with_selector, container, false)
    }

    object instance {
        fun new(): PodcastFragment {
            return PodcastFragment()
        }
    }

    class PodcastHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(app: RadioApplication, podcast: Podcast) {
            Glide.with(itemView.context)
                .load(podcast.image?.get(app).let{
                    // An empty image string is treated like a missing one: "" becomes null, while
                    // a non-empty path passes through unchanged.
                    if(it?.isNullOrEmpty() == true) null
                    else it
                })
                .placeholder(R.drawable.drawable_placeholder_big)
                .into(imageProgrammaArtwork)
            textNomeProgramma.text = podcast.titolo
            textConduttoriProgramma.setVisibleOrGone(true)
            textConduttoriProgramma.text = Html.fromHtml(podcast.descrizione)
            // Rows reuse the programme item layout, so the favourite toggle is hidden and the
            // description view is forced visible.
            toggleFavourite.setGone(true)
            buttonOpen.setOnClickListener {
                NavigationManager.that.goSectionPodcastAudio(app, podcast.slug, podcast.titolo)
            }
        }
    }
    class PodcastAdapter (val app: RadioApplication): RecyclerView.Adapter<PodcastHolder>() {
        var podcast: List<Podcast>? = null
            set(value) { field = value; notifyDataSetChanged() }
        /**
         * With no list yet the count is 0, so the non-null assertion in onBindViewHolder is
         * reached only after a list has been set.
         */
        override fun getItemCount(): Int { return podcast?.count() ?: 0 }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastHolder {
            val inflatedView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_programma, parent, false)
            return PodcastHolder(inflatedView)
        }
        override fun onBindViewHolder(holder: PodcastHolder, position: Int) {
            holder.bind(app, podcast!![position])
        }
    }
    // Stays null until onViewCreated runs, which is why update uses a safe call.
    var podcastAdapter: PodcastAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHelper.shared.trackPage(
            requireContext(),
            "podcast_audio",
            null,
            null,
            AnalyticsContentType.PODCAST,
            null,
            "podcast",
            AnalyticsPageType.HOME_SECTION,
            null,
            null,
            null
        )

        requireView().findViewById<TextView>(R.id.textTitle).text = "PODCAST"
        podcastAdapter = PodcastAdapter(app)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(lifecycleActivity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = podcastAdapter
    }

    fun update(podcasts: List<Podcast>) {
        podcastAdapter?.podcast = podcasts
    }
}
