package it.mediaset.virginradio.fragments.home

import android.widget.TextView
import android.preference.PreferenceManager
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SleepTimeFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The home's sleep button: the sleep time screen, its dialog stores the minutes chosen (pref "sleep_time") and shows them. */
    @Test
    fun sleepTime() {
        val activity = StartTest.launchHome().get()
        activity.findViewById<android.view.View>(R.id.buttonHomeSleepTime).performClick()
        val screen = UserTaps.shown<SleepTimeFragment>(activity).requireView()
        val label = screen.findViewById<TextView>(R.id.textSleepTime)
        assertEquals("OFF", label.text.toString())
        screen.findViewById<android.view.View>(R.id.groupButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.buttonSleep30).performClick()
        HostClock.runUntil { label.text.toString() == "30 min" }
        assertFalse(dialog.isShowing)
        assertEquals(30L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("sleep_time", 0))
    }
}
