/*
 * A message with cancel and confirm buttons, filled in by the constructor. Each button's click
 * handler forwards to the current listener when it is tapped. Neither button closes the dialog by
 * itself.
 */
package com.evrovex.pps.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evrovex.pps.R;

/**
 * Two-button confirm dialog (the dialog_hint layout). The listener is read when a button is
 * tapped, so it may be set after show(); the listener decides whether to dismiss.
 */
public class ConfirmDialog extends Dialog {
    private ClickListenerInterface mClickListener;

    public ConfirmDialog(Context context, String title, String cancelText, String confirmText) {
        super(context, R.style.myDialogNoAnimation);
        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.tv_msg)).setText(title);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        cancel.setText(cancelText);
        confirm.setText(confirmText);
        cancel.setOnClickListener(v -> {
            // With no listener set, a tap does nothing and the dialog stays open.
            if (mClickListener != null) {
                mClickListener.doCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.doConfirm();
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null makes both buttons inert again.
     */
    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
