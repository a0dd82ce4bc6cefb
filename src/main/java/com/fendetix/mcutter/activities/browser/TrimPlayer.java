/*
 * A single shared player that loads one source file, plays parts of it for preview, and writes a
 * cut range out as a ringtone, notification, alarm or music entry in the media store. setListener
 * creates the MediaPlayer. setSourceAndLoad runs a MetadataTask that fills cutter and mimeType and
 * reports onReady, and playSegment and saveAsRingtone use that cutter. The last segment's
 * arguments are kept so onCompletion can replay it while looping. release frees the player, so
 * setListener must run again before further playback.
 */
package com.fendetix.mcutter.activities.browser;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fendetix.mcutter.billing.ProManager;
import com.fendetix.mcutter.billing.audio.AudioCutter;
import com.fendetix.mcutter.billing.audio.CutterListener;
import com.fendetix.mcutter.util.ArtworkCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class TrimPlayer implements MediaPlayer.OnCompletionListener, CutterListener {
    private static TrimPlayer instance;
    AudioCutter cutter;
    PlaybackListener listener;
    volatile String mimeType;
    String sourcePath;
    private MetadataTask metadataTask;
    private MediaPlayer player;
    private int startPosition;
    private boolean looping;
    /**
     * True only when the current segment was loaded as a byte range; false means the whole file
     * was loaded and a seek is needed.
     */
    private boolean prepared;
    private int segmentStart;
    /**
     * These hold the arguments of the last playSegment call, kept so onCompletion can replay the
     * same segment.
     */
    private int playStartMs = 0;
    private int playFromByte = 0;
    private int playToByte = 0;

    private TrimPlayer() {
    }

    private int toByteOffset(int second) {
        return cutter.getByteOffset(second);
    }

    public static TrimPlayer getInstance() {
        if (instance == null) {
            instance = new TrimPlayer();
        }
        return instance;
    }

    @SuppressLint("SdCardPath")
    private String buildOutputPath(String ext, String title) {
        // The extension is taken from the last dot of ext onward, e.g. "song.mp3" gives ".mp3".
        String extension = ext.substring(ext.lastIndexOf('.'), ext.length());

        String storagePath = Environment.getExternalStorageDirectory().getPath();
        String basePath = storagePath + "/media/mcutter";
        File musicDir = new File(basePath);
        musicDir.mkdirs();
        // If the folder under external storage can't be created, files go to /sdcard instead.
        if (!musicDir.isDirectory()) {
            basePath = "/sdcard";
        }

        title = title.replaceAll(" ", "");
        String outputPath = null;

        // Up to 500 names are tried, e.g. "My Song" gives MySong.mp3, then MySong1.mp3,
        // MySong2.mp3; null means all 500 already exist.
        for (int i = 0; i < 500; ++i) {
            if (i > 0) {
                outputPath = basePath + "/" + title + i + extension;
            } else {
                outputPath = basePath + "/" + title + extension;
            }

            try {
                new RandomAccessFile(new File(outputPath), "r").close();
            } catch (Exception e) {
                // The name is free when the file can't be opened
                return outputPath;
            }
        }

        return null;
    }

    public final void setListener(PlaybackListener listener) {
        this.listener = listener;
        this.looping = false;
        // Each call creates a fresh MediaPlayer and turns looping off; playSegment returns false
        // until this has run.
        this.player = new MediaPlayer();
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
        if (this.player != null) {
            this.player.setLooping(this.looping);
        }

    }

    @Override
    public final boolean onProgress(double pct) {
        if (this.listener != null) {
            this.listener.onProgress(pct);
        }
        return true;
    }

    public final synchronized boolean playSegment(int startMs, int startByte, int endByte) throws IOException {
        playStartMs = startMs;
        playFromByte = startByte;
        playToByte = endByte;

        if (player != null) {
            // Current playback is paused before reset, and startMs is kept as the seek position
            // for the whole-file fallback.
            this.pause();
            startPosition = startMs;
            segmentStart = startPosition;
            // startByte and endByte go through the cutter's getByteOffset to become file offsets;
            // a negative result from either falls back to loading the whole file.
            int startOffset = toByteOffset(startByte);
            int endOffset = toByteOffset(endByte);

            if (startOffset >= 0 && endOffset >= 0) {
                try {
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileInputStream stream = new FileInputStream(this.sourcePath);
                    // Only the bytes between the two offsets are given to the player, e.g. offsets
                    // 1000 and 5000 give a length of 4000.
                    player.setDataSource(stream.getFD(), startOffset, endOffset - startOffset);
                    stream.close();
                    player.prepare();
                    this.prepared = true;
                } catch (Exception e) {
                    // When the byte range can't be played, the whole file is loaded instead and
                    // playback seeks to startMs; an error here propagates to the caller.
                    Log.e("Err", "Exception trying to play file subset");
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(this.sourcePath);
                    player.prepare();
                    segmentStart = 0;
                    this.prepared = false;
                }
            } else {
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(this.sourcePath);
                player.prepare();
                this.prepared = false;
            }

            player.setOnCompletionListener(this);
            player.setLooping(looping);
            // Seeks whenever the whole file was loaded. In the byte-range path the data already
            // begins at the segment.
            if (!this.prepared) {
                player.seekTo(this.startPosition);
            }

            player.start();
            return true;
        }

        return false;
    }

    public final boolean saveAsRingtone(Context ctx, String title, String ext, int kind, int startByte, int endByte, int startSec, int endSec) {
        String outPath = this.buildOutputPath(ext, title);
        if (outPath == null) {
            return false;
        } else {
            // Both bounds are whole seconds, so adding 0.5 before the cast leaves the difference
            // unchanged, e.g. 12 and 2 give 10, stored below as 10000 ms.
            int duration = (int) ((double) (endSec - startSec) + 0.5D);
            File outFile = new File(outPath);

            try {
                // Writes endByte minus startByte bytes starting at startByte; a write error
                // returns false before the media store is touched.
                cutter.writeFile(outFile, startByte, endByte - startByte);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            String nameToUse = title;
            // When ProManager says so, the stored title gets " - mCutter" appended.
            if (ProManager.from(ctx).shouldDisplayInTitle()) {
                nameToUse = title + " - mCutter";
            }

            String mimeType = "audio/mpeg";
            // The MIME type read by MetadataTask is used only when it is longer than five
            // characters; otherwise audio/mpeg is assumed.
            if (this.mimeType != null && this.mimeType.length() > 5) {
                mimeType = this.mimeType;
            }

            ContentValues values = new ContentValues();
            values.put("_data", outPath);
            values.put("title", nameToUse);
            values.put("_size", outFile.length());
            values.put("mime_type", mimeType);
            values.put("artist", "mCutter");
            // kind 1 is a ringtone, 2 music, 3 a notification and 4 an alarm; any other value sets
            // no album and leaves every flag false.
            if (kind == 1) {
                values.put("album", "Ringtones");
            }

            if (kind == 3) {
                values.put("album", "Notifications");
            }

            if (kind == 4) {
                values.put("album", "Alarms");
            }

            if (kind == 2) {
                values.put("album", "Music");
            }

            values.put("duration", duration * 1000);
            values.put("is_ringtone", kind == 1);
            values.put("is_notification", kind == 3);
            values.put("is_alarm", kind == 4);
            values.put("is_music", kind == 2);
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(outPath);
            ctx.getContentResolver().insert(newUri, values);
            // Artwork and the cached track list are invalidated so the browser reloads and shows
            // the new file on its next attach.
            ArtworkCache.init(ctx);
            ArtworkCache.invalidate();
            TrackListCache.clear();
            return true;
        }
    }

    public final boolean setSourceAndLoad(String path) {
        this.sourcePath = path;
        // Loading is asynchronous: the method returns true at once, and cutter and mimeType are
        // set only when MetadataTask finishes.
        this.metadataTask = new MetadataTask(this);
        this.metadataTask.execute(new String[]{this.sourcePath});
        return true;
    }

    public final synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public final synchronized boolean isPrepared() {
        return prepared;
    }

    public final int getPosition() {
        // Returns -1 when there is no player or it is paused or stopped.
        return player == null || !player.isPlaying() ? -1 : player.getCurrentPosition();
    }

    public final synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public final String getSourcePath() {
        return this.sourcePath;
    }

    public final AudioCutter getCutter() {
        return this.cutter;
    }

    public final void release() {
        // A cancelled AsyncTask skips onPostExecute, so no title or ready callback reaches a
        // listener after release.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
        }

        this.listener = null;
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }

            this.player.release();
            // With the player nulled, playSegment returns false until setListener creates a new
            // one.
            this.player = null;
        }

    }

    /**
     * While looping, the stored segment is replayed; if that fails, onComplete is sent.
     */
    public final void onCompletion(MediaPlayer mp) {
        if (this.looping) {
            try {
                this.playSegment(this.playStartMs, this.playFromByte, this.playToByte);
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onComplete();
                }
            }
        }

        if (this.listener != null && !this.looping) {
            this.listener.onComplete();
        }
    }
}
