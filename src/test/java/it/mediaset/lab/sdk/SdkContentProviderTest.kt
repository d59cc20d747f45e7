package it.mediaset.lab.sdk

import android.net.Uri
import android.provider.Settings
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkContentProviderTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()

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
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() }
        val deviceId = RTILabSDK.getRTILabContext().deviceId().blockingGet()
        // "a_" (Google services, or no Huawei ones) + ANDROID_ID
        assertEquals("a_" + Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID), deviceId)
        app.contentResolver.query(Uri.parse("$AUTHORITY/deviceId"), null, null, null, null)!!.use { cursor ->
            assertArrayEquals(arrayOf("sourceApplicationName", "deviceId", "timestamp", "sourcePackageId",
                "sourceVersionCode", "sourceVersionName"), cursor.columnNames)
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals(deviceId, cursor.getString(cursor.getColumnIndex("deviceId")))
            assertEquals(app.packageName, cursor.getString(cursor.getColumnIndex("sourcePackageId")))
        }
        assertNull(app.contentResolver.query(Uri.parse("$AUTHORITY/other"), null, null, null, null))
    }
}
