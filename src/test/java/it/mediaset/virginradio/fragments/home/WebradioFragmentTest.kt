/*
 * Plays a web radio from its list and checks the player widget, the row marking, sharing and going
 * back live. The test waits for the adapter's list to load, then plays its first radio by that
 * radio's media id. It expects the row's histogram and the widget title to follow. It then shares
 * from the row, and plays the live stream from the widget's button, which must empty the back
 * stack.
 */
package it.mediaset.virginradio.fragments.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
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
class WebradioFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Rows without the web radio title field give null, so the lookups below skip them.
     */
    private fun title(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(R.id.textWebRadioTitle)?.text?.toString()

    /** Web radios → play one (the widget shows it, its row is marked) → share it → "Diretta" in the widget goes back live. */
    @Test
    fun playAndShareAWebRadio() {
        val activity = UserTaps.launchHome()
        UserTaps.menu(activity, R.id.sectionMenuWebRadio)
        val webradio = UserTaps.shown<WebradioFragment>(activity)
        val list = webradio.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The Music Stars list fills from the server asynchronously, and its first radio is the
        // one played.
        HostClock.runUntil { webradio.webradioAdapter!!.musicStarsSize() > 0 }
        val radio = webradio.webradioAdapter!!.musicStars!![0]
        val row = UserTaps.row(list) { title(it) == radio.titolo }
        // The row shows its category label, which for this list is "Music Stars".
        assertEquals("Music Stars", row.findViewById<TextView>(R.id.textWebRadioCategory).text.toString())
        UserTaps.play(row.findViewById(R.id.buttonOpenWebRadio), radio.musicId.toString())
        // The row is looked up again on each check, because playback may rebind the list and
        // replace the view holder.
        HostClock.runUntil { UserTaps.row(list) { title(it) == radio.titolo }.findViewById<View>(R.id.imageHistogram).visibility == View.VISIBLE }
        val widget = UserTaps.widget(activity)
        assertEquals(radio.titolo, widget.findViewById<TextView>(R.id.textCurrentProgramTitle).text.toString())

        // The row is found again by title, not reused, for the same rebinding reason.
        UserTaps.row(list) { title(it) == radio.titolo }.findViewById<View>(R.id.buttonWebRadioShare).performClick()
        assertTrue(UserTaps.sharedText().contains(radio.share!!.url!!))

        // "ONAIR|||_" is the media id expected to play when the widget's button is tapped.
        UserTaps.play(widget.findViewById(R.id.buttonDiretta), "ONAIR|||_")
        // Going back live must pop every screen off the back stack, leaving the home page.
        HostClock.runUntil { activity.supportFragmentManager.backStackEntryCount == 0 }
    }
}
