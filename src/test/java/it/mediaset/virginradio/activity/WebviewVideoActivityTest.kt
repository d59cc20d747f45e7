package it.mediaset.virginradio.activity

import android.app.Activity
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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

    /** The widget's TV button: the live TV (remote config "liveStreaming") opens over the radio, which pauses and plays again on return; paused before, it stays paused. */
    @Test
    fun tvPausesTheRadioUntilItReturns() {
        val activity = StartTest.launchHome().get()
        val app = activity.application as VirginRadioApplication
        val state = { app.mediaSessionConnection.playbackState.value?.state }
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_STOPPED } // autoplay plays the short live stream to its end
        activity.findViewById<View>(R.id.buttonPlayPause).performClick()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PLAYING }

        fun openTv(): ShadowActivity.IntentForResult {
            activity.findViewById<View>(R.id.buttonVirginTv).performClick()
            var tv: ShadowActivity.IntentForResult? = null
            HostClock.runUntil { tv = shadowOf(activity).nextStartedActivityForResult; tv != null }
            assertEquals(WebviewVideoActivity::class.java.name, tv!!.intent.component!!.className)
            assertEquals(StartTest.server.base() + "/media/tv.mp4", tv!!.intent.getStringExtra(VIDEO_URI))
            return tv!!
        }

        var tv = openTv()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        shadowOf(activity).receiveResult(tv.intent, Activity.RESULT_CANCELED, null)
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PLAYING }

        activity.findViewById<View>(R.id.buttonPlayPause).performClick()
        HostClock.runUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        tv = openTv()
        shadowOf(activity).receiveResult(tv.intent, Activity.RESULT_CANCELED, null)
        val later = SystemClock.uptimeMillis() + 3_000
        HostClock.runUntil { SystemClock.uptimeMillis() >= later }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
    }
}
