/*
 * Refreshes one list row from its Track when run. It sets the duration text and asks the adapter's
 * loadThumbnail for the track's artwork in the row's image view, so this update can be posted to
 * run later.
 */
package com.fendetix.mcutter.activities;

import com.fendetix.mcutter.billing.Track;

final class FileItemUpdateRunnable implements Runnable {
    private final FileRowHolder holder;
    private final Track item;
    final FileSelectionActivity activity;

    FileItemUpdateRunnable(FileSelectionActivity activity, FileRowHolder holder, Track item) {
        this.activity = activity;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void run() {
        this.holder.duration.setText(this.item.getDurationText());
        this.activity.adapter.loadThumbnail(this.holder.miniature, this.item.getId(), this.item.getPath(), this.item.getSourceType());
    }
}
