package com.fendetix.mcutter.billing;

/**
 * Told when the pro status changes.
 */
public interface ProListener {
    void onProChanged();
}
