/*
 * Tests the alarm screens reached from Menu > Sveglia under Robolectric, with the stub server
 * shared by the class. The list helper waits until the screen has settled, and the edit helper
 * taps a button and returns the add/edit screen that opens. The main test creates an alarm, checks
 * what is stored and what AlarmManager has scheduled, leaves an edit without saving, switches the
 * alarm off and deletes it. The other tests cover a radio list that fails to load and then
 * retries, and a picker left open across activity recreation.
 */
package it.mediaset.virginradio.fragments.home

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.activity.MainActivity
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SveglieFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * The list has settled when either it is hidden (the empty state is shown instead) or it has
     * at least one row.
     */
    private fun list(activity: MainActivity): View {
        val screen = UserTaps.shown<SveglieFragment>(activity).requireView()
        HostClock.runUntil { screen.findViewById<RecyclerView>(R.id.recyclerSveglie).let { it.visibility != View.VISIBLE || it.childCount > 0 } }
        return screen
    }

    private fun edit(activity: MainActivity, tap: View): View {
        tap.performClick()
        // The returned view belongs to the AddEditSvegliaFragment now shown, so the caller can
        // work on its fields directly.
        return UserTaps.shown<AddEditSvegliaFragment>(activity).requireView()
    }

    /** Menu > Sveglia: a new alarm (time, days, a radio from the server) saved and scheduled, switched off, then deleted. */
    @Test
    fun alarms() {
        val activity = StartTest.launchHome().get()
        val app = activity.application as VirginRadioApplication
        // The Robolectric shadow of the AlarmManager exposes the alarms the app scheduled.
        val alarmManager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        UserTaps.menu(activity, R.id.sectionMenuSveglia)
        var screen = list(activity)
        // With no alarms yet, the empty-state group is shown.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.groupNessunaSveglia).visibility)

        var add = edit(activity, screen.findViewById(R.id.buttonAggiungiSveglia))
        // A new alarm has nothing to remove, so the remove button is GONE, while for an existing
        // alarm it is VISIBLE.
        assertEquals(View.GONE, add.findViewById<View>(R.id.buttonRemove).visibility)
        add.findViewById<View>(R.id.buttonEditTime).performClick()
        HostClock.runUntil { ShadowDialog.getLatestDialog() is TimePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The edit screen shows the time with spaces around the colon, while the list row below
        // shows it as "07:30".
        assertEquals("07 : 30", add.findViewById<TextView>(R.id.textSvegliaTime).text.toString())
        add.findViewById<View>(R.id.checkboxDay0).performClick()
        // Days 0 and 4 checked here come back as true at indexes 0 and 4 of enabledDays.
        add.findViewById<View>(R.id.checkboxDay4).performClick()
        add.findViewById<View>(R.id.buttonSave).performClick()
        // Saving with no radio chosen only shows this toast. The screen stays open so that a radio
        // can still be picked.
        assertEquals("Seleziona una radio", ShadowToast.getTextOfLatestToast())
        val radios = add.findViewById<RecyclerView>(R.id.recyclerRadio)
        HostClock.runUntil { radios.childCount > 0 }
        // The first radio loaded from the server is selected before the second save.
        radios.getChildAt(0).findViewById<View>(R.id.buttonSelectRadio).performClick()
        add.findViewById<View>(R.id.buttonSave).performClick()

        screen = list(activity)
        val row = screen.findViewById<RecyclerView>(R.id.recyclerSveglie).getChildAt(0)
        assertEquals("07:30", row.findViewById<TextView>(R.id.textSvegliaTime).text.toString())
        val alarm = app.alarms.get().single()
        assertEquals(listOf(true, false, false, false, true, false, false), alarm.enabledDays.toList())
        // The daily alarm is found by its INTERVAL_DAY repeat, and its trigger time, read in the
        // local calendar, must be 07:30.
        val scheduled = alarmManager.scheduledAlarms.single { it.interval == AlarmManager.INTERVAL_DAY }
        val at = java.util.Calendar.getInstance().apply { timeInMillis = scheduled.triggerAtMs }
        assertEquals(7 to 30, at.get(java.util.Calendar.HOUR_OF_DAY) to at.get(java.util.Calendar.MINUTE))

        // an edit left without saving changes nothing, not even the alarm the list holds: switched off, it keeps its days
        var editScreen = edit(activity, row.findViewById(R.id.buttonEditSveglia))
        assertEquals(View.VISIBLE, editScreen.findViewById<View>(R.id.buttonRemove).visibility)
        assertTrue(editScreen.findViewById<android.widget.CheckBox>(R.id.checkboxDay4).isChecked)
        // Day 2 is toggled and the screen left with back. The check below shows that the stored
        // days still have only 0 and 4 set.
        editScreen.findViewById<View>(R.id.checkboxDay2).performClick()
        editScreen.findViewById<View>(R.id.buttonBack).performClick()
        // The result is not used: the call only waits for the list to settle, and the row captured
        // earlier is tapped again.
        list(activity)
        row.findViewById<View>(R.id.switchSvegliaEnable).performClick()
        // Switched off, the alarm keeps isEnabled false with its days unchanged, so turning it
        // back on would restore the same schedule.
        assertEquals(false to listOf(true, false, false, false, true, false, false),
            app.alarms.get().single().let { it.isEnabled to it.enabledDays.toList() })

        editScreen = edit(activity, row.findViewById(R.id.buttonEditSveglia))
        // Removing from the edit screen returns to the list, which must show the empty state
        // again.
        editScreen.findViewById<View>(R.id.buttonRemove).performClick()
        screen = list(activity)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.groupNessunaSveglia).visibility)
        assertTrue(app.alarms.get().isEmpty())
        // The deletion must also cancel the daily alarm in AlarmManager, not only drop it from
        // storage.
        assertTrue(alarmManager.scheduledAlarms.none { it.interval == AlarmManager.INTERVAL_DAY })
    }

    /** Add alarm while the radio list fails (the server answers 500): the error shows, and its retry loads the radios. */
    @Test
    fun aFailedRadioListShowsTheErrorAndRetryLoads() {
        val webradio = StartTest.dataCopy().resolve("webradio.json")
        // The original radio list is kept in memory so it can be written back before retrying.
        val radios = webradio.readText()
        // A lone "{" leaves webradio.json unreadable as JSON, so the radio request of the add
        // screen fails.
        webradio.writeText("{")
        // The app in this block talks to a server on the modified copy, not to the shared one.
        StartTest.withServer(webradio.parentFile) {
            val activity = StartTest.launchHome().get()
            UserTaps.menu(activity, R.id.sectionMenuSveglia)
            val add = edit(activity, list(activity).findViewById(R.id.buttonAggiungiSveglia))
            val loading = add.findViewById<View>(R.id.loadingProgressScreen)
            val retry = loading.findViewById<View>(R.id.buttonRetry)
            // Retry becomes visible only after the failed load, and the error text is checked on
            // that screen.
            HostClock.runUntil { retry.isShown }
            assertEquals("Errore nel caricamento", loading.findViewById<TextView>(R.id.textLoadingProgress).text.toString())
            // The good data is restored before retry is tapped, so the retry load has something to
            // succeed on.
            webradio.writeText(radios)
            retry.performClick()
            // Loading must be gone and the radio list filled, which shows that retry loaded the
            // radios again.
            HostClock.runUntil { loading.visibility == View.GONE && add.findViewById<RecyclerView>(R.id.recyclerRadio).childCount > 0 }
        }
    }

    /** Turning the phone with the time picker open closes the picker; the add-alarm screen is back and picks a time. */
    @Test
    fun turningThePhoneWithThePickerOpen() {
        val main = StartTest.launchHome()
        UserTaps.menu(main.get(), R.id.sectionMenuSveglia)
        edit(main.get(), list(main.get()).findViewById(R.id.buttonAggiungiSveglia)).findViewById<View>(R.id.buttonEditTime).performClick()
        HostClock.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // recreate() replaces the activity as a configuration change would. The add screen is then
        // looked up again on the new activity.
        main.recreate()
        val add = UserTaps.shown<AddEditSvegliaFragment>(main.get()).requireView()
        // The picker opened before recreation must not be showing on the new activity.
        HostClock.runUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        add.findViewById<View>(R.id.buttonEditTime).performClick()
        HostClock.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(8, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A time picked on the recreated screen is applied to its own time field, with the same
        // spaced format.
        assertEquals("08 : 15", add.findViewById<TextView>(R.id.textSvegliaTime).text.toString())
    }
}
