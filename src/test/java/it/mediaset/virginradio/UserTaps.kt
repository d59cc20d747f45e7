/*
 * Clicks the real views of MainActivity and then waits with HostClock.runUntil for the state each
 * click leads to, such as the bottom sheet's state, a fragment in the section container, a list
 * row or the media session playing. Every helper looks up what it needs on each call, so no state
 * is kept between calls. launchHome has to come first so that the activity exists and the home
 * page has loaded.
 */
package it.mediaset.virginradio

import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.disposables.CompositeDisposable
import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.activity.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a user does and sees on the main screen, for the screen tests: the widget's Menu, a menu item, a row of a list. */
object UserTaps {
    /** [StartTest.launchHome]: the main activity on the home page. */
    fun launchHome(): MainActivity = StartTest.launchHome().get()

    /**
     * Looked up anew on every call, so the waits always see the sheet's current state.
     */
    fun sheet(activity: MainActivity) = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheet))

    fun widget(activity: MainActivity): View = activity.findViewById(R.id.widgetNowPlaying)

    /** Taps the widget's Menu button and waits for the bottom sheet to open. */
    fun openMenu(activity: MainActivity) {
        widget(activity).findViewById<View>(R.id.sectionMenuOpen).performClick()
        HostClock.runUntil { sheet(activity).state == BottomSheetBehavior.STATE_EXPANDED }
    }

    /** Opens the menu, taps [item] and waits for the sheet to close. */
    fun menu(activity: MainActivity, item: Int) {
        openMenu(activity)
        // The item is looked up only inside layMenu, so the same id elsewhere on the screen cannot
        // match.
        activity.findViewById<View>(R.id.layMenu).findViewById<View>(item).performClick()
        HostClock.runUntil { sheet(activity).state == BottomSheetBehavior.STATE_HIDDEN }
    }

    /** Waits until the section container shows a laid out [T], and gives it back. */
    inline fun <reified T : Fragment> shown(activity: MainActivity): T {
        val fm = activity.supportFragmentManager
        // Waits until the container holds a T whose view has been laid out. A fragment of another
        // type, or one without a view, keeps the wait going.
        HostClock.runUntil { (fm.findFragmentById(R.id.fragmentHomeContainer) as? T)?.view?.isLaidOut == true }
        return fm.findFragmentById(R.id.fragmentHomeContainer) as T
    }

    /** Waits for the list to show a row that [matches], scrolling through the list, and gives back its view. */
    fun row(list: RecyclerView, matches: (RecyclerView.ViewHolder) -> Boolean): View {
        // next is the position to scroll to on each step, and it wraps by count: with 12 items the
        // steps scroll to 0, 1, … 11, 0 until a matching row is bound.
        var next = 0
        var found: View? = null
        HostClock.runUntil {
            found = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                    .firstOrNull { it.adapterPosition != RecyclerView.NO_POSITION && matches(it) }?.itemView
            val count = list.adapter?.itemCount ?: 0
            // An empty list, or one without an adapter, is not scrolled, and the wait goes on
            // until items arrive or a bound is hit.
            if (found == null && count > 0) list.scrollToPosition(next++ % count)
            found != null
        }
        return found!!
    }

    /**
     * Taps [button] and waits until the media service has played [mediaId]. While it plays, the widget's glow runs
     * without end and Robolectric draws its frames at once, moving the clock on: a wait may run a short stream to its end.
     */
    fun play(button: View, mediaId: String) {
        val app = RuntimeEnvironment.getApplication() as RadioApplication
        val session = app.mediaSessionConnection
        var played = false
        // played latches. Once the playing state and the media id match in one check, later
        // changes cannot clear it, so a short stream that ends during the wait still counts.
        val check = { _: Any -> played = played || session.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING &&
                session.nowPlaying.value?.description?.mediaId == mediaId }
        // The session's state and its metadata can change in either order, so the check runs on
        // emissions from both streams.
        val watch = CompositeDisposable(app.observablePlayerState.subscribe(check), app.observableCurrentMediaMetadata.subscribe(check))
        button.performClick()
        HostClock.runUntil { played }
        // Disposing stops later emissions from calling check after the wait is over.
        watch.dispose()
    }

    /** The text shared through the chooser the last tap started. */
    fun sharedText(): String {
        // Only the latest started activity is read, so the share tap has to be the last start
        // before this call.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared intent is wrapped in the chooser's EXTRA_INTENT. The !! fails the test if
        // that intent or its text is missing.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
