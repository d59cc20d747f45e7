/*
 * Robolectric test of the settings section, covering autoplay, clearing song notifications on the
 * server, the privacy and cookie links and the sleep timer in one run. It first gives the app a
 * push token and a song alert so that clearing has something to remove. Results are checked both
 * on screen and in stored state: default shared preferences and the server-side list read back
 * through Screens.serverPreferences.
 */
package it.mediaset.virginradio.fragments.home

import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.preference.PreferenceManager
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ImpostazioniFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Menu > Impostazioni: autoplay off, song notifications cleared on the server, privacy and cookie pages, the sleep timer. */
    @Test
    fun settings() {
        Screens.installBrowser()
        val activity = StartTest.launchHome().get()
        val app = activity.application as VirginRadioApplication
        app.registerNotificationToken("settings-token") // as the phone's push service hands the app its token
        // The alert is registered only after the token is in sync, because the server keeps alerts
        // per token.
        HostClock.runUntil { app.notificationTokenIsSync.get() }
        val song = app.observableLatestSongs.value!!.first()
        app.alertForSong(null, song, true)
        // Waits until the server list for this token contains the song's key.
        HostClock.runUntil { Screens.serverPreferences("settings-token").contains(song.key()!!) }

        UserTaps.menu(activity, R.id.sectionMenuImpostazioni)
        val screen = UserTaps.shown<ImpostazioniFragment>(activity).requireView()
        val autoplay = screen.findViewById<Switch>(R.id.switchAutoplay)
        // Autoplay is on by default.
        assertTrue(autoplay.isChecked)
        // The click goes to the row, not the switch, and must still toggle it.
        screen.findViewById<View>(R.id.buttonImpostazioniAutoplay).performClick()
        HostClock.runUntil { !autoplay.isChecked }
        // The default passed is true, so reading false proves that false was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoplay", true))

        screen.findViewById<View>(R.id.buttonCancellaNotifiche).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        HostClock.runUntil { !app.alertForSong(song) }
        // After clearing, the server returns an empty list for the token.
        assertEquals("[]", Screens.serverPreferences("settings-token"))

        Screens.started()
        screen.findViewById<View>(R.id.buttonPrivacyPolicy).performClick()
        screen.findViewById<View>(R.id.buttonCookiesPolicy).performClick()
        // Both policy pages open as links on the test server, in the order clicked.
        assertEquals(listOf("/media/privacy.html", "/media/cookie.html").map { StartTest.server.base() + it }, Screens.started().map { it.dataString })

        // the sleep timer: the minutes chosen in its dialog are stored (pref "sleep_time") and shown
        screen.findViewById<View>(R.id.buttonSetSleepTime).performClick()
        val sleep = UserTaps.shown<SleepTimeFragment>(activity).requireView()
        val label = sleep.findViewById<TextView>(R.id.textSleepTime)
        // With no sleep time stored, the label reads OFF.
        assertEquals("OFF", label.text.toString())
        sleep.findViewById<View>(R.id.groupButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonSleep30).performClick()
        HostClock.runUntil { label.text.toString() == "30 min" }
        // Picking a duration closes the dialog.
        assertFalse(dialog.isShowing)
        // The default passed is 0, so reading 30 proves the chosen minutes were stored.
        assertEquals(30L, PreferenceManager.getDefaultSharedPreferences(app).getLong("sleep_time", 0))
    }
}
