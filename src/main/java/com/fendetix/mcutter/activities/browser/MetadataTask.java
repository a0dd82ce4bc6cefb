/*
 * Opens a source file as an AudioCutter on a background thread for TrimPlayer, then, on the main
 * thread, stores it on the player and reads the file's tags. A failed open reports onError.
 * Otherwise a display title is built, the MIME type is saved for later saving, and onTitle then
 * onReady are sent unless the task was cancelled.
 */
package com.fendetix.mcutter.activities.browser;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.fendetix.mcutter.billing.audio.AudioCutter;

import java.io.FileNotFoundException;
import java.io.IOException;

final class MetadataTask extends AsyncTask {
  final TrimPlayer owner;

  MetadataTask(TrimPlayer owner) {
    this.owner = owner;
  }

  private AudioCutter loadCutter(String... args) {
    AudioCutter cutter = null;

    try {
      // Only the first argument is used; with none, or when creation throws an I/O error, null
      // comes back and onPostExecute reports onError.
      if (args.length > 0) {
        cutter = AudioCutter.create(args[0], this.owner);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return cutter;
  }

  protected final Object doInBackground(Object ... params) {
    return this.loadCutter((String[]) params);
  }

  protected final void onPostExecute(Object cutter) {
    super.onPostExecute(cutter);
    this.owner.cutter = (AudioCutter) cutter;
    if (this.owner.listener != null) {
      if (this.owner.cutter == null) {
        this.owner.listener.onError();
      } else {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
          // The title joins whichever of artist, album and title exist with " - ", e.g. artist A
          // and title T give "A - T", while an album B alone gives " - B".
          StringBuilder titleBuilder = new StringBuilder();
          mmr.setDataSource(this.owner.getSourcePath());
          if (this.isCancelled()) {
            return;
          }

          String text = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
          String value;
          // Tags that are missing or that read back as the text "null" are skipped.
          if (text != null && !text.equalsIgnoreCase("null")) {
            titleBuilder.append(text);
          }

          value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
          if (value != null && !value.equalsIgnoreCase("null")) {
            titleBuilder.append(" - ");
            titleBuilder.append(value);
          }

          value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
          if (value != null && !value.equalsIgnoreCase("null")) {
            titleBuilder.append(" - ");
            titleBuilder.append(value);
          }

          text = titleBuilder.toString();
          // With no usable tags, the file name from the last slash onward, slash included, is
          // shown.
          if (text == null || text.length() <= 0) {
            text = this.owner.sourcePath
                .substring(this.owner.sourcePath.lastIndexOf("/"), this.owner.sourcePath.length());
          }

          this.owner.mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
          if (this.isCancelled()) {
            return;
          }

          if (this.owner.listener != null) {
            this.owner.listener.onTitle(text);
          }
        } catch (Exception ignored) {
        }

        try {
          mmr.release();
        } catch (IOException ignored) {
        }
        if (!this.isCancelled()) {
          this.owner.listener.onReady();
        }
      }
    }
  }
}
