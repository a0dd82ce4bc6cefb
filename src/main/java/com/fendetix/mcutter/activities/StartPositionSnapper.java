/*
 * Keeps a proposed start value at zero or above and below the range view's current value.
 */
package com.fendetix.mcutter.activities;

import com.fendetix.mcutter.view.PositionSnapper;
import com.fendetix.mcutter.view.TimelineView;

final class StartPositionSnapper implements PositionSnapper {
    final MainActivity activity;
    private final TimelineView rangeView;

    StartPositionSnapper(MainActivity activity, TimelineView rangeView) {
        this.activity = activity;
        this.rangeView = rangeView;
    }

    @Override
    public final int clamp(int value) {
        // Example with duration 30 and range value 10: -3 gives 0, 5 stays 5, and 10 or 45 gives
        // 9. With range value 0, a value above the duration gives 0.
        int clamped = value;
        if (value <= 0) {
            clamped = 0;
        } else if (value > this.activity.waveformView.getDurationSeconds()) {
            if (this.rangeView.getValue() > 0) {
                clamped = this.rangeView.getValue() - 1;
            } else {
                clamped = 0;
            }
        } else if (value >= this.rangeView.getValue() || value >= this.activity.waveformView.getDurationSeconds()) {
            clamped = this.rangeView.getValue() - 1;
        }

        return clamped;
    }
}
