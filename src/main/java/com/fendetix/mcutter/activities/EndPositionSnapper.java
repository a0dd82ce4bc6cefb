/*
 * Keeps a proposed end value above the range view's current value and no higher than the
 * waveform's getDurationSeconds. Out-of-range values are moved to the nearest allowed value.
 */
package com.fendetix.mcutter.activities;

import com.fendetix.mcutter.view.PositionSnapper;
import com.fendetix.mcutter.view.TimelineView;

final class EndPositionSnapper implements PositionSnapper {
    final MainActivity activity;
    private final TimelineView rangeView;

    EndPositionSnapper(MainActivity activity, TimelineView rangeView) {
        this.activity = activity;
        this.rangeView = rangeView;
    }

    @Override
    public final int clamp(int value) {
        // Example with duration 30 and range value 10: 0 or 5 gives 11, 20 stays 20, and 45 gives
        // 30. With range value 30, a low value gives min(31, 30) = 30.
        int clamped;
        if (value <= 0) {
            clamped = Math.min(this.rangeView.getValue() + 1, this.activity.waveformView.getDurationSeconds());
        } else if (value > this.activity.waveformView.getDurationSeconds()) {
            clamped = this.activity.waveformView.getDurationSeconds();
        } else if (value > this.rangeView.getValue() && value <= this.activity.waveformView.getDurationSeconds()) {
            clamped = value;
        } else {
            clamped = Math.min(this.rangeView.getValue() + 1, this.activity.waveformView.getDurationSeconds());
        }

        return clamped;
    }
}
