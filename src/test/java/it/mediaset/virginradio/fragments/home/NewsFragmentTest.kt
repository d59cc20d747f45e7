/*
 * Runs the news screens of the home page end to end under Robolectric, against a stub server that
 * is started once for the class. The first test goes from the rock news page to the full news
 * list, filters it by category and opens a detail, then checks the title, the HTML loaded into the
 * WebView, the banner ad unit and the shared text. The second test closes both news lists and the
 * activity before it attaches adapter observers, then toggles a like on a fresh home. It expects
 * no onChanged to reach the old adapters.
 */
package it.mediaset.virginradio.fragments.home

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.adapter.ButtonHolder
import it.mediaset.virginradio.adapter.NewsHolder
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.view.AdViewContainer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewsFragmentTest {
    /**
     * The server is started before the first test and stopped after the last, so both tests read
     * the same stub data.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Rock news page → "Tutte le news" → categories → a category's list → the detail with its HTML, share and banner. */
    @Test
    fun fromRockNewsToTheDetail() {
        val activity = UserTaps.launchHome()
        // The pager's page 1 holds RockNewsFragment, and selecting it is what creates that
        // fragment, so the fragment lookup on the next line can find it.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val rock = activity.supportFragmentManager.fragments.first { it is RockNewsFragment } as RockNewsFragment
        val rockList = rock.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The adapter fills from the server asynchronously, so its news is read only once at least
        // one item has arrived.
        HostClock.runUntil { rock.newsAdapter!!.newsCount > 0 }
        assertTrue(rock.newsAdapter!!.news!!.all { it.sezione == "Rock Trends" })
        UserTaps.row(rockList) { it is ButtonHolder }.findViewById<View>(R.id.buttonTutteLeNews).performClick()

        val news = UserTaps.shown<NewsFragment>(activity)
        val selector = news.requireView().findViewById<RecyclerView>(R.id.selector)
        // 9 is the item count of the unfiltered list in the stub data. Waiting for it means the
        // selector values are checked against a loaded screen.
        HostClock.runUntil { news.newsAdapter!!.newsCount == 9 }
        assertEquals(listOf("Tutte", "Rock Trends", "Musica", "Concerti", "Interviste"), news.selectorAdapter!!.values)
        // Rows are found by their label, not by position, so a change in the order of the selector
        // entries does not break the tap.
        UserTaps.row(selector) { (it.itemView.findViewById<TextView>(R.id.textValue).text == "Concerti") }
                .findViewById<View>(R.id.textValue).performClick()
        // After "Concerti" is picked the list must hold exactly two items, both from that section.
        // A wait on the section alone could end too early, on a partly filtered list.
        HostClock.runUntil { news.newsAdapter!!.news!!.map { it.sezione } == listOf("Concerti", "Concerti") }

        val list = news.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The second item is taken, so a detail that always opens the first item would fail the
        // title check.
        val item = news.newsAdapter!!.news!![1]
        UserTaps.row(list) { it is NewsHolder && it.itemView.findViewById<TextView>(R.id.textNewsTitle).text == item.titolo }
                .findViewById<View>(R.id.buttonOpen).performClick()
        val detail = UserTaps.shown<NewsDettaglioFragment>(activity).requireView()
        assertEquals(item.titolo, detail.findViewById<TextView>(R.id.textNewsTitle).text.toString())
        // shadowOf exposes the last loadDataWithBaseURL call, and the item's description must
        // appear inside the HTML it passed.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains(item.descrizione!!))
        assertEquals("/0000/radio/other", detail.findViewById<AdViewContainer>(R.id.bannerAdViewContainer).adUnitId)
        detail.findViewById<View>(R.id.buttonCondividi).performClick()
        assertTrue(UserTaps.sharedText().contains(item.share!!.url!!))
    }

    /** News closed with back, then the app closed: their lists no longer redraw when a favourite changes (the like on a new start). */
    @Test
    fun closedNewsListsLetGoOfTheFavourites() {
        // StartTest.launchHome returns a controller rather than the activity, because pause, stop
        // and destroy are driven through it further down.
        val main = StartTest.launchHome()
        val activity = main.get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val rock = activity.supportFragmentManager.fragments.first { it is RockNewsFragment } as RockNewsFragment
        HostClock.runUntil { rock.newsAdapter!!.newsCount > 0 }
        UserTaps.row(rock.requireView().findViewById(R.id.recycler)) { it is ButtonHolder }.findViewById<View>(R.id.buttonTutteLeNews).performClick()
        val news = UserTaps.shown<NewsFragment>(activity)
        HostClock.runUntil { news.newsAdapter!!.newsCount == 9 }
        activity.onBackPressed()
        // A null view shows that NewsFragment's view was destroyed after back, so its list is
        // really closed.
        HostClock.runUntil { news.view == null }
        main.pause().stop().destroy()

        val redrawn = mutableListOf<String>()
        // The observers are added only after both screens are gone. Any onChanged they record can
        // therefore only come from a favourites subscription left behind.
        for ((name, adapter) in listOf("news" to news.newsAdapter!!, "rock news" to rock.newsAdapter!!))
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { redrawn.add(name) } })
        val app = activity.application as VirginRadioApplication
        // The like is toggled on a second, newly launched home. The wait after it makes sure the
        // favourite really changed, so an empty list is not just the result of checking too early.
        StartTest.launchHome().get().findViewById<View>(R.id.toggleLike).performClick()
        HostClock.runUntil { app.favourites.containsProgramma(app.observableCurrentProgramma.value) }
        assertEquals(listOf<String>(), redrawn)
    }
}
