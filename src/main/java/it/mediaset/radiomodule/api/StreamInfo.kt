package it.mediaset.radiomodule.api

import java.io.Serializable

data class StreamInfo(
    val cover: String? = null,
    val artist: String? = null,
    val year: String? = null,
    val album: String? = null,
    val song: String? = null,
    val title: String? = null
) : Serializable {

    /**
     * Blank values count as missing too, so a whitespace-only title is invalid.
     */
    val isInvalid: Boolean
        // Metadata without a title or an artist is not usable
        get() = title.isNullOrBlank() || artist.isNullOrBlank()
}
