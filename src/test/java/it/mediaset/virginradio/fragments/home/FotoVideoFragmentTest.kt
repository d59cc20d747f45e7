/*
 * Robolectric tests of the photo and video section. They cover paging of the gallery list from the
 * test server, the detail screen for a video and for a photo gallery, and a redraw that races the
 * arrival of the next page. Both tests reach the list through FotoVideoFragment.galleryAdapter and
 * its items, and wait on sizes or bound views rather than on time.
 */
package it.mediaset.virginradio.fragments.home

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.activity.VIDEO_URI
import it.mediaset.virginradio.activity.WebviewVideoActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FotoVideoFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /** Menu > Foto/Video: the videos page by page, a video's detail opens it full screen and shares it; a photo gallery's detail pages its images. */
    @Test
    fun videosAndPhotos() {
        val activity = StartTest.launchHome().get()
        UserTaps.menu(activity, R.id.sectionMenuFotoVideo)
        val screen = UserTaps.shown<FotoVideoFragment>(activity)
        val recycler = screen.requireView().findViewById<RecyclerView>(R.id.recycler)
        val videos = screen.galleryAdapter!!
        // The first page brings 10 videos.
        HostClock.runUntil { videos.items.size == 10 }
        recycler.scrollToPosition(videos.itemCount - 1) // the end of the list asks for the next page
        // The second page brings only 2 more, for 12 in total.
        HostClock.runUntil { videos.items.size == 12 }
        // Items are newest first, from v12 down to v1, with no gap or repeat across the page
        // boundary.
        assertEquals((12 downTo 1).map { "v$it" }, videos.items.map { it.getGalleryId() })

        recycler.scrollToPosition(0)
        // Rows are bound only after layout, so the test waits for open buttons to exist before
        // clicking.
        HostClock.runUntil { Screens.views(recycler, R.id.buttonOpen).isNotEmpty() }
        // The first open button belongs to the newest video, v12.
        Screens.views(recycler, R.id.buttonOpen).first().performClick()
        val video = UserTaps.shown<MediaDettaglioFragment>(activity)
        val thumb = video.requireView().findViewById<View>(R.id.imageVideoThumb)
        HostClock.runUntil { video.requireView().findViewById<TextView>(R.id.textNewsTitle).text.toString() == "Video 12: live in studio" }
        // A video's detail shows its thumbnail, which is what starts playback.
        assertEquals(View.VISIBLE, thumb.visibility)
        // Drops intents started earlier, so single() below sees only the thumbnail's.
        Screens.started()
        thumb.performClick()
        val play = Screens.started().single()
        assertEquals(WebviewVideoActivity::class.java.name, play.component!!.className)
        assertTrue(play.getStringExtra(VIDEO_URI)!!.endsWith("/media/video.mp4?id=v12"))
        // Builds the player from the started intent to check that its web view loads exactly the
        // URI that was passed.
        val player = Robolectric.buildActivity(WebviewVideoActivity::class.java, play).setup().get()
        assertEquals(play.getStringExtra(VIDEO_URI), shadowOf(player.findViewById<WebView>(R.id.webviewVideo)).lastLoadedUrl)

        video.requireView().findViewById<View>(R.id.buttonCondividi).performClick()
        // The shared text carries the public page of the same video id.
        assertTrue(UserTaps.sharedText().contains("https://www.radio.example/video/v12"))

        video.requireView().findViewById<View>(R.id.buttonBack).performClick()
        val list = UserTaps.shown<FotoVideoFragment>(activity)
        val selector = list.requireView().findViewById<RecyclerView>(R.id.selector)
        // The second child of the selector switches the list to photos.
        selector.getChildAt(1).findViewById<View>(R.id.textValue).performClick() // FOTO
        val photos = list.galleryAdapter!!
        HostClock.runUntil { photos.items.size == 10 && Screens.views(recycler, R.id.buttonOpen).isNotEmpty() }
        // Photos are newest first too, starting with g12.
        assertEquals("g12", photos.items.first().getGalleryId())
        Screens.views(recycler, R.id.buttonOpen).first().performClick()
        val gallery = UserTaps.shown<MediaDettaglioFragment>(activity)
        val pager = gallery.requireView().findViewById<ViewPager>(R.id.pagerGallery)
        HostClock.runUntil { pager.adapter != null && gallery.childFragmentManager.fragments.any { it is ImageFragment && it.isResumed } }
        // This gallery holds three images, one pager page each.
        assertEquals(3, pager.adapter!!.count)
        // Galleries have no video thumbnail.
        assertEquals(View.GONE, gallery.requireView().findViewById<View>(R.id.imageVideoThumb).visibility)
        pager.currentItem = 2
        // Moving to index 2 must create the image fragment for the third image.
        HostClock.runUntil { gallery.childFragmentManager.fragments.any { it is ImageFragment && it.url!!.endsWith("foto3.png") } }
    }

    /** At the end of the videos, the list redrawn (as a favourite change does) before the next page comes: that page is added once. */
    @Test
    fun aRedrawWhileTheNextPageLoadsAddsItOnce() {
        val activity = StartTest.launchHome().get()
        UserTaps.menu(activity, R.id.sectionMenuFotoVideo)
        val screen = UserTaps.shown<FotoVideoFragment>(activity)
        val recycler = screen.requireView().findViewById<RecyclerView>(R.id.recycler)
        val videos = screen.galleryAdapter!!
        HostClock.runUntil { videos.items.size == 10 }
        // Measures and lays out the list synchronously at its current size, so the end-of-list row
        // is bound within this call rather than on a later frame.
        val layout = { // at once, before the main looper can hand over the page
            recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(recycler.height, View.MeasureSpec.EXACTLY))
            recycler.layout(recycler.left, recycler.top, recycler.right, recycler.bottom)
        }
        recycler.scrollToPosition(videos.itemCount - 1)
        // This layout binds the last row, which sends the request for the next page.
        layout()
        // The request in flight when the redraw comes.
        val request = videos.disposable!!
        // The redraw rebinds the last row while that request is still pending.
        videos.notifyDataSetChanged()
        layout()
        // Both the first request and the disposable the adapter holds after the redraw must
        // finish.
        HostClock.runUntil { request.isDisposed && videos.disposable!!.isDisposed }
        // Exactly 12 items in order: the second page was appended once, not once per bind.
        assertEquals((12 downTo 1).map { "v$it" }, videos.items.map { it.getGalleryId() })
    }
}
