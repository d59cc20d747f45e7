/*
 * Shows the detail page of one schedule programme passed in as a serialized argument. loadFunction
 * supplies an observable that fetches the programme detail on the IO scheduler and delivers it on
 * the main thread. loadedFunction casts the delivered value and hands it to update, which fills
 * the texts, artwork, share, podcast and replay buttons. onViewCreated sets the banner ad unit and
 * subscribes to the favourites and alerts streams, so the two toggles follow app-wide state. Every
 * view lookup uses !!, so these methods must only run while the fragment's view exists.
 */
package it.mediaset.virginradio.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.mediaset.radiomodule.api.DettaglioProgramma
import it.mediaset.radiomodule.api.Programma
import it.mediaset.radiomodule.firebase.AdvSettings
import it.mediaset.radiomodule.firebase.FirebaseRemoteConfigManager
import it.mediaset.radiomodule.firebase.OTHER_ADUNIT_KEY
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.radiomodule.utils.share.shareStuff
import it.mediaset.virginradio.R
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.AdViewContainer
import it.mediaset.virginradio.view.BannerScrollView
import it.mediaset.virginradio.view.LoadingBackFragment
import it.mediaset.virginradio.view.setVisibleOrGone

class PalinsestoDettaglioFragment : LoadingBackFragment() {

    /**
     * The factory stores the programme under "arg_programma", the same key the programma property
     * reads back, so the two keys must stay identical.
     */
    object instance {
        fun new_(programma: Programma?): PalinsestoDettaglioFragment {
            val fragment = PalinsestoDettaglioFragment()
            val args = Bundle()
            args.putSerializable("arg_programma", programma)
            fragment.arguments = args
            return fragment
        }
    }

    override val paddingForPlayerWidget: Boolean? = false

    /**
     * Read lazily on first access; the cast is to non-null Programma, so the argument must be
     * present when the property is first used.
     */
    val programma: Programma? by lazy {
        arguments?.getSerializable("arg_programma") as Programma
    }

    // Loads the programme details and keeps only the first entry of the response
    override fun loadFunction() = {
        app.apiController.api.dettaglioProgramma("ws_apps_vrg", programma?.id_programma!!)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .map { it.programma?.get(0) }
    }

    /**
     * Expects the value emitted by loadFunction's map step, which is a DettaglioProgramma or null
     * when the response has no programme list.
     */
    override fun loadedFunction() = { any: Any ->
        update(any as DettaglioProgramma?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_palinsesto_dettaglio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val advSettings = FirebaseRemoteConfigManager.shared.valueFor("adv", AdvSettings::class.java)
        view.findViewById<AdViewContainer>(R.id.bannerAdViewContainer).adUnitId = advSettings?.AdUnitsID?.get(OTHER_ADUNIT_KEY)

        // Both subscriptions go into onCreateSubscriptions, and each emission re-runs the matching
        // toggle update with a fresh membership check for this programme.
        onCreateSubscriptions.add(app.observableFavourites
                .subscribe { updateIsFavourite(it.containsProgramma(programma)) })
        onCreateSubscriptions.add(app.alertForPrograms.asObservable()
                .subscribe { updateHasAlert(it.ids.contains(programma?.id_programma)) })
    }

    fun updateIsFavourite(isFavourite: Boolean) {

        // The listener is detached before setting isChecked so that syncing from the stream does
        // not call addOrRemove and write the same state back; it is reattached afterwards so only
        // user taps change favourites.
        view?.findViewById<ToggleButton>(R.id.toggleFavourite)!!.setOnCheckedChangeListener(null)
        view?.findViewById<ToggleButton>(R.id.toggleFavourite)!!.isChecked = isFavourite
        view?.findViewById<ToggleButton>(R.id.toggleFavourite)!!.setOnCheckedChangeListener { _, isChecked ->
            app.favourites.addOrRemove(view!!, programma!!, isChecked)
        }
    }

    fun updateHasAlert(hasAlert: Boolean) {

        // Same detach, set, reattach order as the favourite toggle, so a stream update does not
        // call alertForProgram again.
        view?.findViewById<ToggleButton>(R.id.toggleAlert)!!.setOnCheckedChangeListener(null)
        view?.findViewById<ToggleButton>(R.id.toggleAlert)!!.isChecked = hasAlert
        view?.findViewById<ToggleButton>(R.id.toggleAlert)!!.setOnCheckedChangeListener { _, isChecked ->
            app.alertForProgram(view, programma?.id_programma!!, isChecked)
        }
    }

    fun update(dettaglio: DettaglioProgramma?) {

        AnalyticsHelper.shared.trackPage(requireContext(), "palinsesto", dettaglio?.nome_programma, null, AnalyticsContentType.PROGRAM, dettaglio?.id, dettaglio?.nome_programma, AnalyticsPageType.PROGRAM, dettaglio?.link, null, null)

        // The URL is resolved through the lifecycleActivity property before the local val of the
        // same name shadows it. An empty URL is turned into null so Glide shows the placeholder.
        val imageUrl = dettaglio?.image?.get(lifecycleActivity)
        val lifecycleActivity = lifecycleActivity
        lifecycleActivity?.let {
            Glide.with(it).load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
                    .placeholder(R.drawable.drawable_placeholder_big)
                    .into(requireView().findViewById<ImageView>(R.id.imageProgrammaArtwork))
        }

        view?.findViewById<TextView>(R.id.textProgrammaTitle)!!.text = dettaglio?.nome_programma
        view?.findViewById<TextView>(R.id.textProgrammaSubtitle)!!.text = dettaglio?.ora_programma
        view?.findViewById<TextView>(R.id.textProgrammaDescription)!!.text = dettaglio?.descrizione

        view?.findViewById<ImageView>(R.id.buttonShare)!!.setOnClickListener {
            shareStuff(this.lifecycleActivity as Context, dettaglio)
        }

        // Comparing with true maps a null detail or a null flag to false, which hides the button.
        val hasPodcast = dettaglio?.hasPodcast == true
        view?.findViewById<View>(R.id.buttonPodcast)!!.setVisibleOrGone(hasPodcast)
        view?.findViewById<Button>(R.id.buttonPodcast)!!.setOnClickListener {
            NavigationManager.that.goSectionPodcastAudio(app, dettaglio?.id, dettaglio?.nome_programma)
        }

        val hasReplica = dettaglio?.hasReplica == true
        view?.findViewById<View>(R.id.buttonRepliche)!!.setVisibleOrGone(hasReplica)
        view?.findViewById<Button>(R.id.buttonRepliche)!!.setOnClickListener {
            NavigationManager.that.goSectionReplicheDelProgramma(app, dettaglio?.id)
        }

        // The group is hidden only when both buttons are hidden, e.g. hasPodcast false and
        // hasReplica false gives gone.
        view?.findViewById<View>(R.id.groupButtons)!!.setVisibleOrGone(hasPodcast || hasReplica || false)

        // The scroll view is pointed at the ad container whose ad unit was set in onViewCreated.
        val bannerScrollView = view?.findViewById<BannerScrollView>(R.id.bannerScrollView)
        bannerScrollView!!.targetView = view?.findViewById(R.id.bannerAdViewContainer)
    }
}
