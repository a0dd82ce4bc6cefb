package com.fendetix.mcutter.activities;

/**
 * Wraps the static refreshList call so it can be posted as a Runnable.
 */
final class FileSelectionRefreshRunnable implements Runnable {
    final FileSelectionActivity activity;

    FileSelectionRefreshRunnable(FileSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FileSelectionActivity.refreshList(this.activity);
    }
}
