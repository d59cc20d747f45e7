package it.mediaset.radiomodule.alarms

import java.util.LinkedHashSet

/**
 * Lista di id dei programmi di cui tenere traccia.
 */
data class AlertForProgram(val ids : MutableSet<String> = LinkedHashSet())
