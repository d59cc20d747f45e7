/*
 * Turns API responses for podcasts, replays, playlists, web radios and the live broadcast into
 * MusicItem entries, each holding a media-browser item and sometimes playback metadata. The
 * top-level extension functions do the conversion and skip records that lack their id field.
 * MediasetRadioMusicSource runs browsing through load(): it fetches data on the RxJava io
 * scheduler and passes it through the matching manageResponse overload. That overload fills the
 * shared maps, and whenReady then receives the media items. Later lookups (findMetadata, playlist,
 * findTransmission, findPlaylist) read only what an earlier load or manage call stored, so they
 * return null until the matching content has been browsed or managed.
 */
package it.mediaset.radiomodule.application

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import io.reactivex.schedulers.Schedulers

import it.mediaset.radiomodule.api.MediasetRadioAPIController
import it.mediaset.radiomodule.api.Playlist
import it.mediaset.radiomodule.api.PlaylistBrano
import it.mediaset.radiomodule.api.PlaylistItem
import it.mediaset.radiomodule.api.PlaylistResponse
import it.mediaset.radiomodule.api.PlaylistsResponse
import it.mediaset.radiomodule.api.Podcast
import it.mediaset.radiomodule.api.PodcastAudio
import it.mediaset.radiomodule.api.PodcastAudioListResponse
import it.mediaset.radiomodule.api.PodcastAudioResponse
import it.mediaset.radiomodule.api.PodcastAudioStreaming
import it.mediaset.radiomodule.api.ProgrammaReplica
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.api.Replica
import it.mediaset.radiomodule.api.ReplicaResponse
import it.mediaset.radiomodule.api.ReplicheListResponse
import it.mediaset.radiomodule.api.Trasmissione
import it.mediaset.radiomodule.api.WebRadioListResponse
import it.mediaset.radiomodule.service.MusicSource

/**
 * Builds one browsable folder item per podcast. A null receiver or podcasts without a slug give
 * fewer or no items, never an exception.
 */
fun List<Podcast>?.podcastsToMusicItems(): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.image?.low?.let { str -> Uri.parse(str) }
        // The slug becomes the MusicId, so a podcast without one cannot be browsed later and is
        // dropped.
        it.slug?.let{ slug ->
            val musicId = MusicId(MusicType.PODCAST, slug)
            // For PODCAST content() falls into the else branch, so the description shown is "-".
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
 * Builds browsable folder items for replay programmes and passes each programme as the item's last
 * constructor argument, which manageRepliche later reads back as data and casts to
 * ProgrammaReplica.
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
 * Builds browsable playlist folders keyed by id_classifica; for example an id_classifica of 12
 * gives a slug of "12" under MusicType.PLAYLIST.
 */
fun List<PlaylistItem>?.playlistToMusicItems(): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        val iconUri = it.image?.low?.let { str -> Uri.parse(str) }
        // Entries without id_classifica are skipped.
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
 * Appends to the receiver instead of returning a new list, so several radio groups can be gathered
 * into one list in call order.
 */
fun MutableList<MusicItem>.radiosToMusicItems(items: List<Radio>?) {
    items?.forEach {
        radioToMusicItem(it)?.let { item ->
            this.add(item)
        }
    }
}

/**
 * Returns null for a null radio or a radio without a slug; otherwise builds a playable item plus
 * the metadata needed to start the stream.
 */
fun radioToMusicItem(radio: Radio?): MusicItem? {
    radio?.slug?.let { slug ->
        val musicId = MusicId(MusicType.WEBRADIO_AUDIO, slug)
        val iconUri = radio.immagine?.android?.let { str -> Uri.parse(str) }
        val description = musicId.content()
        // The stream URI comes from streaming.android, and "Web Radio" from content() serves as
        // both subtitle and description.
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, radio.streaming?.android)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, radio.immagine?.android)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, radio.titolo)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicId.toString())
            .build()
        // The playable flag lets a browser start this item directly, unlike the folder items built
        // above.
        return MusicItem(musicId, MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setTitle(radio.titolo)
                .setMediaId(musicId.toString())
                .setDescription(description)
                .setIconUri(iconUri)
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        ),
            metadata,
            radio
        )
    }
    return null
}

/**
 * Builds playable episodes of a replay programme. The MusicId slug is the stream URL itself, so
 * episodes without streaming.android are skipped. Two episodes with the same URL get equal ids and
 * overwrite each other in the source's maps.
 */
