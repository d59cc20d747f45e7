/*
 * Shows the list of replica programmes in a vertical RecyclerView and opens a programme's replica
 * section when its card is tapped. loadFunction supplies a factory that fetches replicheList on
 * the IO scheduler and delivers the result on the main thread. The callback from loadedFunction
 * casts that value back to List<ProgrammaReplica> and passes it to update. update assigns the list
 * to ReplicaAdapter, whose setter redraws every row, and ReplicaHolder binds each row.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.LoadingFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setGone
import kotlinx.android.extensions.LayoutContainer

class ReplicheFragment : LoadingFragment() {
    object instance {
        fun new(): ReplicheFragment {
            return ReplicheFragment()
        }
    }

    /**
     * Null until onViewCreated runs, and update does nothing while it is null, so a list delivered
     * earlier is dropped.
     */
    var replicheAdapter: ReplicaAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Tracked in onCreateView, so the page view is logged each time this fragment's view is
        // created.
        AnalyticsHelper.shared.trackPage(requireContext(), "repliche", null, null, AnalyticsContentType.REPLICA, null, "Repliche", AnalyticsPageType.HOME_SECTION, null, null, null)
        return inflater.inflate(R.layout.fragment_section_with_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.textTitle).text = "REPLICHE"
        replicheAdapter = ReplicaAdapter(app)
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(lifecycleActivity!!, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recycler).adapter = replicheAdapter
    }

    override fun loadFunction(): () -> Observable<Any> {
        return {
            // manageResponse sees every response before the list is taken. repliche is asserted
            // non-null, so a response without it makes the stream fail with a NullPointerException
            // instead of emitting.
            app.apiController.replicheList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map {
                app.manageResponse(it)
                return@map (it.repliche!!) as Any
            }
        }
    }

    override fun loadedFunction(): (Any) -> Unit {
        // The cast relies on loadFunction mapping each response to its repliche list, and any
        // other value type would throw ClassCastException here.
        return { fresh: Any ->
            update(fresh as List<ProgrammaReplica>)
        }
    }

    fun update(repliche: List<ProgrammaReplica>) {
        replicheAdapter?.programmi = repliche
    }

    class ReplicaAdapter(val app: RadioApplication) : RecyclerView.Adapter<ReplicaHolder>() {
        /**
         * Null means no rows, because getItemCount then returns 0. Each assignment calls
         * notifyDataSetChanged, so the whole list rebinds even if only one item changed.
         */
        var programmi: List<ProgrammaReplica>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return programmi?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplicaHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_programma, parent, false)
            return ReplicaHolder(v)
        }

        override fun onBindViewHolder(holder: ReplicaHolder, position: Int) {
            // The !! does not fire for positions the RecyclerView requests, since they stay below
            // getItemCount, which is 0 when programmi is null.
            holder.bind(app, programmi?.get(position)!!)
        }
    }

    class ReplicaHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(app: RadioApplication, programma: ProgrammaReplica) {
            // image is resolved against the app and may be absent, which gives a null url.
            val url = programma.image?.get(app)
            // An empty URL is loaded as null so the placeholder is shown
            Glide.with(itemView.context).load(url.takeIf { !it.isNullOrEmpty() }).placeholder(R.drawable.drawable_placeholder_big).into(containerView.findViewById<ImageView>(R.id.imageProgrammaArtwork))
            containerView.findViewById<TextView>(R.id.textNomeProgramma)!!.text = programma.titolo
            // The favourite toggle is hidden in every replica row.
            containerView.findViewById<View>(R.id.toggleFavourite)!!.setGone(true)
            // The listener captures the programma from this bind, so a recycled holder opens its
            // current item rather than an earlier one.
            containerView.findViewById<CardView>(R.id.buttonOpen)!!.setOnClickListener {
                NavigationManager.that.goSectionReplicheDelProgramma(app, programma)
            }
        }
    }
}
