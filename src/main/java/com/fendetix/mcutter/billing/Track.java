package com.fendetix.mcutter.billing;

import java.util.Locale;

/**
 * One audio file of the media library. Duration and photo flag are unknown until MetadataLoader
 * sets them from its background thread.
 */
public final class Track {
    private final int id;
    private final String path;
    private final String displayName;
    private final String title;
    private final String artist;
    private final String album;
    private final int sourceType;
    private volatile long duration = -1L;
    private volatile boolean photoPresent;

    /**
     * Null title, artist and album become "", and a null display name falls back to the title.
     * sourceType is 1 ringtone, 2 music, 3 notification, 4 alarm or 0.
     */
    public Track(int id, String path, String displayName, String title, String artist, String album, int sourceType) {
        this.id = id;
        this.path = path;
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.displayName = displayName != null ? displayName : this.title;
        this.sourceType = sourceType;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isPhotoPresent() {
        return photoPresent;
    }

    public void setPhotoPresent(boolean photoPresent) {
        this.photoPresent = photoPresent;
    }

    /** Duration in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * "" while the duration is unknown, then mm:ss, or h:mm:ss from one hour on.
     */
    public String getDurationText() {
        long ms = duration;
        if (ms < 0) {
            return "";
        }
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
