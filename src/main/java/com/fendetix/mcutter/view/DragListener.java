package com.fendetix.mcutter.view;

/**
 * Receives the begin, change and end of a two-finger gesture from a DragEvent.
 */
public interface DragListener {
    boolean onDragStart(DragEvent event);

    boolean onDrag(DragEvent event);

    void onDragEnd(DragEvent event);
}
