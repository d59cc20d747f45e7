/*
 * Screen for creating or editing one alarm: the user picks a wake time, the enabled weekdays and a
 * radio from a horizontal list. loadFunction supplies an Observable of the web radio list, and
 * loadedFunction casts the result and passes it to updateWebRadios, which fills RadioAdapter. The
 * alarm being edited is a working copy held in sveglia. Checkbox listeners, the time picker and
 * radio clicks change that copy, and Save checks it before handing it to the app. sveglia must
 * first be read after the view exists, because its initializer shows or hides buttonRemove.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.alarms.Alarm
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.WebRadios
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.TIME_PICKER_TAG
import it.mediaset.virginradio.fragments.TimePickerFragment
import it.mediaset.virginradio.view.LoadingBackFragment
import it.mediaset.virginradio.view.setVisibleOrGone
import it.mediaset.virginradio.view.setVisibleOrInvisible

import java.util.concurrent.TimeUnit

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_sveglia_add_edit.*
import kotlinx.android.synthetic.main.item_alarm_radio.*

import org.joda.time.LocalTime

/**
 * Arguments key for the alarm being edited; a null value opens the screen in add mode.
 */
private const val ARG_SVEGLIA = "arg_sveglia"

class AddEditSvegliaFragment: LoadingBackFragment() {

    /**
     * Selection is matched by the radios' streaming.android values, not by object identity.
     * Setting either property rebinds every row, so the marker moves from the old selected row to
     * the new one.
     */
    class RadioAdapter(val app: RadioApplication): RecyclerView.Adapter<RadioHolder>()
    {
        var selectedRadio: Radio? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

        var webRadios: List<Radio>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

