/*
 * Saves a map of Firebase remote config values as one Gson-serialised JSON string in a preference,
 * and parses it back into a flat map. The save and the read share the DataStore on the Context,
 * named by SYSTEM_PREFERENCES_NAME, and the string key from PreferencesKeys.
 */
package com.veldevik.mediasetplay.database

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.gson.Gson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

/** String constant name to tie the Preference Name to the PreferenceDataStore  */
private const val SYSTEM_PREFERENCES_NAME = "SYSTEM_PREF_NAME"

/**
 * Stores the Firebase remote config values in DataStore
 */
class DataStoreRepository {

    private val _gson = Gson()

    /** DataStore holding the system preferences */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = SYSTEM_PREFERENCES_NAME)

    /**
     * Saves the remote config values as JSON
     */
    suspend fun updateRemoteConfigPreferences(context: Context, remoteConfig: Map<String, FirebaseRemoteConfigValue>) {
        // The edit applies atomically, and the suspend call returns once it is written; each save
        // replaces the whole stored JSON rather than merging keys.
        context.dataStore.edit { preferences ->
           val json = _gson.toJson(remoteConfig)
            preferences[PreferencesKeys.remoteConfig_KEY] = json
        }
    }
    /**
     * Reads the stored remote config values back as a map
     */
    @Throws(JSONException::class)
    suspend fun retrieveRemoteConfigPreferences(context: Context ): Map<String, Any> {
        // Only the current snapshot is read, through first(); an IOException becomes empty
        // preferences, so an empty map comes back, while any other exception is rethrown.
        val preferences = context.dataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .first()

        val json = preferences[PreferencesKeys.remoteConfig_KEY]
        val values = HashMap<String, Any>()

        // If nothing has been saved, the JSON is null and the map stays empty; malformed JSON
        // makes JSONObject throw JSONException.
        json?.let{
            val jsonObject = JSONObject(json)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Only top-level keys are copied, and each value keeps the type org.json parsed it
                // as, so a nested object stays a JSONObject.
                val value = jsonObject.get(key)
                values[key] = value
            }
        }

        return values
    }

}
