package it.mediaset.virginradio.fragments

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import org.joda.time.LocalTime

class TimePickerFragment(val time: LocalTime, val listener: TimePickerDialog.OnTimeSetListener)
    : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    // The framework re-creates a shown picker through this (rotation, process restore). The
    // caller's time and listener are gone then, so onCreate closes it and the user picks again.
    constructor() : this(LocalTime.MIDNIGHT, TimePickerDialog.OnTimeSetListener { _, _, _ -> })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Forwards the picked time unchanged to listener.
        listener.onTimeSet(view, hourOfDay, minute)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // time sets the initial hour and minute. The 12/24-hour format follows the device setting.
        return TimePickerDialog(activity, this, time.hourOfDay, time.minuteOfHour,
            DateFormat.is24HourFormat(activity))
    }
}
