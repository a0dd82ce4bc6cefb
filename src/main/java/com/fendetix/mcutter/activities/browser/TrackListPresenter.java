/*
 * Holds the browsable track list and drives loading, filtering, deleting and opening for the
 * attached FileSelectionCallbacks view. attach starts a LoadTracksTask unless tracks are already
 * loaded, and that task and the metadata callback update the loaded and loading flags. detach and
 * openItem cancel any loading still running. allItems keeps every track, while items is what the
 * view shows after filtering.
 */
package com.fendetix.mcutter.activities.browser;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Filter;

import com.fendetix.mcutter.activities.MainActivity;
import com.fendetix.mcutter.billing.LoadCallback;
import com.fendetix.mcutter.billing.MediaLibrary;
import com.fendetix.mcutter.billing.MetadataLoader;
import com.fendetix.mcutter.billing.Track;

import java.util.List;

public final class TrackListPresenter implements LoadCallback {
  List allItems;
  List items;
  FileSelectionCallbacks listener;
  /**
   * These flags are written by the load task and the metadata callback; volatile makes each write
   * visible across threads.
   */
  volatile boolean loaded;
  volatile boolean loading;
  private Filter filter;
  private LoadTracksTask loadTask;

  TrackListPresenter() {
  }

  public static boolean isPlayable(String path) {
    // A path counts as playable only when MediaMetadataRetriever accepts it as a data source;
    // null, empty or any exception gives false.
    if (path != null && path.length() > 0) {
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      try {
        mmr.setDataSource(path);
        mmr.release();
        return true;
      } catch (Exception e) {
        try {
          mmr.release();
        } catch (java.io.IOException ignored) {
        }
      }
    }

    return false;
  }

  private void cancelLoading() {
    // Stops the metadata loading that the load task started, then cancels the load task itself if
    // it has not finished, so a later attach loads again.
    if (this.loading) {
      MetadataLoader.getInstance().stop();
      this.loading = false;
      this.loaded = false;
    }

    if (this.loadTask != null && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING
        || this.loadTask.getStatus() == AsyncTask.Status.PENDING)) {
      loadTask.cancel(true);
      this.loaded = false;
    }
  }

  public final List getItems() {
    return this.items;
  }

  public final void deleteItem(Track item) {
    if (listener != null) {
      // Both lists drop the track only after the library delete succeeds; with no listener
      // attached nothing happens.
      if (new MediaLibrary().deleteTrack(this.listener.getContext(), item.getPath())) {
        this.allItems.remove(item);
        this.items.remove(item);
        if (this.listener != null) {
          this.listener.notifyListChanged();
        }
      } else if (this.listener != null) {
        this.listener.showDeleteError();
      }
    }
  }

  /**
   * A presenter that has already loaded reports showFileList at once instead of rereading the library.
   */
  public final void attach(FileSelectionCallbacks listener) {
    this.listener = listener;
    if (!this.loaded) {
      this.loadTask = new LoadTracksTask(this);
      this.loadTask.execute();
    } else {
      listener.showFileList();
    }
  }

  public final Filter getFilter() {
    if (this.filter == null) {
      this.filter = new TrackFilter(this);
    }

    return this.filter;
  }

  public final void openItem(Track item) {
    if (!isPlayable(item.getPath())) {
      this.listener.showExternalFileError();
    } else {
      // Loading is cancelled before MainActivity is launched with the track's URI, display name
      // and source type.
      this.cancelLoading();
      Intent intent = new Intent(this.listener.getContext(), MainActivity.class);
      intent.setData(Uri.parse(item.getPath()));
      intent.putExtra("extra.display.name", item.getDisplayName());
      intent.putExtra("extra.item.type", item.getSourceType());
      this.listener.launchIntent(intent);
    }
  }

  @Override
  public final void onFinished() {
    this.loading = false;
    this.loaded = true;
    this.listener.refreshItemStates();
  }

  public final void detach() {
    this.cancelLoading();
    this.listener = null;
  }
}
