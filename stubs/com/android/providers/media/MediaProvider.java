// Stands in for the platform media provider (authority "media"), which Robolectric does not
// have. A plain stand-in: one SQLite table for audio, shared by every volume.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://media/<volume>/audio/media and .../audio/media/<id> from the table "audio".
 * Tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, _display_name TEXT, title TEXT, artist TEXT, album TEXT,"
                        + " mime_type TEXT, _size INTEGER, duration INTEGER,"
                        + " is_ringtone INTEGER, is_music INTEGER, is_notification INTEGER,"
                        + " is_alarm INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** For an .../audio/media/<id> uri, narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == AUDIO_ID
                ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    /** The selection arguments matching where(uri, selection); the id comes last. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return MATCHER.match(uri) == AUDIO_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** Booleans in values are stored as 1 or 0. Returns the uri of the new row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
