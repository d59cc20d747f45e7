/*
 * Binds to the playback service through a media browser that connects as soon as the object is
 * built. On connect it creates a controller from the browser's session token, registers a callback
 * and reports connected. Suspension, failure and session destruction report not connected. The
 * controller callback forwards playback state and metadata to LiveData, replacing null with an
 * empty value so these observers never receive null.
 */
package it.mediaset.radiomodule.service

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Connects to MediaPlaybackService through a MediaBrowserCompat and, once connected, sends the
 * session's playback state and metadata to LiveData. transportControls may be used only after
 * isConnected() has given true.
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {

    private val connected = MutableLiveData<Boolean>()
    val playbackState = MutableLiveData<PlaybackStateCompat>()
    val nowPlaying = MutableLiveData<MediaMetadataCompat>()

    /**
     * Reading this before onConnected throws UninitializedPropertyAccessException, since
     * mediaController is lateinit.
     */
    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    fun isConnected(): LiveData<Boolean> = connected

    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback(context)
    /**
     * Must be declared after the callback field, which is passed to the constructor. connect()
     * starts an asynchronous bind, and onConnected later reads sessionToken from this instance.
     */
    private val mediaBrowser = MediaBrowserCompat(context, serviceComponent, mediaBrowserConnectionCallback, null)
        .apply { connect() }
    private lateinit var mediaController: MediaControllerCompat

    private inner class MediaBrowserConnectionCallback(private val context: Context) : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            // postValue can be called from any thread; observers get the value on the main thread.
            connected.postValue(true)
        }

        override fun onConnectionSuspended() {
            connected.postValue(false)
        }

        override fun onConnectionFailed() {
            connected.postValue(false)
        }
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: PlaybackStateCompat.Builder().build())
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: MediaMetadataCompat.Builder().build())
        }

        override fun onSessionDestroyed() {
            // Reuses the suspension path, so observers see the same false as for a dropped
            // connection.
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }
}
