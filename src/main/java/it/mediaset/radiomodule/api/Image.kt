/*
 * Three optional strings, each null when omitted from construction.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Image(
    val thumb: String? = null,
    val main: String? = null,
    val url: String? = null
) : Serializable
