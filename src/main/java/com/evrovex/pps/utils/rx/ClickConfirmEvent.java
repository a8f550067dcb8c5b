/*
 * Event carrying the typed text back from KeyboardActivity; receivers check isDismiss before
 * treating text as confirmed.
 */
package com.evrovex.pps.utils.rx;

/**
 * Text from KeyboardActivity. isDismiss is true when it was left by tapping the backdrop or Back,
 * false when the confirm button was pressed.
 */
public class ClickConfirmEvent {
    public String text;
    public boolean isDismiss;

    public ClickConfirmEvent(String text, boolean isDismiss) {
        this.text = text;
        this.isDismiss = isDismiss;
    }
}
