/*
 * Sets three favourites of different kinds from other screens and checks that they fill the tabs
 * of Preferiti. The favourites are the programme on air (the home's like), the first podcast
 * episode and the first photo/video item. The test then opens Preferiti and checks each tab in
 * turn. The first tab's episode must be the first thing the player starts. The second tab's video
 * must open its media detail. The third tab must list the programme on air.
 */
package it.mediaset.virginradio.fragments.home

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PreferitiFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Waits for the first row of [list] that holds [id], and taps that view. */
    private fun tapFirst(list: RecyclerView, id: Int) {
        // Rows are bound asynchronously, so the view is looked up again after the wait instead of
        // being kept from the first check.
        HostClock.runUntil { Screens.views(list, id).isNotEmpty() }
        Screens.views(list, id).first().performClick()
    }

    private fun recycler(fragment: androidx.fragment.app.Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)

    /** Favourites set across the app (the programme on air, a podcast episode, a video) fill Preferiti's tabs: play, open a detail. */
    @Test
    fun favouritesTabs() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        activity.findViewById<View>(R.id.toggleLike).performClick()
        UserTaps.menu(activity, R.id.sectionMenuPodcast)
        tapFirst(recycler(UserTaps.shown<PodcastFragment>(activity)), R.id.buttonOpen)
        tapFirst(recycler(UserTaps.shown<PodcastAudiosFragment>(activity)), R.id.toggleFavourite)
        UserTaps.menu(activity, R.id.sectionMenuFotoVideo)
        tapFirst(recycler(UserTaps.shown<FotoVideoFragment>(activity)), R.id.toggleFavourite)
        // Three favourites, one of each kind, must be stored before Preferiti is opened. Otherwise
        // a tab could be read before its item was saved.
        HostClock.runUntil { app.favourites.size() == 3 }

        UserTaps.menu(activity, R.id.sectionMenuPreferiti)
        val screen = UserTaps.shown<PreferitiFragment>(activity)
        val list = recycler(screen)
        val tabs = screen.requireView().findViewById<android.view.ViewGroup>(R.id.tab_strip)
        // single() also asserts that exactly one podcast episode is among the favourites.
        val episode = app.favourites.podcast!!.single()
        HostClock.runUntil { Screens.views(list, R.id.textReplicaTitle).map { (it as TextView).text.toString() } == listOf(episode.titolo) }
        val played = mutableListOf<String>() // what the player goes through from now on (it goes on to the next episode)
        // Each time the state turns to STATE_PLAYING, the media id now playing is appended, so the
        // list keeps the order in which items played.
        app.observablePlayerState.subscribe { if (it.state == PlaybackStateCompat.STATE_PLAYING) played.add(app.mediaSessionConnection.nowPlaying.value!!.description.mediaId!!) }
        tapFirst(list, R.id.buttonPlay)
        HostClock.runUntil { played.isNotEmpty() }
        // Only the first entry is checked, because playback goes on to the next episode and later
        // entries may belong to other items.
        assertEquals(episode.musicId.toString(), played.first())

        // Tabs are picked by their child index in the tab strip, so index 1 is the second tab.
        tabs.getChildAt(1).performClick() // leggi
        HostClock.runUntil { Screens.views(list, R.id.textNewsTitle).map { (it as TextView).text.toString() } == listOf("Video 12: live in studio") }
        tapFirst(list, R.id.buttonOpen)
        // The detail must hold the favourite video, whose gallery id is "v12".
        assertEquals("v12", UserTaps.shown<MediaDettaglioFragment>(activity).media.getGalleryId())
        activity.onBackPressed()

        // The third tab must list exactly one programme, the one on air that the like at the start
        // made a favourite.
        tabs.getChildAt(2).performClick() // programmi
        val programme = app.observableCurrentProgramma.value!!.nome_programma
        HostClock.runUntil { Screens.views(list, R.id.textNomeProgramma).map { (it as TextView).text.toString() } == listOf(programme) }
    }
}
