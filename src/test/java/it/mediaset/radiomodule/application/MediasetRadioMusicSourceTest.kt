/*
 * Checks the music source's lookups after the API responses are passed to the app as its screens
 * pass them: metadata and stream URI by media id, the transmission behind a web radio, podcast
 * playlists, and replays served from the cache. A second test covers the record of decorated URLs
 * and which media types carry ads.
 */
package it.mediaset.radiomodule.application

import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.StartTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The music source's caches, filled from the replacement server's lists as the app's screens fill them. */
@RunWith(RobolectricTestRunner::class)
class MediasetRadioMusicSourceTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Read when the test instance is built, which JUnit does once per test, so each test uses that
     * test's application.
     */
    private val app = RuntimeEnvironment.getApplication() as VirginRadioApplication
    private val source = app.musicSource
    private val api = app.apiController

    /**
     * Looks up by the MusicId's string form, the same id the media session uses.
     */
    private fun uriOf(id: MusicId?) = source.findMetadata(id.toString())?.getString(METADATA_KEY_MEDIA_URI)

    @Test
    fun findsWhatTheListsCached() {
        // Nothing is cached before the first response is handed to the app.
        assertNull(uriOf(MusicId(MusicType.ONAIR)))
        val init = api.init().blockingFirst()
        app.manageResponse(init)
        assertEquals(init.onAir!!.stream_android, uriOf(MusicId(MusicType.ONAIR)))

        // Index 1, so the lookup is not just returning the first channel.
        val radio = api.webradioList().blockingFirst().also { app.manageResponse(it) }.webradios!!.webradioChannel!![1]
        assertEquals(radio.streaming!!.android, uriOf(radio.musicId))
        // The source returns the cached instance itself, not a rebuilt one.
        assertSame(radio, source.findTransmission(radio.musicId.toString()))
        // A web radio is a single stream, so it has no playlist.
        assertNull(source.playlist(radio.musicId.toString()))

        val podcast = api.podcastList().blockingFirst().podcast_audio!![0]
        val episodes = api.podcastAudioList(podcast.slug!!).blockingFirst().also { app.manageResponse(it) }.podcast_audio!!.podcasts!!
        // Any episode's id yields the whole podcast's playlist, in the order the list gave, which
        // is why episode 1 is used.
        assertEquals(episodes.map { it.streaming!!.android }, source.playlist(episodes[1].musicId.toString())!!.map { it.getString(METADATA_KEY_MEDIA_URI) })

        // a programme's replays are browsed from the cache of the repliche list, without another call
        val programme = api.replicheList().blockingFirst().also { app.manageResponse(it) }.repliche!![0]
        var replays: List<String?>? = null
        // The callback must run before load returns, since replays is asserted right after; that
        // holds because the items come from the cache.
        source.load(programme.musicId.toString()) { items -> replays = items!!.map { it.mediaId } }
        assertEquals(programme.repliche!!.map { it.musicId.toString() }, replays)
        assertEquals(programme.repliche!![0].streaming!!.android, uriOf(programme.repliche!![0].musicId))
    }

    @Test
    fun decoratedUrlIsTheOneRecorded() {
        val url = "http://host/media/live.mp3"
        // A URL with no recorded decoration comes back as it is.
        assertEquals(url, source.decorated(url))
        source.decorate(url, "$url?aw=1")
        // A null decoration does not overwrite the one already recorded.
        source.decorate(url, null)
        assertEquals("$url?aw=1", source.decorated(url))
        // Every type except PLAYLIST_AUDIO reports ads; the check depends only on the type in the
        // id.
        assertEquals(listOf(true, true, true, true, false), listOf(MusicType.ONAIR, MusicType.WEBRADIO_AUDIO, MusicType.PODCAST_AUDIO,
            MusicType.REPLICA_AUDIO, MusicType.PLAYLIST_AUDIO).map { source.hasAds(MusicId(it, "x").toString()) })
    }
}
