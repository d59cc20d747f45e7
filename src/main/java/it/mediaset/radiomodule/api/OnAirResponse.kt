/*
 * Wraps the on-air list, which, unlike the other responses, is declared non-null.
 */
package it.mediaset.radiomodule.api

data class OnAirResponse(
        val onair: List<OnAir>
)
