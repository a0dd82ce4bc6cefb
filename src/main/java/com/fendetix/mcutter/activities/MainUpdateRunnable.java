/*
 * Runs the activity's updateBuyProVisibility when executed, so that refresh can be posted to run
 * later.
 */
package com.fendetix.mcutter.activities;

final class MainUpdateRunnable implements Runnable {
    final MainActivity activity;

    MainUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateBuyProVisibility();
    }
}