        override fun getItemCount() = webRadios?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_alarm_radio, parent, false)
            return RadioHolder(v)
        }

        override fun onBindViewHolder(holder: RadioHolder, position: Int) {
            val radio = webRadios?.get(position)
            val selected = radio?.streaming?.android == this.selectedRadio?.streaming?.android
            // The click callback only sets selectedRadio; its setter then redraws the list with
            // the new marker.
            holder.bind(app,radio!!, selected) {
              this.selectedRadio = it
            }
        }

        /**
         * Used after the view is created to scroll the list to the alarm's saved radio.
         */
        fun findRadioPosition(r: Radio?): Int? {
            if (r == null) return null
            // Gives null for a null radio, and 0 while the list is not yet loaded or lacks it.
            return webRadios?.indexOfFirst { it.streaming?.android == r.streaming?.android }?.takeIf { it >= 0 } ?: 0
        }
    }

    class RadioHolder(
        override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(app: RadioApplication, radio: Radio, isSelected: Boolean, clickListener: (Radio) -> Unit) {
            // Holders are recycled and the OnAir branch adds padding, so padding is reset first;
            // otherwise it would carry over to a later artwork row.
            imageRadioArtwork.setPadding(0,0,0,0)
            if (radio.tipoTrasmissione == "OnAir")
            {
                // A load still pending from another radio's bind would cover the placeholder.
                Glide.with(itemView.context).clear(imageRadioArtwork)
                imageRadioArtwork.setImageResource(R.drawable.components_card_placeholder_image)
                imageRadioArtwork.setBackgroundColor(app.resources.getColor(R.color.rouge))

                // Converts 12 dp to pixels; at density 3.0 this is 36 px on each side.
                val paddingDp = 12
                val density = app.resources.getDisplayMetrics().density
                val paddingPixel = (paddingDp * density).toInt()
                imageRadioArtwork.setPadding(paddingPixel,paddingPixel,paddingPixel,paddingPixel)
            }
            else
            {

                imageRadioArtwork.setBackgroundColor(android.graphics.Color.BLACK)

                val url = radio.immagine?.android
                // An empty URL becomes null, so Glide gets no model instead of an empty string.
                val imageUrl = if (url.isNullOrEmpty()) null else url
                Glide.with(itemView.context)
                    .load(imageUrl)
                    .placeholder(R.drawable.components_card_placeholder_image)
                    .into(imageRadioArtwork)
            }
            buttonSelectRadio.setOnClickListener { clickListener(radio) }
            // Invisible rather than gone, so selecting a radio does not change the row's size.
            groupIsSelected.setVisibleOrInvisible(isSelected)
        }
    }

    var radioAdapter: RadioAdapter? = null

    /**
     * Index i of this list pairs with enabledDays[i].
     */
    lateinit var checkboxes: List<CheckBox>

    override val paddingForPlayerWidget = false

    /**
     * Works on a copy whose enabledDays array is also copied, so ticking days does not change the
     * caller's array. The first read happens in onViewCreated, after buttonRemove exists.
     */
    val sveglia: Alarm by lazy {
        val alarm = arguments?.getSerializable(ARG_SVEGLIA) as Alarm?
        if (alarm == null) {
            buttonRemove.setVisibleOrGone(false)
            app.newAlarm()
        } else {
            buttonRemove.setVisibleOrGone(true)
            alarm.copy(enabledDays = alarm.enabledDays.copyOf())
        }
    }

    /**
     * The response is mapped to its webradios field; the !! turns a missing field into an error in
     * the stream.
     */
    override fun loadFunction(): (() -> Observable<*>) = {
        app.apiController.api.webRadioList("ws_apps_vrg")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { response ->
                response.webradios!!   }
    }


    override fun loadedFunction(): ((radio: Any) -> Unit) = { radios_loaded ->
                updateWebRadios(radios_loaded as WebRadios)
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sveglia_add_edit, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioAdapter = RadioAdapter(app)
        recyclerRadio.adapter = radioAdapter
        recyclerRadio.layoutManager = LinearLayoutManager(lifecycleActivity!!, LinearLayoutManager.HORIZONTAL, false)

        // Preselects the alarm's radio, so an edited alarm shows its current choice.
        radioAdapter?.selectedRadio = sveglia.radio

        // The chosen radio is copied into the alarm before the checks. At least one day and a
        // radio are required; if either is missing, a toast is shown and the screen stays open.
        // Otherwise the alarm is saved and the screen is closed.
        buttonSave.setOnClickListener {
            sveglia.radio = radioAdapter?.selectedRadio
            if (sveglia.enabledDays.count{ it} == 0) {
                Toast.makeText(lifecycleActivity, "Seleziona almeno un giorno della settimana", Toast.LENGTH_LONG).show()
               return@setOnClickListener
            }
            if (sveglia.radio == null) {
                Toast.makeText(lifecycleActivity, "Seleziona una radio", Toast.LENGTH_LONG).show()
               return@setOnClickListener
            }
            app.addOrEditAlarm(sveglia)
            lifecycleActivity?.onBackPressed()
        }

        // Only reachable when editing, since the lazy initializer hides this button for new
        // alarms.
        buttonRemove.setOnClickListener {
            app.removeAlarm(sveglia)
            lifecycleActivity?.onBackPressed()
        }

        buttonEditTime.setOnClickListener {
            pickupTime()
        }

        checkboxes =  listOf(
            checkboxDay0, checkboxDay1, checkboxDay2,
            checkboxDay3, checkboxDay4, checkboxDay5,
            checkboxDay6)

        // Each box starts from the alarm's day flag and writes changes straight back into the
        // copy.
        checkboxes.indices.forEach { i ->
            checkboxes[i].isChecked = sveglia.enabledDays[i]
            checkboxes[i].setOnCheckedChangeListener { _, isChecked ->
                sveglia.enabledDays[i] = isChecked
            }
        }

        updateTime(sveglia)

        // The scroll runs 300 ms later on the main thread. If the list has not loaded by then,
        // findRadioPosition gives 0 and the list scrolls to the start.
        onCreateSubscriptions.add(Observable.just(sveglia)
            .delay(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val i = radioAdapter?.findRadioPosition(it.radio)
                if (i != null)
                    recyclerRadio.smoothScrollToPosition(i)
            })

    }

    fun updateWebRadios(webRadios: WebRadios?) {
        if (webRadios != null) {
            val radio_list = ArrayList<Radio>()
            // Channels come first and music stars follow them in the list; either field being null
            // throws here.
            radio_list.addAll(webRadios.webradioChannel!!)
            radio_list.addAll(webRadios.musicStar!!)

            radioAdapter?.webRadios = radio_list

        }
    }

    fun updateTime(alarm: Alarm) {
        // For example, 07:05 is shown as "07 : 05".
        textSvegliaTime.text = alarm.time.toString("HH : mm")
    }

    fun pickupTime() {
        // The picker starts at the alarm's current time; on confirm it replaces the time and
        // refreshes the label.
        val frag = TimePickerFragment(sveglia.time) { view, hourOfDay, minute ->
            sveglia.time = LocalTime(hourOfDay, minute)
            updateTime(sveglia)
        }
        // Nothing is shown if the fragment has no fragmentManager.
        fragmentManager?.let { frag.show(it, TIME_PICKER_TAG) }
    }

    object instance {
        /**
         * Passing null opens the screen in add mode; passing an alarm opens it in edit mode on a
         * copy.
         */
        fun new(alarm: Alarm?): AddEditSvegliaFragment {
            val fragment = AddEditSvegliaFragment()
            val args = Bundle()
            args.putSerializable(ARG_SVEGLIA, alarm)
            fragment.arguments = args
            return fragment
        }
    }
}
