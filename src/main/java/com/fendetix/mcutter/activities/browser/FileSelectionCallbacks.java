package com.fendetix.mcutter.activities.browser;

import android.content.Context;
import android.content.Intent;

/**
 * The browser screen as TrackListPresenter, LoadTracksTask and TrackFilter see it.
 */
public interface FileSelectionCallbacks {
    Context getContext();

    void launchIntent(Intent intent);

    void showFileList();

    void showLoading();

    void notifyListChanged();

    void showDeleteError();

    void refreshItemStates();

    void showExternalFileError();
}
