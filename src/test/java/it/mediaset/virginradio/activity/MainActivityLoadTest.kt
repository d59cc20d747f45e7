/*
 * Checks MainActivity's data load against RadioServer instances: the shared one from StartTest, or
 * servers started on a temporary copy of stubs/data that a test edits. use() records each extra
 * server and points radio.server at it. After each test, stopOwnServers stops those servers and
 * points the property back at the shared one, so no test leaves its server running. Waits go
 * through HostClock, with longer bounds where a refresh depends on timers.
 */
package it.mediaset.virginradio.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.ui.PlayerView
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostCodecs
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.RadioServer
import java.io.File

/** MainActivity's data load (on-air, schedule, config, stream info, notification preferences), its refresh and its error. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityLoadTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    @get:Rule val temp = TemporaryFolder()
    private val servers = mutableListOf<RadioServer>()
    /**
     * This is a getter evaluated on every use, since each test runs with a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as VirginRadioApplication

    @After
    fun stopOwnServers() {
        // Servers of a test that failed midway are stopped here too, because use() recorded them
        // as they started.
        servers.forEach { it.stop() }
        System.setProperty("radio.server", StartTest.server.base())
    }

    /** The app's requests go to [s] (its HTTP client reads radio.server at the first request). */
    private fun use(s: RadioServer) = s.also { servers.add(it); System.setProperty("radio.server", it.base()) }

    /** A copy of stubs/data that a server of this test serves; the server rereads it on every request. */
    private fun dataCopy() = temp.newFolder("data").also { File("stubs/data").copyRecursively(it) }

    /**
     * Replaces every occurrence of from in the named file and writes it back, so the server's next
     * answer carries the change.
     */
    private fun File.edit(name: String, from: String, to: String) = resolve(name).run { writeText(readText().replace(from, to)) }

    @Test
    fun theLoadBringsTheServersDataIn() {
        // launchHome returns only after the load has finished, so the values read below are set.
        StartTest.launchHome()

        val onAir = app.observableOnAir.value!!
        // 7 and 5 are the numbers of schedule entries and latest songs in stubs/data.
        assertEquals(7, app.observablePalinsesti.value!!.size)
        assertEquals(onAir.nome_programma, app.observableCurrentProgramma.value!!.nome_programma)
        val stream = app.observableStreamInfo.value!!
        assertFalse(stream.isInvalid)
        assertEquals(5, onAir.latest_songs!!.size)
        // The list shows the stream's current song first, then the show's latest songs in order,
        // which makes 1 + 5 = 6 entries.
        assertEquals(listOf(stream.artist to stream.title) + onAir.latest_songs!!.map { it.artista to it.brano },
                app.observableLatestSongs.value!!.map { it.artista to it.brano })
        // privacy_policy points at the server that delivered the config.
        assertEquals("${StartTest.server.base()}/media/privacy.html", app.configJson.get().privacy_policy)
    }

    @Test
    fun aChangeOnTheServerShowsAfterTheNextRefresh() {
        val data = dataCopy()
        // Set before launchHome, so the app's first request already goes to the server on the
        // copy.
        use(RadioServer.start(0, data))
        StartTest.launchHome()
        // Every programme name and every artist gets a prefix, so the wait can tell the new data
        // from the old.
        data.edit("palinsesto.json", "\"nome_programma\": \"", "\"nome_programma\": \"Nuovo ")
        data.edit("radio.json", "\"artista\": \"", "\"artista\": \"Nuovi ")
        // in-stream metadata, as the player hands it on: stream info and on-air are asked again 8 s later
        app.updateMetadata(Metadata(IcyInfo(ByteArray(0), "x - y", null)))
        // Allows up to an hour of fake time and 30 s of real time, so a refresh that comes later
        // than the 8 s one still counts.
        HostClock.runUntil(maxFakeMs = 3_600_000, maxRealMs = 30_000) {
            app.observableOnAir.value!!.nome_programma!!.startsWith("Nuovo ") &&
                    app.observableCurrentProgramma.value!!.nome_programma!!.startsWith("Nuovo ") &&
                    app.observableLatestSongs.value!!.all { it.artista!!.startsWith("Nuovi ") }
        }
    }

    @Test
    fun aFailedStreamInfoLeavesTheShowsSongs() {
        val data = dataCopy()
        data.edit("radio.json", "\"radio\": \"105_VIRGIN_\"", "\"radio\": \"altra\"") // getStreamInfo.jsp answers 404
        use(RadioServer.start(0, data))
        StartTest.launchHome()
        // With no stream info, the latest songs are exactly the show's own list, with nothing put
        // before it.
        assertEquals(app.observableOnAir.value!!.latest_songs, app.observableLatestSongs.value)
    }

    @Test
    fun withTheServerDownTheErrorShowsAndRetryLoads() {
        // Started and stopped at once to get a port where nothing listens. The same port is used
        // again below.
        val down = RadioServer.start(0)
        down.stop()
        // Set directly rather than through use(), because the stopped server needs no stopping
        // after the test.
        System.setProperty("radio.server", down.base())
        // This uses launch rather than launchHome, because the loading screen does not go away
        // while the load fails.
        val activity = StartTest.launch().get()
        val root = activity.findViewById<View>(R.id.widgetNowPlaying).parent as ViewGroup
        val loading = (0 until root.childCount).map { root.getChildAt(it) }.first { it.id == R.id.loadingProgressScreen }
        val retry = loading.findViewById<Button>(R.id.buttonRetry)
        HostClock.runUntil { retry.isShown }
        // Compares the exact error text that the loading screen shows.
        assertEquals("Non sono riuscito a caricare il palinsesto", loading.findViewById<TextView>(R.id.textLoadingProgress).text.toString())

        // Uses the same port because the app's HTTP client read radio.server at its first request,
        // so the new server has to answer at the old address.
        use(RadioServer.start(down.port()))
        retry.performClick()
        HostClock.runUntil { app.observableLatestSongs.hasValue() && loading.visibility == View.GONE }
    }

    /** The splash plays its clip to the end and closes; destroyed, it releases its player. */
    @Test
    fun theSplashReleasesItsPlayer() {
        // The same setup as StartTest.launch, except that the splash is built on its own without
        // MainActivity's intent.
        HostCodecs.install()
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The player is taken before the wait so its state can still be read after destroy.
        val player = splash.get().findViewById<PlayerView>(R.id.videoView).player!!
        HostClock.runUntil { splash.get().isFinishing }
        // STATE_ENDED shows that the clip played to its end before the splash finished.
        assertEquals(Player.STATE_ENDED, player.playbackState)
        splash.pause().stop().destroy()
        // STATE_IDLE after destroy shows that the splash stopped its player.
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
