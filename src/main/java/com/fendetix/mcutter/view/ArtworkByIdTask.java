/*
 * Loads the picture embedded in one media file on a background thread, decodes it, stores it in
 * ArtworkCache under the media id and returns what ArtworkCache.getCachedBitmap gives for that id.
 * onPostExecute drops the result if the task was cancelled. It shows the image only if the
 * ImageView's AsyncDrawable still names this task, so a view reused for another item isn't
 * overwritten with this item's picture.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.fendetix.mcutter.util.ArtworkCache;

import java.io.ByteArrayInputStream;

final class ArtworkByIdTask extends ArtworkTask {
    ArtworkByIdTask(Context context, ImageView imageView, int mediaId, String dataPath) {
        super(context, imageView, mediaId, dataPath);
    }

    /**
     * Returns null when cancelled before starting, when the file has no embedded picture, when
     * decoding fails or when any step throws. The retriever is released on both the normal and the
     * failing path.
     */
    private Bitmap loadEmbeddedArt() {
        Bitmap albumArt = null;
        if (!isCancelled()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(dataPath);
                byte[] data = mmr.getEmbeddedPicture();
                mmr.release();
                if (data != null) {
                    Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    if (bm != null) {
                        ArtworkCache.getInstance(context).putBitmap(mediaId, bm);
                        albumArt = ArtworkCache.getCachedBitmap(mediaId);
                    }
                }
            } catch (Exception e) {
                try {
                    mmr.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return albumArt;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadEmbeddedArt();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // allow GC
        context = null;
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewRef != null) {
            if (bitmap != null) {
                ImageView imageView = (ImageView) imageViewRef.get();
                ArtworkTask artworkTask = AsyncDrawable.getBitmapWorkerTask(imageView);
                if (this == artworkTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
