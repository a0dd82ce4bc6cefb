/*
 * Shows one interstitial ad and then leaves. onCreate requests the ad. Each onResume shows it if
 * it has finished loading, or otherwise posts an AdvertisementRefresher on a new Handler to run
 * 120 ms later. The started flag is true only between onStart and onStop.
 */
package com.fendetix.mcutter.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdvertisementActivity extends Activity {
	
	boolean started;
	Handler retryHandler;
	
	private InterstitialAd interstitial;

	/**
	 * Returns false both when no ad object exists yet and when its load has not completed, so
	 * callers can't tell the two cases apart.
	 */
	public final boolean showInterstitialIfLoaded() {
		if (interstitial == null || !interstitial.isLoaded()) {
			return false;
		}
		interstitial.show();
		return true;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitial.loadAd(adRequest);
	}
	
	protected void onResume() {
		super.onResume();
		// Not loaded yet: try again shortly.
		if (!showInterstitialIfLoaded()) {
			retryHandler = new Handler();
			retryHandler.postDelayed(new AdvertisementRefresher(this), 120);
		}
	}
	
	protected void onStart() {
		super.onStart();
		started = true;
	}
	
	protected void onStop() {
		super.onStop();
		started = false;
		retryHandler = null;
		// Finishing in onStop means the activity never comes back from the background: once it is
		// hidden, it is closed.
		finish();
	}
}
