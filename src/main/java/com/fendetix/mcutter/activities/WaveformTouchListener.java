package com.fendetix.mcutter.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reads the activity's dragEvent on each touch, so replacing that field redirects this
 * listener.
 */
final class WaveformTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    WaveformTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return this.activity.dragEvent.onTouchEvent(event);
    }
}
