/*
 * Helpers read a media-session PlaybackStateCompat. The boolean checks turn the state code and the
 * actions bit mask into play/pause/skip decisions, stateName gives a readable label, and
 * currentPlayBackPosition estimates where playback is right now instead of where it was at the
 * last update.
 */
package it.mediaset.radiomodule.service.ext

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Prepared means the player holds media: buffering, playing or paused, but not stopped, none or
 * error.
 */
internal fun PlaybackStateCompat.isPrepared() = state.let { it == PlaybackStateCompat.STATE_BUFFERING || it == PlaybackStateCompat.STATE_PLAYING || it == PlaybackStateCompat.STATE_PAUSED }
/**
 * Buffering counts as playing, so a stalled stream still shows as playing.
 */
internal fun PlaybackStateCompat.isPlaying() = state.let { it == PlaybackStateCompat.STATE_BUFFERING || it == PlaybackStateCompat.STATE_PLAYING }
/**
 * Play is offered when the ACTION_PLAY bit is set, or when the toggle action exists and the state
 * is paused.
 */
internal fun PlaybackStateCompat.isPlayEnabled() = actions and PlaybackStateCompat.ACTION_PLAY != 0L || (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && state == PlaybackStateCompat.STATE_PAUSED)
/**
 * Pause mirrors play: the ACTION_PAUSE bit, or the toggle action while buffering or playing.
 */
internal fun PlaybackStateCompat.isPauseEnabled() = actions and PlaybackStateCompat.ACTION_PAUSE != 0L || (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING))
internal fun PlaybackStateCompat.isSkipToNextEnabled() = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L
internal fun PlaybackStateCompat.isSkipToPreviousEnabled() = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L

/**
 * Anything outside the listed states, such as connecting or skipping, maps to UNKNOWN_STATE.
 */
val PlaybackStateCompat.stateName: String
    get() = when (this.state) {
        PlaybackStateCompat.STATE_NONE                  -> "STATE_NONE"
        PlaybackStateCompat.STATE_STOPPED               -> "STATE_STOPPED"
        PlaybackStateCompat.STATE_PAUSED                -> "STATE_PAUSED"
        PlaybackStateCompat.STATE_PLAYING               -> "STATE_PLAYING"
        PlaybackStateCompat.STATE_FAST_FORWARDING       -> "STATE_FAST_FORWARDING"
        PlaybackStateCompat.STATE_REWINDING             -> "STATE_REWINDING"
        PlaybackStateCompat.STATE_BUFFERING             -> "STATE_BUFFERING"
        PlaybackStateCompat.STATE_ERROR                 -> "STATE_ERROR"
        else                                            -> "UNKNOWN_STATE"
    }

/**
 * The position is only moved forward while STATE_PLAYING; for example, position 10000 ms, 2000 ms
 * since lastPositionUpdateTime and speed 1.0 give 12000. All other states, buffering included,
 * return the stored position.
 */
val PlaybackStateCompat.currentPlayBackPosition: Long
    get() = if (state == PlaybackStateCompat.STATE_PLAYING) {
        val timeDelta = SystemClock.elapsedRealtime() - lastPositionUpdateTime
        (position + timeDelta * playbackSpeed).toLong()
    } else {
        position
    }
