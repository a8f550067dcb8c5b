/*
 * Static helpers that show a loading dialog, with a centred white message on a rounded grey
 * background, and return it. Every overload ends in the String overload, which shows the dialog
 * before setting its text because the text view is only created in onCreate. Cancelability passes
 * through the static mIsCancel, which onCreate reads, so that value is shared across all calls.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.pps.R;

public class DialogShower {
    /**
     * Read by PendingDialog.onCreate during show(). The String overload sets it to true just
     * before showing, so any value set afterwards affects only later dialogs.
     */
    private static boolean mIsCancel;
    
    /**
     * Ends in a non-cancelable dialog with the default loading text.
     */
    public static AlertDialog showPending(Activity act) {
        mIsCancel = false;
        return showPending(act, false);
    }
    
    /**
     * Calls setCancelable after the dialog is shown, because onCreate, run inside show, has
     * already applied the true set by the String overload.
     */
    public static AlertDialog showPending(Activity act, boolean isCancel) {
        AlertDialog dialog = showPending(act, null);
        mIsCancel = isCancel;
        dialog.setCancelable(isCancel);
        return dialog;
    }
    
    /**
     * A null or empty message falls back to the loading string resource.
     */
    public static AlertDialog showPending(Activity act, String str) {
        mIsCancel = true;
        if (TextUtils.isEmpty(str)) {
            str = act.getString(R.string.loading);
        }
        AlertDialog alertDialog = new PendingDialog(act);
        // show must come first: it runs onCreate, which creates tv, so setting the message earlier
        // would hit a null view.
        alertDialog.show();
        ((PendingDialog) alertDialog).setPendingMsg(str);
        return alertDialog;
    }
    
    static class PendingDialog extends AlertDialog {
        private TextView tv;

        Context context;
        
        protected PendingDialog(Context context) {
            super(context, R.style.transparentDialog);
            this.context = context;
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            int paddingTB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
                    .getDisplayMetrics());
            ll.setPadding(paddingTB, paddingTB, paddingTB, paddingTB);
            ll.setBackgroundResource(R.drawable.round_gray_bg);
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(ll);
            // Outside taps never close the dialog, even when cancelling with the back key is
            // allowed.
            setCanceledOnTouchOutside(false);
            setCancelable(mIsCancel);
        }
        
        public void setPendingMsg(String msg){
            tv.setText(msg);
        }
    }
}
