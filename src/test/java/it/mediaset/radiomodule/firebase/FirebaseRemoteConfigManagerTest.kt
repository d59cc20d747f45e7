/*
 * Checks that the remote config fetched at app start configures each analytics and consent kit.
 * The test runs the fake clock until the app reports the SDK as initialized and every vendor tag
 * has logged. It then matches each vendor's log against the values from the config template.
 */
package it.mediaset.radiomodule.firebase

import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FirebaseRemoteConfigManagerTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The app's start connects to its playback service. */
    @Before
    fun bindPlaybackService() {
        // The app's start also connects to the playback service, so that service is bound before
        // each test.
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /**
     * All messages logged under a tag, one per line, so a check can match text from any of them.
     */
    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).joinToString("\n") { it.msg }

    /**
     * The app's start fetches the remote config template (stubs/data/remote_config.json) and generateRTILabKit turns
     * rtiLabAnalyticsKit and rtiLabConsentKit into the kits' configs: each tracker and the CMP start with its values.
     */
    @Test
    fun remoteConfigValuesConfigureTheKits() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        val vendors = listOf("Tealium", "Krux", "comScore", "Nielsen", "IubendaCMP")
        // rtiSDKInitialized having a value is not enough on its own, because the kits log their
        // setup on their own schedule.
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() && vendors.all { log(it).isNotEmpty() } }
        // Each log is also passed as the failure message, so a mismatch shows what was actually
        // logged.
        assertTrue(log("Tealium"), log("Tealium").contains("instance radio/app/dev"))
        assertTrue(log("Krux"), log("Krux").contains("initialize stub-site"))
        val comScore = log("comScore")
        assertTrue(comScore, listOf("start 0000000 Radio", "c1=2", "c2=0000000").all { comScore.contains(it) })
        val nielsen = log("Nielsen")
        assertTrue(nielsen, nielsen.contains("\"appid\":\"STUB-APP-ID\"") && nielsen.contains("\"sfcode\":\"dcr\""))
        val cmp = log("IubendaCMP")
        // The consent kit's options are matched verbatim as key=value pairs.
        assertTrue(cmp, listOf("gdprEnabled=true", "siteId=000000", "cookiePolicyId=00000000", "csVersion=1",
            "acceptIfDismissed=false", "forceConsent=false").all { cmp.contains(it) })
        // Initialization must have succeeded, not just finished.
        assertTrue(app.rtiSDKInitialized.value!!)
    }
}
