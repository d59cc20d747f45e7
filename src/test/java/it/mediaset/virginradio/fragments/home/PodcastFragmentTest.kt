/*
 * Plays a podcast episode under Robolectric with the stub server, and checks seeking from the
 * player widget. The test opens a programme's episodes and plays the first one. It waits for the
 * widget's seek bar to learn the duration, and records every position the player state reports. It
 * then moves the bar back with a key press and expects three things: the overlay appears with the
 * target seconds, the player reaches that exact position, and the overlay hides again.
 */
package it.mediaset.virginradio.fragments.home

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
        // The play helper gets the row's play button and the media id expected to play, which is
        // the musicId of the first episode.
        UserTaps.play(UserTaps.row(list) { it.adapterPosition == 0 }.findViewById(R.id.buttonPlay),
                episodes.audioAdapter!!.trasmissioni!![0].musicId.toString())

        // the widget shows the episode with its seek bar; moving it back shows the time over the screen and seeks there
        val widget = UserTaps.widget(activity)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.groupProgress).visibility)
        val seekBar = widget.findViewById<SeekBar>(R.id.progressCurrent)
        // The bar's max stays 0 until the episode's duration is known, and a seek before that
        // would have no range to move in.
        HostClock.runUntil { seekBar.max > 0 }
        val positions = mutableListOf<Long>()
        // Every position the player state publishes is collected until dispose at the end, so the
        // seek can be matched exactly.
        val watch = app.observablePlayerState.subscribe { positions.add(it.position) }
        // The key press goes through SeekBar's own key handling, as a user's would, and steps the
        // progress back by the bar's key increment.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        val target = seekBar.progress.toLong()
        val overlay = activity.findViewById<View>(R.id.widgetSeekProgress)
        HostClock.runUntil { overlay.visibility == View.VISIBLE }
        // The overlay shows the target in whole seconds with two digits. For example, a target of
        // 12000 ms gives "12" and 5000 ms gives "05".
        assertEquals("%02d".format(target / 1000), activity.findViewById<TextView>(R.id.textSeekSeconds).text.toString())
        // The seek counts as done only when the player state reports exactly the position the bar
        // was moved to.
        HostClock.runUntil { target in positions }
        HostClock.runUntil { overlay.visibility == View.GONE }
        watch.dispose()
    }
}
