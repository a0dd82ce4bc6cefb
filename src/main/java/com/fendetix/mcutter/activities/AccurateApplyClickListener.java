/*
 * Runs on a tap: after haptic feedback it clamps the start view, then the end view, each with its
 * own snapper, and writes each result back into its view. It then reads both views again, so the
 * clamped values are what go on. Both values are treated as seconds and turned into waveform
 * frames with secondsToFrame before setSelectedRange receives them.
 */
package com.fendetix.mcutter.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.fendetix.mcutter.view.PositionSnapper;
import com.fendetix.mcutter.view.TimelineView;

/**
 * Snaps both time views to their allowed ranges and applies the pair to the waveform.
 */
final class AccurateApplyClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final TimelineView endView;
    private final PositionSnapper endSnapper;
    private final TimelineView startView;
    private final PositionSnapper startSnapper;

    AccurateApplyClickListener(MainActivity activity, TimelineView startView, PositionSnapper startSnapper, TimelineView endView, PositionSnapper endSnapper) {
        this.activity = activity;
        this.startView = startView;
        this.startSnapper = startSnapper;
        this.endView = endView;
        this.endSnapper = endSnapper;
    }

    @Override
    public final void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // The clamped value replaces the typed one, so the view shows what will be applied even
        // when the range is refused.
        int start = this.startView.getValue();
        this.startView.setValue(this.startSnapper.clamp(start));
        int end = this.endView.getValue();
        this.endView.setValue(this.endSnapper.clamp(end));
        // Without a waveform only the views are clamped. The dialog closes only when setSelectedRange
        // returns true.
        if (this.activity.waveformView != null) {
            // The views are read again rather than reusing the raw start and end values, so the
            // frames come from the clamped values.
            if (this.activity.waveformView.setSelectedRange(this.activity.waveformView.secondsToFrame(this.startView.getValue()), this.activity.waveformView.secondsToFrame(this.endView.getValue()))) {
                this.activity.dialog.cancel();
            }
        }

    }
}
