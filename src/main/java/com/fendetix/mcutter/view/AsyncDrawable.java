/*
 * Placeholder bitmap drawable that remembers, through a weak reference, which ArtworkTask is
 * loading the real image for its ImageView. getBitmapWorkerTask returns that task, or null when
 * the view is null, shows another drawable, or the task was collected.
 */
package com.fendetix.mcutter.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference taskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, ArtworkTask task) {
        super(res, bitmap);
        taskReference = new WeakReference(task);
    }

    public static ArtworkTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return (ArtworkTask) ((AsyncDrawable) drawable).taskReference.get();
            }
        }
        return null;
    }
}
