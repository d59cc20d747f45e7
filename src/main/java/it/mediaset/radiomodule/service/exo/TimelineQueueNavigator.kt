/*
 * Maps a player's timeline to the session queue and its navigation actions. Queue ids are window
 * indices, so skipping to a queue item seeks straight to that window, and the active id is the
 * current window index. Subclasses supply only the description of each window.
 */
package it.mediaset.radiomodule.service.exo

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player

/**
 * Publishes the player's timeline as the session queue, one item per window with the window index
 * as queue id, and serves the skip commands of MediaSessionConnector.
 */
abstract class TimelineQueueNavigator(private val mediaSession: MediaSessionCompat) {

    abstract fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat

    fun getSupportedQueueNavigatorActions(player: Player): Long {
        var actions = 0L
        // Skip-to-queue-item needs more than one window. Previous and next follow the player's own
        // hasPrevious and hasNext, which take repeat and shuffle modes into account.
        if (player.currentTimeline.windowCount > 1) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
        if (player.hasPrevious()) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        if (player.hasNext()) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        return actions
    }

    fun onTimelineChanged(player: Player) {
        // Rebuilds the whole queue each time; an empty timeline sets an empty queue.
        mediaSession.setQueue((0 until player.currentTimeline.windowCount).map {
            MediaSessionCompat.QueueItem(getMediaDescription(player, it), it.toLong())
        })
    }

    /**
     * Returns UNKNOWN_ID when the timeline is empty, since no window is then current.
     */
    fun getActiveQueueItemId(player: Player): Long =
        if (player.currentTimeline.isEmpty) MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong() else player.currentWindowIndex.toLong()

    fun onSkipToPrevious(player: Player, controlDispatcher: ControlDispatcher) {
        controlDispatcher.dispatchPrevious(player)
    }

    fun onSkipToNext(player: Player, controlDispatcher: ControlDispatcher) {
        controlDispatcher.dispatchNext(player)
    }

    fun onSkipToQueueItem(player: Player, controlDispatcher: ControlDispatcher, id: Long) {
        // C.TIME_UNSET seeks to the window's default position. The id is narrowed to Int, matching
        // the window indices used as ids in onTimelineChanged.
        controlDispatcher.dispatchSeekTo(player, id.toInt(), C.TIME_UNSET)
    }
}
