/*
 * Tests the SDK context with the app running against the StartTest server. The first test watches
 * the menu's login and logout views across an activity stop and restart. The second dispatches its
 * own consent info through the consent kit's updater and restores the previous one in finally, so
 * the other tests still see the app's real state.
 */
package it.mediaset.lab.sdk

import android.view.View
import it.mediaset.lab.consent.kit.RTILabConsentKit
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import kotlinx.coroutines.rx2.awaitFirstOrNull
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RTILabContextTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * The menu looks the user up (user()) on each config and, with the answer, hides login and logout; back in front
     * after a stop, it looks again and hides a logout shown meanwhile.
     */
    @Test
    fun menuHidesLoginAndLogoutOnTheUserLookup() {
        val main = StartTest.launchHome()
        val login = main.get().findViewById<View>(R.id.sectionMenuLogin)!!
        val logout = main.get().findViewById<View>(R.id.sectionMenuLogout)!!
        // Both views must end up GONE once the lookup has answered.
        HostClock.runUntil { login.visibility == View.GONE && logout.visibility == View.GONE }
        // Showing logout by hand stands in for a change while the app is in front, so the next
        // wait passes only if the lookup after the restart hides it again.
        logout.visibility = View.VISIBLE
        // The full stop and restart sequence, so the menu sees the activity come back to the
        // front.
        main.pause().stop().start().resume()
        HostClock.runUntil { login.visibility == View.GONE && logout.visibility == View.GONE }
    }

    /** The consent kit's updater dispatches a consent info: consentInfo() answers it, as the app awaits it. */
    @Test
    fun consentInfoAnswersTheLastDispatchedInfo() {
        val updater = RTILabConsentKit.getInstance().internalBridge.contextUpdater
        // before may be null when nothing was dispatched yet, and it is passed back as is in
        // finally.
        val before = runBlocking { RTILabSDK.getRTILabContext().consentInfo().awaitFirstOrNull() }
        // Purposes 1 and 2 map to true and 3 to 10 to false.
        val given = RTILabConsentInfo.create(true, true, "CONSENT", "1100000000", (1..10).associateWith { it <= 2 })
        try {
            updater.dispatchConsentInfo(given)
            // assertSame requires the very object dispatched, not an equal copy.
            assertSame(given, runBlocking { RTILabSDK.getRTILabContext().consentInfo().awaitFirstOrNull() })
        } finally {
            // Restoring in finally runs even when the assertion fails, so later tests don't
            // inherit this info.
            updater.dispatchConsentInfo(before)
        }
    }
}
