/*
 * Translates positions in a list where banners are interleaved with original items into banner
 * indexes or original indexes, and counts banners. N originals come before the first banner, then
 * a banner follows every M originals; with enable false no position is a banner. Ad request state
 * is kept per banner index in bannersMap.
 */
package it.mediaset.virginradio.adapter

class BannerAdapterCalculator(val N: Int = 1, // numero di elementi originali prima del primo banner
                              val M: Int = 3, // ogni M elementi originali un banner
                              val enable: Boolean = true) {

    // Banner map
    val bannersMap = HashMap<Int, RequestStatus>()

    /*
     * Posizione X nell'adapter     NO
     * Posizione Y nella lista      SI
     *
     * Pos: 0   1   2   3   4   5   6   7   8   9   10  11  12  13  14
     * Y:   0   1   2   B   3   4   5   B   6   7   8   B   9   10  11
     */

    fun adFailed(position: Int) {
        bannersMap[position] = RequestStatus.None
    }

    fun adLoading(position: Int) {
        bannersMap[position] = RequestStatus.Loading
    }

    fun adLoaded(position: Int) {
        bannersMap[position] = RequestStatus.Loaded
    }

    fun hasAd(position: Int): Boolean {
        return bannersMap[position]?.let {
            it != RequestStatus.None
        } ?: false
    }

    fun isBanner(position: Int): Boolean {
        if (enable &&
           position >= N &&
           (position - N) % (M + 1) == 0) {
            return true
        } else {
            return false
        }
    }

    fun getBannerCountForOriginal(originalCount: Int): Int {
        var count = 0

        if (enable && originalCount > N) {
            // Example with N=1, M=3 and 8 originals: 7/3 = 2, plus 1 for the remainder, gives 3
            // banners at positions 1, 5 and 9, for 11 rows; N or fewer originals get no banner.
            count = (originalCount - N) / M + if ((originalCount - N) % M == 0) 0 else 1
        }

        return count
    }

    fun getBannerCountBefore(position: Int): Int {
        var count = 0

        if (enable && position >= N) {
            // The banner at position itself is counted. Example with N=1, M=3: position 6 gives 1
            // + 5/4 = 2, so getOriginalItemPosition(6) = 4.
            count = 1 + (position - N) / (M + 1)
        }

        return count
    }

    fun getBannerItemPosition(position: Int): Int {
        return if (enable) (position - N) / (M + 1) else -1
    }

    fun getOriginalItemPosition(position: Int): Int {
        return if (enable) (position - getBannerCountBefore(position)) else position
    }

    enum class RequestStatus {
        None,
        Loaded,
        Loading
    }

}
