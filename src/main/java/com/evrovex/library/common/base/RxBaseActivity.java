/*
 * Base class for screens built on RxFragmentActivity. onCreate applies a transparent status bar,
 * inflates getLayoutId() and only then calls init, so subclasses find their views in place there.
 * Subscriptions a subclass adds to mSubList are ended in onDestroy. Permission results are
 * forwarded to PermissionsUtils so its pending listeners run.
 */
package com.evrovex.library.common.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import swipeback.Utils;

/**
 * Base activity: sets getLayoutId() as content under a transparent status bar, then calls
 * init(). Subscriptions kept in mSubList end with the activity; bindToLifecycle() comes from
 * RxFragmentActivity.
 */
public abstract class RxBaseActivity extends RxFragmentActivity {

    /**
     * Subscriptions to end in onDestroy; null entries and ones already unsubscribed are skipped
     * there.
     */
    protected List<Subscription> mSubList = new ArrayList<>();

    /**
     * Paging state for list screens: the 1-based page to load and the page size.
     */
    protected int page = 1;
    protected int count = 20;

    /**
     * Set in onDestroy, for callbacks that arrive after the screen is gone.
     */
    protected boolean isFinished = false;

    /**
     * Layout resource that onCreate sets as the content view.
     */
    public abstract int getLayoutId();

    /**
     * Runs once per creation, after setContentView; savedInstanceState is null on a fresh start.
     */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTranslucentStatus(this, android.R.color.transparent);
        setContentView(getLayoutId());
        init(savedInstanceState);
    }

    /**
     * Dark status bar icons and text for light screens (API 23+), light ones otherwise.
     */
    public void setStatusTextColorDark(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes and every other visibility flag is kept, e.g.
            // a fullscreen flag set earlier survives both calls.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Gives a placeholder view the status bar's height, so the content below starts under the bar.
     */
    public void setStatusBarHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The view must already have layout params, as one inflated inside a parent does; the
        // height is 0 when the system reports no status bar height.
        lp.height = CommonUtils.getStatusHeight(this);
        view.setLayoutParams(lp);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, listeners queued by PermissionsUtils.checkPermissions would
        // never be called.
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Set before the subscriptions end.
        isFinished = true;
        for (Subscription s : mSubList) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        // Cleared so the list keeps no subscriptions once the activity is destroyed.
        mSubList.clear();
        super.onDestroy();
    }
}
