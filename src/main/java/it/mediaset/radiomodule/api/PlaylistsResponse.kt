/*
 * Wrapper holding the list of chart entries, which is null rather than empty when none is
 * supplied.
 */
package it.mediaset.radiomodule.api

data class PlaylistsResponse(val classifiche: List<PlaylistItem>? = null)
