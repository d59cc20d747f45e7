/*
 * Tests favourites at two levels. Through the UI, it toggles the like button on the home screen
 * and reads the menu's counter, across an activity stop and restart with the in-memory Favourites
 * replaced. Directly, it builds Favourites from saved FavouritesData and calls addOrRemove.
 * HostClock drives the main looper until each expected UI state appears.
 */
package it.mediaset.radiomodule

import android.widget.TextView
import android.widget.ToggleButton
import it.mediaset.radiomodule.api.News
import it.mediaset.radiomodule.api.Video
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FavouritesTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** The like toggle adds (with "Annulla" to undo) and removes; the menu counts the favourites; they outlive the app's memory. */
    @Test
    fun likeUndoCountAndRestart() {
        val main = StartTest.launchHome()
        val activity = main.get()
        val app = activity.application as VirginRadioApplication
        val like = activity.findViewById<ToggleButton>(R.id.toggleLike)
        val count = activity.findViewById<TextView>(R.id.textMenuFavouriteNum)
        // The like toggle acts on the programme on air; the test keeps it to check membership
        // later.
        val programma = app.observableCurrentProgramma.value!!
        // A fresh install starts with no favourites.
        assertEquals("0", count.text.toString())

        like.performClick()
        HostClock.runUntil { count.text.toString() == "1" }
        var undo: android.view.View? = null
        // Searches the whole window for a view labelled "Annulla" until it appears.
        HostClock.runUntil { undo = Screens.withText(activity.window.decorView, "Annulla"); undo != null }
        undo!!.performClick()
        // Undo removes the favourite again and also unchecks the toggle.
        HostClock.runUntil { count.text.toString() == "0" && !like.isChecked }

        like.performClick()
        HostClock.runUntil { count.text.toString() == "1" }
        like.performClick()
        // A second tap removes the programme from the store, not only from the counter.
        HostClock.runUntil { count.text.toString() == "0" && !app.favourites.containsProgramma(programma) }
        // One favourite is left in place for the restart check.
        like.performClick()
        HostClock.runUntil { count.text.toString() == "1" }

        main.pause().stop() // saved
        app.favourites = Favourites(R.color.rouge, app.observableFavourites) // the app's memory lost, as when its process ends
        main.restart().resume() // loaded
        // The restart reloads what was saved, and the toggle shows the programme as liked again.
        HostClock.runUntil { app.favourites.containsProgramma(programma) && like.isChecked }
        // The counter is read with the menu open, as the user would see it.
        UserTaps.openMenu(activity)
        assertEquals("1", count.text.toString())
    }

    /** Built from saved data (read-only lists, some missing): adds go to its own lists; removal by key; a removal that finds nothing tells no one. */
    @Test
    fun addOrRemoveRules() {
        val told = io.reactivex.subjects.PublishSubject.create<Favourites>()
        val seen = told.test()
        // A Video with the given id and title and every other field null or empty.
        fun video(id: String, titolo: String = id) = Video(titolo, null, null, null, null, null, null, id, null, emptyList(), null)
        // The saved lists are read-only (listOf) or null, as when loaded from storage.
        val saved = FavouritesData(null, null, listOf(video("v0")), null, null, null)
        val favourites = Favourites(R.color.rouge, told, saved)
        // The add succeeds because Favourites writes to its own list, not to the read-only saved
        // one.
        favourites.addOrRemove(favourites.video, video("v1"), { it.id == "v1" }, true)
        favourites.addOrRemove(favourites.news, News(id = 7), { it.id == 7L }, true)
        // The saved list still holds only v0.
        assertEquals(listOf("v0"), saved.video!!.map { it.id })
        assertTrue(favourites.containsVideo("v1") && favourites.containsNews(7))
        // Removal matches on the id predicate, so a copy with another title still removes v1.
        favourites.addOrRemove(favourites.video, video("v1", "another copy"), { it.id == "v1" }, false)
        assertFalse(favourites.containsVideo("v1"))
        // Nothing matches now, so nothing changes and no one is told.
        favourites.addOrRemove(favourites.video, video("v1"), { it.id == "v1" }, false)
        // Two adds and one removal make three emissions; the empty removal made none.
        assertEquals(3, seen.valueCount())
        // v0 and news 7 remain: v0, v1 and news 7 made three, and removing v1 leaves two.
        assertEquals(2, favourites.size())
    }
}
