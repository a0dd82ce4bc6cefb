package com.fendetix.mcutter.view;

import android.os.Handler;

/**
 * Keeps a flung waveform scrolling in the fling's direction. The speed, in pixels per second,
 * falls with the time since lastFlingTime, and the runnable posts itself again until the speed is
 * spent or a scroll or tap has reset it.
 */
final class FlingRunnable implements Runnable {
    // Share of the speed that is left after one second.
    private static final double FRICTION = 0.05;
    private final WaveformImageView view;
    private final Handler handler;

    FlingRunnable(WaveformImageView view, Handler handler) {
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (view.flingVelocity <= 0) {
            return;
        }
        long now = System.nanoTime();
        double seconds = (now - view.lastFlingTime) / 1e9;
        view.lastFlingTime = now;
        float dx = (float) (view.flingVelocity * seconds);
        if (view.flingForward) {
            WaveformImageView.flingScrollForward(view, dx);
        } else {
            WaveformImageView.flingScrollBackward(view, dx);
        }
        // A scroll or tap during the step leaves -1, which stays.
        if (view.flingVelocity > 0) {
            view.flingVelocity = (int) (view.flingVelocity * Math.pow(FRICTION, seconds));
            if (view.flingVelocity > 0) {
                handler.postDelayed(this, 16);
            }
        }
    }
}
