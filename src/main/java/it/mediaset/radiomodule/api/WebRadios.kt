/*
 * Holds two optional groups of radios, serializable so they can be passed around.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class WebRadios(
        val musicStar: List<Radio>? = null,
        val webradioChannel: List<Radio>? = null
): Serializable
