package com.fendetix.mcutter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector: tells its listener when a two-finger gesture begins, changes and ends, and
 * reports the distance between the fingers and their focus.
 */
public final class DragEvent implements ScaleGestureDetector.OnScaleGestureListener {
    private final DragListener listener;
    private final ScaleGestureDetector detector;

    public DragEvent(Context context, DragListener listener) {
        this.listener = listener;
        this.detector = new ScaleGestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getSpan() {
        return detector.getCurrentSpan();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener.onDragStart(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onDrag(this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onDragEnd(this);
    }
}
