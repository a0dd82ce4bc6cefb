/*
 * Reads the track library off the main thread for a TrackListPresenter and writes the result
 * straight into its fields. onPreExecute shows loading, doInBackground loads the tracks and starts
 * metadata loading with the presenter as callback, and onPostExecute marks the presenter loaded,
 * or clears it if cancelled, before showing the list.
 */
package com.fendetix.mcutter.activities.browser;

import android.os.AsyncTask;

import com.fendetix.mcutter.billing.MediaLibrary;
import com.fendetix.mcutter.billing.MetadataLoader;

import java.util.ArrayList;

final class LoadTracksTask extends AsyncTask {
  final TrackListPresenter presenter;

  LoadTracksTask(TrackListPresenter presenter) {
    this.presenter = presenter;
  }

  protected final Object doInBackground(Object ... params) {
    MediaLibrary mediaLibrary = new MediaLibrary();
    this.presenter.allItems = mediaLibrary.loadTracks(this.presenter.listener.getContext());
    // items is a separate copy, so TrackFilter can clear and refill it while allItems keeps every
    // track.
    this.presenter.items = new ArrayList(this.presenter.allItems);
    MetadataLoader.getInstance().start(this.presenter.allItems, this.presenter);
    return this.presenter.allItems;
  }

  protected final void onPostExecute(Object o) {
    super.onPostExecute(o);
    if (this.isCancelled()) {
      this.presenter.items = null;
      this.presenter.allItems = null;
      this.presenter.loaded = false;
    } else {
      this.presenter.loaded = true;
    }

    if (this.presenter.listener != null) {
      this.presenter.listener.showFileList();
    }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    if (this.presenter.listener != null) {
      this.presenter.listener.showLoading();
    }

    this.presenter.loading = true;
  }
}
