package com.fendetix.mcutter.billing.audio;

/**
 * Told by AudioCutter how much of the file has been read.
 */
public interface CutterListener {
    /**
     * fraction runs from 0 to 1; returning false stops the reading.
     */
    boolean onProgress(double fraction);
}
