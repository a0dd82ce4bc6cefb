package com.fendetix.mcutter;

import android.app.Application;

/**
 * The manifest's application class. Records whether one of the app's screens is in front, as
 * reported by BaseSherlockActivity.
 */
public class MCutterApplication extends Application {
    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
