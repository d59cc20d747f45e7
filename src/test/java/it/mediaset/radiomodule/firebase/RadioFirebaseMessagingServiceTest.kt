/*
 * Checks push token handling: a token delivered to the app's messaging service is stored,
 * registered on the server, and flagged as synced. When the server is down, the token stays stored
 * but unsynced, and the next start of MainActivity sends it again. Registration is proven by a
 * preference call that the server answers only for known tokens.
 */
package it.mediaset.radiomodule.firebase

import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import it.mediaset.testing.HostClock
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.activity.MainActivity
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RadioServer

/** The push token: registered with the server when Firebase hands it over, and sent again at start until synced. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RadioFirebaseMessagingServiceTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The phone always has the media service: the app connects to it at start. */
    @Before
    fun mediaService() {
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    private val app by lazy { RuntimeEnvironment.getApplication() as VirginRadioApplication }

    /** The server answers preference calls only for a registered token (404 otherwise). */
    private fun assertRegistered(token: String) =
        assertEquals(token, app.apiController.api.notificationPreferencesClean(token, "song").blockingFirst().token)

    /** Firebase hands a new token to the app's messaging service (found through the manifest, as the SDK finds it). */
    private fun newToken(token: String) {
        // Scoped to the app's own package, so only the service the manifest declares for messaging
        // events matches.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single() also checks that the manifest declares exactly one such service.
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>, intent).create().get()
        // The same action and extra the platform delivers, so the service's own new-token handling
        // runs.
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
    }

    @Test
    fun newTokenIsRegisteredWithTheServer() {
        newToken("push-token")

        HostClock.runUntil { app.notificationTokenIsSync.get() }
        assertEquals("push-token", app.notificationToken.get())
        assertRegistered("push-token")
    }

    @Test
    fun tokenNotRegisteredWhileTheServerIsDownIsSentAtTheNextStart() {
        // The port is kept so the server can be restarted at the same address the app already
        // calls.
        val port = StartTest.server.port()
        StartTest.server.stop()
        try {
            newToken("late-token")
            // Real time is used, not fake time, because the refused connection is reported from
            // outside the main looper.
            val end = System.nanoTime() + 2_000_000_000L // the refused call fails at once; give it two seconds
            while (System.nanoTime() < end) {
                // Draining the main looper lets the failure callback run, and the sleep gives the
                // network thread time to report.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals("late-token", app.notificationToken.get())
            assertFalse(app.notificationTokenIsSync.get())
        } finally {
            // Restarted in finally so a failed assertion does not leave later tests without a
            // server.
            StartTest.server = RadioServer.start(port)
        }

        // A fresh start of the main activity is what retries an unsynced token.
        Robolectric.buildActivity(MainActivity::class.java).setup()

        HostClock.runUntil { app.notificationTokenIsSync.get() }
        assertRegistered("late-token")
    }
}
