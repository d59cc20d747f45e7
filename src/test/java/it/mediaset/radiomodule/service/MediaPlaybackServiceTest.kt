/*
 * Drives playback end to end: the app's calls go through its session connection to the bound
 * service, which plays streams from the local server. Each test waits on the connection's playback
 * state or the controller's state and then checks the now-playing metadata, the media
 * notification, the media browser tree, the sleep timer, what destroy stops, and the
 * becoming-noisy pause. bind() waits for the connection before any test runs, and release()
 * destroys the service afterwards.
 */
package it.mediaset.radiomodule.service

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostCodecs
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.R
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.After
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The playback jobs, started as the app starts them: RadioApplication's calls go through its MediaSessionConnection
 * to MediaPlaybackService, which plays the replacement server's streams.
 */
@RunWith(RobolectricTestRunner::class)
class MediaPlaybackServiceTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    private lateinit var service: ServiceController<MediaPlaybackService>
    private lateinit var app: VirginRadioApplication
    private val connection get() = app.mediaSessionConnection

    @Before
    fun bind() {
        HostCodecs.install()
        service = HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
        app = RuntimeEnvironment.getApplication() as VirginRadioApplication
        // Every app call goes through the connection, so tests start only once it is up.
        HostClock.runUntil { connection.isConnected().value == true }
    }

    @After
    fun release() {
        service.destroy()
    }

    /**
     * Runs the fake clock until the connection reports the given state; intermediate states such
     * as buffering are skipped.
     */
    private fun waitFor(state: Int) = HostClock.runUntil { connection.playbackState.value?.state == state }

    /** The on-air data, loaded and handed to the app as MainActivity does. */
    private fun loadOnAir() = app.apiController.init().blockingFirst().also { app.manageResponse(it) }.onAir!!

    /**
     * The media notification is posted under id 1.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)

    @Test
    fun playsLiveRadio() {
        val stream = loadOnAir().stream_android!!
        app.playOnAir()
        waitFor(PlaybackStateCompat.STATE_PLAYING)
        val playing = connection.nowPlaying.value!!
        assertEquals("ONAIR|||_", playing.description.mediaId)
        // The metadata keeps the plain stream URL; the decorated one is held by the music source.
        assertEquals(stream, playing.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
        // The decoration is appended as a query string, starting with the player id from the
        // server's config.
        assertTrue(app.musicSource.decorated(stream).startsWith("$stream?aw_0_1st.playerid=stub-player"))
        assertEquals("Diretta", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_channel_id), notification().channelId)
        // The first action toggles: Pause while playing and Play once paused.
        assertEquals("Pause", notification().actions[0].title)
        // A foreground notification proves the service went to the foreground while playing.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)

        app.pause()
        waitFor(PlaybackStateCompat.STATE_PAUSED)
        assertEquals("Play", notification().actions[0].title)
        app.play()
        waitFor(PlaybackStateCompat.STATE_PLAYING)
    }

    @Test
    fun inStreamTitlesReachTheApp() {
        loadOnAir()
        // Each metadata event's first entry is the stream's ICY info, and the test observer
        // records its titles.
        val titles = app.observableMetadataChanged.map { (it[0] as IcyInfo).title }.test()
        app.playOnAir()
        HostClock.runUntil { titles.valueCount() > 0 }
        // Only checks that the first title has a " - " separator in it.
        assertTrue(titles.values()[0]!!.contains(" - "))
    }

    @Test
    fun browsesAndPlaysFromTheMediaBrowser() {
        // A separate browser, as an external media client would connect, alongside the app's own
        // connection.
        val browser = MediaBrowserCompat(app, ComponentName(app, MediaPlaybackService::class.java), MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        HostClock.runUntil { browser.isConnected }
        val children = HashMap<String, List<MediaBrowserCompat.MediaItem>>()
        val callback = object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, items: List<MediaBrowserCompat.MediaItem>) { children[parentId] = items }
        }
        // Subscribes and runs the clock until that parent's children arrive, then returns them.
        fun load(id: String) = browser.subscribe(id, callback).let { HostClock.runUntil { children[id] != null }; children[id]!! }
        val controller = MediaControllerCompat(app, browser.sessionToken)
        // A search for the station's name starts the on-air stream.
        controller.transportControls.playFromSearch("virgin radio", null)
        HostClock.runUntil { controller.metadata?.description?.mediaId == "ONAIR|||_" && controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        val root = load(browser.root)
        assertEquals(listOf("Diretta", "Podcast", "Web Radio", "Repliche"), root.map { it.description.title.toString() })
        // The first root item is the live stream and is playable; the other three open lists.
        assertTrue(root[0].isPlayable && root.drop(1).all { it.isBrowsable })
        val webRadios = load(root[2].mediaId!!)
        // The Web Radio folder lists musicStar entries before webradioChannel entries, in the
        // server's order.
        val listed = app.apiController.webradioList().blockingFirst().webradios!!.let { it.musicStar!! + it.webradioChannel!! }
        assertEquals(listed.map { it.titolo }, webRadios.map { it.description.title.toString() })
        // Playing by the listed media id must switch the session to that item.
        controller.transportControls.playFromMediaId(webRadios[2].mediaId, null)
        HostClock.runUntil { controller.metadata?.description?.mediaId == webRadios[2].mediaId && controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        browser.disconnect()
    }

    @Test
    fun sleepTimerPausesAfterItsMinutes() {
        // One minute is enough to see the timer act within a bounded wait.
        app.sleepTime.set(1L) // minutes, as SleepTimeFragment stores them
        // a live stream that never ends, as a radio's, from a server on a copy of the data that asks for it
        val data = StartTest.dataCopy()
        // live_loop is added as the first key of radio.json's top-level object, so the copy's
        // server streams without end.
        data.resolve("radio.json").run { writeText(readText().replaceFirst("{", "{\"live_loop\": true, ")) }
        // The copy's server serves this test only.
        StartTest.withServer(data) { sleepTimerPausesOnALiveStream() }
    }

    private fun sleepTimerPausesOnALiveStream() {
        loadOnAir()
        app.playOnAir()
        waitFor(PlaybackStateCompat.STATE_PLAYING)
        val start = SystemClock.elapsedRealtime()
        val state = { connection.playbackState.value?.state }
        // Up to 180 fake seconds in 20 ms steps, capped at 90 real seconds; stopped is also
        // accepted here so that a stream ending shows up in the assertion below rather than as a
        // timeout.
        HostClock.runUntil(maxFakeMs = 180_000, maxRealMs = 90_000, stepMs = 20) {
            state() == PlaybackStateCompat.STATE_PAUSED || state() == PlaybackStateCompat.STATE_STOPPED
        }
        // Paused and not stopped, so the timer caused the halt and the stream did not just end.
        assertEquals("paused by the timer while the live stream plays on", PlaybackStateCompat.STATE_PAUSED, state())
        // At least 59 s must pass: the timer is checked once a second, so the pause can land up to
        // a second early.
        assertTrue(SystemClock.elapsedRealtime() - start > 59_000) // the timer looks once a second
    }

    /** A destroyed service leaves nothing running: its programme subscription is disposed and the sleep-timer check stops. */
    @Test
    fun destroyStopsItsWork() {
        val running = service.get()
        // Reads a private field of the running service by reflection.
        fun field(name: String) = MediaPlaybackService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(running)
        val handler = field("sleepTimeHandler") as Handler
        val check = field("sleepTimeUpdaterRunnable") as Runnable
        // Before destroy, the once-a-second check is queued on the handler.
        assertTrue(handler.hasCallbacks(check))
        service.destroy()
        assertTrue(running.onCreateSubscriptions.isDisposed)
        assertFalse(handler.hasCallbacks(check))
    }

    @Test
    fun becomingNoisyPauses() {
        loadOnAir()
        app.playOnAir()
        waitFor(PlaybackStateCompat.STATE_PLAYING)
        // The broadcast goes through the app, so the receiver registered for it must pause
        // playback.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor(PlaybackStateCompat.STATE_PAUSED)
    }
}
