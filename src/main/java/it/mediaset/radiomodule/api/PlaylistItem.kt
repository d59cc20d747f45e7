/*
 * Serializable entry in the chart list, carrying a chart's id, labels, image, share data and one
 * track, all optional.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class PlaylistItem(
	val image: MultiresImage? = null,
	val descrizione: String? = null,
	val titolo: String? = null,
	val chartType: String? = null,
	val share: Share? = null,
	val brano: PlaylistBrano? = null,
	val id_classifica: Int? = null): Serializable
