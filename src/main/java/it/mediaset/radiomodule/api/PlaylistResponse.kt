/*
 * Wrapper holding one chart in classifica, which is null when none is supplied.
 */
package it.mediaset.radiomodule.api

data class PlaylistResponse(val classifica: Playlist? = null)
