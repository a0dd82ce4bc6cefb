/*
 * Places the selection start marker and its time label after that edge moves. onPlayheadMoved
 * stores the new start frame in the activity, shows both views and sets their left margins from
 * the given pixel. setLabelText changes the label text only when it differs.
 */
package com.fendetix.mcutter.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fendetix.mcutter.view.PlayheadListener;

final class BeginningPlayheadListener implements PlayheadListener {
    final MainActivity activity;

    BeginningPlayheadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayheadMoved(float position) {
        this.activity.selectionStart = this.activity.waveformView.getSelectionStart();
        MainActivity.showViews(new View[]{this.activity.beginningMarker, this.activity.beginningTimeText});
        FrameLayout.LayoutParams markerParams = (FrameLayout.LayoutParams)this.activity.beginningMarker.getLayoutParams();
        // Centres the marker on the x, using integer division: position 100 with a 21 px wide
        // marker gives 21 / 2 = 10 and a margin of 90.
        markerParams.leftMargin = (int)(position - this.activity.beginningMarker.getWidth() / 2);
        this.activity.beginningMarker.setLayoutParams(markerParams);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)this.activity.beginningTimeText.getLayoutParams();
        // The label starts one pixel right of the marker line, so it reads on the inner side of
        // the start edge.
        textParams.leftMargin = (int)position + 1;
        this.activity.beginningTimeText.setLayoutParams(textParams);
        this.activity.beginningMarker.invalidate();
        this.activity.beginningTimeText.invalidate();
    }

    @Override
    public final void setLabelText(String text) {
        // The case-insensitive compare skips setText and the remeasure when the text is the same.
        // measure(0, 0) asks for the size with no limits, so the measured size matches the new
        // text.
        if (!this.activity.beginningTimeText.getText().toString().equalsIgnoreCase(text)) {
            this.activity.beginningTimeText.setText(text);
            this.activity.beginningTimeText.measure(0, 0);
        }

    }
}
