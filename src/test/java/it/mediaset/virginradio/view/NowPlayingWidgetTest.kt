package it.mediaset.virginradio.view

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NowPlayingWidgetTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The live radio in the widget: programme and song shown, play/pause through the media service, like, alert, share. */
    @Test
    fun liveRadio() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        val widget = UserTaps.widget(activity)
        val programma = app.observableCurrentProgramma.value!!
        val song = app.observableLatestSongs.value!!.first()
        assertEquals(programma.nome_programma, widget.findViewById<TextView>(R.id.textCurrentProgramTitle).text.toString())
        assertEquals(song.artista, widget.findViewById<TextView>(R.id.textCurrentSongTitle).text.toString())

        // autoplay plays the (short) live stream to its end; then the button starts it, pauses it and plays it on
        val state = { app.mediaSessionConnection.playbackState.value?.state }
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED }
        for (next in listOf(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING)) {
            widget.findViewById<View>(R.id.buttonPlayPause).performClick()
            HostClock.runUntil { state() == next }
        }
        assertEquals("ONAIR|||_", app.mediaSessionConnection.nowPlaying.value?.description?.mediaId)

        widget.findViewById<View>(R.id.toggleLike).performClick()
        HostClock.runUntil { app.favourites.containsProgramma(programma) }
        widget.findViewById<View>(R.id.toggleLike).performClick()
        HostClock.runUntil { !app.favourites.containsProgramma(programma) }

        widget.findViewById<View>(R.id.toggleAlert).performClick()
        HostClock.runUntil { app.alertForProgram(programma.id_programma!!) }

        widget.findViewById<View>(R.id.buttonShare).performClick()
        assertTrue(UserTaps.sharedText().contains(programma.share!!.url!!))
    }
}
