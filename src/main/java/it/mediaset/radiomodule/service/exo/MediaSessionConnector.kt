/*
 * Bridges a media session and a player in both directions. The constructor installs a session
 * callback. It sends transport commands to the control dispatcher, prepare and play-from commands
 * to the preparer, and skip commands to the queue navigator; each is ignored while its
 * collaborator is null. A player listener republishes playback state after every event batch, and
 * metadata after timeline, position, item or state changes. Setters that change what the session
 * advertises republish at once, so a newly attached collaborator shows without waiting for a
 * player event.
 */
package it.mediaset.radiomodule.service.exo

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player

/**
 * Joins a MediaSessionCompat to a Player: the session's commands go to the player (through the
 * control dispatcher), the playback preparer and the queue navigator; the player's state, queue and
 * metadata are published to the session after every player event.
 */
class MediaSessionConnector(private val mediaSession: MediaSessionCompat) {

    /**
     * Prepares media for the session's prepare and play-from commands. The play-from commands set
     * playWhenReady before preparing; the prepare commands leave it as it is.
     */
    interface PlaybackPreparer {
        fun getSupportedPrepareActions(): Long
        fun onCommand(player: Player?, controlDispatcher: ControlDispatcher?, command: String?, extras: Bundle?, cb: ResultReceiver?): Boolean
        fun onPrepare()
        fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?)
        fun onPrepareFromSearch(query: String?, extras: Bundle?)
        fun onPrepareFromUri(uri: Uri?, extras: Bundle?)
    }

    interface MediaMetadataProvider {
        fun getMetadata(player: Player): MediaMetadataCompat
    }

    /**
     * Each collaborator is read afresh on every callback, so replacing one takes effect on the
     * next command.
     */
    private var player: Player? = null
    private var playbackPreparer: PlaybackPreparer? = null
    private var queueNavigator: TimelineQueueNavigator? = null
    /**
     * Starts with the library's direct implementation, so commands reach the player even if no
     * dispatcher is set.
     */
    private var controlDispatcher: ControlDispatcher = DefaultControlDispatcher()
    private var mediaMetadataProvider: MediaMetadataProvider? = null
    private val playerListener = PlayerListener()

    init {
        mediaSession.setCallback(SessionCallback())
    }

    fun setPlayer(player: Player?) {
        // Detaches from the old player first, so events from a replaced player no longer reach the
        // session.
        this.player?.removeListener(playerListener)
        this.player = player
        player?.addListener(playerListener)
        // Both republish calls return at once when player is null, so clearing the player leaves
        // the last published state in the session.
        invalidateMediaSessionPlaybackState()
        invalidateMediaSessionMetadata()
    }

    fun setPlaybackPreparer(playbackPreparer: PlaybackPreparer?) {
        this.playbackPreparer = playbackPreparer
        invalidateMediaSessionPlaybackState()
    }

    fun setQueueNavigator(queueNavigator: TimelineQueueNavigator?) {
        this.queueNavigator = queueNavigator
        invalidateMediaSessionPlaybackState()
    }

    fun setControlDispatcher(controlDispatcher: ControlDispatcher) {
        // No republish here: the dispatcher changes only how commands run, not the advertised
        // actions or state.
        this.controlDispatcher = controlDispatcher
    }

    fun setMediaMetadataProvider(mediaMetadataProvider: MediaMetadataProvider?) {
        this.mediaMetadataProvider = mediaMetadataProvider
        invalidateMediaSessionMetadata()
    }

    /**
     * Publishes the provider's metadata for the current item. Nothing is published without a
     * player or a provider.
     */
    fun invalidateMediaSessionMetadata() {
        val player = player ?: return
        mediaMetadataProvider?.let { mediaSession.setMetadata(it.getMetadata(player)) }
    }

    /**
     * Maps the player's state: buffering or ready while not playWhenReady is paused, ended is
     * stopped, idle is none, and any player error is an error.
     */
    fun invalidateMediaSessionPlaybackState() {
        val player = player ?: return
        // The error check comes first, so a player with an error reports STATE_ERROR whatever its
        // playback state.
        val state = when {
            player.playerError != null -> PlaybackStateCompat.STATE_ERROR
            player.playbackState == Player.STATE_BUFFERING ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            player.playbackState == Player.STATE_READY ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
        // Actions are a union of play, pause, play-pause and stop, always included, plus whatever
        // the preparer and navigator report. For example, a three-window timeline positioned on
        // the middle window adds skip-to-queue-item, previous and next.
        var actions = BASE_ACTIONS or (playbackPreparer?.getSupportedPrepareActions() ?: 0L) or
                (queueNavigator?.getSupportedQueueNavigatorActions(player) ?: 0L)
        // Seeking is advertised only while the current window is seekable.
        if (player.isCurrentWindowSeekable) actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
        // The elapsedRealtime timestamp with position and speed lets controllers extrapolate the
        // position between updates.
        val builder = PlaybackStateCompat.Builder()
            .setActions(actions)
            .setActiveQueueItemId(queueNavigator?.getActiveQueueItemId(player) ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
            .setBufferedPosition(player.bufferedPosition)
            .setState(state, player.currentPosition, player.playbackParameters.speed, SystemClock.elapsedRealtime())
        // An error message is attached only alongside STATE_ERROR, because both depend on the same
        // playerError.
        player.playerError?.let { builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, it.message) }
        mediaSession.setPlaybackState(builder.build())
    }

    private inner class PlayerListener : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // The queue is rebuilt before state is republished, so the active queue item id
            // published next refers to the new queue.
            if (events.contains(Player.EVENT_TIMELINE_CHANGED)) {
                queueNavigator?.onTimelineChanged(player)
            }
            invalidateMediaSessionPlaybackState()
            // Metadata is republished only for events that can change the current item or its
            // state; other events update the playback state alone.
            if (events.containsAny(Player.EVENT_TIMELINE_CHANGED, Player.EVENT_POSITION_DISCONTINUITY,
                    Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_PLAYBACK_STATE_CHANGED)) {
                invalidateMediaSessionMetadata()
            }
        }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        /**
         * An idle player is prepared first (the preparer's default item), an ended one restarts its
         * window.
         */
        override fun onPlay() {
            val player = player ?: return
            // Example: after a stream ends, play seeks to the current window with C.TIME_UNSET,
            // its default position, and then resumes.
            if (player.playbackState == Player.STATE_IDLE) {
                playbackPreparer?.onPrepare()
            } else if (player.playbackState == Player.STATE_ENDED) {
                controlDispatcher.dispatchSeekTo(player, player.currentWindowIndex, C.TIME_UNSET)
            }
            // playWhenReady is set after any prepare or seek, so playback starts as soon as the
            // player is ready.
            controlDispatcher.dispatchSetPlayWhenReady(player, true)
        }

        override fun onPause() {
            player?.let { controlDispatcher.dispatchSetPlayWhenReady(it, false) }
        }

        override fun onStop() {
            // Stops with reset, leaving the player idle, so the next play goes through the
            // preparer again.
            player?.let { controlDispatcher.dispatchStop(it, true) }
        }

        override fun onSeekTo(pos: Long) {
            // Seeks only within the current window; pos is in milliseconds.
            player?.let { controlDispatcher.dispatchSeekTo(it, it.currentWindowIndex, pos) }
        }

        override fun onPrepare() {
            playbackPreparer?.onPrepare()
        }

        override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
            playbackPreparer?.onPrepareFromMediaId(mediaId, extras)
        }

        override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
            playbackPreparer?.onPrepareFromSearch(query, extras)
        }

        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
            playbackPreparer?.onPrepareFromUri(uri, extras)
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // Set before preparing, so the newly prepared item starts playing by itself; without a
            // player the preparer still runs.
            player?.playWhenReady = true
            playbackPreparer?.onPrepareFromMediaId(mediaId, extras)
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            player?.playWhenReady = true
            playbackPreparer?.onPrepareFromSearch(query, extras)
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            player?.playWhenReady = true
            playbackPreparer?.onPrepareFromUri(uri, extras)
        }

        override fun onSkipToNext() {
            player?.let { queueNavigator?.onSkipToNext(it, controlDispatcher) }
        }

        override fun onSkipToPrevious() {
            player?.let { queueNavigator?.onSkipToPrevious(it, controlDispatcher) }
        }

        override fun onSkipToQueueItem(id: Long) {
            player?.let { queueNavigator?.onSkipToQueueItem(it, controlDispatcher, id) }
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            // Passes the player even when it is null; the preparer's boolean result is ignored.
            playbackPreparer?.onCommand(player, controlDispatcher, command, extras, cb)
        }
    }

    companion object {
        /**
         * Advertised in every published state, whatever the player can currently do.
         */
        private const val BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP
    }
}
