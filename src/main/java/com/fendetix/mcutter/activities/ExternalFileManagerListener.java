/*
 * Handles a menu item that opens a system chooser of apps able to pick an audio file, pointed at
 * the external storage path. The pick goes back to FileSelectionActivity through
 * startActivityForResult with request code 100. If no app can take the intent, a short error toast
 * is shown instead. The click is reported as handled in both cases.
 */
package com.fendetix.mcutter.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.fendetix.mcutter.R;

final class ExternalFileManagerListener implements MenuItem.OnMenuItemClickListener {
    final FileSelectionActivity activity;

    ExternalFileManagerListener(FileSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(uri, "audio/*");

        try {
            this.activity.startActivityForResult(Intent.createChooser(intent, this.activity.getResources().getString(R.string.external_file_manager)), 100);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.external_file_manager_error), Toast.LENGTH_SHORT);
            toast.show();
        }

        return true;
    }
}
