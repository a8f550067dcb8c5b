/*
 * Presents a bottom-anchored dialog with three choices, close, video or GIF, and forwards each tap
 * to a callback set through setClicklistener. Inflation and window sizing happen in onCreate
 * through init, so the views exist only after the dialog is first shown. show attaches a slide-in
 * animation. dismiss plays a slide-out animation and really closes the dialog only when that
 * animation ends.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.AnimationUtils;

public class ChooseGifOrVideoDialog extends Dialog {

    private Context mContext;
    private ImageView mClose;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mGifLayout;
    /**
     * Must be set before any option is tapped, because the click handler calls it directly.
     */
    private ClickListenerInterface clickListenerInterface;
    private View view;

    public interface ClickListenerInterface {
        void close();

        void turnVideo();

        void turnGif();
    }

    public ChooseGifOrVideoDialog(Context context) {
        super(context, R.style.templatDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Inflates the layout and routes the three tap targets to one handler type. It then places the
     * window at the bottom, as wide as the default display and 190 dp tall. mContext must be an
     * Activity here, or the cast throws ClassCastException.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pps_choose_giforvideo_dialog, null);
        setContentView(view);
        mClose = (ImageView) view.findViewById(R.id.close);
        mVideoLayout = (RelativeLayout) view.findViewById(R.id.video_layout);
        mGifLayout = (RelativeLayout) view.findViewById(R.id.gif_layout);
        mClose.setOnClickListener(new clickListener());
        mVideoLayout.setOnClickListener(new clickListener());
        mGifLayout.setOnClickListener(new clickListener());
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth(); // 宽度
        lp.height = DensityUtil.dip2px(190);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Dispatches by view id, so one class serves all three targets; a view with any other id is
     * ignored.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close) {
                clickListenerInterface.close();
            } else if (v.getId() == R.id.video_layout) {
                clickListenerInterface.turnVideo();
            } else if (v.getId() == R.id.gif_layout) {
                clickListenerInterface.turnGif();
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), which has triggered onCreate and created view; setAnimation
        // makes the slide-in run when the view is next drawn.
        view.setAnimation(AnimationUtils.moveToViewLocation());
    }

    @Override
    public void dismiss() {
        // Needs the dialog to have been shown at least once, since view is created in onCreate;
        // the real close is deferred to onAnimationEnd.
        TranslateAnimation translateAnimation = AnimationUtils.moveToViewBottom();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog.dismiss directly; calling this.dismiss here would start another
                // slide-out instead of closing.
                ChooseGifOrVideoDialog.super.dismiss();
            }
        });
        view.startAnimation(translateAnimation);
    }
}
