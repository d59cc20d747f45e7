/*
 * Serializable host record whose fields are all nullable and default to null.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Conduttore(
    val id: String? = null,
    val nome_conduttore: String? = null,
    val immagine: String? = null,
    val slug: String? = null
): Serializable
