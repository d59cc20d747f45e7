/*
 * Launches the home screen with the StartTest server running for the whole class and reads the
 * tracker logs that ShadowLog captured. HostClock runs until the page views and the metadata entry
 * appear. The latest entry of each tracker is then checked for every expected field.
 */
package it.mediaset.lab.analytics.kit

import it.mediaset.testing.HostClock
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Locale

/**
 * The qualifiers fix a 360x640 dp xhdpi screen, so the home layout is the same on every machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RTILabAnalyticsKitTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Returns only the message texts for one tag that start with the prefix, in logged order, so
     * last() is the newest.
     */
    private fun log(tag: String, start: String) = ShadowLog.getLogsForTag(tag).map { it.msg }.filter { it.startsWith(start) }

    /**
     * The home page's view (MainActivity.track → AnalyticsHelper.trackPage → RTILabAnalyticsKit.trackView) reaches
     * Tealium and Krux with the page's fields and the config's fixed ones; the app's static Nielsen metadata, loaded
     * once the kit is ready, reaches Nielsen.
     */
    @Test
    fun homePageViewReachesTheTrackers() {
        val main = StartTest.launchHome().get()
        // The expected title is the home programme's name in lower case, the form the trackers
        // log. Locale.UK keeps the result independent of the machine's default locale.
        val title = main.getObservableProgramInHomeSection().value!!.nome_programma!!.lowercase(Locale.UK)
        // The space after the title in each prefix stops a shorter title from matching the start
        // of a longer one.
        HostClock.runUntil { log("Tealium", "trackView $title ").isNotEmpty() && log("Krux", "trackPageView $title ").isNotEmpty() }
        val fields = listOf("page_section=homepage/diretta", "content_type=diretta", "page_type=homepage",
            "brand=virginradio", "page_title=$title", "publisher=radio", "property=radio-android")
        // Only the newest hit per tracker is checked, and each assertion prints the whole hit when
        // it fails.
        for (hit in listOf(log("Tealium", "trackView $title ").last(), log("Krux", "trackPageView $title ").last())) {
            assertTrue(hit, fields.all { hit.contains(it) })
        }
        HostClock.runUntil { log("Nielsen", "loadMetadata").isNotEmpty() }
        val metadata = log("Nielsen", "loadMetadata").last()
        assertTrue(metadata, listOf("\"type\":\"static\"", "\"assetid\":\"main_app\"", "\"section\":\"Home_VirginRadio_Android\"")
            .all { metadata.contains(it) })
    }
}
