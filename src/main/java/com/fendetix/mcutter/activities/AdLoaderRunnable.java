/*
 * Creates a new interstitial ad in the activity's adInterstitial field and starts loading it, but
 * only when ProManager reports the user is not pro. Each run replaces any earlier ad object, and
 * for a pro user the field keeps whatever it already held.
 */
package com.fendetix.mcutter.activities;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fendetix.mcutter.billing.ProManager;

final class AdLoaderRunnable implements Runnable {
    final MainActivity activity;

    AdLoaderRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!ProManager.from(this.activity).isPro()) {
            this.activity.adInterstitial = new InterstitialAd(this.activity);
            this.activity.adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            if (!this.activity.adInterstitial.isLoading()) {
                AdRequest request = (new AdRequest.Builder()).build();
                this.activity.adInterstitial.loadAd(request);
            }
        }

    }
}
