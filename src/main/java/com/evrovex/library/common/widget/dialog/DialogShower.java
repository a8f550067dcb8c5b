/*
 * Shows a loading dialog that touches outside it cannot cancel: a short white message on a
 * drawable background, returned so the caller can dismiss it later. Each showPending overload sets
 * the shared static cancel flag and then creates the dialog. The flag is read only in onCreate,
 * which runs during the first show, so it has to be set before show. The message falls back to the
 * loading string resource when it is null or empty.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.R;

@SuppressWarnings("deprecation")
public class DialogShower {

    /**
     * Shared by all pending dialogs; the last overload called before a dialog is created decides
     * whether the back key can cancel it.
     */
    private static boolean mIsCancel;

    public static AlertDialog showPending(Activity activity) {
        mIsCancel = false;
        return createPending(activity, null);
    }

    public static AlertDialog showPending(Activity activity, boolean isCancel) {
        mIsCancel = isCancel;
        return createPending(activity, null);
    }

    public static AlertDialog showPending(Activity activity, String msg) {
        mIsCancel = true;
        return createPending(activity, msg);
    }

    private static AlertDialog createPending(Activity activity, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = activity.getString(R.string.loading);
        }
        AlertDialog pendingDialog = new PendingDialog(activity);
        // show must come before setPendingMsg, because the TextView is built in onCreate during
        // the first show. If the Activity is finishing, show is skipped, the view stays null and
        // the message is ignored.
        pendingDialog.show();
        ((PendingDialog) pendingDialog).setPendingMsg(msg);
        return pendingDialog;
    }

    static class PendingDialog extends AlertDialog {
        private TextView tv;
        private Context context;

        protected PendingDialog(Context context) {
            super(context, R.style.transparentDialog);
            this.context = context;
        }

        @Override
        public void show() {
            Activity act = (Activity) context;
            if (!act.isFinishing()) {
                super.show();
            }
        }

        @Override
        public void dismiss() {
            if (this.isShowing()) {
                super.dismiss();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            // 10dp converted to pixels for the current screen density, for example 30 px at
            // density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            ll.setPadding(padding, padding, padding, padding);
            ll.setBackgroundResource(R.drawable.dialog_loading_bg);
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(0xFFFFFFFF);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setContentView(ll);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(mIsCancel);
        }

        public void setPendingMsg(String msg) {
            if (tv != null) {
                tv.setText(msg);
            }
        }
    }
}
