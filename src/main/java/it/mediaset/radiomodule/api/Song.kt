/*
 * Serializable track metadata with all fields nullable; key() returns brano trimmed of surrounding
 * whitespace, or null when brano is null.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Song(
    val copertina: String? = null,
    val artista: String? = null,
    val file: String? = null,
    val brano: String? = null,
    val posizione: String? = null,
    val album: String? = null,
    val anno: String? = null
) : Serializable {
    fun key(): String? {
        return brano?.trim()
    }
}
