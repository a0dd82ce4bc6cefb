/*
 * Base for both artwork loaders: holds the media id, the file path, a context that subclasses
 * clear when done, and a weak reference to the target ImageView so the task doesn't keep it alive.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ArtworkTask extends AsyncTask {
    public final int mediaId;
    public final String dataPath;
    protected Context context;
    protected final WeakReference imageViewRef;

    ArtworkTask(Context context, ImageView imageView, int mediaId, String dataPath) {
        this.mediaId = mediaId;
        this.dataPath = dataPath;
        this.context = context;
        imageViewRef = new WeakReference(imageView);
    }
}
