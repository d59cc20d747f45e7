/*
 * Checks that the widget's TV button opens the video activity for a result and pauses the radio
 * meanwhile, resuming it on return only if it was playing. Every player state is recorded through
 * a subscription on observablePlayerState, and the current state is read from the media session
 * connection. The return from TV is simulated with a cancelled result delivered by the shadow
 * activity.
 */
package it.mediaset.virginradio.activity

import android.app.Activity
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebviewVideoActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The widget's TV button: the live TV (remote config "liveStreaming") opens over the radio, which pauses and plays again on return; not playing before, it stays so. */
    @Test
    fun tvPausesTheRadioUntilItReturns() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        val states = mutableListOf<Int>() // every state the player goes through, from now on
        // The subscription is made before any tap, so no state change after this point is missed.
        app.observablePlayerState.subscribe { states.add(it.state) }
        // Null until the session has published a playback state.
        val state = { app.mediaSessionConnection.playbackState.value?.state }
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED } // autoplay plays the short live stream to its end
        // Playback is started by hand after autoplay's stream has ended, so that the first TV
        // opening finds the radio playing.
        activity.findViewById<View>(R.id.buttonPlayPause).performClick()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PLAYING }

        // Clears the recorded states before tapping, so the states checked afterwards belong to
        // this opening only.
        fun openTv(): ShadowActivity.IntentForResult {
            states.clear()
            activity.findViewById<View>(R.id.buttonVirginTv).performClick()
            var tv: ShadowActivity.IntentForResult? = null
            // The shadow hands back the next started-for-result entry, so the wait ends on the
            // start caused by this tap.
            HostClock.runUntil { tv = shadowOf(activity).nextStartedActivityForResult; tv != null }
            assertEquals(WebviewVideoActivity::class.java.name, tv!!.intent.component!!.className)
            // The video address is the test server base plus the TV media path, as served to the
            // app by the remote configuration.
            assertEquals(StartTest.server.base() + "/media/tv.mp4", tv!!.intent.getStringExtra(VIDEO_URI))
            return tv!!
        }

        var tv = openTv()
        HostClock.runUntil { PlaybackStateCompat.STATE_PAUSED in states }
        states.clear()
        // A cancelled result still counts as a return from TV and must resume playback.
        shadowOf(activity).receiveResult(tv.intent, Activity.RESULT_CANCELED, null)
        HostClock.runUntil { PlaybackStateCompat.STATE_PLAYING in states }

        // The second round starts with the radio stopped on its own, not paused by TV.
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED } // the stream's end
        tv = openTv()
        shadowOf(activity).receiveResult(tv.intent, Activity.RESULT_CANCELED, null)
        // Three seconds of uptime give a late resume time to show up; none may, because the radio
        // was not playing before.
        val later = SystemClock.uptimeMillis() + 3_000
        HostClock.runUntil { SystemClock.uptimeMillis() >= later }
        assertFalse(PlaybackStateCompat.STATE_PLAYING in states)
    }
}
