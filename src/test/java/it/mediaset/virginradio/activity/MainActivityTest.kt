/*
 * Robolectric tests of the home activity. Each test starts from UserTaps.launchHome, then drives
 * the activity through the menu sheet, the back key, NavigationManager commands and the
 * current-programme subject. They assert on the fragment in fragmentHomeContainer, the back stack,
 * the pager page, the sheet state, started intents and analytics log lines. Asynchronous effects
 * are awaited with HostClock.runUntil on a condition, not with fixed delays. The phoneApp helper
 * registers a fake resolving app on the shadow package manager so that external intents can start.
 */
package it.mediaset.virginradio.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import it.mediaset.radiomodule.api.Programma
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.fragments.home.ContattiFragment
import it.mediaset.virginradio.fragments.home.FotoVideoFragment
import it.mediaset.virginradio.fragments.home.ImpostazioniFragment
import it.mediaset.virginradio.fragments.home.NewsFragment
import it.mediaset.virginradio.fragments.home.PalinsestoDettaglioFragment
import it.mediaset.virginradio.fragments.home.PalinsestoFragment
import it.mediaset.virginradio.fragments.home.PodcastFragment
import it.mediaset.virginradio.fragments.home.PreferitiFragment
import it.mediaset.virginradio.fragments.home.ReplicheDelProgrammaFragment
import it.mediaset.virginradio.fragments.home.ReplicheFragment
import it.mediaset.virginradio.fragments.home.SveglieFragment
import it.mediaset.virginradio.fragments.home.WebradioFragment
import it.mediaset.virginradio.navigation.NavigationManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Locale

