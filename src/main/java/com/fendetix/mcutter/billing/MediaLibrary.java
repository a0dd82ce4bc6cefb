package com.fendetix.mcutter.billing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fendetix.mcutter.billing.formats.AudioFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes tracks in the media store's external audio table.
 */
public final class MediaLibrary {
    private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "artist", "album",
            "is_ringtone", "is_music", "is_notification", "is_alarm"};

    /**
     * Tracks in the provider's order, keeping only paths AudioFormats supports. Empty when the
     * provider gives no cursor.
     */
    public List loadTracks(Context context) {
        List tracks = new ArrayList();
        Cursor cursor = context.getContentResolver().query(AUDIO_URI, COLUMNS, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Track track = readTrack(cursor);
                    if (track.getPath() != null && AudioFormats.isSupported(track.getPath().toLowerCase())) {
                        tracks.add(track);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return tracks;
    }

    /**
     * Deletes the file, then its row. False, with the row kept, when the file could not be deleted.
     */
    public boolean deleteTrack(Context context, String path) {
        if (!new File(path).delete()) {
            return false;
        }
        context.getContentResolver().delete(AUDIO_URI, "_data=?", new String[]{path});
        return true;
    }

    /** The track whose _data is path, or null. */
    public static Track getTrackFromPath(Context context, String path) {
        return firstTrack(context.getContentResolver().query(AUDIO_URI, COLUMNS, "_data=?", new String[]{path}, null));
    }

    /** The track the content uri points at, or null (also for a null uri). */
    public static Track getTrackFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        return firstTrack(context.getContentResolver().query(uri, COLUMNS, null, null, null));
    }

    private static Track firstTrack(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? readTrack(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first set flag, in the order ringtone, music, notification, alarm, gives the source
     * type; none gives 0.
     */
    private static Track readTrack(Cursor c) {
        int sourceType = 0;
        if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
            sourceType = 1;
        } else if (c.getInt(c.getColumnIndexOrThrow("is_music")) != 0) {
            sourceType = 2;
        } else if (c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
            sourceType = 3;
        } else if (c.getInt(c.getColumnIndexOrThrow("is_alarm")) != 0) {
            sourceType = 4;
        }
        return new Track(c.getInt(c.getColumnIndexOrThrow("_id")),
                c.getString(c.getColumnIndexOrThrow("_data")),
                c.getString(c.getColumnIndexOrThrow("_display_name")),
                c.getString(c.getColumnIndexOrThrow("title")),
                c.getString(c.getColumnIndexOrThrow("artist")),
                c.getString(c.getColumnIndexOrThrow("album")),
                sourceType);
    }
}
