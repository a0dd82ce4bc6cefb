/*
 * Loads the embedded picture of a file known only by its path, with mediaId fixed at -1, and
 * scales it to the target ImageView through ArtworkCache. Unlike the id-based task, onPostExecute
 * sets the bitmap on any live ImageView without checking which task the view's drawable points to.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.fendetix.mcutter.util.ArtworkCache;

import java.io.ByteArrayInputStream;

final class ArtworkByPathTask extends ArtworkTask {
    ArtworkByPathTask(Context context, ImageView imageView, String dataPath) {
        super(context, imageView, -1, dataPath);
    }

    private Bitmap loadEmbeddedArt() {
        Bitmap bitmap;
        // A null path or a cancelled task returns before any retriever is created.
        if (isCancelled() || dataPath == null) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(dataPath);
            byte[] data = mmr.getEmbeddedPicture();
            mmr.release();
            if (data == null) {
                bitmap = null;
            } else {
                Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                if (bm == null) {
                    bitmap = null;
                } else {
                    // The unscaled decode is recycled right after scaling, so only the bitmap
                    // returned by scaleToView is used from here on.
                    bitmap = ArtworkCache.getInstance(context).scaleToView((ImageView) imageViewRef.get(), bm);
                    bm.recycle();
                }
            }
        } catch (Exception e) {
            try {
                mmr.release();
            } catch (java.io.IOException ignored) {
            }
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadEmbeddedArt();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // Nulls the context so the finished task no longer holds it.
        context = null;
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewRef != null && bitmap != null) {
            ImageView imageView = (ImageView) imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
