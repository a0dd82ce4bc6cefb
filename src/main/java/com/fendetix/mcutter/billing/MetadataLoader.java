package com.fendetix.mcutter.billing;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads duration and picture presence of tracks on one background thread, then reports on the
 * main thread. Only the latest pass counts: start replaces it and stop ends it without a report.
 */
public final class MetadataLoader {
    private static MetadataLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Pass current;

    private MetadataLoader() {
    }

    public static synchronized MetadataLoader getInstance() {
        if (instance == null) {
            instance = new MetadataLoader();
        }
        return instance;
    }

    /**
     * Works on a copy of tracks, so the caller may change its list meanwhile.
     */
    public void start(List tracks, LoadCallback callback) {
        Pass pass = new Pass(new ArrayList(tracks), callback);
        current = pass;
        pass.start();
    }

    public void stop() {
        current = null;
    }

    /**
     * Sets both values only when the retriever reads the file and reports a duration.
     */
    static void read(Track track) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(track.getPath());
            long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            boolean photo = mmr.getEmbeddedPicture() != null;
            track.setDuration(duration);
            track.setPhotoPresent(photo);
        } finally {
            mmr.release();
        }
    }

    private final class Pass extends Thread {
        private final List tracks;
        private final LoadCallback callback;

        Pass(List tracks, LoadCallback callback) {
            this.tracks = tracks;
            this.callback = callback;
        }

        @Override
        public void run() {
            Iterator i = tracks.iterator();
            while (i.hasNext() && current == this) {
                try {
                    read((Track) i.next());
                } catch (Exception e) {
                    // An unreadable track keeps its unknown duration.
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread, where stop is called.
                    if (current == Pass.this) {
                        callback.onFinished();
                    }
                }
            });
        }
    }
}
