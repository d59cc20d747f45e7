/*
 * The catalogue the playback service works with: root ids for browsing, asynchronous loading of
 * children, and lookups from a media id to metadata, queue and transmission. It also keeps a
 * record of decorated URLs and an ads check per item.
 */
package it.mediaset.radiomodule.service

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat

import it.mediaset.radiomodule.api.Trasmissione

/**
 * What MediaPlaybackService browses and plays. Media ids are MusicId strings.
 */
interface MusicSource {
    val MEDIA_ROOT_ID: String
    val MEDIA_EMPTY_ROOT_ID: String

    /**
     * Loads the children of a browsable id and hands them to whenReady.
     */
    fun load(parentMediaId: String, whenReady: (List<MediaBrowserCompat.MediaItem>?) -> Unit)

    fun findMetadata(mediaId: String?): MediaMetadataCompat?

    /**
     * The queue the item belongs to, or null when it plays alone.
     */
    fun playlist(mediaId: String): List<MediaMetadataCompat>?

    fun findTransmission(mediaId: String?): Trasmissione?

    /**
     * Records the decorated url that is played in place of url.
     */
    fun decorate(url: String, decoratedUrl: String?)

    /**
     * Counterpart of decorate: gives the URL recorded for url as a non-null string.
     */
    fun decorated(url: String): String

    fun hasAds(mediaId: String): Boolean
}
