/*
 * Walks view trees and Robolectric's shadows for the screen tests. It finds views by id or by
 * shown text, registers a browser for http and https links, reads the replacement server's
 * preferences and empties the queue of started activities. Nothing is kept between calls, and
 * serverPreferences needs StartTest's server to be running.
 */
package it.mediaset.virginradio

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** More of what a user sees and the phone does, for the screen tests (with [UserTaps]). */
object Screens {
    /** The views with [id] under [root], in layout order. */
    fun views(root: View, id: Int, out: MutableList<View> = mutableListOf()): List<View> {
        // The walk is depth-first with each parent before its children, which keeps layout order.
        // Hidden views are included.
        if (root.id == id) out.add(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), id, out)
        return out
    }

    /** The first shown view under [root] whose text is [text] (e.g. a snackbar's action). */
    fun withText(root: View, text: String): View? {
        // Unlike views, this counts only shown views and stops at the first match in depth-first
        // order.
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Installs a browser on the phone, so the links that look for an app to open them find one. */
    fun installBrowser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("browser.example", "browser.example.Browser")
        // A second call does not add the activity again.
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** The notification preferences the replacement server keeps for [token], as its JSON text. */
    fun serverPreferences(token: String): String =
        java.net.URL(StartTest.server.base() + "/webservices/notification/preferences.jsp?action=list&token=" + token).readText()

    /** The activities started since the last call, oldest first. */
    fun started(): List<Intent> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The sequence ends when the shadow returns null, so each call empties the queue and a
        // later call sees only newer starts.
        return generateSequence { app.nextStartedActivity }.toList().reversed() // the shadow gives the latest first
    }
}
