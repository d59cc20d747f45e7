/*
 * Opens the sheet of the song on air from the home's song carousel, and checks sharing and the
 * song alert, locally and on the stub server. A notification token is registered first, because
 * the server's preferences for this device are read by that token. An alert undone through the
 * snackbar must never reach the server, even after the snackbar's time has passed. An alert left
 * alone must be stored there, and a second tap removes it again.
 */
package it.mediaset.virginradio.fragments.home

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SongDetailFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * The song on air in the home's carousel opens its sheet: share; the alert is kept on the server once its snackbar
     * times out, never when "Annulla" undoes it.
     */
    @Test
    fun songSheet() {
        val activity = StartTest.launchHome().get()
        val app = activity.application as VirginRadioApplication
        app.registerNotificationToken("song-sheet-token") // as the phone's push service hands the app its token
        // The alert calls further down go to the server only once the token has been synced, so
        // the test waits for that flag first.
        HostClock.runUntil { app.notificationTokenIsSync.get() }
        val song = app.observableLatestSongs.value!!.first()
        val pager = activity.findViewById<ViewPager>(R.id.pagerSongs)
        // The pager gets its adapter and pages asynchronously, and the artwork can only be tapped
        // once a page exists.
        HostClock.runUntil { pager.adapter != null && pager.childCount > 0 }
        Screens.views(pager, R.id.imageSongArtwork).first().performClick()
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_EXPANDED }
        // The menu container is hidden while the sheet is expanded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerMenu).visibility)
        val sheet = activity.findViewById<View>(R.id.containerSongDetail)
        assertEquals(song.artista, sheet.findViewById<TextView>(R.id.textAlbumArtist).text.toString())

        sheet.findViewById<View>(R.id.buttonShare).performClick()
        assertTrue(UserTaps.sharedText().startsWith("Sto ascoltando il brano ${song.brano}"))

        val alert = sheet.findViewById<View>(R.id.buttonAlert)
        alert.performClick()
        // The local state changes at once on the tap, before anything is sent to the server.
        assertTrue(app.alertForSong(song))
        var undo: View? = null
        // The snackbar is searched for its "Annulla" text until it appears, and the assignment
        // inside the lambda keeps the view found.
        HostClock.runUntil { undo = Screens.withText(activity.window.decorView, "Annulla"); undo != null }
        undo!!.performClick()
        HostClock.runUntil { !app.alertForSong(song) }
        // Three seconds of uptime are let pass after the undo, so a snackbar timeout that would
        // send the alert has gone by before the server is checked.
        val later = SystemClock.uptimeMillis() + 3_000
        HostClock.runUntil { SystemClock.uptimeMillis() > later }
        assertFalse(Screens.serverPreferences("song-sheet-token").contains(song.key()!!))

        alert.performClick()
        // Without an undo, the alert reaches the server's preferences once the snackbar times out.
        HostClock.runUntil { Screens.serverPreferences("song-sheet-token").contains(song.key()!!) }
        assertTrue(app.alertForSong(song))
        alert.performClick()
        HostClock.runUntil { !app.alertForSong(song) }
        // The second tap must clear the alert both in the app and on the server.
        HostClock.runUntil { !Screens.serverPreferences("song-sheet-token").contains(song.key()!!) }
    }
}
