package com.fendetix.mcutter.activities;

/**
 * Captures the value now and writes it to lastProgress only when run, on whichever thread runs it.
 */
final class SetPositionRunnable implements Runnable {
    private final double position;
    final MainActivity activity;

    SetPositionRunnable(MainActivity activity, double position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        this.activity.lastProgress = this.position;
    }
}
