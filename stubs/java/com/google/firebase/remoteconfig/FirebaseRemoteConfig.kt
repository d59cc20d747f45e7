// Stands in for Firebase Remote Config (com.google.firebase:firebase-config, not served here). It fetches the
// template (Firebase's {"parameters": {key: {"defaultValue": {"value": ...}}}} form) from the replacement server,
// stubs/java/stubs/server/RadioServer.java, at the "radio.server" system property + /firebase/remote_config.json,
// activates it and honours the minimum fetch interval. Without the property a fetch fails.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings()
    private var fetched: Map<String, String>? = null
    private var fetchedFrom: String? = null
    private var fetchedAt = 0L
    /**
     * Held only in memory, while Firebase Remote Config keeps activated values on the device
     * across restarts.
     */
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /**
     * Fetches the template, unless the last fetch from the same server is younger than the minimum fetch interval,
     * and activates it. The result is true when the active values changed.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(executor, Callable {
        synchronized(this) {
            val url = (System.getProperty("radio.server") ?: throw IOException("radio.server is not set")) + "/firebase/remote_config.json"
            val now = System.currentTimeMillis()
            if (fetched == null || url != fetchedFrom || now - fetchedAt >= settings.minimumFetchIntervalInSeconds * 1000) {
                val parameters = JSONObject(URL(url).readText()).getJSONObject("parameters")
                fetched = parameters.keys().asSequence().associateWith {
                    parameters.getJSONObject(it).getJSONObject("defaultValue").getString("value")
                }
                fetchedFrom = url
                fetchedAt = now
            }
            val changed = fetched != active
            active = fetched!!
            changed
        }
    })

    /** The active value, "" when the key has none. */
    fun getString(key: String): String = active[key] ?: ""

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "remote-config").apply { isDaemon = true } }
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigSettings {
    /** Firebase's default: 12 hours. */
    var minimumFetchIntervalInSeconds: Long = 43200L
}

/** Only named as a type by its callers. */
interface FirebaseRemoteConfigValue
