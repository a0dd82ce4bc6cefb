/*
 * Places the selection end marker and its time label after that edge moves. onPlayheadMoved stores
 * the new end frame in the activity, shows both views and sets their left margins from the given
 * pixel. setLabelText changes the label text only when it differs.
 */
package com.fendetix.mcutter.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fendetix.mcutter.view.PlayheadListener;

final class EndingPlayheadListener implements PlayheadListener {
    final MainActivity activity;

    EndingPlayheadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayheadMoved(float position) {
        this.activity.selectionEnd = this.activity.waveformView.getSelectionEnd();
        MainActivity.showViews(new View[]{this.activity.endingMarker, this.activity.endingTimeText});
        FrameLayout.LayoutParams markerParams = (FrameLayout.LayoutParams)this.activity.endingMarker.getLayoutParams();
        // Centres the marker on the x: position 200 with a 20 px wide marker gives a margin of
        // 190.
        markerParams.leftMargin = (int)(position - this.activity.endingMarker.getWidth() / 2);
        this.activity.endingMarker.setLayoutParams(markerParams);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)this.activity.endingTimeText.getLayoutParams();
        // The label ends one pixel left of the marker line: position 200 and a measured width of
        // 50 give 149. The width comes from the last measure in setLabelText, so the offset fits
        // the text set there.
        textParams.leftMargin = (int)(position - this.activity.endingTimeText.getMeasuredWidth() - 1);
        this.activity.endingTimeText.setLayoutParams(textParams);
        this.activity.endingMarker.invalidate();
        this.activity.endingTimeText.invalidate();
    }

    @Override
    public final void setLabelText(String text) {
        // Equal text, ignoring case, is left alone. After a change the label is measured with no
        // limits, so the margin computed in onPlayheadMoved fits the new width.
        if (!this.activity.endingTimeText.getText().toString().equalsIgnoreCase(text)) {
            this.activity.endingTimeText.setText(text);
            this.activity.endingTimeText.measure(0, 0);
        }

    }
}
