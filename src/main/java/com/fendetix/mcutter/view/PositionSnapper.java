package com.fendetix.mcutter.view;

/**
 * Pulls a time in seconds into the range its selection end may take.
 */
public interface PositionSnapper {
    int clamp(int value);
}
