/*
 * Runs the app against a local RadioServer as a launcher would and checks that the home screen
 * names the programme on air. The companion owns the shared server, which starts once per class;
 * radio.server points the app at it. launch and launchHome install the decoders and the service
 * bind before MainActivity starts, then drive the clock with HostClock. Other test classes reuse
 * the companion's server, its data copies and its launch helpers.
 */
package it.mediaset.virginradio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostCodecs
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.activity.MainActivity
import it.mediaset.virginradio.activity.SplashActivity
import it.mediaset.virginradio.application.VirginRadioApplication
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.RadioServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

/**
 * The start: runs the app from its launcher activity as a phone would (the Application, the splash, MainActivity and
 * its data load from the replacement server, the home page), prints the visible text of the screen and writes a PNG
 * of it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    companion object {
        lateinit var server: RadioServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = RadioServer.start(0)
            // Set before any activity starts, because the app finds its server through this
            // property.
            System.setProperty("radio.server", server.base())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("radio.server")
        }

        /** A copy of stubs/data in a new folder, for a server on edited data. */
        fun dataCopy(): File = Files.createTempDirectory("data").toFile().also { File("stubs/data").copyRecursively(it) }

        /** Runs [block] with the app's requests going to a server on [data], then back to [server]. */
        fun withServer(data: File, block: () -> Unit) {
            // Started before the property is switched, so the app is only ever pointed at a
            // listening server.
            val own = RadioServer.start(0, data)
            System.setProperty("radio.server", own.base())
            try {
                block()
            } finally {
                // Restored in finally, so a failing block still leaves later code on the shared
                // server. The property is reset before own stops.
                System.setProperty("radio.server", server.base())
                own.stop()
            }
        }

        /** Starts MainActivity, plays the splash to its end and hands its result back, as the platform would. */
        fun launch(): ActivityController<MainActivity> {
            // Both have to be ready before setup() runs the main looper: the codecs before a
            // player is built, and the bind before MediaBrowserCompat.connect() is delivered.
            HostCodecs.install()
            HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Robolectric records the splash that MainActivity starts for a result but does not
            // create it, so it is built here from the recorded intent.
            val splashIntent = shadowOf(main.get()).nextStartedActivityForResult
            val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent.intent).setup()
            // The wait moves fake time until the splash finishes itself.
            HostClock.runUntil { splash.get().isFinishing }
            // Takes the finished splash through the rest of its lifecycle, which releases its
            // player.
            splash.pause().stop().destroy()
            // RESULT_CANCELED is what the platform reports for an activity that finished without
            // setting a result.
            shadowOf(main.get()).receiveResult(splashIntent.intent, Activity.RESULT_CANCELED, Intent())
            return main
        }

        /** [launch], then waits until the data has loaded and the main loading screen has gone. */
        fun launchHome(): ActivityController<MainActivity> {
            val main = launch()
            val activity = main.get()
            val app = activity.application as VirginRadioApplication
            val root = activity.findViewById<View>(R.id.widgetNowPlaying).parent as ViewGroup
            // first throws NoSuchElementException if the widget's parent has no child with the
            // loading screen's id.
            val loading = (0 until root.childCount).map { root.getChildAt(it) }.first { it.id == R.id.loadingProgressScreen }
            HostClock.runUntil { app.observableLatestSongs.hasValue() && loading.visibility == View.GONE }
            return main
        }

        /**
         * Collects, depth-first, the text of TextViews that are shown and have a visible area. A
         * view that fails the check is skipped together with all its children.
         */
        fun visibleText(view: View, out: MutableList<String> = mutableListOf()): List<String> {
            // getGlobalVisibleRect is false for a view that lies wholly outside the visible
            // window, such as a row scrolled off screen.
            if (!view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect())) return out
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) visibleText(view.getChildAt(i), out)
            return out
        }
    }

    @Test
    fun start() {
        val activity = launchHome().get()
        val decor = activity.window.decorView
        val text = visibleText(decor)
        println("Visible text:\n" + text.joinToString("\n"))
        // The bitmap takes the decor view's laid-out size, which at w360dp-h640dp-xhdpi is 2 px
        // per dp.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // The NATIVE graphics mode is what lets this draw real pixels into the bitmap.
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        // mkdirs lets the first run create target/screenshots. Its false result when the folder
        // exists is ignored.
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        // The programme name has to appear verbatim as one of the visible texts.
        val programme = (activity.application as VirginRadioApplication).observableCurrentProgramma.value!!.nome_programma
        assertTrue("home shows the programme on air", text.contains(programme))
    }
}
