// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener, 19.x API), which
// is not on Maven Central. Plain: the callbacks an ad view or interstitial reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
