/*
 * Retries showing an interstitial: while the activity is started and has a retry handler, it
 * reposts itself every 120 ms until showInterstitialIfLoaded returns true.
 */
package com.fendetix.mcutter.activities;

final class AdvertisementRefresher implements Runnable {

	final AdvertisementActivity activity;
	
	AdvertisementRefresher(AdvertisementActivity mainAdvertisementActivity) {
		activity = mainAdvertisementActivity;
	}

	@Override
	public final void run() {
		if (activity.started && activity.retryHandler != null && !activity.showInterstitialIfLoaded()) {		
			activity.retryHandler.postDelayed(this, 120);
		}        
	}
}
