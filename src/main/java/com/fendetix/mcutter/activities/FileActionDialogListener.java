/*
 * Acts on a dialog choice for one list row. The row position is fixed at construction, and the
 * Track at that position is fetched from the adapter when the click comes. Choice 0 opens it
 * through fileSource, and any other choice deletes it.
 */
package com.fendetix.mcutter.activities;

import android.content.DialogInterface;

import com.fendetix.mcutter.billing.Track;

final class FileActionDialogListener implements DialogInterface.OnClickListener {
    final FileSelectionActivity activity;
    private final int position;

    FileActionDialogListener(FileSelectionActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Track item = (Track) this.activity.adapter.getItem(this.position);
        if (which == 0) {
            this.activity.fileSource.openItem(item);
        } else {
            this.activity.fileSource.deleteItem(item);
        }

    }
}
