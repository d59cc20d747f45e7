/*
 * Checks the schedule screen and the programme detail reached from it, against the stub server
 * shared by the class. The first test checks that today is the selected day and that only the
 * programme on air is marked. It switches days by their one-letter labels and opens one
 * programme's detail, where it exercises favourite, alert, share, podcast and replays. The second
 * test leaves the schedule for the home page and only then attaches an adapter observer. A like
 * from the widget must then cause no redraw of the old list.
 */
package it.mediaset.virginradio.fragments.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.radiomodule.api.dayOfWeekFromMonday
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.joda.time.DateTime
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
class PalinsestoFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Rows that have no programme name field give null, so the predicates below can skip header or
     * other row types.
     */
    private fun name(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(R.id.textNomeProgramma)?.text?.toString()

    /** Today with its programme on air marked, the day selector, then a programme's detail and its buttons. */
    @Test
    fun scheduleAndProgrammeDetail() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        UserTaps.menu(activity, R.id.sectionMenuPalinsesto)
        val palinsesto = UserTaps.shown<PalinsestoFragment>(activity)
        val selector = palinsesto.requireView().findViewById<RecyclerView>(R.id.selector)
        val list = palinsesto.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The selector is ready when it holds seven entries, one per weekday. The selected entry
        // must be today's index counted from Monday.
        HostClock.runUntil { palinsesto.selectorAdapter!!.itemCount == 7 }
        assertEquals(DateTime().dayOfWeekFromMonday(), palinsesto.selectorAdapter!!.selectedItem)
        val onAir = app.observableCurrentProgramma.value!!.nome_programma
        // The on-air programme is the one the application currently publishes. Its row shows the
        // histogram, and any other named row keeps it INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, UserTaps.row(list) { name(it) == onAir }.findViewById<View>(R.id.imageHistogram).visibility)
        assertEquals(View.INVISIBLE, UserTaps.row(list) { name(it) != null && name(it) != onAir }.findViewById<View>(R.id.imageHistogram).visibility)

        // Each pair is a selector label and the number of programmes the stub schedule has for
        // that day. The loop ends on "L", so that day's list is the one searched next.
        for ((day, programmes) in listOf("S" to 4, "L" to 7)) {
            UserTaps.row(selector) { it.itemView.findViewById<TextView>(R.id.textValue).text == day }.findViewById<View>(R.id.textValue).performClick()
            HostClock.runUntil { palinsesto.programmaAdapter!!.programmi?.size == programmes }
        }
        UserTaps.row(list) { name(it) == "Sveglia Rock" }.findViewById<View>(R.id.buttonOpen).performClick()

        val detail = UserTaps.shown<PalinsestoDettaglioFragment>(activity).requireView()
        // The title of the detail fills asynchronously, so it is waited on before the subtitle is
        // checked for the time slot.
        HostClock.runUntil { detail.findViewById<TextView>(R.id.textProgrammaTitle).text == "Sveglia Rock" }
        assertTrue(detail.findViewById<TextView>(R.id.textProgrammaSubtitle).text.contains("06:00-10:00"))
        detail.findViewById<View>(R.id.toggleFavourite).performClick()
        // The favourite is stored under programme id "102", and the alert on the next toggle is
        // checked under the same id.
        HostClock.runUntil { app.favourites.programmi!!.any { it.id_programma == "102" } }
        detail.findViewById<View>(R.id.toggleAlert).performClick()
        HostClock.runUntil { app.alertForProgram("102") }
        detail.findViewById<View>(R.id.buttonShare).performClick()
        assertTrue(UserTaps.sharedText().contains("https://www.radio.example/programmi/sveglia-rock"))

        // The podcast button opens the episode list. Back must return to the same detail, because
        // the `detail` view captured earlier is tapped again for replays.
        detail.findViewById<View>(R.id.buttonPodcast).performClick()
        val podcast = UserTaps.shown<PodcastAudiosFragment>(activity)
        HostClock.runUntil { podcast.podcastaAudio?.podcasts?.isNotEmpty() == true }
        activity.onBackPressed()
        UserTaps.shown<PalinsestoDettaglioFragment>(activity)
        detail.findViewById<View>(R.id.buttonRepliche).performClick()
        val repliche = UserTaps.shown<ReplicheDelProgrammaFragment>(activity)
        HostClock.runUntil { repliche.replicheAdapter!!.itemCount > 0 }
    }

    /** Palinsesto left for the home page: its list no longer redraws when a favourite changes (the like on the widget). */
    @Test
    fun aClosedScheduleLetsGoOfTheFavourites() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        UserTaps.menu(activity, R.id.sectionMenuPalinsesto)
        val palinsesto = UserTaps.shown<PalinsestoFragment>(activity)
        // The list must have loaded before the screen is left, otherwise there would be no adapter
        // to observe.
        HostClock.runUntil { palinsesto.programmaAdapter!!.programmi != null }
        UserTaps.menu(activity, R.id.sectionMenuHome)
        // Switching the menu to home must destroy the schedule's view. The observer is registered
        // only afterwards.
        HostClock.runUntil { palinsesto.view == null }
        var redrawn = 0
        palinsesto.programmaAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { redrawn++ } })
        UserTaps.widget(activity).findViewById<View>(R.id.toggleLike).performClick()
        // The wait confirms the like reached the favourites, so a zero count means no redraw
        // happened and not that the change had yet to arrive.
        HostClock.runUntil { app.favourites.containsProgramma(app.observableCurrentProgramma.value) }
        assertEquals(0, redrawn)
    }
}
