package it.mediaset.radiomodule.alarms

import java.util.LinkedHashSet

/**
 * Lista di song-id di cui tenere traccia.
 */
data class AlertForSong(val ids : MutableSet<String> = LinkedHashSet())
