/*
 * Robolectric tests of the home screen's now-playing widget, with StartTest's server up for the
 * whole class. liveRadio matches the widget's texts to the app's programme and first song, steers
 * play and pause by watching observablePlayerState, then tries like, alert and share.
 * offTheScreenAndBack sets live_loop in a data copy, takes the widget out of its parent and puts
 * it back, and checks its glowAnimator and like toggle.
 */
package it.mediaset.virginradio.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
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
        // The !! here and first() below make the test fail at once if the programme or a song is
        // not there when the home screen is up, since first() on an empty list throws
        // NoSuchElementException.
        val programma = app.observableCurrentProgramma.value!!
        val song = app.observableLatestSongs.value!!.first()
        assertEquals(programma.nome_programma, widget.findViewById<TextView>(R.id.textCurrentProgramTitle).text.toString())
        assertEquals(song.artista, widget.findViewById<TextView>(R.id.textCurrentSongTitle).text.toString())

        // autoplay plays the short live stream to its end; the button starts it again, and a tap as soon as it plays
        // pauses it (while it plays, the widget's glow makes Robolectric draw frame after frame, moving the clock on, so
        // a wait may run the stream to its end); a last tap plays it on
        val state = { app.mediaSessionConnection.playbackState.value?.state }
        // state() is null until the session publishes a state, so the wait cannot end on a missing
        // state.
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED }
        val button = widget.findViewById<View>(R.id.buttonPlayPause)
        val states = mutableListOf<Int>()
        val watch = app.observablePlayerState.subscribe {
            // The check runs before the add, so only the first PLAYING posts a tap: once states
            // holds a PLAYING, later ones pass. post defers the tap until this callback returns.
            if (it.state == PlaybackStateCompat.STATE_PLAYING && PlaybackStateCompat.STATE_PLAYING !in states) button.post { button.performClick() }
            states.add(it.state)
        }
        // This tap starts playback, and the tap the watcher posts on PLAYING pauses it, which is
        // what the next wait looks for.
        button.performClick()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        button.performClick()
        // Playback must resume after the pause: states [PLAYING, PAUSED, PLAYING] give 2 > 1.
        HostClock.runUntil { states.lastIndexOf(PlaybackStateCompat.STATE_PLAYING) > states.indexOf(PlaybackStateCompat.STATE_PAUSED) }
        watch.dispose()
        assertEquals("ONAIR|||_", app.mediaSessionConnection.nowPlaying.value?.description?.mediaId)

        widget.findViewById<View>(R.id.toggleLike).performClick()
        // Each tap waits for favourites to change, so the second tap undoes a like already
        // recorded.
        HostClock.runUntil { app.favourites.containsProgramma(programma) }
        widget.findViewById<View>(R.id.toggleLike).performClick()
        HostClock.runUntil { !app.favourites.containsProgramma(programma) }

        widget.findViewById<View>(R.id.toggleAlert).performClick()
        HostClock.runUntil { app.alertForProgram(programma.id_programma!!) }

        widget.findViewById<View>(R.id.buttonShare).performClick()
        assertTrue(UserTaps.sharedText().contains(programma.share!!.url!!))
    }

    /** Taken off the screen while the radio plays and put back, the widget stops its glow, then glows and follows the radio again. */
    @Test
    fun offTheScreenAndBack() {
        val data = StartTest.dataCopy()
        // replaceFirst puts the key at the first brace, so the file must open with a JSON object:
        // {"a": 1} becomes {"live_loop": true, "a": 1}.
        data.resolve("radio.json").run { writeText(readText().replaceFirst("{", "{\"live_loop\": true, ")) }
        StartTest.withServer(data) {
            val activity = UserTaps.launchHome()
            val app = activity.application as VirginRadioApplication
            val widget = UserTaps.widget(activity) as NowPlayingWidget
            HostClock.runUntil { widget.currentPlaybackStateCompat?.state == PlaybackStateCompat.STATE_PLAYING } // autoplay, a stream without end
            // the glow, as the widget starts it each second while playing (Robolectric plays it through in one step of the clock)
            widget.updatePlaybackState(widget.currentPlaybackStateCompat!!)
            assertTrue(widget.glowAnimator.isStarted)
            val parent = widget.parent as ViewGroup
            val index = parent.indexOfChild(widget)
            parent.removeView(widget)
            assertFalse(widget.glowAnimator.isStarted)

            var glows = 0
            // The listener is added after the removal, so only starts after the widget is added
            // back are counted.
            widget.glowAnimator.addListener(object : AnimatorListenerAdapter() { override fun onAnimationStart(animation: Animator) { glows++ } })
            parent.addView(widget, index)
            HostClock.runUntil { glows > 0 }
            // The like goes through app.favourites rather than the widget's toggle, so a checked
            // toggle shows that the re-added widget still follows favourites.
            app.favourites.addOrRemove(parent, app.observableCurrentProgramma.value!!, true) // the programme on air liked elsewhere
            HostClock.runUntil { widget.findViewById<ToggleButton>(R.id.toggleLike).isChecked }
        }
    }
}
