/*
 * Plain JUnit tests of BannerAdapterCalculator's position arithmetic and its per-banner ad state,
 * with no Android runtime. The rows helper lays out the combined list for a number of original
 * items, labelling each row as B plus the banner index or as the original index, so whole layouts
 * compare as lists.
 */
package it.mediaset.virginradio.adapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BannerAdapterCalculatorTest {
    /**
     * The combined length is the original count plus the banners that count needs.
     */
    private fun rows(c: BannerAdapterCalculator, originals: Int) =
            (0 until originals + c.getBannerCountForOriginal(originals)).map { if (c.isBanner(it)) "B${c.getBannerItemPosition(it)}" else "${c.getOriginalItemPosition(it)}" }

    /** A banner after the first item, then one every three, only where an item follows; none when disabled. */
    @Test
    fun bannerPositions() {
        val c = BannerAdapterCalculator()
        assertEquals(listOf("0"), rows(c, 1))
        // For four items the banner that would follow item 3 is left out, because no item comes
        // after it.
        assertEquals(listOf("0", "B0", "1", "2", "3"), rows(c, 4))
        assertEquals(listOf("0", "B0", "1", "2", "3", "B1", "4", "5", "6", "B2", "7"), rows(c, 8))
        assertEquals(listOf("0", "1", "2", "3"), rows(BannerAdapterCalculator(enable = false), 4))
        // the schedule scrolls to item i at i + getBannerCountForOriginal(i + 1): the row that shows it
        val eight = rows(c, 8)
        // For example, with i = 4: getBannerCountForOriginal(5) is 2, and row 6 of the eight-item
        // layout is "4".
        for (i in 0 until 8) assertEquals("$i", eight[i + c.getBannerCountForOriginal(i + 1)])
    }

    /** A banner is asked for again only after its ad failed. */
    @Test
    fun adStatePerBanner() {
        val c = BannerAdapterCalculator()
        assertFalse(c.hasAd(0))
        c.adLoading(0)
        // Loading already counts as having an ad, so a banner is never requested twice while its
        // ad is in flight.
        assertTrue(c.hasAd(0))
        assertFalse(c.hasAd(1))
        c.adFailed(0)
        // Only a failure clears the state, letting the banner be asked for again.
        assertFalse(c.hasAd(0))
        c.adLoaded(0)
        assertTrue(c.hasAd(0))
    }
}
