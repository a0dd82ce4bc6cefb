package com.fendetix.mcutter.view;

/**
 * A selection marker: its x position in pixels and the time label shown beside it.
 */
public interface PlayheadListener {
    void onPlayheadMoved(float position);

    void setLabelText(String text);
}
