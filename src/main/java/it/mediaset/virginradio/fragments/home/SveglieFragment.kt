/*
 * Shows the user's wake-up alarms as a list with an empty-state fallback, and lets the user add,
 * edit or toggle each one. The fragment subscribes to `app.alarms` and passes each emitted list
 * through `update`, which keeps only entries where `isSveglia()` holds and hands them to
 * `SvegliaAdapter`. The adapter binds each alarm to a `SvegliaHolder`. The holder opens the
 * add/edit section on tap and writes switch changes back through `app.addOrEditAlarm`.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.utils.analytics.AnalyticsContentType
import it.mediaset.radiomodule.utils.analytics.AnalyticsHelper
import it.mediaset.radiomodule.utils.analytics.AnalyticsPageType
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseFragment
import it.mediaset.virginradio.navigation.NavigationManager
import it.mediaset.virginradio.view.setVisibleOrGone
import kotlinx.android.extensions.LayoutContainer

class SveglieFragment : BaseFragment() {

    /**
     * Factory for creating the fragment; `instance.new()` returns a fresh `SveglieFragment` with
     * no arguments.
     */
    object instance {
        fun new() = SveglieFragment()
    }

    var svegliaAdapter: SvegliaAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_sveglie, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHelper.shared.trackPage(requireContext(), "sveglia", contentType = AnalyticsContentType.DEFAULT, pageType = AnalyticsPageType.HOME_SECTION, pageSubSection = "sveglia")
        // The adapter is created before the subscription below, so `update` already finds a
        // non-null adapter when the first list arrives.
        svegliaAdapter = SvegliaAdapter(app)
        requireView().findViewById<RecyclerView>(R.id.recyclerSveglie).adapter = svegliaAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerSveglie).layoutManager = LinearLayoutManager(lifecycleActivity!!, RecyclerView.VERTICAL, false)

        // Passing null as the alarm opens the add/edit section with no existing alarm.
        requireView().findViewById<Button>(R.id.buttonAggiungiSveglia).setOnClickListener {
            NavigationManager.that.goSectionAddEditSveglia(app, null)
        }

        // Emissions are moved to the main thread because `update` touches views. The subscription
        // is kept in `onCreateSubscriptions`, which `BaseFragment` holds.
        onCreateSubscriptions.add(app.alarms.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { sveglie ->
            update(sveglie)
        })
    }

    /**
     * Example: three alarms where only one passes `isSveglia()` produce one row with the list
     * visible. Zero passing alarms hide the list and show `groupNessunaSveglia` instead.
     */
    fun update(sveglie: List<Alarm>) {
        val filtered = sveglie.filter { it.isSveglia() }
        svegliaAdapter?.alarms = filtered
        requireView().findViewById<View>(R.id.recyclerSveglie).setVisibleOrGone(filtered.isNotEmpty())
        requireView().findViewById<View>(R.id.groupNessunaSveglia).setVisibleOrGone(filtered.isEmpty())
    }

    class SvegliaAdapter(val app: RadioApplication): RecyclerView.Adapter<SvegliaHolder>() {
        /**
         * Every assignment triggers a full `notifyDataSetChanged`. While the list is null, the
         * item count is zero.
         */
        var alarms: List<Alarm>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = alarms?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SvegliaHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sveglia, parent, false)
            return SvegliaHolder(view)
        }

        override fun onBindViewHolder(holder: SvegliaHolder, position: Int) {
            // Positions come from `getItemCount`, which is zero until `alarms` is set, so binding
            // only happens once a list has been assigned.
            holder.bind(app, alarms!![position])
        }
    }

    class SvegliaHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(app: RadioApplication, alarm: Alarm){
            containerView.findViewById<LinearLayout>(R.id.buttonEditSveglia).setOnClickListener {
                NavigationManager.that.goSectionAddEditSveglia(app, alarm)
            }
            // The `HH:mm` pattern gives a two-digit 24-hour time, such as `19:05`.
            containerView.findViewById<TextView>(R.id.textSvegliaTime).text = alarm.time.toString("HH:mm")
            val daysViews = arrayOf(
                containerView.findViewById<TextView>(R.id.textDay0),
                containerView.findViewById<TextView>(R.id.textDay1),
                containerView.findViewById<TextView>(R.id.textDay2),
                containerView.findViewById<TextView>(R.id.textDay3),
                containerView.findViewById<TextView>(R.id.textDay4),
                containerView.findViewById<TextView>(R.id.textDay5),
                containerView.findViewById<TextView>(R.id.textDay6))
            // Days on which the alarm is active are highlighted
            for(i in 0..6){
                // Index i of `enabledDays` drives the view `textDay`i: true is shown in rouge,
                // false in white.
                daysViews[i].setTextColor(app.resources.getColor(if (alarm.enabledDays[i]) R.color.rouge else R.color.white))
            }
            // The old listener is removed first because holders are recycled. Without this,
            // setting `isChecked` would fire the previous alarm's listener and save the wrong
            // alarm.
            containerView.findViewById<Switch>(R.id.switchSvegliaEnable).setOnCheckedChangeListener(null)
            containerView.findViewById<Switch>(R.id.switchSvegliaEnable).isChecked = alarm.isEnabled
            // The alarm is changed in place and then saved, which may cause `app.alarms` to emit
            // again and refresh the list.
            containerView.findViewById<Switch>(R.id.switchSvegliaEnable).setOnCheckedChangeListener { _, isChecked ->
                alarm.isEnabled = isChecked
                app.addOrEditAlarm(alarm)
            }
        }

    }


}
