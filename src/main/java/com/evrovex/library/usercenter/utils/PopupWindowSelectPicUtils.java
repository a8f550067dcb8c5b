/*
 * Shows a full-width pop-up window at the bottom of the screen with two configurable text options
 * and a cancel option, and shows a dim view behind it while it is open. Each option closes the
 * window before it calls its optional callback. The dismiss listener hides the dim view again,
 * however the window was closed.
 */
package com.evrovex.library.usercenter.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.usercenter.R;

public class PopupWindowSelectPicUtils {
    /**
     * 显示弹窗
     *
     * @param activity      当前Activity
     * @param bottomView    弹窗所显示的固定的view
     * @param dimView       弹窗出时同时显示的模糊背景
     * @param text1         第一个Textview的文字
     * @param text2         第二个Textview的文字
     * @param text1OnclickListener  第一个Textview点击回调
     * @param text2OnclickListener  第二个Textview点击回调
     */
    public static void showPopupWindow(Activity activity, View bottomView, View dimView, String text1, String text2
            , Text1OnClickListener text1OnclickListener, Text2OnClickListener text2OnclickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_change_avatar, null);
        // Width matches the parent and height wraps the content, so the sheet spans the screen
        // width and only as much height as its three rows need.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With focus and a background drawable set, the window takes back presses and outside
        // touches, and both close it.
        popupWindow.setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 为PopupWindow设置背景
        popupWindow.setBackgroundDrawable(dw);
        //设置popupWindow进出动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置PopipWindow显示位置
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
        //设置阴影
        dimView.setVisibility(View.VISIBLE);
        // popupWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every way of closing, including the three buttons, a back press and an
            // outside touch, so the dim view is always hidden again.
            @Override
            public void onDismiss() {
                if (dimView != null) {
                    dimView.setVisibility(View.GONE);
                }
            }
        });
        TextView takePhoto = (TextView) view.findViewById(R.id.take_photo);
        TextView choosePhoto = (TextView) view.findViewById(R.id.choose_album);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        takePhoto.setText(text1);
        choosePhoto.setText(text2);

        takePhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closes the window before the callback runs, so the callback starts with the
                // pop-up already going away. A null listener just closes the window.
                popupWindow.dismiss();
                if (null != text1OnclickListener) {
                    text1OnclickListener.onClick();
                }
            }
        });

        choosePhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same order for the second option: close first, then the optional callback.
                popupWindow.dismiss();
                if (null != text2OnclickListener) {
                    text2OnclickListener.onClick();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Two separate interfaces let the caller give a callback to either option alone, or pass null.
     */
    public interface Text1OnClickListener {
        void onClick();
    }

    public interface Text2OnClickListener {
        void onClick();
    }
}
