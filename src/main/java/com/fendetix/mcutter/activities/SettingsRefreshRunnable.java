/*
 * Calls refreshSettings on the held SettingsActivity when run, so the refresh can be posted to run
 * later.
 */
package com.fendetix.mcutter.activities;

final class SettingsRefreshRunnable implements Runnable {
    final SettingsActivity activity;

    SettingsRefreshRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshSettings();
    }
}
