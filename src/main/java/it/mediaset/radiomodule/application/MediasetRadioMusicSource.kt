package it.mediaset.radiomodule.application

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import it.mediaset.radiomodule.api.Playlist
import it.mediaset.radiomodule.api.PlaylistBrano
import it.mediaset.radiomodule.api.PlaylistItem
import it.mediaset.radiomodule.api.Podcast
import it.mediaset.radiomodule.api.PodcastAudio
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.Replica

/**
 * A null list gives an empty result. Podcasts without a slug are skipped, and the description is
 * always "-" because content() has no case for PODCAST.
 */
fun List<Podcast>?.podcastsToMusicItems(): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.image?.low?.let { str -> Uri.parse(str) }
        it.slug?.let{ slug ->
            val musicId = MusicId(MusicType.PODCAST, slug)
            val description = musicId.content()
            list.add(
                MusicItem(musicId, MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder()
                    .setTitle(it.titolo)
                    .setMediaId(musicId.toString())
                    .setIconUri(iconUri)
                    .setDescription(description)
                    .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                ))
            )
        }
    }
    return list
}

/**
 * A null list gives an empty result. Entries without a slug are skipped. The source programme is
 * kept on the item, and the description is always "-".
 */
fun List<ProgrammaReplica>?.replicheToMusicItems(): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.image?.low?.let { str -> Uri.parse(str) }
        it.slug?.let { slug ->
            val musicId = MusicId(MusicType.REPLICA, slug)
            val description = musicId.content()
            list.add(
                MusicItem(musicId, MediaBrowserCompat.MediaItem(
                        MediaDescriptionCompat.Builder()
                                .setTitle(it.titolo)
                                .setMediaId(musicId.toString())
                                .setIconUri(iconUri)
                                .setDescription(description)
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                ),
                    null,
                    null,
                    it)
            )
        }
    }
    return list
}

/**
 * The id comes from id_classifica as a string, so entries without it are dropped. The description
 * is always "-".
 */
fun List<PlaylistItem>?.playlistToMusicItems(): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.image?.low?.let { str -> Uri.parse(str) }
        it.id_classifica?.let { idClassifica ->
            val musicId = MusicId(MusicType.PLAYLIST, idClassifica.toString())
            val description = musicId.content()
            list.add(
                MusicItem(musicId, MediaBrowserCompat.MediaItem(
                        MediaDescriptionCompat.Builder()
                                .setTitle(it.titolo)
                                .setMediaId(musicId.toString())
                                .setIconUri(iconUri)
                                .setDescription(description)
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                ),
                    null,
                    null,
                    it)
            )
        }
    }
    return list
}

/**
 * Appends to the receiver in input order, silently skipping radios that have no slug.
 */
fun MutableList<MusicItem>.radiosToMusicItems(items: List<Radio>?) {
    items?.forEach {
        radioToMusicItem(it)?.let { item ->
            this.add(item)
        }
    }
}

/**
 * Returns null for a null radio or a missing slug. The media URI may still be null when the radio
 * has no Android stream.
 */
fun radioToMusicItem(it: Radio?): MusicItem? {
    it?.slug?.let { slug ->
        val musicId = MusicId(MusicType.WEBRADIO_AUDIO, slug)
        val iconUri = it.immagine?.android?.let { str -> Uri.parse(str) }
        val description = musicId.content()
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.streaming?.android)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, it.immagine?.android)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it.titolo)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId.toString())
            .build()
        return MusicItem(musicId, MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setTitle(it.titolo)
                .setMediaId(musicId.toString())
                .setDescription(description)
                .setIconUri(iconUri)
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        ),
            metadata,
            it
        )
    }
    return null
}

/**
 * The Android stream URI doubles as the id slug, so episodes without one are dropped. Two episodes
 * sharing a URI get equal ids.
 */
fun List<Replica>?.replicaToMusicItems(replica: ProgrammaReplica?): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        // The programme's high image wins over the episode's own image.
        val iconUri = (replica?.image?.high ?: it.immagineTrasmissione)
        it.streaming?.android?.let { audioUri ->
            val musicId = MusicId(MusicType.REPLICA_AUDIO, audioUri)
            val description = musicId.content()
            val metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioUri)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, replica?.titolo ?: it.titoloTrasmissione)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it.giorno?.capitalize())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId.toString())
                .build()
            // Mutates the input element, so the caller's Replica objects carry the programme share
            // after this call.
            it.shareTrasmissione = replica?.share
            // The browse description has no icon; the artwork is only in the metadata.
            list.add(MusicItem(musicId, MediaBrowserCompat.MediaItem(
                MediaDescriptionCompat.Builder()
                    .setTitle(it.giorno?.capitalize())
                    .setMediaId(musicId.toString())
                    .setDescription(description)
                    .build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            ),
                metadata,
                it)
            )
        }
    }
    return list
}

/**
 * Keyed by the Android stream URI, so episodes without one are skipped. The episode's low image is
 * preferred over the podcast's mid image.
 */
fun List<PodcastAudioStreaming>?.podcastAudiosToMusicItems(podcast: PodcastAudio?): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = (it.image?.low ?: podcast?.image?.mid)
        it.streaming?.android?.let { audioUri ->
            val musicId = MusicId(MusicType.PODCAST_AUDIO, audioUri)
            val description = musicId.content()
            val metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioUri)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, podcast?.titolo ?: it.titoloTrasmissione)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it.titolo)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId.toString())
                .build()
            // No icon or description is set here; the player reads them from the metadata instead.
            list.add(MusicItem(musicId, MediaBrowserCompat.MediaItem(
                MediaDescriptionCompat.Builder()
                    .setTitle(it.titolo)
                    .setMediaId(musicId.toString())
                    .build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            ),
                metadata,
            it)
            )
        }
    }
    return list
}

/**
 * Keyed by the Android stream URI; tracks without one are skipped. Artwork is the track photo,
 * with no playlist fallback.
 */
fun List<PlaylistBrano>?.playlistAudiosToMusicItems(playlist: Playlist?): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.photo
        it.streaming?.android?.let { audioUri ->
            val musicId = MusicId(MusicType.PLAYLIST_AUDIO, audioUri)
            val description = musicId.content()
            val metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioUri)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it.titolo)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId.toString())
                .build()
            list.add(MusicItem(musicId, MediaBrowserCompat.MediaItem(
                MediaDescriptionCompat.Builder()
                    .setTitle(it.titolo)
                    .setMediaId(musicId.toString())
                    .build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            ),
                metadata,
                    it)
            )
        }
    }
    return list
}
