/*
 * Builds a full-screen popup of creation choices. The mKuaisu entry opens PublishThemeActivity,
 * four ratio entries open PuzzleActivity with an aspect-ratio string, and a tap on the root layout
 * closes the popup. mKongbai toggles a fan-out animation of the four ratio entries through
 * showAnim and hideAnim, with isShow recording which one ran last. Each launch dismisses the popup
 * first. The constructor builds and wires the window but does not show it; it is reached through
 * getPopupWindow().
 */
package com.evrovex.pps.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

public class HomeAddWindow {

    private PopupWindow mPopupWindow;
    private ImageView mClose;
    private View mKongbai,mKuaisu,m1p1,m4p3,m3p4,m9p16,mRootLayot;
    private Context mContext;
    /**
     * Passed unchanged to whichever activity is started; when null, mKuaisu stays visible and no
     * animation runs at build time.
     */
    private SpecialEntity.SetListBean mSpecialBean;

    public HomeAddWindow(Context context, SpecialEntity.SetListBean specialBean){
        mContext = context;
        mSpecialBean = specialBean;
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_add, null);
        // Both dimensions are MATCH_PARENT so the root layout covers the screen and can take taps.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key input such as back; ColorDrawable(0) is a fully
        // transparent background.
        mPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.home_add_anim_style);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        initPopupWindowUI(popupView);
    }

    /**
     * Set true by showAnim and false by hideAnim, and read only by the mKongbai click; it starts
     * false, so the first tap runs showAnim.
     */
    boolean isShow = false;
    private void initPopupWindowUI(View v) {
        mKuaisu = v.findViewById(R.id.add_kuaisu);
        // Only when ispublic is exactly "0" is mKuaisu removed; TextUtils.equals counts a null
        // ispublic as unequal, so the entry stays.
        if(mSpecialBean != null && TextUtils.equals("0",mSpecialBean.ispublic)){
            mKuaisu.setVisibility(View.GONE);
        }
        mKongbai = v.findViewById(R.id.add_kongbai);
        mClose = (ImageView)v.findViewById(R.id.add_close);
        m1p1 = v.findViewById(R.id.add_1p1);
        m4p3 = v.findViewById(R.id.add_4p3);
        m3p4 = v.findViewById(R.id.add_3p4);
        m9p16 = v.findViewById(R.id.add_9p16);
        mRootLayot = v.findViewById(R.id.root_layout);

        mKongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShow){
                    hideAnim();
                }else{
                    showAnim();
                }

            }
        });
        mKuaisu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before starting, so the popup is gone when the next screen opens; the
                // bean goes under the key "special".
                dismissPopupWindow();
                Intent intent = new Intent(mContext, PublishThemeActivity.class);
                intent.putExtra("special",mSpecialBean);
                mContext.startActivity(intent);
            }
        });
        // Taps on the root layout that no entry handles close the popup without launching
        // anything.
        mRootLayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        m1p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("1:1");
            }
        });

        m4p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("4:3");
            }
        });
        m3p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("3:4");
            }
        });

        m9p16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("9:16");
            }
        });

        // The same ispublic "0" case fans the entries out at once and sets isShow, so the next
        // mKongbai tap runs hideAnim.
        if(mSpecialBean != null && TextUtils.equals("0",mSpecialBean.ispublic)){
            showAnim();
            Log.d("anim","true");
        }
    }

    /**
     * Shared by the four ratio entries; the bean goes under "special_bean", a different key from
     * the mKuaisu launch.
     */
    private void startEditActivity(String rate) {
        dismissPopupWindow();
        Intent intent = new Intent(mContext,PuzzleActivity.class);
        intent.putExtra("rate",rate);
        intent.putExtra("special_bean",mSpecialBean);
        mContext.startActivity(intent);
    }

    public void showAnim() {
        isShow = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // The animators play together: m1p1 moves by (-40, -70) and m3p4 by (+40, -70), m4p3 by
        // -70 and m9p16 by +70 on x only, each value passed through DensityUtil.dip2px, while
        // every entry scales from 0 to 1, so the four spread left, right and upward.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(m1p1, "translationX", 0,  -DensityUtil.dip2px(40)),
                ObjectAnimator.ofFloat(m1p1, "translationY", 0,  -DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(m4p3, "translationX",0, -DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(m4p3, "translationY", 0, 0),
                ObjectAnimator.ofFloat(m9p16, "translationX",0, DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(m9p16, "translationY", 0, 0),
                ObjectAnimator.ofFloat(m3p4, "translationX", 0, DensityUtil.dip2px(40)),
                ObjectAnimator.ofFloat(m3p4, "translationY", 0, -DensityUtil.dip2px(70)),

                ObjectAnimator.ofFloat(m1p1, "scaleX", 0, 1f),
                ObjectAnimator.ofFloat(m1p1, "scaleY",  0, 1f),

                ObjectAnimator.ofFloat(m9p16, "scaleX",  0, 1f),
                ObjectAnimator.ofFloat(m9p16, "scaleY", 0, 1f),

                ObjectAnimator.ofFloat(m4p3, "scaleX", 0, 1f),
                ObjectAnimator.ofFloat(m4p3, "scaleY" , 0, 1f),

                ObjectAnimator.ofFloat(m3p4, "scaleX", 0, 1f),
                ObjectAnimator.ofFloat(m3p4, "scaleY",  0, 1f)
        );
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300).start();
    }

    public void hideAnim(){
        isShow = false;
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirrors showAnim: each animator starts from the fully shown offset and scale and returns
        // to offset 0 and scale 0. The start values are fixed rather than read from the views.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(m1p1, "translationX",  -DensityUtil.dip2px(40), 0 ),
                ObjectAnimator.ofFloat(m1p1, "translationY",  -DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(m4p3, "translationX", -DensityUtil.dip2px(70),0),
                ObjectAnimator.ofFloat(m4p3, "translationY", 0,0),
                ObjectAnimator.ofFloat(m9p16, "translationX", DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(m9p16, "translationY", 0,0),
                ObjectAnimator.ofFloat(m3p4, "translationX", DensityUtil.dip2px(40), 0),
                ObjectAnimator.ofFloat(m3p4, "translationY", -DensityUtil.dip2px(70), 0),

                ObjectAnimator.ofFloat(m1p1, "scaleX",  1f, 0),
                ObjectAnimator.ofFloat(m1p1, "scaleY",   1f, 0),

                ObjectAnimator.ofFloat(m9p16, "scaleX",  1f, 0),
                ObjectAnimator.ofFloat(m9p16, "scaleY",  1f, 0),

                ObjectAnimator.ofFloat(m4p3, "scaleX",  1f, 0),
                ObjectAnimator.ofFloat(m4p3, "scaleY" ,  1f, 0),

                ObjectAnimator.ofFloat(m3p4, "scaleX",  1f, 0),
                ObjectAnimator.ofFloat(m3p4, "scaleY", 1f, 0)
        );
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300).start();
    }

    public void dismissPopupWindow(){
        // Does nothing when the popup was never shown or is already closed.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
    public boolean isShowing(){
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    public PopupWindow getPopupWindow(){
        return mPopupWindow;
    }
}
