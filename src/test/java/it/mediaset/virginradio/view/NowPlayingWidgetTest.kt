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

        // autoplay plays the short live stream to its end; the button starts it again, and a tap as soon as it plays
        // pauses it (while it plays, the widget's glow makes Robolectric draw frame after frame, moving the clock on, so
        // a wait may run the stream to its end); a last tap plays it on
        val state = { app.mediaSessionConnection.playbackState.value?.state }
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED }
        val button = widget.findViewById<View>(R.id.buttonPlayPause)
        val states = mutableListOf<Int>()
        val watch = app.observablePlayerState.subscribe {
            if (it.state == PlaybackStateCompat.STATE_PLAYING && PlaybackStateCompat.STATE_PLAYING !in states) button.post { button.performClick() }
            states.add(it.state)
        }
        button.performClick()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        button.performClick()
        HostClock.runUntil { states.lastIndexOf(PlaybackStateCompat.STATE_PLAYING) > states.indexOf(PlaybackStateCompat.STATE_PAUSED) }
        watch.dispose()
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
