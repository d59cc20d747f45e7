package it.mediaset.radiomodule.application

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat

import it.mediaset.radiomodule.api.Trasmissione

/**
 * Class used to keep associate som metadata between music object
 */
data class MusicItem(
        val mid: MusicId, // Id that identify this song listened
        val mediaItem: MediaBrowserCompat.MediaItem, // MediaItem that wrap the metadata
        val metadataItem: MediaMetadataCompat? = null, // Metadata associated to this song listened
        val transmission: Trasmissione? = null, // Last transmission listened
        val data: Any? = null
)
