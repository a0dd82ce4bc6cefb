/*
 * Finishes the held BuyProActivity when run, so the close can be posted to run later.
 */
package com.fendetix.mcutter.activities;

final class BuyProFinishRunnable implements Runnable {
    final BuyProActivity activity;

    BuyProFinishRunnable(BuyProActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
