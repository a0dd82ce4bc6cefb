package com.fendetix.mcutter.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the end marker, through moveSelectionEdge(false, ...) and endingListener, on taps and drags over
 * the waveform.
 */
final class EndingMarkerGestureListener implements GestureDetector.OnGestureListener {
    final MainActivity activity;

    EndingMarkerGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    /**
     * Handled only while the waveform is visible; it then returns true even if no marker moved.
     */
    @Override
    public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        if (this.activity.waveformView.getVisibility() == View.VISIBLE) {
            int leftBound = this.activity.waveformView.getPaddingLeft();
            int rightBound = this.activity.waveformView.getVisibleRightEdge();
            // snap the touch position to the next frame boundary
            int snapped = (int)(second.getRawX() + (this.activity.waveformView.getBarWidth() - second.getRawX() % this.activity.waveformView.getBarWidth()));
            // A touch left of the padding pins the marker to the left bound, and one past the
            // right edge pins it to that edge; otherwise it goes to the snapped x. Each && stops
            // at the position test, so moveSelectionEdge runs only when that test passes, and a false
            // result lets the last branch try the snapped x.
            if (this.activity.waveformView != null && second.getRawX() < leftBound && this.activity.waveformView.moveSelectionEdge(false, leftBound)) {
                this.activity.endingListener.onPlayheadMoved(leftBound);
            } else if (this.activity.waveformView != null && second.getRawX() > rightBound && this.activity.waveformView.moveSelectionEdge(false, rightBound)) {
                this.activity.endingListener.onPlayheadMoved(rightBound);
            } else if (this.activity.waveformView != null && this.activity.waveformView.moveSelectionEdge(false, snapped)) {
                this.activity.endingListener.onPlayheadMoved(snapped);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        if (this.activity.waveformView.getVisibility() == View.VISIBLE) {
            int leftBound = this.activity.waveformView.getPaddingLeft();
            int rightBound = this.activity.waveformView.getVisibleRightEdge();
            // With a frame width of 10, raw x 23 gives 23 + (10 - 3) = 30. An x already on a
            // boundary moves a full frame, so 30 gives 40.
            int snapped = (int)(event.getRawX() + (this.activity.waveformView.getBarWidth() - event.getRawX() % this.activity.waveformView.getBarWidth()));
            if (this.activity.waveformView != null && event.getRawX() < leftBound && this.activity.waveformView.moveSelectionEdge(false, leftBound)) {
                this.activity.endingListener.onPlayheadMoved(leftBound);
            } else if (this.activity.waveformView != null && event.getRawX() > rightBound && this.activity.waveformView.moveSelectionEdge(false, rightBound)) {
                this.activity.endingListener.onPlayheadMoved(rightBound);
            } else if (this.activity.waveformView != null && this.activity.waveformView.moveSelectionEdge(false, snapped)) {
                this.activity.endingListener.onPlayheadMoved(snapped);
            }

            return true;
        } else {
            return false;
        }
    }
}
