package com.veldevik.mediasetplay.database

import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Our preferences codes
 */
object PreferencesKeys {
    /** Preferences keys */
    val remoteConfig_KEY = stringPreferencesKey("remoteConfig")
}
