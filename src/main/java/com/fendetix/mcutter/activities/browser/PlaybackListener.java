/*
 * Callbacks that TrimPlayer and MetadataTask send about loading, progress, title and completion.
 */
package com.fendetix.mcutter.activities.browser;

public interface PlaybackListener {
    void onReady();

    void onComplete();

    void onError();

    void onTitle(String title);

    void onProgress(double percent);
}
