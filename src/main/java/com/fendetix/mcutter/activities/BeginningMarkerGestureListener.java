/*
 * Turns taps and drags over the waveform into moves of the selection start. Both handlers snap the
 * raw x to the bar grid and ask waveformView.moveSelectionEdge(true, x) to accept it. On success
 * they pass a pixel x to beginningListener, which places the marker and its label. While the
 * waveform is not visible they report the event as not handled.
 */
package com.fendetix.mcutter.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Counterpart of EndingMarkerGestureListener for the beginning marker, using
 * moveSelectionEdge(true, ...) and beginningListener.
 */
final class BeginningMarkerGestureListener implements GestureDetector.OnGestureListener {
    final MainActivity activity;

    BeginningMarkerGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Returning true claims the gesture at the down event, because the touch listener passes
        // this value back to the view; a false here can leave the view without the moves and the
        // up that drive onScroll and onSingleTapUp.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        boolean handled;
        if (this.activity.waveformView.getVisibility() != View.VISIBLE) {
            handled = false;
        } else {
            handled = true;
            int leftBound = this.activity.waveformView.getPaddingLeft();
            int paddingRight = this.activity.waveformView.getPaddingRight();
            int rightBound = this.activity.waveformView.getVisibleRightEdge();
            // snap the touch position to the next frame boundary
            int snapped = (int)(second.getRawX() + (this.activity.waveformView.getBarWidth() - second.getRawX() % this.activity.waveformView.getBarWidth()));
            // The first test that passes picks the target x: left of the padding gives the left
            // bound, and otherwise the snapped x is used. The && stops at a failed position test,
            // so moveSelectionEdge runs only for the chosen case. If it refuses, the last branch
            // calls it again with the snapped x.
            if (this.activity.waveformView != null && second.getRawX() < leftBound && this.activity.waveformView.moveSelectionEdge(true, leftBound)) {
                this.activity.beginningListener.onPlayheadMoved(leftBound);
            } else if (this.activity.waveformView != null && second.getRawX() > rightBound && this.activity.waveformView.moveSelectionEdge(true, snapped)) {
                // For a drag past the right edge, the reported x is not the touch point. It is the
                // pixel of the selection start that moveSelectionEdge left, shifted by the left
                // padding minus the right padding.
                this.activity.beginningListener.onPlayheadMoved(leftBound + (this.activity.waveformView.frameToPixel(this.activity.waveformView.getSelectionStart()) - paddingRight));
            } else if (this.activity.waveformView != null && this.activity.waveformView.moveSelectionEdge(true, snapped)) {
                this.activity.beginningListener.onPlayheadMoved(snapped);
            }
        }

        return handled;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        boolean handled;
        if (this.activity.waveformView.getVisibility() != View.VISIBLE) {
            handled = false;
        } else {
            handled = true;
            int leftBound = this.activity.waveformView.getPaddingLeft();
            int rightBound = this.activity.waveformView.getVisibleRightEdge();
            // Example with bar width 4: raw x 10.5 gives 10.5 % 4 = 2.5, so 10.5 + 1.5 = 12. Raw x
            // 12 gives 12 % 4 = 0 and so 16, a whole bar further on.
            int snapped = (int)(event.getRawX() + (this.activity.waveformView.getBarWidth() - event.getRawX() % this.activity.waveformView.getBarWidth()));
            if (this.activity.waveformView != null && event.getRawX() < leftBound && this.activity.waveformView.moveSelectionEdge(true, leftBound)) {
                this.activity.beginningListener.onPlayheadMoved(leftBound);
            } else if (this.activity.waveformView != null && event.getRawX() > rightBound && this.activity.waveformView.moveSelectionEdge(true, snapped)) {
                // A tap past the right edge reports the selection start's pixel as it is, without
                // the padding shift that the drag path applies.
                this.activity.beginningListener.onPlayheadMoved(this.activity.waveformView.frameToPixel(this.activity.waveformView.getSelectionStart()));
            } else if (this.activity.waveformView != null && this.activity.waveformView.moveSelectionEdge(true, snapped)) {
                this.activity.beginningListener.onPlayheadMoved(snapped);
            }
        }

        return handled;
    }
}
