/*
 * Shows the replays of one programme in a list screen with a title and back button. The fragment
 * is built either with a ready ProgrammaReplica or with only a programme id. In the id case, load
 * fetches the replays list on an io thread and keeps its first entry. update then passes the
 * result to app.manageReplica, tracks the page, fills the title and adapter, and stores it in
 * programmaReplica, which the adapter's favourite callback reads later. Two subscriptions update
 * the adapter's current media id and redraw the list when favourites change.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.adapter.TrasmissioniAdapter
import it.mediaset.virginradio.fragments.BaseBackFragment
import it.mediaset.virginradio.view.LoadingProgressScreen
import kotlin.collections.getOrNull

class ReplicheDelProgrammaFragment : BaseBackFragment() {

    /**
     * Each factory stores only one of the two arguments, so the other lazy argument reads as null
     * and argSlug falls back accordingly.
     */
    object instance {
        fun new(programmaId: String) =
            ReplicheDelProgrammaFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "arg_programma_id",
                        programmaId
                    )
                }
            }

        fun new(programmaReplica: ProgrammaReplica?) =
            ReplicheDelProgrammaFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        "arg_programma_replica",
                        programmaReplica
                    )
                }
            }
    }

    var replicheAdapter: TrasmissioniAdapter? = null
    /**
     * Lazy, so arguments is read on first access; a fragment built by new(programmaId) yields null
     * here.
     */
    val argProgrammaReplica by lazy { arguments?.getSerializable("arg_programma_replica") as ProgrammaReplica? }
    val argProgrammaId by lazy { arguments?.getString("arg_programma_id") }
    /**
     * Prefers the passed replica's slug; with only an id, the id string itself becomes the slug
     * given to the adapter.
     */
    val argSlug by lazy { argProgrammaReplica?.slug ?: argProgrammaId }
    /**
     * Set only at the end of update, so it stays null until data is shown, whether passed in or
     * fetched.
     */
    var programmaReplica: ProgrammaReplica? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list_with_title_and_back, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        replicheAdapter = TrasmissioniAdapter(
            app,
            null,
            null,
            null,
            argSlug,
            false,
            { app.favourites.containsReplica(it as Replica) },
            { item, add ->
                (item as Replica).apply {
                    // Copies the programme's title, image and share onto the replay before it is
                    // added or removed as a favourite; if update has not run yet these become
                    // null.
                    titoloTrasmissione = programmaReplica?.titolo
                    immagineTrasmissione = programmaReplica?.immagine
                    shareTrasmissione = programmaReplica?.share
                }
                app.favourites.addOrRemove(view, item, add)
            },
            {
                AnalyticsHelper.shared.trackPage(
                    requireContext(),
                    "repliche",
                    programmaReplica?.titolo,
                    it.titoloTrasmissione,
                    AnalyticsContentType.REPLICA,
                    programmaReplica?.slug,
                    it.titoloTrasmissione,
                    AnalyticsPageType.REPLICA,
                    it.shareTrasmissione?.url,
                    null,
                    null
                )
            }
        )
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            // Throws if the fragment has no activity at this point.
            layoutManager = LinearLayoutManager(lifecycleActivity!!, RecyclerView.VERTICAL, false)
            adapter = replicheAdapter
        }

        onCreateSubscriptions.add(
            app.observableCurrentMediaMetadata
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Passes the playing media id to the adapter, which can use it to mark the
                    // current replay.
                    replicheAdapter?.currentMediaId = it.description.mediaId
                }
        )
        onCreateSubscriptions.add(
            app.observableFavourites
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Redraws every row so the containsReplica check runs again for each item.
                    replicheAdapter?.notifyDataSetChanged()
                }
        )

        load()
    }

    fun load() {
        // A passed replica is shown directly, with no network call and no loading screen.
        if (argProgrammaReplica != null) {
            update(argProgrammaReplica)

        } else {
            // 1) get programma replica from programma id
            view!!.findViewById<LoadingProgressScreen>(R.id.loadingProgressScreen).showLoading()
            onCreateSubscriptions.add(
                app.apiController
                    .replicheAudioList(argProgrammaId!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Takes the first item of replica, or of repliche when replica is null or
                        // empty; if both give nothing, update gets null and shows an empty title
                        // and list.
                        val pr = it.replica?.getOrNull(0) ?: it.repliche?.getOrNull(0)
                        update(pr)
                    }, {
                        // On failure, shows the error and sets retry to call load again, which
                        // adds a new subscription to the same list.
                        view!!.findViewById<LoadingProgressScreen>(R.id.loadingProgressScreen).showError(
                        "Non sono riuscito a caricare le repliche")
                        // retry logic
                        view!!.findViewById<LoadingProgressScreen>(R.id.loadingProgressScreen).onRetryListener = {
                            load()
                        }
                    })
            )
        }
    }

    fun update(pr: ProgrammaReplica?) {
        // Called before any view work, for both passed and fetched replicas, including null.
        app.manageReplica(pr)
        AnalyticsHelper.shared.trackPage(
            requireContext(),
            "repliche",
            pr?.titolo,
            null,
            AnalyticsContentType.REPLICA,
            pr?.slug,
            pr?.titolo,
            AnalyticsPageType.REPLICA,
            pr?.share?.url,
            null,
            null
        )

        // Switches to the data state even when pr is null, so an empty result still shows an empty
        // list rather than loading.
        view!!.findViewById<LoadingProgressScreen>(R.id.loadingProgressScreen).showData()
        view!!.findViewById<TextView>(R.id.textTitle).text = pr?.titolo
        replicheAdapter?.titoloProgramma = pr?.titolo
        replicheAdapter?.immagineProgramma = pr?.immagine
        // Setting the list last after the title and image gives the adapter the programme data it
        // needs for its rows.
        replicheAdapter?.trasmissioni = pr?.trasmissioni
        replicheAdapter?.defaultShare = pr?.share

        // save programmaReplica (passed or fetched)
        programmaReplica = pr
    }
}
