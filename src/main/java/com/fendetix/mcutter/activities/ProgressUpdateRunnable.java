/*
 * Stores a progress value in the activity's lastProgress field when run, so the write happens on
 * whatever thread runs it, such as one a handler posts to.
 */
package com.fendetix.mcutter.activities;

final class ProgressUpdateRunnable implements Runnable {
    private final double progress;
    final MainActivity activity;

    ProgressUpdateRunnable(MainActivity activity, double progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.activity.lastProgress = this.progress;
    }
}
