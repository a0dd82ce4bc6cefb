package com.fendetix.mcutter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;

import com.fendetix.mcutter.R;

/**
 * Album art by media id, in a cache bounded to an eighth of the heap, plus the source-type icons,
 * each decoded once.
 */
public final class ArtworkCache {
    private static ArtworkCache instance;
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
    private final LruCache<Integer, Bitmap> bitmaps =
            new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(Integer id, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private ArtworkCache() {
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized ArtworkCache getInstance(Context context) {
        if (instance == null) {
            instance = new ArtworkCache();
        }
        return instance;
    }

    /** Drops all album art; the icons stay. */
    public static void invalidate() {
        if (instance != null) {
            instance.bitmaps.evictAll();
        }
    }

    /** Null when nothing is cached for id or the cache was never created. */
    public static Bitmap getCachedBitmap(int id) {
        return instance == null ? null : instance.bitmaps.get(id);
    }

    public void putBitmap(int id, Bitmap bitmap) {
        bitmaps.put(id, bitmap);
    }

    public Bitmap getRingtoneIcon(Context context) {
        return icon(context, R.drawable.ic_default_ringtone);
    }

    public Bitmap getNotificationIcon(Context context) {
        return icon(context, R.drawable.ic_default_notification);
    }

    public Bitmap getAlarmIcon(Context context) {
        return icon(context, R.drawable.ic_default_alarm);
    }

    public Bitmap getMusicIcon(Context context) {
        return icon(context, R.drawable.ic_default_music);
    }

    public Bitmap getDefaultIcon(Context context) {
        return icon(context, R.drawable.default_artist);
    }

    private synchronized Bitmap icon(Context context, int resId) {
        Bitmap icon = icons.get(resId);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), resId);
            icons.put(resId, icon);
        }
        return icon;
    }

    /**
     * A new bitmap of the view's size, or of the bitmap's own size while the view has none. Never
     * the bitmap passed in, which the caller recycles.
     */
    public Bitmap scaleToView(ImageView view, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap hands back the source itself when the size does not change.
        return scaled != bitmap ? scaled : bitmap.copy(bitmap.getConfig(), false);
    }
}
