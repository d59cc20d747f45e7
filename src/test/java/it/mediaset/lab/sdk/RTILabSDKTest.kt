/*
 * Tests the RTILab SDK's start and two of its helpers with the StartTest server running. The app's
 * start is observed through rtiSDKInitialized and both kits' ready() streams. A failing kit start
 * is provoked with OtherConsentKit, so the app's own consent kit keeps its state. TLruCache and
 * SdkUtils query parsing are checked directly.
 */
package it.mediaset.lab.sdk

import android.content.Context
import android.net.Uri
import io.reactivex.Single
import it.mediaset.lab.analytics.kit.RTILabAnalyticsKit
import it.mediaset.lab.consent.kit.RTILabConsentKit
import it.mediaset.lab.consent.kit.RTILabConsentKitConfig
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostServices
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RTILabSDKTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The app's start connects to its playback service. */
    @Before
    fun bindPlaybackService() {
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /** A consent kit of its own class, so its failed start leaves the app's consent kit alone. */
    class OtherConsentKit(context: Context, internalBridge: InternalBridge, analyticsBridge: AnalyticsBridge) :
        RTILabConsentKit(context, internalBridge, analyticsBridge)

    /** The app's start runs RTILabSDK.with with the remote config's kits: the app hears true and both kits get ready. */
    @Test
    fun appStartInitialisesTheKits() {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        /**
         * Counts ready signals from both kits; the wait below needs two.
         */
        var ready = 0
        RTILabAnalyticsKit.getInstance().ready().subscribe { ready++ }
        RTILabConsentKit.getInstance().ready().subscribe { ready++ }
        /**
         * Waits for both the app's answer and both kits, since they arrive independently.
         */
        HostClock.runUntil { app.rtiSDKInitialized.hasValue() && ready == 2 }
        assertTrue(app.rtiSDKInitialized.value!!)
    }

    /** A config that leaves a @Required field unset fails the kit's start: ready() errors and the kit stays not ready. */
    @Test
    fun configMissingARequiredFieldFailsTheKit() {
        val config = RTILabConsentKitConfig.Builder().cookiePolicyId("00000000").build() // no siteId
        // The kit is registered by its own class, so getKit below returns this instance and not
        // the app's consent kit.
        RTILabSDK.with(RuntimeEnvironment.getApplication(), false, RTILabKitBuilder(OtherConsentKit::class.java, Single.just(config)))
        val kit = RTILabSDK.getKit(OtherConsentKit::class.java)
        var error: Throwable? = null
        // Only the error path records anything; a successful ready would leave error null and the
        // wait would not end.
        kit.ready().subscribe({}, { error = it })
        HostClock.runUntil { error != null }
        // The message names the missing field in brackets, hence the "[siteId]" check; the whole
        // error is printed if it fails.
        assertTrue(error.toString(), error is IllegalArgumentException && error!!.message!!.contains("[siteId]"))
        assertFalse(kit.isReady)
    }

    /** A key the LRU cache evicted for a newer one reads as missing, though its time has not run out. */
    @Test
    fun cacheAnswersNothingForAnEvictedKey() {
        // Capacity of one entry and a lifetime long enough that nothing expires during the test,
        // so only eviction can remove "a".
        val cache = TLruCache<String, String>(1, 60_000)
        // Putting "b" into a full one-entry cache evicts "a"; blockingAwait makes both puts finish
        // before the reads.
        cache.put("a", "1").andThen(cache.put("b", "2")).blockingAwait()
        // An empty Maybe gives null from blockingGet.
        assertNull(cache.get("a").blockingGet())
        assertEquals("2", cache.get("b").blockingGet())
    }

    /** A repeated query parameter reads as a map of its key=value pairs, an empty value included. */
    @Test
    fun repeatedQueryParameterReadsAsAMap() {
        // Both "kv" values are split at their first '=', giving a→"1" and b→"" under "kv", while
        // the single "one" stays the plain string "x".
        val params = SdkUtils.getQueryParamsMapFromUrl(Uri.parse("https://host/path?kv=a=1&kv=b=&one=x"))
        assertEquals(mapOf("kv" to mapOf("a" to "1", "b" to ""), "one" to "x"), params)
    }
}
