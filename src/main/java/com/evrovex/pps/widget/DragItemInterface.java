/*
 * Lets the editor switch any canvas item in or out of its editing state without knowing its
 * concrete type.
 */
package com.evrovex.pps.widget;

/**
 * An item on the editor canvas that can be switched between editable (frame and buttons shown)
 * and fixed.
 */
public interface DragItemInterface {
    boolean isEditable();

    void setEditable(boolean editable);
}
