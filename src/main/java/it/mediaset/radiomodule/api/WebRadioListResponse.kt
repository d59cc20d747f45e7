/*
 * Wraps an API response whose web radio groups may be absent.
 */
package it.mediaset.radiomodule.api

data class WebRadioListResponse(
        val webradios: WebRadios? = null
)
