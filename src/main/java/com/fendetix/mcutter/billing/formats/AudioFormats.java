package com.fendetix.mcutter.billing.formats;

/**
 * File types the cutter can read: MPEG audio Layer III only.
 */
public final class AudioFormats {
    /**
     * Expects a lower-cased path, so "song.MP3" must be lowered by the caller first.
     */
    public static boolean isSupported(String path) {
        return path.endsWith(".mp3");
    }
}
