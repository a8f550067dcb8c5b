/*
 * Builds and immediately shows a two-button confirmation dialog with a message, from an Activity.
 * The constructor inflates the layout, wires both buttons and calls show, so the dialog is visible
 * as soon as the instance exists, and the setters then restyle buttons that are already on screen.
 * Each button click first calls its optional listener and then dismisses the dialog. show and
 * dismiss check the current showing state, so repeated calls do nothing.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.R;

public class DialogHint {
    private Dialog mDialog;
    private TextView mMsgTV;
    private TextView mCancelTV;
    private TextView mConfirmTV;
    private ConfirmListener mConfirmListener;
    private CancelListener mCancelListener;

    public DialogHint(Activity context, String message, CancelListener cancelListener, ConfirmListener confirmListener) {
        this.mCancelListener = cancelListener;
        this.mConfirmListener = confirmListener;
        // The dialog uses the caller's Activity as its context and takes its theme from the
        // library's resources.
        mDialog = new Dialog(context, R.style.myDialogNoAnimation);
        View view = View.inflate(context, R.layout.dialog_hint, null);
        mMsgTV = (TextView) view.findViewById(R.id.tv_msg);
        mMsgTV.setText(message);
        mCancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        mConfirmTV = (TextView) view.findViewById(R.id.tv_confirm);
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener may be null; the click still dismisses the dialog without calling
                // back.
                if (mCancelListener != null) {
                    mCancelListener.cancel();
                }
                dismiss();
            }
        });
        mConfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.confirm();
                }
                dismiss();
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    public void setCancelText(String text) {
        mCancelTV.setText(text);
    }

    public void setCancelColor(int color) {
        mCancelTV.setTextColor(color);
    }

    public void setConfirmText(String text) {
        mConfirmTV.setText(text);
    }

    public void setConfirmColor(int color) {
        mConfirmTV.setTextColor(color);
    }

    /**
     * One flag drives both outside-touch and back-key cancelling, so passing false leaves the two
     * buttons as the only way to close the dialog.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            mDialog.setCancelable(canceledOnTouchOutside);
        }
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Callbacks fire before dismissal, so a listener runs while the dialog is still showing.
     */
    public interface ConfirmListener {
        void confirm();
    }

    public interface CancelListener {
        void cancel();
    }
}