fun List<Replica>?.replicaToMusicItems(replica: ProgrammaReplica?): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        // The programme's high-resolution image wins over the episode's own picture; the programme
        // title wins over titoloTrasmissione in the same way.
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
            // Writes into the Replica object itself; when replica is null, as from
            // manageReplicheAudio, this sets shareTrasmissione to null.
            it.shareTrasmissione = replica?.share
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
 * Builds playable podcast episodes keyed by their stream URL, with the podcast title as display
 * title when a podcast is given.
 */
fun List<PodcastAudioStreaming>?.podcastAudiosToMusicItems(podcast: PodcastAudio?): List<MusicItem> {
    val list = mutableListOf<MusicItem>()
    this?.forEach {
        // Here the episode's low image has priority over the podcast's mid image, the reverse of
        // the replay rule above.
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
            // The browse item carries only title and media id; artwork and description live in the
            // metadata.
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
 * Builds playable playlist tracks keyed by stream URL, using the track photo as album art; tracks
 * without streaming.android are skipped.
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

/**
 * Each label that is null hides the matching root entry in loadRoot; direttaTitle and
 * direttaSubTitle fill the live stream's title and artist.
 */
class MediasetRadioMusicSource(
    val radioApplication: RadioApplication,
    val apiController: MediasetRadioAPIController,
    val direttaTitle: String? = null,
    val direttaSubTitle: String? = null,
    val onAirLabel: String? = null,
    val webRadioLabel: String? = null,
    val podcastLabel: String? = null,
    val replicheLabel: String? = null,
    val playlistLabel: String? = null
) : MusicSource {
    /**
     * Cached result of apiController.init(); once set, root browsing no longer calls the API.
     */
    var initializationData: MediasetRadioAPIController.Init? = null

    /**
     * Maps an original URL to its decorated form; see decorate/decorated.
     */
    val decorated: MutableMap<String, String> = mutableMapOf()

    /**
     * Child item id to container id (podcast, replay programme or playlist), used by playlist() to
     * find the siblings of a playing item.
     */
    val parents: MutableMap<MusicId, MusicId> = mutableMapOf()
    /**
     * Metadata per playable id, read by findMetadata; the live stream is always stored under
     * MusicId(MusicType.ONAIR).
     */
    val single: MutableMap<MusicId, MediaMetadataCompat> = mutableMapOf()
    val trasmissioni: MutableMap<MusicId, Trasmissione> = mutableMapOf()
    /**
     * Container id to the ordered metadata of its children, in the order the API returned them.
     */
    val playlist: MutableMap<MusicId, List<MediaMetadataCompat>> = mutableMapOf()
    /**
     * Replay programmes stored while listing the replay folder, so a later REPLICA browse can be
     * answered without a network call.
     */
    val repliche: MutableMap<MusicId, ProgrammaReplica> = mutableMapOf()
    /**
     * Track id to the Playlist it came from, read by findPlaylist.
     */
    val playlists: MutableMap<MusicId, Playlist> = mutableMapOf()


    companion object {
        // These are compared as strings against MusicId.slug inside the FOLDER type, so each value
        // must be unique.
        private const val MY_MEDIA_FOLDER_RESERVED = "0"
        private const val MY_MEDIA_FOLDER_PODCAST_ID = "1"
        private const val MY_MEDIA_FOLDER_WEBRADIO_ID = "2"
        private const val MY_MEDIA_FOLDER_REPLICHE_ID = "3"
        private const val MY_MEDIA_FOLDER_PLAYLIST_ID = "4"
        // The negative ids mark the two roots, so they can never clash with the category folders
        // "1" to "4".
        private const val MY_MEDIA_FOLDER_ROOT_ID = "-1"
        private const val MY_MEDIA_FOLDER_ROOT_EMPTY_ID = "-2"

    }

    /**
     * Built anew on each read from the FOLDER type and a fixed slug; browsing it makes load answer
     * null.
     */
    override val MEDIA_EMPTY_ROOT_ID: String
        get() = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_ROOT_EMPTY_ID).toString()
    override val MEDIA_ROOT_ID: String
        get() = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_ROOT_ID).toString()

    /**
     * A null decoratedUrl leaves any earlier decoration in place.
     */
    override fun decorate(url: String, decoratedUrl: String?) { decoratedUrl?.also { decorated[url] = it } }

    /**
     * Falls back to the URL unchanged when no decoration was stored.
     */
    override fun decorated(url: String) = decorated[url] ?: url

    /**
     * Only the live stream, web radios, podcast episodes and replay episodes report ads; playlist
     * tracks, folders and a blank id (parsed to null) give false.
     */
    override fun hasAds(mediaId: String): Boolean {
        val parentMusicId = MusicId.from(mediaId)
        return when(parentMusicId?.type) {
            MusicType.ONAIR -> true
            MusicType.WEBRADIO_AUDIO -> true
            MusicType.PODCAST_AUDIO -> true
            MusicType.REPLICA_AUDIO -> true
            else -> false
        }
    }

    /**
     * A blank id gives null; otherwise only items stored by an earlier manage call are found.
     */
    override fun findMetadata(mediaId: String?): MediaMetadataCompat? = if (!mediaId.isNullOrBlank()) single[MusicId.from(mediaId)] else null

    /**
     * Two lookups: item to parent, then parent to its list. For an episode of a podcast with three
     * episodes, it returns all three metadata entries. Items with no parent, such as web radios,
     * give null.
     */
    override fun playlist(mediaId: String): List<MediaMetadataCompat>? {
        return playlist[parents[MusicId.from(mediaId)]]
    }

    override fun findTransmission(mediaId: String?): Trasmissione? = if (!mediaId.isNullOrBlank()) trasmissioni[MusicId.from(mediaId)] else null

    /**
     * Only tracks registered by managePlaylist are found.
     */
    fun findPlaylist(mediaId: String?): Playlist? = if (!mediaId.isNullOrBlank()) playlists[MusicId.from(mediaId)] else null

    /**
     * Builds the root children in a fixed order: live stream first, then podcast, web radio,
     * replay and playlist folders. Each appears only when its label is non-null. whenReady is
     * called synchronously on the caller's thread.
     */
    fun loadRoot(parentMusicId: MusicId, init: MediasetRadioAPIController.Init, whenReady: (List<MediaBrowserCompat.MediaItem>?) -> Unit) {
        val resultsSend = mutableListOf<MediaBrowserCompat.MediaItem>()

            val podcastBrowsable = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_PODCAST_ID)
            val webradioBrowsable = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_WEBRADIO_ID)
            val rechicheBrowsable = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_REPLICHE_ID)
            val playListBrowsable = MusicId(MusicType.FOLDER, MY_MEDIA_FOLDER_PLAYLIST_ID)

            // The live entry is playable, not browsable, so it has no children (see the ONAIR
            // branch of load).
            onAirLabel?.also {
                val playDirettaPlayable = MusicId(MusicType.ONAIR)

                resultsSend += MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setTitle(it)
                        .setMediaId(playDirettaPlayable.toString())
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                )

                // Registering the live stream's metadata here is what lets findMetadata answer for
                // the ONAIR id after the root is browsed.
                manageResponse(init)
            }

            podcastLabel?.also {
                resultsSend += MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setTitle(it)
                        .setMediaId(podcastBrowsable.toString())
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }

            webRadioLabel?.also {
                resultsSend += MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setTitle(it)
                        .setMediaId(webradioBrowsable.toString())
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }

            replicheLabel?.also {
                resultsSend += MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setTitle(it)
                        .setMediaId(rechicheBrowsable.toString())
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }

            playlistLabel?.also {
                resultsSend += MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setTitle(it)
                        .setMediaId(playListBrowsable.toString())
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }


            // Called even when every label is null, with an empty list.
            whenReady(resultsSend)
    }

    /**
     * Dispatches on the parent's type and folder slug. Network results arrive on an io scheduler
     * thread because no observeOn is applied, so whenReady and the map updates run there. On a
     * network error the empty error handlers mean whenReady is not called.
     */
    override fun load(parentMediaId: String, whenReady: (List<MediaBrowserCompat.MediaItem>?) -> Unit) {
        // A blank id makes MusicId.from return null, and load then returns without calling
        // whenReady.
        val parentMusicId = MusicId.from(parentMediaId) ?: return

        when(parentMusicId.type) {
            MusicType.FOLDER -> {
                when(parentMusicId.slug) {
                    MY_MEDIA_FOLDER_ROOT_ID -> {
                        // The first root browse fetches init and caches it; later browses reuse
                        // the cache synchronously.
                        if (initializationData == null) {
                            apiController
                                .init()
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    // Cached before loadRoot runs so that concurrent or later
                                    // calls take the cached branch.
                                    initializationData = it
                                    radioApplication.updateInitData(it)
                                    loadRoot(parentMusicId, it, whenReady)
                                }, {})
                        } else {
                            loadRoot(parentMusicId, initializationData!!, whenReady)
                        }
                        
                    }
                    // The empty root deliberately offers no children.
                    MY_MEDIA_FOLDER_ROOT_EMPTY_ID -> {
                        whenReady(null)
                    }
                    // Podcast folder: lists podcasts as browsable folders; their episodes come
                    // from the PODCAST branch below.
                    MY_MEDIA_FOLDER_PODCAST_ID -> {
                        apiController
                            .podcastList()
                            .subscribeOn(Schedulers.io())
                            .subscribe({ resp ->
                                whenReady(manageResponse(resp).map { it.mediaItem } )
                            }, {  })
                    }
                    MY_MEDIA_FOLDER_WEBRADIO_ID -> {
                        apiController
                            .webradioList()
                            .subscribeOn(Schedulers.io())
                            .subscribe({ resp ->
                                whenReady(manageResponse(resp)?.map { it.mediaItem } )
                            }, {  })
                    }
                    MY_MEDIA_FOLDER_REPLICHE_ID -> {
                        apiController
                            .replicheList()
                            .subscribeOn(Schedulers.io())
                            .subscribe({ resp ->
                                val repliche = manageResponse(resp)
                                whenReady(repliche.map { it.mediaItem } )
                            }, {  })
                    }
                    MY_MEDIA_FOLDER_PLAYLIST_ID -> {
                        apiController
                            .playlistList()
                            .subscribeOn(Schedulers.io())
                            .subscribe({ resp ->
                                whenReady(manageResponse(resp)?.map { it.mediaItem } )
                            }, {  })
                    }
                    else -> {}
                }
            }
            MusicType.PODCAST -> {
                apiController
                    .podcastAudioList(parentMusicId.slug)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ resp ->
                        whenReady(manageResponse(resp)?.map { it.mediaItem } )
                    }, {  })
            }
            MusicType.REPLICA -> {
                // Only works for programmes stored by an earlier replay folder listing; an unknown
                // id yields whenReady(null), because also runs on the null result as well.
                manageReplica(repliche[parentMusicId])
                    ?.map { it.mediaItem }
                    .also(whenReady)
            }
            MusicType.PLAYLIST -> {
                apiController
                    .playlistAudioList(parentMusicId.slug)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ resp ->
                        whenReady(manageResponse(resp)?.map { it.mediaItem } )
                    }, {  })
            }
            MusicType.ONAIR -> {
                // The live stream has no children to browse.
            }
            else -> {
                // Playable types such as PODCAST_AUDIO have no children, so the browser gets null.
                whenReady(null)
            }
        }
    }

    /**
     * Caches the init data and (re)registers the live stream with onAir.stream_android; a missing
     * onAir leaves the stream URI null.
     */
    fun manageResponse(resp: MediasetRadioAPIController.Init) {
        initializationData = resp
        manageOnAir(resp.onAir?.stream_android)
    }

    private fun manageOnAir(streaming: String?) {
        println("AlarmTriggerReceiver manageOnAir")
        val mid = MusicId(MusicType.ONAIR)

        // Overwrites any earlier live metadata, so the latest call decides which stream ONAIR
        // plays.
        single[mid] = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, streaming)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, direttaSubTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, direttaTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mid.toString())
            .build()
    }

    /**
     * Returns folders only; nothing is cached because episodes are fetched per podcast on browse.
     */
    fun manageResponse(resp: PodcastAudioListResponse): List<MusicItem> {
        return resp.podcast_audio.podcastsToMusicItems()
    }

    /**
     * Returns null when the response has no podcast_audio or that has no musicId. Otherwise it
     * registers every episode under that parent so playlist() can walk the whole podcast.
     */
    fun manageResponse(resp: PodcastAudioResponse): List<MusicItem>? {
        // The parent id comes from the response data, not from the id that was browsed.
        val podcasts = resp.podcast_audio ?: return null
        val parent = podcasts.musicId ?: return null
        val list = podcasts.podcasts.podcastAudiosToMusicItems(podcasts)
        
        val metadatas = list.mapNotNull { it.metadataItem }
        
        list.forEach {
            parents[it.mid] = parent
            it.metadataItem?.also { m -> single[it.mid] = m }
            it.transmission?.also { t -> trasmissioni[it.mid] = t }
        }
        
        // Replaces any earlier list for this podcast with the metadata in episode order.
        playlist[parent] = metadatas
        return list
    }

    /**
     * Registers episodes without a parent, so playlist() returns null for them while findMetadata
     * still works.
     */
    fun managePodcasts(podcasts: List<PodcastAudioStreaming>?): List<MusicItem>? {
        val list = podcasts?.podcastAudiosToMusicItems(null) ?: return null
        list.forEach {
            it.metadataItem?.also { m -> single[it.mid] = m }
            it.transmission?.also { t -> trasmissioni[it.mid] = t }
        }
        return list
    }

    fun manageResponse(resp: ReplicheListResponse): List<MusicItem> {
        return manageRepliche(resp.repliche)
    }

    fun manageResponse(resp: PlaylistsResponse): List<MusicItem>? {
        return managePlaylists(resp.classifiche)
    }

    fun manageResponse(resp: PlaylistResponse): List<MusicItem>? {
        return managePlaylist(resp.classifica)
    }

    fun manageRepliche(rl: List<ProgrammaReplica>?): List<MusicItem> {
        val list = rl.replicheToMusicItems()

        list.forEach {
            val mid = it.mid
            // The cast holds because replicheToMusicItems passes each programme as the item's
            // data.
            val repl = it.data as ProgrammaReplica
            repliche[mid] = repl
        }
        return list
    }
    /**
     * Nothing is cached here; tracks are fetched per playlist when its folder is browsed.
     */
    fun managePlaylists(rl: List<PlaylistItem>?): List<MusicItem> = rl.playlistToMusicItems()

    fun managePlaylist(pl: Playlist?): List<MusicItem> {
        // A null playlist gives an empty list, because the null receiver yields no items.
        val list = pl?.brani.playlistAudiosToMusicItems(pl)

        // Without an id the tracks are still returned, but none are registered, so lookups for
        // them give null.
        pl?.id?.also {
            val playlistId = MusicId(MusicType.PLAYLIST, it)
            list.forEach {
                parents[it.mid] = playlistId
                playlists[it.mid] = pl
                it.metadataItem?.also { m -> single[it.mid] = m }
                it.transmission?.also { t -> trasmissioni[it.mid] = t }
            }
            
            playlist[playlistId] = list.mapNotNull { it.metadataItem }
        }
        return list
    }

    fun manageResponse(resp: ReplicaResponse): List<MusicItem>? {
        // Takes the first entry of replica, falling back to the first of repliche; empty or
        // missing lists give null, and so a null result.
        var replica: ProgrammaReplica? = resp.replica?.getOrNull(0) ?: resp.repliche?.getOrNull(0)
        return manageReplica(replica)
    }

    fun manageResponse(resp: WebRadioListResponse): List<MusicItem>? {
        val list = mutableListOf<MusicItem>()
        // musicStar radios come first, then webradioChannel, in one combined list; the result is
        // never null.
        list.radiosToMusicItems(resp.webradios?.musicStar)
        list.radiosToMusicItems(resp.webradios?.webradioChannel)
        // Web radios get no parent entry, so playlist() returns null for them.
        list.forEach {
            it.metadataItem?.also { m -> single[it.mid] = m }
            it.transmission?.also { t -> trasmissioni[it.mid] = t }
        }

        return list
    }

    /**
     * Registers a single radio. One that reports isOnAirRadio() replaces the live stream's URI
     * under the ONAIR key instead of getting its own entry. A radio without a slug registers
     * nothing, even when on air.
     */
    fun manageRadio(radio: Radio?) {
        val item = radioToMusicItem(radio)
        println("AlarmTriggerReceiver manageRadio ${item}")

        if (item != null) {
            println("AlarmTriggerReceiver manageRadio ${radio?.isOnAirRadio()}")
            if (radio?.isOnAirRadio() == true) {
                manageOnAir(radio.streaming?.android)
            } else {
                item.metadataItem?.also { single[item.mid] = it }
                item.transmission?.also { trasmissioni[item.mid] = it }
            }
        }

    }

    /**
     * Registers a programme's episodes under replica.musicId, the same way podcast episodes are
     * handled. For example, two episodes give two single entries and a two-item list in
     * playlist[parent].
     */
    fun manageReplica(replica: ProgrammaReplica?): List<MusicItem>? {
        val parent = replica?.musicId ?: return null
        val list = replica?.repliche.replicaToMusicItems(replica)

        val metadatas = list.mapNotNull { it.metadataItem }
        list.forEach {
            parents[it.mid] = parent
            it.metadataItem?.also { m -> single[it.mid] = m }
            it.transmission?.also { t -> trasmissioni[it.mid] = t }
        }
        // Replaces any earlier episode list for this programme.
        playlist[parent] = metadatas
        return list
    }

    /**
     * Registers replay episodes without a programme, so they get no parent and no playlist, and
     * their shareTrasmissione is set to null.
     */
    fun manageReplicheAudio(repliche: List<Replica>?): List<MusicItem>? {
        val list = repliche?.replicaToMusicItems(null) ?: return null

        list.mapNotNull { it.metadataItem }
        list.forEach {
            it.metadataItem?.also { m -> single[it.mid] = m }
            it.transmission?.also { t -> trasmissioni[it.mid] = t }
        }
        return list
    }


}
