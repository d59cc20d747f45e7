/*
 * Robolectric test of ads across the app's first two starts, with StartTest's server running for
 * the whole class. A new ConfigJson is stored before the first launch, and that start must leave
 * the content cover hidden with showFirstInterstitial set. The test then scrolls the FotoVideo
 * list from end to end, checking each BannerHolder on screen. Finally it destroys the activity and
 * launches again, expecting the cover to be visible once the now-playing widget takes clicks, and
 * later gone.
 */
package it.mediaset.virginradio.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import it.mediaset.radiomodule.api.ConfigJson
import it.mediaset.testing.HostClock
import it.mediaset.virginradio.R
import it.mediaset.virginradio.Screens
import it.mediaset.virginradio.StartTest
import it.mediaset.virginradio.UserTaps
import it.mediaset.virginradio.adapter.BannerAdapterCalculator
import it.mediaset.virginradio.adapter.BannerHolder
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.fragments.home.FotoVideoFragment
import it.mediaset.virginradio.view.NowPlayingWidget
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdvProviderTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * The first start goes without the interstitial; the next covers the app until the ad has come and gone. A list's
     * banners come from the "other" ad unit, each with its own ad as the list scrolls up and down.
     */
    @Test
    fun interstitialAndBanners() {
        val app = RuntimeEnvironment.getApplication() as VirginRadioApplication
        app.configJson.set(ConfigJson()) // an earlier run of the app saved its config: ads are set up as the app starts
        val first = StartTest.launchHome()
        val activity = first.get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.content_cover).visibility)
        assertTrue(app.showFirstInterstitial.get())

        UserTaps.menu(activity, R.id.sectionMenuFotoVideo)
        val list = UserTaps.shown<FotoVideoFragment>(activity)
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recycler)
        HostClock.runUntil { list.galleryAdapter!!.helper.bannersMap[0] == BannerAdapterCalculator.RequestStatus.Loaded }
        val banner = Screens.views(recycler, R.id.bannerContainer).first() as ViewGroup
        assertEquals("/0000/radio/other", (banner.getChildAt(0) as AdView).adUnitId)
        val adapter = list.galleryAdapter!!
        // AdView keeps View's identity equals, so each key is one view object, and a view reused
        // under another banner index is caught.
        val shownFor = mutableMapOf<AdView, Int>() // each ad, with the banner it was first shown for
        for (position in listOf(100, 0, 100, 0, 100, 0)) { // down to the end of the list and back, three times
            // Positions past the end are clipped: with 40 items, 100 scrolls to 39.
            recycler.scrollToPosition(minOf(position, adapter.itemCount - 1))
            // Holders are read only after layout and with no banner slot still Loading, so each
            // banner the scroll brought in has settled.
            HostClock.runUntil { !recycler.isLayoutRequested && BannerAdapterCalculator.RequestStatus.Loading !in adapter.helper.bannersMap.values }
            for (holder in (0 until recycler.childCount).map { recycler.getChildViewHolder(recycler.getChildAt(it)) }.filterIsInstance<BannerHolder>()) {
                val index = adapter.helper.getBannerItemPosition(holder.adapterPosition)
                // The nullable cast lets a missing child fail assertNotNull with the banner index,
                // rather than with a cast error.
                val ad = holder.itemView.findViewById<ViewGroup>(R.id.bannerContainer).getChildAt(0) as AdView?
                assertNotNull("banner $index shows an ad", ad)
                // getOrPut records the first banner index an ad is seen under. An ad first under
                // banner 2 and later under banner 5 fails, expected 5 but 2.
                assertEquals("banner $index shows its own ad", index, shownFor.getOrPut(ad!!) { index })
            }
        }

        first.pause().stop().destroy() // the user leaves, then starts the app again
        val second = StartTest.launch().get()
        val cover = second.findViewById<View>(R.id.content_cover)
        HostClock.runUntil { second.findViewById<NowPlayingWidget>(R.id.widgetNowPlaying).enableClicks == true } // the data is in
        assertEquals(View.VISIBLE, cover.visibility)
        HostClock.runUntil { cover.visibility == View.GONE }
    }
}
