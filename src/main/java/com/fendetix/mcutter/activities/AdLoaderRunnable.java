package com.fendetix.mcutter.activities;

import android.content.Context;

import com.google.android.gms.ads.b_2;
import com.fendetix.mcutter.billing.ProManager;

final class AdLoaderRunnable implements Runnable {
    final MainActivity activity;

    AdLoaderRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Pro users skip all of this. For others, every run creates a new object and assigns it to
        // adInterstitial.
        if (!ProManager.getInstance((Context) this.activity).isPro()) {
            this.activity.adInterstitial = new com.google.android.gms.ads.e(this.activity);
            this.activity.adInterstitial.a("ca-app-pub-0000000000000000/0000000000");
            if (!this.activity.adInterstitial.a()) {
                b_2 request = (new com.google.android.gms.ads.c()).a();
                this.activity.adInterstitial.a(request);
            }
        }

    }
}
