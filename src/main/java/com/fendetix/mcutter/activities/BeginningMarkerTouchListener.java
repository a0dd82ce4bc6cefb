/*
 * Passes every touch on its view straight to the GestureDetectorCompat given at construction,
 * which does the marker work. The boolean it returns tells the view whether the gesture was
 * consumed.
 */
package com.fendetix.mcutter.activities;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

final class BeginningMarkerTouchListener implements View.OnTouchListener {
    private final GestureDetectorCompat gestureDetector;
    final MainActivity activity;

    BeginningMarkerTouchListener(MainActivity activity, GestureDetectorCompat gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }
}
