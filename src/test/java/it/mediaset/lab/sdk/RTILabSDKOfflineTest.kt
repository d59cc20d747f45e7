/*
 * Runs the app without the StartTest server, so the remote config can't be fetched, and checks
 * that the start reports the failure through rtiSDKInitialized.
 */
package it.mediaset.lab.sdk

import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** No replacement server: the remote config can't be fetched. */
@RunWith(RobolectricTestRunner::class)
class RTILabSDKOfflineTest {
    /** The app's start connects to its playback service. */
    @Before
    fun bindPlaybackService() {
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /** Without the remote config the app's start doesn't initialise the SDK and tells so with false. */
    @Test
    fun appStartWithoutRemoteConfigReportsFalse() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        // value stays null until the start has decided, so the test waits for any value first.
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() }
        // hasValue above makes value non-null here; false means the SDK was not initialised.
        assertFalse(app.rtiSDKInitialized.value!!)
    }
}
