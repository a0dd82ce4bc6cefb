package com.fendetix.mcutter.billing;

/**
 * Told on the main thread when MetadataLoader has finished a pass.
 */
public interface LoadCallback {
    void onFinished();
}
