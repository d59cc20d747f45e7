/*
 * Checks how the app decorates the live stream URL with ad query parameters once the SDK is
 * started from the server's config. The test waits for the kits to publish consent and segment
 * info, decorates the URL, then swaps the context's private kruxInfo by reflection to see segments
 * added. The original value is put back in finally.
 */
package it.mediaset.radiomodule.application

import android.net.Uri
import it.mediaset.lab.sdk.KruxInfo
import it.mediaset.lab.sdk.RTILabContext
import it.mediaset.lab.sdk.RTILabSDK
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AdsWizz, set up from the server's config.json, decorates the stream URL with the consent and the Krux segments. */
@RunWith(RobolectricTestRunner::class)
class AdsWizzDecorationTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    @Test
    fun decoratesTheStreamUrl() {
        // Bound first because the app connects to the playback service at start and would
        // otherwise have no service to reach.
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java) // the app connects to it
        val app = RuntimeEnvironment.getApplication() as VirginRadioApplication
        val init = app.apiController.init().blockingFirst()
        assertEquals("adswizz.radio.example", init.configJson.adswizz_server)
        // Handing init to the app is what configures the ad SDK from configJson.
        app.manageResponse(init)
        val context = RTILabSDK.getRTILabContext()
        // the kits dispatch the consent and the Krux segments once the SDK has started
        HostClock.runUntil { context.consentInfo().blockingFirst(null) != null && context.kruxInfo().blockingFirst(null) != null }
        val stream = init.onAir!!.stream_android!!

        // Decoration adds its values as query parameters, so they are read back by name from the
        // parsed URI.
        val decorated = Uri.parse(app.adsWizzDecorateUrl(stream))
        assertEquals("stub-player", decorated.getQueryParameter("aw_0_1st.playerid"))
        // The consent parameter must carry the exact string the consent kit published.
        assertEquals(context.consentInfo().blockingFirst().consentString(), decorated.getQueryParameter("aw_0_req.userConsentV2"))
        // With the segment info published at start, the URL gets no segment parameter.
        assertNull(decorated.getQueryParameter("aw_0_1st.segment"))

        // The context is obtained from a static getter, so the field is replaced directly and then
        // restored so later tests see the published value.
        val krux = RTILabContext::class.java.getDeclaredField("kruxInfo").apply { isAccessible = true }
        val before = krux.get(context)
        try {
            krux.set(context, KruxInfo.create(listOf("rock", "news")))
            // The two segments are joined with a comma, in list order.
            assertEquals("rock,news", Uri.parse(app.adsWizzDecorateUrl(stream)).getQueryParameter("aw_0_1st.segment"))
        } finally {
            krux.set(context, before)
        }
    }
}
