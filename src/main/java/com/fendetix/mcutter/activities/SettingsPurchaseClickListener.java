/*
 * Starts the pro purchase flow through ProManager, with the settings activity as host, after
 * haptic feedback on the tap.
 */
package com.fendetix.mcutter.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fendetix.mcutter.billing.ProManager;

final class SettingsPurchaseClickListener	implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsPurchaseClickListener(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		ProManager.from(activity).purchasePro(activity);	
	}
}
