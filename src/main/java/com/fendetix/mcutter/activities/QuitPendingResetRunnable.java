package com.fendetix.mcutter.activities;

/**
 * Wraps the static resetQuitPending call so it can be posted as a Runnable.
 */
final class QuitPendingResetRunnable implements Runnable {
    final FileSelectionActivity activity;

    QuitPendingResetRunnable(FileSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FileSelectionActivity.resetQuitPending(this.activity);
    }
}
