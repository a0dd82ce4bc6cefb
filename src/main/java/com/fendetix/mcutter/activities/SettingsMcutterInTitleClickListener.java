/*
 * Handles taps on the title setting row: non-pro users are sent to the buy-pro screen, and pro
 * users flip the stored setting.
 */
package com.fendetix.mcutter.activities;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fendetix.mcutter.R;
import com.fendetix.mcutter.billing.ProManager;

final class SettingsMcutterInTitleClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsMcutterInTitleClickListener(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        ProManager manager = ProManager.from(activity);
        
        if (!manager.isPro()) {
        	Intent i = new Intent(activity, BuyProActivity.class);	       
	        activity.startActivity(i);
	        activity.overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
            
        } else {
        	// The new value is the opposite of what the checkbox shows. The checkbox is then set
        	// from ProManager, so it shows what was stored rather than the assumed toggle.
        	manager.setInTitle(activity, !activity.mcutterInTitleCheckBox.isChecked());
            activity.mcutterInTitleCheckBox.setChecked(manager.shouldDisplayInTitle());
        }
	}
}
