/*
 * Calls the app's API controller against the local server and checks what the parsed responses
 * hold. The first test covers init, which joins the on-air data, the week's schedule and the
 * config. The second covers page numbering of the video list.
 */
package it.mediaset.radiomodule.api

import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's API controller, as VirginRadioApplication builds it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MediasetRadioAPIControllerTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * A getter, so each access reads the controller of the current application.
     */
    private val api get() = (RuntimeEnvironment.getApplication() as VirginRadioApplication).apiController

    @Test
    fun initJoinsOnAirScheduleAndConfig() {
        val init = api.init().blockingFirst()
        // The stream URL is rooted at the server's base address, so it follows whatever port the
        // server took.
        assertEquals("${StartTest.server.base()}/media/live.mp3", init.onAir!!.stream_android)
        // Seven days, Monday first, with the names as the schedule uses them.
        assertEquals(listOf("lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"), init.palinsesto!!.map { it.giorno })
        // Exactly one programme in the whole week is flagged as on air, and it must be the same
        // one the on-air data names.
        val marked = init.palinsesto!!.flatMap { it.programmi!! }.single { it.on_air == true }
        assertEquals(marked.nome_programma, init.onAir!!.nome_programma)
        // the config comes from its own host (an absolute URL in API), sent to the server too
        assertEquals("${StartTest.server.base()}/media/privacy.html", init.configJson.privacy_policy)
        // The player id is compared verbatim with the server's config.
        assertEquals("stub-player", init.configJson.adswizz_playerId)
    }

    @Test
    fun pagesCountFromOne() {
        // One page of 20 holds all 12 videos, so it is the reference for the order.
        val all = api.api.videoList("ws_apps_vrg", 1, 20).blockingFirst()
        val first = api.api.videoList("ws_apps_vrg", 1, 10).blockingFirst()
        val last = api.api.videoList("ws_apps_vrg", 2, 10).blockingFirst()
        // Page 1 followed by page 2 at 10 per page gives the same ids in the same order, so pages
        // start at 1 and do not overlap.
        assertEquals(all.videos.map { it.id }, (first.videos + last.videos).map { it.id })
        // On the first page, prevpage is 0 (none) and nextpage is 2; 12 items at 10 per page make
        // 2 pages.
        assertEquals(listOf(2, 0, 2, 12), listOf(first.nextpage, first.prevpage, first.total_page, first.total))
        // On the last page, nextpage is 0 (none); x_pag reports the page size requested, 10, even
        // though only 2 items are left.
        assertEquals(listOf(0, 1, 2, 10), listOf(last.nextpage, last.prevpage, last.total_page, last.x_pag))
    }
}
