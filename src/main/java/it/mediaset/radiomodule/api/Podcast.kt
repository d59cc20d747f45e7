/*
 * Serializable podcast summary with title, description, image and slug, each nullable and null by
 * default.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Podcast(
		val descrizione: String? = null,
		val titolo: String? = null,
		val image: MultiresImage? = null,
		val slug: String? = null) : Serializable
