/*
 * Turns playable metadata into ExoPlayer media sources. Each item's URI, decorated for ads when
 * the item needs it, is wrapped in a progressive source tagged with the item's description. Lists
 * become one concatenated source.
 */
package it.mediaset.radiomodule.service.ext

import android.support.v4.media.MediaMetadataCompat

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource

import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.MusicSource

/**
 * A progressive source for the item's METADATA_KEY_MEDIA_URI. When the item has ads the url is
 * decorated by the ads SDK and the pair is recorded in musicSource. The window tag is the item's
 * description, which the queue navigator reads back.
 */
fun MediaMetadataCompat.toMediaSourceDecorated(
    dataSourceFactory: DataSource.Factory,
    radioApplication: RadioApplication,
    musicSource: MusicSource,
    mediaId: String
): MediaSource {
    // A missing URI becomes an empty string, so a source is still built instead of the call
    // failing here.
    val url = getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) ?: ""
    var playedUrl: String? = url
    // The ads check uses the mediaId argument, not the item's own id, so every item of a list gets
    // the same decision.
    if (musicSource.hasAds(mediaId)) {
        playedUrl = radioApplication.adsWizzDecorateUrl(url)
        // Records the original url together with the URL actually played, so decorated(url) can
        // later return the played one.
        musicSource.decorate(url, playedUrl)
    }
    val mediaItem = MediaItem.Builder().setUri(playedUrl).setTag(description).build()
    return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
}

/**
 * One window per item, in list order.
 */
fun List<MediaMetadataCompat>.toMediaSourceDecorated(
    dataSourceFactory: DataSource.Factory,
    radioApplication: RadioApplication,
    musicSource: MusicSource,
    mediaId: String
): MediaSource = ConcatenatingMediaSource(
    *map { it.toMediaSourceDecorated(dataSourceFactory, radioApplication, musicSource, mediaId) }.toTypedArray()
)
