/*
 * Tests two SDK pieces once the app's start has run against the StartTest server: the content
 * provider that gives this install's device id to other apps, and RxAllActivityLifecycle's
 * foreground state. The first test compares the context's deviceId with the provider's single row.
 * The second clears the lifecycle's weak reference to the current activity through reflection
 * before sending the app to the background.
 */
package it.mediaset.lab.sdk

import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import java.lang.ref.WeakReference
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkContentProviderTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()

        /**
         * Base URI of the provider; the deviceId path is answered and other paths are not.
         */
        const val AUTHORITY = "content://it.froggy.android.virginradio.rti.lab.sdk.provider"
    }

    /** The app's start connects to its playback service. */
    @Before
    fun bindPlaybackService() {
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /** Once the app's start has set the SDK up, the manifest's provider answers another app with this install's id. */
    @Test
    fun providerAnswersThisInstallsDeviceId() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        // The provider answers only after the SDK is set up, so the test waits for the app's
        // result first.
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() }
        val deviceId = RTILabSDK.getRTILabContext().deviceId().blockingGet()
        // "a_" (Google services, or no Huawei ones) + ANDROID_ID
        assertEquals("a_" + Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID), deviceId)
        // use closes the cursor even when an assertion fails; a null projection returns every
        // column in the provider's order.
        app.contentResolver.query(Uri.parse("$AUTHORITY/deviceId"), null, null, null, null)!!.use { cursor ->
            assertArrayEquals(arrayOf("sourceApplicationName", "deviceId", "timestamp", "sourcePackageId",
                "sourceVersionCode", "sourceVersionName"), cursor.columnNames)
            // Exactly one row, for this install.
            assertEquals(1, cursor.count)
            // A cursor starts before its first row, so it must move there before any read.
            cursor.moveToFirst()
            assertEquals(deviceId, cursor.getString(cursor.getColumnIndex("deviceId")))
            assertEquals(app.packageName, cursor.getString(cursor.getColumnIndex("sourcePackageId")))
        }
        // An unknown path gives a null cursor instead of an empty one.
        assertNull(app.contentResolver.query(Uri.parse("$AUTHORITY/other"), null, null, null, null))
    }

    /** The app going to the background sets the foreground state to false, also once its current activity was collected. */
    @Test
    fun backgroundStateWithoutACurrentActivity() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java) // as the phone does at process start
        val lifecycle = RxAllActivityLifecycle.getInstance()
        // test() records every foreground state emitted from here on.
        val states = lifecycle.appForegroundState().test()
        val main = StartTest.launch()
        // The activity must first bring the app to the foreground, otherwise a later false would
        // prove nothing.
        HostClock.runUntil { states.values().lastOrNull() == true }
        // Reads the private field by its name, so renaming it breaks this test.
        val current = RxAllActivityLifecycle::class.java.getDeclaredField("mCurrentActivity").apply { isAccessible = true }
        (current.get(lifecycle) as WeakReference<*>?)?.clear() // as the garbage collector does
        // Pause and stop take the only activity out of the foreground with no current activity
        // left to look up.
        main.pause().stop()
        HostClock.runUntil { states.values().lastOrNull() == false }
    }
}
