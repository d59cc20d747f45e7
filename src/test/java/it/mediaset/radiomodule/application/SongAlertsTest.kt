/*
 * Checks that song alerts stay in step between the local set and the server's "song" preferences
 * for the device's token. The test registers a token and a preference on the server first, and
 * launching the home screen then rebuilds the local set from them. Adding an alert through the
 * now-playing widget sends "create" once its undo snackbar times out. Removing one or clearing
 * them all is mirrored on the server, and each change is awaited by running the fake clock until
 * the server's list matches.
 */
package it.mediaset.radiomodule.application

import it.mediaset.radiomodule.api.Song
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Song alerts: kept locally and mirrored to the server's notification preferences of the device's token. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SongAlertsTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    private val app by lazy { RuntimeEnvironment.getApplication() as VirginRadioApplication }

    /** The song alerts the server keeps for the token, through the API list call. */
    private fun onServer(token: String) =
        app.apiController.api.notificationPreferencesList(token).blockingFirst().filter { it.category == "song" }.map { it.custom }.toSet()

    @Test
    fun songAlertsAreKeptOnTheServer() {
        // a token registered and a song alert set in an earlier install: the start rebuilds the local set from the server
        val api = app.apiController.api
        // The token is created on the server before it is stored locally, because the server
        // answers preference calls only for a registered token.
        api.notificationCreateToken("song-token", "android", app.configNotificationChannelId, app.configNotificationAppId).blockingFirst()
        app.notificationToken.set("song-token")
        // Marked as synced, so the start reads the token's preferences instead of registering the
        // token again.
        app.notificationTokenIsSync.set(true)
        api.notificationPreferences("song-token", "create", "song", "Earlier Song").blockingFirst()
        val activity = StartTest.launchHome().get()
        // The local set now holds only the title found on the server.
        assertEquals(setOf("Earlier Song"), app.alertForSongs.get().ids)

        // The title is padded with spaces, and the server is expected to list it as "Night Drive",
        // so the title is trimmed on the way.
        val song = Song(artista = "Velvet Engines", brano = " Night Drive ")
        // Passing the widget as the view shows the undo snackbar, so the change is held until it
        // times out.
        app.alertForSong(activity.findViewById(R.id.widgetNowPlaying), song, true)
        assertTrue(app.alertForSong(song))
        // "create" goes when the snackbar ("Annulla") times out
        HostClock.runUntil { onServer("song-token") == setOf("Earlier Song", "Night Drive") }

        // With a null view there is no snackbar, so the removal goes straight to the server.
        app.alertForSong(null, song, false)
        assertFalse(app.alertForSong(song))
        HostClock.runUntil { onServer("song-token") == setOf("Earlier Song") }

        app.alertForSongClear(null)
        // Clearing is awaited locally first and only then checked on the server.
        HostClock.runUntil { app.alertForSongs.get().ids.isEmpty() }
        assertEquals(emptySet<String>(), onServer("song-token"))
    }
}
