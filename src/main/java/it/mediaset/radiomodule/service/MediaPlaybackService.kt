/*
 * Runs a media browser service that plays radio streams through an ExoPlayer instance and exposes
 * them to controllers through a MediaSessionCompat. onCreate wires the session, a controller on
 * that same session, and a MediaSessionConnector that routes session commands to the player
 * through a preparer, a queue navigator, a custom control dispatcher and a metadata provider. The
 * controller callback watches metadata and playback state, and from them drives the notification,
 * the foreground status, the adsWizz tracking calls and the sleep-timer fields. A handler polls
 * once per second and pauses playback when the sleep time has run out. The preparer remembers the
 * last source it built, so the dispatcher can reload it when play is requested on a player whose
 * duration is unknown.
 */
package it.mediaset.radiomodule.service

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.radiomodule.service.exo.MediaSessionConnector
import it.mediaset.radiomodule.service.exo.TimelineQueueNavigator
import it.mediaset.radiomodule.service.ext.RadioMediaMetadataProvider
import it.mediaset.radiomodule.service.ext.toMediaSourceDecorated

import okhttp3.OkHttpClient

class MediaPlaybackService : MediaBrowserServiceCompat() {

    /**
     * mediaControllerCallback must be assigned before the connector block, because
     * PlaybackPreparerCallback receives it as a constructor argument. Reading an unassigned
     * lateinit there would throw.
     */
    override fun onCreate() {
        super.onCreate()

        // stopForeground(true) drops foreground state and removes its notification, so the service
        // starts with no player notification showing.
        removeNowPlayingNotification()

        sleepTimeHandler = Handler(mainLooper)
        musicSource = radioApplication.musicSource
        notificationBuilder = radioApplication.notificationBuilder
        notificationManager = NotificationManagerCompat.from(this)

        // If the package has no launch intent, this is null and the session gets no activity to
        // open.
        val sessionActivityPendingIntent = packageManager?.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, 0)
        }

        mediaSession = MediaSessionCompat(baseContext, TAG).apply {
            setSessionActivity(sessionActivityPendingIntent)
            isActive = true
        }

        // Publishing the token is what lets connecting MediaBrowser clients obtain a controller
        // for this session.
        sessionToken = mediaSession.sessionToken


        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)
        mediaControllerCallback = MediaControllerCallback(radioApplication,musicSource)
        // The service controls its own session. The callback therefore sees the state and metadata
        // that the connector publishes, and those events drive updateNotification.
        mediaController = MediaControllerCompat(this, mediaSession).also {
            it.registerCallback(mediaControllerCallback)
        }
        mediaMetadataProvider = RadioMediaMetadataProvider (mediaController, null)

        // The first read of the lazy exoPlayer happens inside this block, so the player is built
        // here, after mediaControllerCallback exists.
        mediaSessionConnector = MediaSessionConnector(mediaSession).also { connector ->
            val playbackPreparer = PlaybackPreparerCallback(radioApplication,musicSource,mediaControllerCallback,exoPlayer)
            connector.setPlayer(exoPlayer)
            connector.setPlaybackPreparer(playbackPreparer)
            connector.setQueueNavigator(QueueNavigator(mediaSession))
            // The dispatcher shares the preparer instance so it can re-prepare the same
            // lastMediaSource the preparer stored.
            connector.setControlDispatcher(SpecialControlDispatcher(playbackPreparer))
            connector.setMediaMetadataProvider(mediaMetadataProvider)
        }

        // Shows the current programme's name as subtitle and artist of the on-air item
        onCreateSubscriptions.add(
            radioApplication.observableCurrentProgramma
                .observeOn(AndroidSchedulers.from(mainLooper))
                .subscribe { programma ->
                    mediaMetadataProvider.overrideSubtitleOnAir = programma.nome_programma
                    mediaMetadataProvider.overrideArtistOnAir = programma.nome_programma
                    println("MediaPlaybackService:observableCurrentProgramma")
                    // Invalidating forces the connector to ask the provider for metadata again, so
                    // the new programme name is published.
                    mediaSessionConnector.invalidateMediaSessionMetadata()
                }
        )

        // Starts the sleep-timer loop; each run of the runnable posts the next run one second
        // later.
        sleepTimeHandler.postDelayed(sleepTimeUpdaterRunnable, 1000)

    }

    /**
     * Polling stops here and onCreate does not run again for this instance, so the sleep timer
     * stays off until the service is recreated.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        sleepTimeHandler.removeCallbacks(sleepTimeUpdaterRunnable)
        exoPlayer.stop()
        removeNowPlayingNotification()
    }

    /**
     * Marks the session inactive before releasing it, then frees the player, stops polling and
     * disposes every subscription made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()

        mediaSession.run {
            isActive = false
            release()
        }
        exoPlayer.release()
        sleepTimeHandler.removeCallbacks(sleepTimeUpdaterRunnable)
        onCreateSubscriptions.dispose()
    }

    private fun removeNowPlayingNotification() {
        Log.d(TAG, "MediaControllerCallback:removeNowPlayingNotification")
        stopForeground(true)
    }

    /**
     * A notification is built only when the controller has metadata and the state is not
     * STATE_NONE; otherwise it is null. BUFFERING and PLAYING post it and, the first time, promote
     * the service to foreground. ContextCompat.startForegroundService keeps the service started,
     * and startForeground must follow to satisfy that start. Any other state releases foreground
     * but keeps the notification posted when one was built. For example, PLAYING→PAUSED calls
     * stopForeground(false), clears the flag and re-posts the paused notification. When the
     * service is not in foreground, the else branch only unregisters the receiver.
     */
    private fun updateNotification(state: PlaybackStateCompat) {
        val updatedState = state.state
        val notification =
            if (mediaController.metadata != null && updatedState != PlaybackStateCompat.STATE_NONE) {
                notificationBuilder.buildNotification(mediaSession.sessionToken)
            } else {
                null
            }

        when (updatedState) {
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> {
                becomingNoisyReceiver.register()
                if (notification != null) {
                    notificationManager.notify(
                        RadioApplication.NOTIFICATION_PLAYER_ID,
                        notification
                    )
                    if (!isForegroundService) {
                        ContextCompat.startForegroundService(
                            applicationContext,
                            Intent(applicationContext, this@MediaPlaybackService.javaClass)
                        )
                        startForeground(
                            RadioApplication.NOTIFICATION_PLAYER_ID,
                            notification
                        )
                        isForegroundService = true
                    }
                }
            }
            else -> {
                becomingNoisyReceiver.unregister()
                if (isForegroundService) {
                    stopForeground(false)
                    isForegroundService = false
                    if (updatedState == PlaybackStateCompat.STATE_NONE) stopSelf()
                    if (notification != null) {
                        notificationManager.notify(
                            RadioApplication.NOTIFICATION_PLAYER_ID,
                            notification
                        )
                    } else {
                        removeNowPlayingNotification()
                    }
                }
            }
        }
    }

    /**
     * Returns true for every caller, so onGetRoot always hands out the content root with style
     * hints.
     */
    private fun allowBrowsing(clientPackageName: String, clientUid: Int): Boolean = true

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return if (allowBrowsing(clientPackageName,clientUid)) {
            // The extras ask browsing UIs to draw browsable nodes as a grid (2) and playable items
            // as a list (1).
            BrowserRoot(musicSource.MEDIA_ROOT_ID, Bundle().apply {
                putBoolean(CONTENT_STYLE_SUPPORTED, true)
                putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID)
                putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST)
            })
        } else {
            BrowserRoot(musicSource.MEDIA_EMPTY_ROOT_ID, null)
        }
    }

    override fun onLoadChildren(parentMediaId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // Detaching lets musicSource.load answer asynchronously. Without it, the result would have
        // to be sent before onLoadChildren returns.
        result.detach()
        musicSource.load(parentMediaId) {
            result.sendResult(it)
        }
    }

    private val myAudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * playWhenReady is set once here, so every prepare() call by the preparer starts playback as
     * soon as the source is ready. Timed metadata from the stream goes to the callback's Metadata
     * overload, not to the session.
     */
    private val exoPlayer: SimpleExoPlayer
         by lazy {
        SimpleExoPlayer
            .Builder(this, DefaultRenderersFactory(this))
            .setAudioAttributes(myAudioAttributes, true)
            .build().apply {
                setPlayWhenReady(true)

                addMetadataOutput {
                    mediaControllerCallback.onMetadataChanged(it)
                }
            }
    }

    /**
     * Lazy because the application object can only be cast once the service is attached; the first
     * read happens in onCreate.
     */
    val radioApplication: RadioApplication by lazy { application as RadioApplication }
    /**
     * The setter disposes the old composite before replacing it, so subscriptions held by the
     * previous one are not left running.
     */
    var onCreateSubscriptions: CompositeDisposable = CompositeDisposable()
        set(value) {
            onCreateSubscriptions.dispose()
            field = value
        }

    /**
     * A negative duration (C.TIME_UNSET) means the player has no known length, as with a live
     * stream or after stop(). In that case a play request first reloads lastMediaSource from
     * position 0 and only then applies the play flag. For a stream of unknown duration, each
     * resume therefore restarts the source instead of continuing the paused buffer.
     */
    private inner class SpecialControlDispatcher(val playbackPreparerCallback: PlaybackPreparerCallback) : DefaultControlDispatcher() {
        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            Log.d(TAG,"DefaultControlDispatcher:dispatchSetPlayWhenReady ${player.currentPosition} ${player.duration} ${player.contentDuration}")
            if (player.duration < 0 && playWhenReady) {
                playbackPreparerCallback.prepareLastMediaSource()
            }
            return super.dispatchSetPlayWhenReady(player, playWhenReady)
        }
    }

    /**
     * Each prepare path resolves metadata from musicSource, builds a decorated MediaSource, stores
     * it in lastMediaSource, then sets, prepares and seeks the player. Because playWhenReady is
     * already true, each successful prepare starts playing.
     */
    private inner class PlaybackPreparerCallback(
        private val radioApplication: RadioApplication,
        private val musicSource: MusicSource,
        private val mediaControllerCallback: MediaControllerCallback,
        private val exoPlayer: SimpleExoPlayer): MediaSessionConnector.PlaybackPreparer{
        /**
         * Null until a prepare finds metadata; while it stays null, prepareLastMediaSource does
         * nothing.
         */
        private var lastMediaSource: MediaSource? = null
        private val dataSourceFactory = OkHttpDataSourceFactory(OkHttpClient(), USER_AGENT)

        fun prepareLastMediaSource() {
            lastMediaSource?.let {
                exoPlayer.setMediaSource(it)
                exoPlayer.prepare()
                exoPlayer.seekTo(0)
            }
        }
        /**
         * PREPARE_FROM_URI is not in this mask, which matches onPrepareFromUri doing nothing.
         */
        override fun getSupportedPrepareActions(): Long =
            PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
            PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
            PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

        /**
         * Every custom command is reported as unhandled.
         */
        override fun onCommand(player: Player?, controlDispatcher: ControlDispatcher?, command: String?, extras: Bundle?, cb: ResultReceiver?) = false

        /**
         * The query and extras are ignored: any search loads the root and then plays the on-air
         * stream through onPrepare.
         */
        override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
            musicSource.load(musicSource.MEDIA_ROOT_ID) {
                // The root may load on a background thread; the player is used on the main thread.
                Handler(mainLooper).post { onPrepare() }
            }
        }

        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {}

        /**
         * Always prepares the on-air item. If musicSource has no metadata for it yet, nothing
         * happens and lastMediaSource keeps its previous value.
         */
        override fun onPrepare() {

            val mediaId = MusicId(MusicType.ONAIR).toString()
            val metadataCompat = musicSource.findMetadata(mediaId)

            metadataCompat?.let { metadata ->
                lastMediaSource = metadata.toMediaSourceDecorated(dataSourceFactory,radioApplication,musicSource,mediaId)
                lastMediaSource?.let { mediaSource ->
                    exoPlayer.setMediaSource(mediaSource)
                    exoPlayer.prepare()
                    exoPlayer.seekTo(0)
                }
            }

        }

        /**
         * Nothing happens for a null id or for an id with no metadata. When the id belongs to a
         * playlist, the whole playlist becomes one source and playback starts at the item's
         * window. For example, with playlist [a, b, c] and the id of b, windowIndex is 1.
         * Otherwise a single-item source starts at 0.
         */
        override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
            Log.d(TAG,"PlaybackPreparerCallback:onPrepareFromMediaId $mediaId")
            if (mediaId != null) {

                val metadata = musicSource.findMetadata(mediaId)
                Log.d(TAG,"PlaybackPreparerCallback:onPrepareFromMediaId:meta $metadata")
                metadata?.let { metadataCompat ->

                    val playlist = musicSource.playlist(mediaId)
                    if (playlist != null){
                        lastMediaSource =
                            playlist.toMediaSourceDecorated(dataSourceFactory,radioApplication,musicSource,mediaId)
                        val windowIndex = playlist.indexOf(metadataCompat)
                        lastMediaSource?.let {
                            exoPlayer.setMediaSource(it)
                            exoPlayer.prepare()
                            exoPlayer.seekTo(windowIndex, 0)
                        }
                    }else {
                        lastMediaSource =
                            metadataCompat.toMediaSourceDecorated(dataSourceFactory,radioApplication,musicSource,mediaId)
                        lastMediaSource?.let {
                            exoPlayer.setMediaSource(it)
                            exoPlayer.prepare()
                            exoPlayer.seekTo(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * The description is read from the timeline window's tag, so each window's tag must be a
     * MediaDescriptionCompat or the cast throws. One Window object is reused across calls instead
     * of allocating one each time.
     */
    private class QueueNavigator(mediaSession: MediaSessionCompat): TimelineQueueNavigator(mediaSession) {
        private val window = Timeline.Window()

        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
            Log.d("MediaSessionConnector","QueueNavigator:getMediaDescription")
            return player.currentTimeline
                .getWindow(windowIndex, window)
                .tag as MediaDescriptionCompat
        }
    }
    /**
     * Tracks the current media id, description and state. adsWizzTracked records whether
     * adsWizzOnPlay was called without a matching adsWizzOnStop, so stop is only sent for an
     * active play.
     */
    private inner class MediaControllerCallback(
        val radioApplication: RadioApplication,
        val musicSource: MusicSource
    ) : MediaControllerCompat.Callback() {
        var currentMediaId: String? = null
        var currentMediaDescription: MediaDescriptionCompat? = null
        var currentState: Int? = null
        var adsWizzTracked: Boolean = false

        val isPlaying
            get() = currentState != null && currentState == PlaybackStateCompat.STATE_PLAYING

        /**
         * A change of media id ends tracking for the previous item. The notification is then
         * rebuilt from the current playback state unless that state is STATE_NONE.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (currentMediaId != metadata?.description?.mediaId) {
                currentMediaId = metadata?.description?.mediaId
                currentMediaDescription = metadata?.description
                if (adsWizzTracked) {
                    radioApplication.adsWizzOnStop()
                }
                adsWizzTracked = false
            }
            mediaController.playbackState?.let {
                if (it.state != PlaybackStateCompat.STATE_NONE) {
                    updateNotification(it)
                }
            }
        }


        /**
         * Only a real change of state is handled. Entering PLAYING restarts the sleep clock and
         * sends adsWizzOnPlay with the decorated URI. PAUSED, STOPPED, NONE and ERROR clear the
         * clock and stop tracking. BUFFERING touches neither, so PLAYING→BUFFERING→PLAYING
         * restarts the clock on the second PLAYING. A null state is recorded as null and posts no
         * notification.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (state?.state != currentState) {
                if (state?.state == PlaybackStateCompat.STATE_PLAYING) {
                    currentStartTime = SystemClock.elapsedRealtime()
                    currentSleepTimeMinutes = radioApplication.getSleepTimeMinutes()
                    currentMediaDescription?.mediaUri?.toString()?.let {
                        if (adsWizzTracked) {
                            radioApplication.adsWizzOnStop()
                        }
                        radioApplication.adsWizzOnPlay(musicSource.decorated(it))
                        adsWizzTracked = true
                    }
                }
                if (setOf(PlaybackStateCompat.STATE_PAUSED,PlaybackStateCompat.STATE_STOPPED,PlaybackStateCompat.STATE_NONE,PlaybackStateCompat.STATE_ERROR).contains(state?.state)) {
                    currentStartTime = 0L
                    currentSleepTimeMinutes = 0
                    radioApplication.adsWizzOnStop()
                    adsWizzTracked = false
                }
                currentState = state?.state
                state?.let {
                    if (it.state != PlaybackStateCompat.STATE_NONE) {
                        updateNotification(it)
                    }
                }
            }
        }

        /**
         * Called from the player's metadata output, not by MediaControllerCompat. Stream metadata
         * reaches adsWizzOnMetadata only while the current id is on-air, but updateMetadata
         * receives it every time.
         */
        fun onMetadataChanged(metadata: Metadata) {
            val musicId = MusicId.from(currentMediaId)

            if (musicId?.isOnAir == true) {
                radioApplication.adsWizzOnMetadata(metadata)
            }

            radioApplication.updateMetadata(metadata)
        }
    }

    /**
     * Pauses through the session's transport controls once playing has lasted longer than the
     * sleep time. A sleep time of 0 disables the check.
     */
    private inner class SleepTimeUpdaterRunnable: Runnable {
        override fun run() {
            try {
                // The minutes are a Long, so the product is computed in Long milliseconds. For
                // example, 30 minutes gives 1,800,000 ms, and the check trips on the first poll
                // after that much time has passed since PLAYING began.
                val playTooLong = (SystemClock.elapsedRealtime() - currentStartTime) > currentSleepTimeMinutes * 60 * 1000

                if (currentSleepTimeMinutes != 0L) {
                    if (mediaControllerCallback.isPlaying && playTooLong) {
                        mediaController.transportControls.pause()
                    }
                }
                // Only this line reschedules the check, so an exception thrown above it ends the
                // one-second polling. onTaskRemoved and onDestroy cancel it with removeCallbacks.
                sleepTimeHandler.postDelayed(sleepTimeUpdaterRunnable, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Both fields are set when PLAYING begins and reset to 0 on PAUSED, STOPPED, NONE or ERROR;
     * the runnable reads them.
     */
    private var currentStartTime = 0L
    private var currentSleepTimeMinutes = 0L

    protected lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaControllerCallback: MediaControllerCallback
    private lateinit var mediaMetadataProvider: RadioMediaMetadataProvider
    protected lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var musicSource: MusicSource
    private lateinit var notificationBuilder: NotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    protected lateinit var mediaController: MediaControllerCompat
    /**
     * True only between startForeground and the next stopForeground in updateNotification; it
     * stops the service from being promoted twice.
     */
    private var isForegroundService: Boolean = false

    private lateinit var sleepTimeHandler: Handler

    /**
     * A single instance, so removeCallbacks cancels exactly the runnable that was posted.
     */
    private val sleepTimeUpdaterRunnable = SleepTimeUpdaterRunnable()

    companion object {
        const val TAG = "MediaPlaybackService"
        // Sent as the User-Agent by the OkHttp data source in the preparer.
        private const val USER_AGENT = "UserAgent"
        private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
        private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
        private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
        private const val CONTENT_STYLE_LIST = 1
        private const val CONTENT_STYLE_GRID = 2
    }
}
