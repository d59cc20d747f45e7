/*
 * Tests token persistence and logout in the SDK's auth layer. The first test writes two states in
 * a row to a SharedPrefsTokenStateStorage and reads them back through a fresh instance of the same
 * name, standing in for a restart. The second seeds the "ovp-auth" storage with a logged-in state
 * whose client id is this device's id, builds a TokenManager on it and sends a null update.
 */
package it.mediaset.lab.sdk.internal.auth

import io.reactivex.Completable
import it.mediaset.lab.sdk.RTILabSDK
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The app's start connects to its playback service. */
    @Before
    fun bindPlaybackService() {
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /**
     * Shared logged-in token data with a zero duration.
     */
    private val tokenData = TokenData.builder().sid("sid-1").beToken("be-1").beTokenDuration(0L).build()

    /** A state saved without token data, after one with it, reads back after a restart without the old tokens. */
    @Test
    fun stateSavedWithoutTokenDataReloadsWithoutTheOldTokens() {
        val app = RuntimeEnvironment.getApplication()
        SharedPrefsTokenStateStorage(app, "tokens").run {
            // Each save is awaited, so the second write lands after the first and overwrites it.
            save(TokenState.create("client-1", "user-1", tokenData)).blockingAwait()
            save(TokenState.create("client-2", "user-2", null)).blockingAwait()
        }
        // A new instance has no memory of the writes and must read them from preferences; get()
        // fails if nothing was stored.
        val reloaded = SharedPrefsTokenStateStorage(app, "tokens").readValue().blockingFirst().get()
        // The reloaded state equals the second one, with null token data and none of the first
        // state's tokens.
        assertEquals(TokenState.create("client-2", "user-2", null), reloaded)
    }

    /** A null update logs the user out, also when the logged-in token's client id is this device's id. */
    @Test
    fun nullUpdateLogsOutAUserWithThisDevicesClientId() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() }
        val deviceId = RTILabSDK.getRTILabContext().deviceId().blockingGet()
        // Seeded before the manager is built, so it starts logged in, as the next assertion shows.
        SharedPrefsTokenStateStorage(app, "ovp-auth").save(TokenState.create(deviceId, "user-1", tokenData)).blockingAwait()
        val manager = TokenManager(app, null, Completable.never())
        assertEquals("user-1", manager.tokenState().value!!.first!!.get().userUID())
        // subscribe is needed, otherwise the update never runs.
        manager.updateToken(null).subscribe()
        // After the update the Optional is empty: no logged-in state is left.
        assertFalse(manager.tokenState().value!!.first!!.isPresent)
    }
}
