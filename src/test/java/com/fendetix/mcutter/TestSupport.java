package com.fendetix.mcutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.android.vending.billing.InAppBillingService;
import com.fendetix.mcutter.activities.browser.TrackListCache;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared test setup: a fresh media store, app state reset, and waiting for background work.
 */
public final class TestSupport {
    public static final String PRO_SKU = "mcutter.pro";

    /** Registers the media-store stand-in and resets the state that statics keep between tests. */
    public static void reset() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TrackListCache.clear();
        InAppBillingService.setPurchased(PRO_SKU, false);
        InterstitialAd.shows = 0;
        // The host's player knows each file's length; here every source plays for 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Runs the main looper, letting background tasks go on, until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Adds a row as the media scanner would; flag is one of is_ringtone, is_music, ... or null. */
    public static Uri addTrack(Context context, File file, String title, String artist, String album, String flag) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("_size", file.length());
        if (flag != null) {
            values.put(flag, true);
        }
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
