// Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.MobileAds), which is not on
// Maven Central. Plain: there is no SDK to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
