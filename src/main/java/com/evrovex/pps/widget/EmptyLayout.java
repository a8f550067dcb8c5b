/*
 * A centred vertical stack of icon, text and spinner that covers a list. setErrorType picks a
 * state and calls show, which sets the text, whether clicks pass through, and which children are
 * visible. Taps on the whole layout reach the listener only in clickable states. The no-data text
 * can be changed, and a no-data state already on screen picks up the change at once.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

/**
 * Placeholder over a list: loading, network error (tap to retry), no data, not logged in, or
 * hidden. Its children (icon, text, progress) are built here.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    /**
     * These are the only values setErrorType acts on. Any other value still makes the layout
     * visible and is recorded in mErrorState, but leaves the content as it was.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NODATA_ENABLE_CLICK = 5;
    public static final int NO_LOGIN = 6;

    private ImageView mImage;
    private TextView mText;
    private ProgressBar mLoading;
    private OnClickListener mListener;
    /**
     * Starts true, so before any state is set, taps reach the listener once one is registered.
     */
    private boolean mClickEnable = true;
    /**
     * Starts at 0, which matches no state, so setNoDataContent does not update the text before a
     * no-data state has been shown.
     */
    private int mErrorState;
    private String mNoDataContent = "暂无内容";

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are added in order, so the icon sits above the text and the text above the
        // spinner, all centred. The 12dp top padding separates the text from the icon.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mText = new TextView(context);
        mText.setTextColor(getResources().getColor(R.color.item_des_color));
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(0, DensityUtil.dip2px(12), 0, 0);
        mLoading = new ProgressBar(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The layout listens to its own clicks so that onClick can filter them by mClickEnable
        // before calling the listener.
        setOnClickListener(this);
    }

    public void setErrorType(int type) {
        // The layout is made visible first, so every state but HIDE_LAYOUT shows. HIDE_LAYOUT then
        // hides it again and keeps the previous state's click setting, which has no effect while
        // the layout is gone.
        setVisibility(View.VISIBLE);
        mErrorState = type;
        switch (type) {
            case NETWORK_ERROR:
                show("网络不给力，点击重试", true, false);
                break;
            case NETWORK_LOADING:
                show(getContext().getString(R.string.loading), false, true);
                break;
            case NODATA:
                show(mNoDataContent, false, false);
                break;
            case NODATA_ENABLE_CLICK:
                show(mNoDataContent, true, false);
                break;
            case NO_LOGIN:
                show(getContext().getString(R.string.no_login_tips), true, false);
                break;
            case HIDE_LAYOUT:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the network-error, clickable no-data and not-logged-in states let taps through. Loading
     * and plain no-data absorb them.
     */
    private void show(String text, boolean clickEnable, boolean loading) {
        mClickEnable = clickEnable;
        mText.setText(text);
        // While loading, the icon is hidden and the spinner shown. Otherwise the icon is shown and
        // the spinner hidden. The text is visible in both cases.
        setVisibility(loading ? GONE : VISIBLE, VISIBLE, loading ? VISIBLE : GONE);
        if (!loading) {
            mImage.setImageResource(R.mipmap.error);
        }
    }

    /**
     * Visibility of the icon, the text and the progress spinner.
     */
    public void setVisibility(int image, int text, int loading) {
        mImage.setVisibility(image);
        mText.setVisibility(text);
        mLoading.setVisibility(loading);
    }

    /**
     * Text of the no-data states; an already shown no-data state takes it at once.
     */
    public void setNoDataContent(String noDataContent) {
        // The new text is stored for the next no-data state even when another state is showing
        // now.
        mNoDataContent = noDataContent;
        if (mErrorState == NODATA || mErrorState == NODATA_ENABLE_CLICK) {
            mText.setText(noDataContent);
        }
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Both the state's click flag and a registered listener are needed. The view passed on is
        // this layout.
        if (mClickEnable && mListener != null) {
            mListener.onClick(v);
        }
    }
}
