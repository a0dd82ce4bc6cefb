package com.fendetix.mcutter.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Base for artwork loaders. The view is held weakly so a pending task does not keep it alive.
 */
public abstract class ArtworkTask extends AsyncTask {
    public final int mediaId;
    public final String dataPath;
    protected Context context;
    protected final WeakReference imageViewRef;

    private ArtworkTask(Context context, ImageView imageView, int mediaId, String dataPath) {
        this.mediaId = mediaId;
        this.dataPath = dataPath;
        this.context = context;
        imageViewRef = new WeakReference(imageView);
    }

    /**
     * The byte argument is ignored; it only gives package code a route to the private constructor.
     */
    ArtworkTask(Context context, ImageView imageView, int mediaId, String dataPath, byte b) {
        this(context, imageView, mediaId, dataPath);
    }
}
