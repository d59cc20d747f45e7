/*
 * Turns the current session state into a media-style notification. Each call makes a new
 * controller from the token and reads metadata and playback state. It adds previous, play or
 * pause, and next actions only when the state enables them. Stop is wired to both the cancel
 * button and notification dismissal. Subclasses supply the resource ids and colour used here.
 */
package it.mediaset.radiomodule.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import it.mediaset.radiomodule.service.ext.isPlayEnabled
import it.mediaset.radiomodule.service.ext.isPlaying
import it.mediaset.radiomodule.service.ext.isSkipToNextEnabled
import it.mediaset.radiomodule.service.ext.isSkipToPreviousEnabled

/**
 * Builds the media notification of MediaPlaybackService from the session's metadata and playback
 * state. Subclasses give the colour, icons and channel resources of the app.
 */
abstract class NotificationBuilder(val context: Context) {
    abstract val notification_color: Int
    abstract val res_notification_big_icon: Int
    abstract val res_notification_channel_description: Int
    abstract val res_notification_channel_id: Int
    abstract val res_notification_channel_name: Int
    abstract val res_notification_icon: Int

    /**
     * Creates the channel if needed. The transport buttons send media button intents, which
     * MediaButtonReceiver hands on to the session; play and pause share the compact view.
     */
    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        val channelId = context.getString(res_notification_channel_id)
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // only updates its name and description, so doing it on every build does not add
        // duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound, which suits a notification
            // rebuilt on every playback change.
            val channel = NotificationChannel(channelId, context.getString(res_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            channel.description = context.getString(res_notification_channel_description)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }

        val controller = MediaControllerCompat(context, sessionToken)
        val description = controller.metadata?.description
        val playbackState = controller.playbackState
        val builder = NotificationCompat.Builder(context, channelId)

        // Index the play or pause action will get in the action list. It is 0 with no previous
        // action and 1 when previous was added first, so the compact view shows that button.
        var playPauseIndex = 0
        if (playbackState.isSkipToPreviousEnabled()) {
            builder.addAction(android.R.drawable.ic_media_previous, "Previous", buttonIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
            playPauseIndex++
        }
        // Pause takes priority: a playing state shows pause even when play is also enabled.
        if (playbackState.isPlaying()) {
            builder.addAction(android.R.drawable.ic_media_pause, "Pause", buttonIntent(PlaybackStateCompat.ACTION_PAUSE))
        } else if (playbackState.isPlayEnabled()) {
            builder.addAction(android.R.drawable.ic_media_play, "Play", buttonIntent(PlaybackStateCompat.ACTION_PLAY))
        }
        if (playbackState.isSkipToNextEnabled()) {
            builder.addAction(android.R.drawable.ic_media_next, "Next", buttonIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
        }

        // The same stop intent serves the cancel button and the delete intent, so swiping the
        // notification away stops playback like the stop button.
        val stopIntent = buttonIntent(PlaybackStateCompat.ACTION_STOP)
        val mediaStyle = MediaStyle()
            .setMediaSession(sessionToken)
            .setShowActionsInCompactView(playPauseIndex)
            .setShowCancelButton(true)
            .setCancelButtonIntent(stopIntent)

        // setOnlyAlertOnce keeps re-posts of the same notification from alerting again.
        // VISIBILITY_PUBLIC shows the full content on the lock screen.
        return builder.setContentIntent(controller.sessionActivity)
            .setContentTitle(description?.title)
            .setContentText(description?.subtitle)
            .setDeleteIntent(stopIntent)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, res_notification_big_icon))
            .setSmallIcon(res_notification_icon)
            .setColor(notification_color)
            .setOnlyAlertOnce(true)
            .setStyle(mediaStyle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * buildMediaButtonPendingIntent turns the action into a media key event sent to the media
     * button receiver declared for the app.
     */
    private fun buttonIntent(action: Long) = MediaButtonReceiver.buildMediaButtonPendingIntent(context, action)
}
