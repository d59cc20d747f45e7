// Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd, 19.x API),
// which is not on Maven Central. Plain: it reaches no ad server; loadAd reports a loaded ad after a
// short load time (LOAD_MS), and show reports the ad opened and closed at once, so the caller goes on
// as after a dismissed ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private static final long LOAD_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Google Mobile Ads' InterstitialAd throws IllegalStateException from loadAd when no ad unit
     * ID is set. This stub does not check it.
     */
    public void loadAd(AdRequest request) {
        handler.postDelayed(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, LOAD_MS);
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
