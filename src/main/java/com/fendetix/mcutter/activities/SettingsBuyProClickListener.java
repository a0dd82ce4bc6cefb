/*
 * Opens the buy-pro screen from the settings advertising row, with haptic feedback and a
 * right-to-left slide transition.
 */
package com.fendetix.mcutter.activities;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fendetix.mcutter.R;

final class SettingsBuyProClickListener implements View.OnClickListener {
	
	final SettingsActivity activity;

	SettingsBuyProClickListener(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// The settings activity is the context, so the purchase screen opens on top of settings.
		Intent i = new Intent(activity, BuyProActivity.class);	       
	    activity.startActivity(i);
	    activity.overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}
}
