// Stands in for the Google Mobile Ads interstitial, which is not rebuilt. A plain stand-in: it
// loads nothing over the network and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Becomes loaded on the main looper after loadAd, as a real load would finish later. show() only
 * counts.
 */
public final class InterstitialAd {
    /** How many times show() was called, over all instances; tests read and reset it. */
    public static int shows;

    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Marks the ad as loading; a task posted to the main looper then marks it loaded. */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
            }
        });
    }

    public void show() {
        shows++;
    }
}
