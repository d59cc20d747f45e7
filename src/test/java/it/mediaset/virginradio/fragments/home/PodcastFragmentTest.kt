package it.mediaset.virginradio.fragments.home

import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PodcastFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Podcasts → a podcast's episodes → play one; the widget shows it with its seek bar, and seeking shows the overlay. */
    @Test
    fun playAnEpisodeAndSeek() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        UserTaps.menu(activity, R.id.sectionMenuPodcast)
        val podcasts = UserTaps.shown<PodcastFragment>(activity).requireView().findViewById<RecyclerView>(R.id.recycler)
        UserTaps.row(podcasts) { it.itemView.findViewById<TextView>(R.id.textNomeProgramma).text == "Pomeriggio Live" }
                .findViewById<View>(R.id.buttonOpen).performClick()

        val episodes = UserTaps.shown<PodcastAudiosFragment>(activity)
        HostClock.runUntil { episodes.requireView().findViewById<TextView>(R.id.textTitle).text == "Pomeriggio Live" }
        val list = episodes.requireView().findViewById<RecyclerView>(R.id.recycler)
        UserTaps.row(list) { it.adapterPosition == 0 }.findViewById<View>(R.id.buttonPlay).performClick()
        val episode = episodes.audioAdapter!!.trasmissioni!![0]
        val session = app.mediaSessionConnection
        HostClock.runUntil { session.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING &&
                session.nowPlaying.value?.description?.mediaId == episode.musicId.toString() }

        val widget = UserTaps.widget(activity)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.groupProgress).visibility)
        widget.findViewById<View>(R.id.buttonPlayPause).performClick()
        HostClock.runUntil { session.playbackState.value?.state == PlaybackStateCompat.STATE_PAUSED }
        val seekBar = widget.findViewById<SeekBar>(R.id.progressCurrent)
        HostClock.runUntil { seekBar.max > 0 }
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val overlay = activity.findViewById<View>(R.id.widgetSeekProgress)
        HostClock.runUntil { overlay.visibility == View.VISIBLE }
        HostClock.runUntil { session.playbackState.value?.position == seekBar.progress.toLong() }
        HostClock.runUntil { overlay.visibility == View.GONE }
    }
}
