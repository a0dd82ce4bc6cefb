/*
 * Calls MCutterApplication's static activityPaused and activityResumed after the superclass on
 * every pause and resume, so subclasses that override these must call super.
 */
package com.fendetix.mcutter.activities;

import com.actionbarsherlock.app.SherlockActivity;
import com.fendetix.mcutter.MCutterApplication;

public class BaseSherlockActivity extends SherlockActivity {

	protected void onPause() {
		super.onPause();
		MCutterApplication.activityPaused();
	}
	
	protected void onResume() {
		super.onResume();
		MCutterApplication.activityResumed();
	}
}
