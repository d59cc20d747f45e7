/*
 * Launches the home screen with the StartTest server running and waits until the consent log shows
 * MainActivity asking for consent. It then reads the SDK context's current consent and segment
 * info. The assertions pin the state of a user who has not answered: no consent, nothing
 * personalised, an empty consent string, all ten purposes false and no segments.
 */
package it.mediaset.lab.consent.kit

import it.mediaset.lab.sdk.RTILabSDK
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RTILabConsentKitTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * At start MainActivity asks the consent through the ready consent kit and the CMP; the kit has dispatched the
     * CMP's consent info (a user who has not answered yet), which the SDK context now answers, with the Krux segments.
     */
    @Test
    fun startAsksConsentAndDispatchesTheConsentInfo() {
        StartTest.launchHome()
        // The wait is keyed to the exact message naming MainActivity, so a request from another
        // screen doesn't end it.
        HostClock.runUntil { ShadowLog.getLogsForTag("IubendaCMP").any { it.msg == "askConsent MainActivity" } }
        // blockingFirst takes the info the context holds once the kit has dispatched it.
        val info = RTILabSDK.getRTILabContext().consentInfo().blockingFirst()
        assertFalse(info.hasConsent())
        assertFalse(info.googlePersonalized())
        assertEquals("", info.consentString())
        assertEquals("0000000000", info.purposeString())
        // The map covers purposes 1 to 10, each false, and agrees with the ten-character purpose
        // string above.
        assertEquals((1..10).associateWith { false }, info.purposesMap())
        assertEquals(emptyList<String>(), RTILabSDK.getRTILabContext().kruxInfo().blockingFirst().segments())
    }
}
