/*
 * Models one schedule day, matching it against the current weekday and looking up programmes by
 * id.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable
import org.joda.time.DateTime

data class PalinsestoDelGiorno(
        val today: String? = null,
        val giorno: String? = null,
        val programmi: List<Programma>? = null
) : Serializable {
    fun idxGiorno(): Int? = GIORNI_TO_IDX.get(giorno)

    // Monday-based day index (0 = Monday); an unknown day counts as today
    fun isToday(): Boolean {
        // Joda numbers Monday as 1, so Sunday gives (7+6)%7 = 6.
        val dayIdx = (DateTime.now().dayOfWeek().get() + 6) % 7
        return (idxGiorno() ?: dayIdx) == dayIdx
    }

    fun containProgram(id: String): Boolean {
        // False when programmi is null or has no matching id.
        return (programmi?.firstOrNull { it.id_programma == id } != null)
    }
}
