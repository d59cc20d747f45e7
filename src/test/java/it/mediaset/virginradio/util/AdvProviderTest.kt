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
import it.mediaset.virginradio.application.VirginRadioApplication
import it.mediaset.virginradio.fragments.home.FotoVideoFragment
import it.mediaset.virginradio.view.NowPlayingWidget
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
     * banners come from the "other" ad unit.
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

        first.pause().stop().destroy() // the user leaves, then starts the app again
        val second = StartTest.launch().get()
        val cover = second.findViewById<View>(R.id.content_cover)
        HostClock.runUntil { second.findViewById<NowPlayingWidget>(R.id.widgetNowPlaying).enableClicks == true } // the data is in
        assertEquals(View.VISIBLE, cover.visibility)
        HostClock.runUntil { cover.visibility == View.GONE }
    }
}
