package it.mediaset.radiomodule.application

/**
 * Preference key strings. Each must stay distinct, and renaming a string stops reading whatever
 * was stored under the old one.
 */
const val PREFERENCE_CONFIG = "configJson"
const val PREFERENCE_ALERTS_FOR_PROGRAMS = "alerts_for_programs"
const val PREFERENCE_ALERTS_FOR_SONGS = "alerts_for_songs"
const val PREFERENCE_NOTIFICHE = "notifiche"
const val PREFERENCE_ALARMS = "alarms"
const val PREFERENCE_NOTIFICATION_TOKEN = "notification_token"
const val PREFERENCE_NOTIFICATION_TOKEN_IS_SYNC = "notification_token_is_sync"
const val PREFERENCE_FAVOURITES = "favourites"
const val PREFERENCE_SLEEP_TIME = "sleep_time"
const val PREFERENCE_AUTOPLAY = "autoplay"
const val PREFERENCE_SHOW_INTERSTITIAL = "showFirstInterstitial"
const val PREFERENCE_PALINSESTO = "palinsesto"
