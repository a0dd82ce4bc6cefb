/*
 * Creates artwork tasks with the application context instead of the caller's, so a running task
 * holds no activity context. The path variant carries no media id.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.widget.ImageView;

public final class ArtworkTaskFactory {
    public static ArtworkTask createTaskForId(Context context, ImageView imageView, int mediaId, String dataPath) {
        return new ArtworkByIdTask(context.getApplicationContext(), imageView, mediaId, dataPath);
    }

    public static ArtworkTask createTaskForPath(Context context, ImageView imageView, String dataPath) {
        return new ArtworkByPathTask(context.getApplicationContext(), imageView, dataPath);
    }
}
