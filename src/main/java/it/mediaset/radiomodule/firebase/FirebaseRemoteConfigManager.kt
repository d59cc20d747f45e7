/*
 * Wraps Firebase Remote Config in a lazily created singleton that fetches remote values and turns
 * two of them, stored as JSON strings, into kit builders for the lab SDK. Callers should await
 * fetchValues first, so that generateRTILabKit reads activated values rather than defaults or
 * older cached ones. Each JSON value is parsed on demand with Gson through valueFor, and a kit
 * whose value parses to null is left out of the returned array.
 */
package it.mediaset.radiomodule.firebase

import android.util.Log
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import io.reactivex.Single
import it.mediaset.lab.analytics.kit.RTILabAnalyticsKit
import it.mediaset.lab.consent.kit.RTILabConsentKit
import it.mediaset.lab.sdk.RTILabKitBuilder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class FirebaseRemoteConfigManager private constructor() {

    companion object {
        private val TAG = FirebaseRemoteConfigManager::class.java.simpleName
        /**
         * The instance is created on first access and then reused, so the settings in init are
         * applied once per process.
         */
        val shared by lazy {
            FirebaseRemoteConfigManager()
        }

        private const val RTI_LAB_ANALYTICS_KIT_ID = "rtiLabAnalyticsKit"
        private const val RTI_LAB_CONSENT_KIT_ID = "rtiLabConsentKit"
    }


    private var fetchedValues: Boolean = false
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    private val gson = Gson()
    var analyticsKit: AnalyticsKitConfig? = null
        private set
    var consentKit: ConsentKitConfig? = null
        private set

    init {
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                // A fetch within an hour of the last successful one is served from the cache
                // instead of the network.
                minimumFetchIntervalInSeconds = 3600L // 1 hour
            }
        )
    }

    /**
     * Reads both keys afresh on each call. The result holds zero, one or two builders, analytics
     * first, and each builder wraps its config in an already completed Single.
     */
    fun generateRTILabKit(): Array<RTILabKitBuilder<*>> {
        val rtiLabKits = ArrayList<RTILabKitBuilder<*>>()
        Log.v(TAG, "getRTILabAnalyticsKitConfig called")

        val analyticsKit =
            valueFor(
                RTI_LAB_ANALYTICS_KIT_ID,
                AnalyticsKitConfig::class.java
            )
        val consentKit =
            valueFor(
                RTI_LAB_CONSENT_KIT_ID,
                ConsentKitConfig::class.java
            )

        Log.d(TAG, "analyticsKit: $analyticsKit")
        Log.d(TAG, "consentKit: $consentKit")

        /* Analytics */
        analyticsKit?.let {
            rtiLabKits.add(
                RTILabKitBuilder(
                    RTILabAnalyticsKit::class.java,
                    Single.just(analyticsKit.kitConfig)
                )
            )
        }
        /* Consent */
        consentKit?.let {
            rtiLabKits.add(
                RTILabKitBuilder(
                    RTILabConsentKit::class.java,
                    Single.just(consentKit.getKitConfig())
                )
            )
        }

        return rtiLabKits.toTypedArray()
    }

    /**
     * @return true if the values were fetched and activated, false otherwise
     */
    suspend fun fetchValues(): Boolean {
        // The caller suspends until the Task listener runs, and resume is then called once with
        // the success flag, so a failed fetch returns false instead of throwing.
        return suspendCoroutine { continuation ->
            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "remoteConfig fetchAndActivate with success")
                } else {
                    Log.e(TAG, "remoteConfig fetchAndActivate with error: ${task.exception}")
                }
                fetchedValues = false
                continuation.resume(task.isSuccessful)
            }
        }
    }

    fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    fun <Data> valueFor(key: String, ofType: Class<Data>): Data? {
        // A value that is not valid JSON for ofType makes Gson throw rather than return null.
        return gson.fromJson(remoteConfig.getString(key), ofType)
    }
}