/**
 * Every test runs on the same 360 by 640 dp extra-high-density configuration, so the layout of the
 * views checked is fixed across runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    companion object {
        /**
         * The class hooks run once around all four tests, so they share one server rather than
         * getting one each.
         */
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Null means no section is added, which the tests treat as the home page with its pager being
     * shown.
     */
    private fun section(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragmentHomeContainer)

    /** An app of the phone that opens [intent]. */
    private fun phoneApp(activity: MainActivity, intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "phone.app"; name = "phone.app.Main"; applicationInfo = ApplicationInfo() } })

    /** Each item of the menu sheet opens its section in place of the one before; Home, Concorsi, TV and SMS. */
    @Test
    fun menuOpensEachSection() {
        val activity = UserTaps.launchHome()
        // mapOf keeps insertion order, so the sections open in this order, each one taking the
        // place of the previous one.
        val sections = mapOf<Int, Class<out Fragment>>(
                R.id.sectionMenuPalinsesto to PalinsestoFragment::class.java, R.id.sectionMenuRepliche to ReplicheFragment::class.java,
                R.id.sectionMenuPodcast to PodcastFragment::class.java, R.id.sectionMenuWebRadio to WebradioFragment::class.java,
                R.id.sectionMenuFotoVideo to FotoVideoFragment::class.java, R.id.sectionMenuNews to NewsFragment::class.java,
                R.id.sectionMenuSveglia to SveglieFragment::class.java, R.id.sectionMenuContatti to ContattiFragment::class.java,
                R.id.sectionMenuPreferiti to PreferitiFragment::class.java, R.id.sectionMenuImpostazioni to ImpostazioniFragment::class.java)
        for ((item, fragment) in sections) {
            UserTaps.menu(activity, item)
            // Waiting for the view to be laid out, not just for the fragment type, makes the next
            // tap start from a fully shown section.
            HostClock.runUntil { fragment.isInstance(section(activity)) && section(activity)!!.view?.isLaidOut == true }
            // The count stays 1 after all ten taps: a menu section replaces the stack rather than
            // pushing onto it.
            assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        }
        UserTaps.menu(activity, R.id.sectionMenuHome)
        // Home removes the section entirely, so the container is empty rather than holding a home
        // fragment.
        HostClock.runUntil { section(activity) == null }
        assertEquals(0, activity.findViewById<ViewPager>(R.id.view_pager).currentItem)
        UserTaps.menu(activity, R.id.sectionMenuClose)

        // Concorsi leaves the app for a web page, so its intent must resolve to the fake app
        // registered on the next line.
        val concorsi = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.radio.example/sezioni/1109/concorsi"))
        phoneApp(activity, concorsi)
        UserTaps.menu(activity, R.id.sectionMenuConcorsi)
        // filterEquals compares action, data, type, class and categories but not extras, so only
        // the target is checked here.
        assertTrue(concorsi.filterEquals(shadowOf(activity).nextStartedActivity))

        UserTaps.menu(activity, R.id.sectionMenuVirginTv)
        // The TV item starts the in-app video activity by explicit component, not a VIEW intent.
        assertEquals(WebviewVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // SMS in the widget: WhatsApp where the phone has it, otherwise a text message through the chooser
        val whatsapp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=390200000000"))
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // chooser and the WhatsApp link each get a fake app first.
        shadowOf(activity.application).checkActivities(true)
        phoneApp(activity, Intent(Intent.ACTION_CHOOSER))
        phoneApp(activity, whatsapp)
        UserTaps.widget(activity).findViewById<View>(R.id.buttonSms).performClick()
        HostClock.runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // WhatsApp resolves on the first tap, so its link is started directly with no chooser.
        assertTrue(whatsapp.filterEquals(shadowOf(activity).nextStartedActivity))
        // Removing the only app for the link makes it unresolvable, forcing the fallback on the
        // next tap.
        shadowOf(activity.packageManager).removeResolveInfosForIntent(whatsapp, "phone.app")
        UserTaps.widget(activity).findViewById<View>(R.id.buttonSms).performClick()
        HostClock.runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The fallback is a chooser whose EXTRA_INTENT carries the smsto intent to the same number
        // as the WhatsApp link.
        val sms = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("smsto:390200000000"), sms.data)
    }

    /** Back closes the open sheet, then leaves the section for home, brings the pager back home, then leaves the app. */
    @Test
    fun backClosesTheSheetThenReturnsHome() {
        val activity = UserTaps.launchHome()
        UserTaps.menu(activity, R.id.sectionMenuPalinsesto)
        UserTaps.shown<PalinsestoFragment>(activity)
        UserTaps.openMenu(activity)
        // With the sheet open, the first back only hides it; the section must still be in the
        // container afterwards.
        activity.onBackPressed()
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_HIDDEN }
        assertTrue(section(activity) is PalinsestoFragment)
        // The second back pops the section and empties the container.
        activity.onBackPressed()
        HostClock.runUntil { section(activity) == null }
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Moving the pager off page 0 gives the next back a page to return to.
        pager.currentItem = 1
        activity.onBackPressed()
        // Back on a later page scrolls the pager to page 0 instead of leaving the activity.
        assertEquals(0, pager.currentItem)
        activity.onBackPressed()
        // Only with home on page 0 and nothing open does back finish the activity.
        assertTrue(activity.isFinishing)
    }

    /**
     * Navigation commands: detail sections stack on top of the section and hide the widget when they fill the screen
     * (the top of the stack decides, also after a pop); a menu section clears the stack; the menu and song commands
     * keep the sheet open, any other closes it.
     */
    @Test
    fun navigationCommandsDriveTheSectionsAndTheWidget() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        val fm = activity.supportFragmentManager
        val widget = UserTaps.widget(activity)
        // The detail shown is that of the programme now on air; the !! throws if launch left the
        // current-programme subject empty.
        NavigationManager.that.goSectionPalinsenstoDettaglio(app, app.observableCurrentProgramma.value!!)
        UserTaps.shown<PalinsestoDettaglioFragment>(activity)
        // This detail fills the screen, so the player widget is hidden.
        assertEquals(View.GONE, widget.visibility)
        NavigationManager.that.goSectionReplicheDelProgramma(app, "102")
        // The wait ends only once the programme looked up by the id passed has loaded and carries
        // the expected slug.
        HostClock.runUntil { UserTaps.shown<ReplicheDelProgrammaFragment>(activity).programmaReplica?.slug == "sveglia-rock" }
        // Two entries are stacked and the widget is back, because only the top fragment decides
        // its visibility.
        assertEquals(listOf(2, View.VISIBLE), listOf(fm.backStackEntryCount, widget.visibility))
        activity.onBackPressed()
        UserTaps.shown<PalinsestoDettaglioFragment>(activity)
        // After the pop, the decision is made again from the new top, so the full-screen detail
        // hides the widget once more.
        assertEquals(View.GONE, widget.visibility)

        NavigationManager.that.goSection(app, R.id.sectionMenuOpen)
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_EXPANDED }
        // A menu section command both closes the sheet and resets the stack to one entry, dropping
        // the two details.
        NavigationManager.that.goSection(app, R.id.sectionMenuWebRadio)
        UserTaps.shown<WebradioFragment>(activity)
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_HIDDEN }
        assertEquals(listOf(1, View.VISIBLE), listOf(fm.backStackEntryCount, widget.visibility))

        // The song command keeps the sheet expanded but swaps its content from the menu to the
        // song detail.
        NavigationManager.that.openMenuSong(app, app.observableLatestSongs.value!!.first())
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals(listOf(View.GONE, View.VISIBLE),
                listOf(R.id.containerMenu, R.id.containerSongDetail).map { activity.findViewById<View>(it).visibility })
        // Home is not a keep-open command, so the sheet hides and the container empties.
        NavigationManager.that.goSection(app, R.id.sectionMenuHome)
        HostClock.runUntil { UserTaps.sheet(activity).state == BottomSheetBehavior.STATE_HIDDEN }
        assertNull(section(activity))
    }

    /** A programme that starts while the news page or a section is shown counts as a home page view only once back home. */
    @Test
    fun aNewProgrammeIsTrackedAsTheHomePageOnlyOnIt() {
        val activity = UserTaps.launchHome()
        val app = activity.application as VirginRadioApplication
        // Programme names are lowercased with Locale.UK, so the match does not depend on the test
        // machine's default locale.
        val homeViews = { p: Programma -> ShadowLog.getLogsForTag("Tealium").count {
            it.msg.startsWith("trackView ${p.nome_programma!!.lowercase(Locale.UK)} ") && it.msg.contains("page_section=homepage/diretta") } }
        val starts = { p: Programma -> // as the app's minute tick finds a new programme on air
            app.observableCurrentProgramma.onNext(p)
            HostClock.runUntil { activity.findViewById<TextView>(R.id.textHomeProgramTitle).text == p.nome_programma }
        }
        // The launch programme must be tracked first, so that its view is not taken for one caused
        // by the changes below.
        HostClock.runUntil { homeViews(app.observableCurrentProgramma.value!!) > 0 }
        // Destructuring takes the first two programmes; it throws unless the schedule holds at
        // least two distinct names besides the one on air.
        val (onNews, onSection) = app.observablePalinsesti.value!!.flatMap { it.programmi!! }.distinctBy { it.nome_programma }
                .filter { it.nome_programma != app.observableCurrentProgramma.value!!.nome_programma }
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // The programme starts while page 1 is shown, so no home view is expected until page 0
        // comes back.
        pager.currentItem = 1
        starts(onNews)
        pager.currentItem = 0
        // Returning to page 0 is what tracks the home view for the programme that started
        // meanwhile.
        HostClock.runUntil { homeViews(onNews) > 0 }
        UserTaps.menu(activity, R.id.sectionMenuPalinsesto)
        UserTaps.shown<PalinsestoFragment>(activity)
        // This time the programme starts while a section covers home.
        starts(onSection)
        UserTaps.menu(activity, R.id.sectionMenuHome)
        HostClock.runUntil { homeViews(onSection) > 0 }
        // Each programme is counted exactly once: nothing is tracked while away, and the return
        // does not track it twice.
        assertEquals(listOf(1, 1), listOf(homeViews(onNews), homeViews(onSection)))
    }
}
