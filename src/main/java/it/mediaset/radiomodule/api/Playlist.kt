/*
 * Holds one chart and its tracks; every field is nullable and defaults to null, so a partly filled
 * chart still builds.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Playlist(
		val nome_classifica: String? = null,
		val descrizione: String? = null,
		val share: Share? = null,
		val brani: List<PlaylistBrano>? = null,
		val id: String? = null) : Serializable
