/*
 * Keeps one Activity in a static field; bind replaces it, unbind sets it to null, and the private
 * constructor stops instantiation.
 */
package com.fendetix.mcutter.util;

import android.app.Activity;

/**
 * Holds the activity last bound until unbind.
 */
public final class ActivityBinder {
    private static Activity activity;

    private ActivityBinder() {
    }

    public static void bind(Activity activity) {
        ActivityBinder.activity = activity;
    }

    public static void unbind() {
        activity = null;
    }
}
