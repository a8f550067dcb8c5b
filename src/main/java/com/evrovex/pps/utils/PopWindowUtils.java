/*
 * Shows a full-width popup at the bottom of the screen with two action items and a cancel item,
 * while a caller-supplied overlay view is shown for as long as the popup stays open. Each action
 * first dismisses the popup and then calls its optional listener. The popup's dismiss listener
 * hides the overlay again, whichever item or outside touch closed it.
 */
package com.evrovex.pps.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.pps.R;

public class PopWindowUtils {

    public interface Text1OnClickListener {
        void onClick();
    }

    public interface Text2OnClickListener {
        void onClick();
    }

    /**
     * semitransparentView must be non-null, because it is made visible before any null check is
     * reached. Either listener may be null, in which case that item only closes the popup.
     */
    public static void showPopupWindow(Activity context, View parent, final View semitransparentView, final Text1OnClickListener listener1, final Text2OnClickListener listener2) {
        View mPopView = LayoutInflater.from(context).inflate(R.layout.popup_join_action, null);
        final PopupWindow window = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus together with the non-null background set below lets a back press or a touch
        // outside close the popup, which also runs the dismiss listener.
        window.setFocusable(true);

        // Colour 0x0 is fully transparent, so the background only enables outside-touch handling
        // and draws nothing over the layout.
        ColorDrawable dw = new ColorDrawable(0x0);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        semitransparentView.setVisibility(View.VISIBLE);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Keeps the overlay from staying visible after the popup is gone, whatever closed
                // it.
                if (semitransparentView != null) {
                    semitransparentView.setVisibility(View.GONE);
                }
            }
        });

        TextView tv_select_special = (TextView) mPopView.findViewById(R.id.tv_select_special);
        TextView tv_begin_create = (TextView) mPopView.findViewById(R.id.tv_begin_create);
        TextView cancel = (TextView) mPopView.findViewById(R.id.cancel);

        tv_select_special.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the popup and overlay are already on their
                // way out when the listener runs, even if that listener opens new UI.
                window.dismiss();

                if (null != listener1) {
                    listener1.onClick();
                }

            }
        });

        tv_begin_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                if (null != listener2) {
                    listener2.onClick();
                }

            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no listener is called.
                window.dismiss();
            }
        });

    }

}
