/*
 * Shows a small fixed-size popup whose only tappable view closes it and then notifies an optional
 * listener. While the popup is being built, the host activity's window is dimmed to half opacity.
 * The dismiss listener restores full opacity, so the dimming lasts only as long as the popup is
 * open.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

public class CancelCarePopWindow extends PopupWindow {
    private Activity mActivity;
    private View mContentView;

    public CancelCarePopWindow(Activity mActivity, final OnCancelCareListener listener) {
        this.mActivity = mActivity;
        // The layout is inflated with no parent, so the popup's size comes from the explicit
        // setWidth and setHeight below rather than from the layout's root params.
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_cancel_care, null);
        View tvName = mContentView.findViewById(R.id.tv_name);
        tvName.setOnClickListener(v -> {
            dismiss();
            if (null != listener) {
                listener.onClick();
            }
        });
        //设置pop的背景
        this.setBackgroundDrawable(new ColorDrawable());

        this.setWidth(DensityUtil.dip2px(152));
        this.setHeight(DensityUtil.dip2px(48));

        //设置pop的焦点
        this.setFocusable(true);
        // Together with the background drawable, this lets a tap outside close the popup, which
        // runs the dismiss listener and undoes the dimming.
        this.setOutsideTouchable(true);

        setBackgroundAlpha(0.5f);    //透明度
        update();

        //设置动画
        this.setAnimationStyle(R.style.popup_window_anim);
        this.setContentView(mContentView);

        setOnDismissListener(() -> setBackgroundAlpha(1f));
    }


    /**
     * Changes the alpha of the whole activity window, not of the popup, by writing the modified
     * attributes back to the window.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    public interface OnCancelCareListener {
        void onClick();
    }

    @Override
    public View getContentView() {
        return mContentView;
    }
}
