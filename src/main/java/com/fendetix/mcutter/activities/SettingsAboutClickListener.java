/*
 * Reads versionName for this app's own package from the package manager and shows it as the
 * message of an alert whose title is the app name.
 */
package com.fendetix.mcutter.activities;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fendetix.mcutter.R;

/**
 * Shows the about dialog, the app's name and version, from the about row.
 */
final class SettingsAboutClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsAboutClickListener(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		String version;
		try {
			// A package that cannot be found leaves the message empty instead of failing the tap.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(version)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
