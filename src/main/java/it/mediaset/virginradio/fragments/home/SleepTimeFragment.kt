/*
 * Shows the current sleep-timer setting and lets the user change it through a picker dialog.
 * onViewCreated subscribes to app.sleepTime and rewrites the label on the main thread whenever it
 * emits. openSleepDialog reads the stored value once to highlight one button, and each button
 * writes a new value back. The label is never set by the dialog directly; it changes only through
 * that subscription.
 */
package it.mediaset.virginradio.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers

import it.mediaset.virginradio.R
import it.mediaset.virginradio.fragments.BaseBackFragment

import kotlinx.android.synthetic.main.fragment_sleep_time.*
import kotlinx.android.synthetic.main.layout_sleep_picker.view.*

class SleepTimeFragment : BaseBackFragment() {
    // new() builds the fragment with no arguments, so callers need no Bundle setup.
    object instance {
        fun new() : SleepTimeFragment = SleepTimeFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sleep_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the group row is the only way the picker is opened from this screen.
        groupButton.setOnClickListener {
            openSleepDialog()
        }

        // Observed on the main thread because the callback writes to textSleepTime; the
        // subscription is kept in onCreateSubscriptions together with the base fragment's others.
        onCreateSubscriptions.add(app.sleepTime.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Only the nine preset minute counts get a label, with 60 and above shown in hours:
            // 120 gives "2 h". Any other value, including the 0 stored by the OFF button, shows
            // "OFF".
            val textSleep = when (it) {
                5L -> "5 min"
                10L -> "10 min"
                15L -> "15 min"
                30L -> "30 min"
                45L -> "45 min"
                60L -> "1 h"
                120L -> "2 h"
                180L -> "3 h"
                240L -> "4 h"
                else -> "OFF"
            }
            textSleepTime.text = textSleep

        }))
    }

    fun openSleepDialog() {
        // Inflated with a null parent because the AlertDialog hosts it through setView.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_sleep_picker, null)
        // context!! throws if the fragment is not attached when the picker is opened.
        val sleepDialog = AlertDialog.Builder(context!!, R.style.SleepDialog)
                .setView(dialogView)
                .create()

        // Read once, when the dialog opens; the dialog closes after any choice, so the highlight
        // never needs to follow later changes.
        val currentSleep = app.sleepTime.get()
        // The when yields the button matching the stored minutes, so one setBackgroundResource
        // call marks it. Unknown values fall to the OFF button, matching the label mapping above.
        when (currentSleep) {
            5L -> dialogView.buttonSleep5
            10L -> dialogView.buttonSleep10
            15L -> dialogView.buttonSleep15
            30L -> dialogView.buttonSleep30
            45L -> dialogView.buttonSleep45
            60L -> dialogView.buttonSleep60
            120L -> dialogView.buttonSleep120
            180L -> dialogView.buttonSleep180
            240L -> dialogView.buttonSleep240
            else -> dialogView.buttonSleepOff
        }.setBackgroundResource(R.color.brownish_grey)

        // OFF stores 0. Every button below stores its own minute count and then dismisses, so one
        // tap both saves the choice and closes the picker.
        dialogView.buttonSleepOff.setOnClickListener {
            app.sleepTime.set(0)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep5.setOnClickListener {
            app.sleepTime.set(5)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep10.setOnClickListener {
            app.sleepTime.set(10)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep15.setOnClickListener {
            app.sleepTime.set(15)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep30.setOnClickListener {
            app.sleepTime.set(30)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep45.setOnClickListener {
            app.sleepTime.set(45)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep60.setOnClickListener {
            app.sleepTime.set(60)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep120.setOnClickListener {
            app.sleepTime.set(120)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep180.setOnClickListener {
            app.sleepTime.set(180)
            sleepDialog.dismiss()
        }

        dialogView.buttonSleep240.setOnClickListener {
            app.sleepTime.set(240)
            sleepDialog.dismiss()
        }

        // Shown only after every listener and the highlight are in place.
        sleepDialog.show()

    }
}
