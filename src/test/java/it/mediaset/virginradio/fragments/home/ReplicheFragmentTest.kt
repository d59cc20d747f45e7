/*
 * Plays a programme's replay and checks that the row of the playing replay is marked. The class
 * starts its own server on a copy of the stub data, where the replay URLs are changed. The test
 * goes from the replays menu to one programme's list and plays the second replay. It expects that
 * row's histogram visible and the first row's hidden.
 */
package it.mediaset.virginradio.fragments.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.RadioServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ReplicheFragmentTest {
    companion object {
        /** The server on a copy of the data whose replays never end: a short one could end, and the next play, before the check. */
        @BeforeClass @JvmStatic fun startServer() {
            val data = StartTest.dataCopy()
            // Every "episode.mp3?" in the copied replay data gets "loop=1&" placed before its
            // existing query. The original data files are never touched.
            data.resolve("repliche.json").run { writeText(readText().replace("episode.mp3?", "episode.mp3?loop=1&")) }
            // The server is stored in StartTest.server, so the shared stopServer in @AfterClass
            // stops this one too.
            StartTest.server = RadioServer.start(0, data)
            // The base address of the new server is published under the radio.server system
            // property before any test launches the app.
            System.setProperty("radio.server", StartTest.server.base())
        }
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Programmes → a programme's replays → play one: the service plays it and its row is marked. */
    @Test
    fun playAReplay() {
        val activity = UserTaps.launchHome()
        UserTaps.menu(activity, R.id.sectionMenuRepliche)
        val programmes = UserTaps.shown<ReplicheFragment>(activity).requireView().findViewById<RecyclerView>(R.id.recycler)
        UserTaps.row(programmes) { it.itemView.findViewById<TextView>(R.id.textNomeProgramma).text == "Mattina Elettrica" }
                .findViewById<View>(R.id.buttonOpen).performClick()

        val replays = UserTaps.shown<ReplicheDelProgrammaFragment>(activity)
        // The replay screen's title must be the programme that was tapped, which shows that the
        // right programme was passed along.
        assertEquals("Mattina Elettrica", replays.requireView().findViewById<TextView>(R.id.textTitle).text.toString())
        val list = replays.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The second row is played so that a marking which always lands on the first row is told
        // apart from the right one.
        UserTaps.play(UserTaps.row(list) { it.adapterPosition == 1 }.findViewById(R.id.buttonPlay),
                replays.replicheAdapter!!.trasmissioni!![1].musicId.toString())
        assertEquals(View.VISIBLE, UserTaps.row(list) { it.adapterPosition == 1 }.findViewById<View>(R.id.imageHistogram).visibility)
        // The other row keeps its histogram INVISIBLE, not GONE, so the row layout does not shift.
        assertEquals(View.INVISIBLE, UserTaps.row(list) { it.adapterPosition == 0 }.findViewById<View>(R.id.imageHistogram).visibility)
    }
}
