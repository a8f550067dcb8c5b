/*
 * Shows a ViewPager of pages from a HolderCreator, with a row of dots over its bottom edge.
 * setPages copies the data, installs the adapter, builds one dot per page and marks the first. A
 * page-change listener moves the highlight as pages change. Auto play is a Runnable that turns the
 * page and reposts itself on a Handler. start() and pause() add and remove it, and setPages and
 * detaching from the window both pause. After setPages, auto play runs again only after another
 * call to start().
 */
package com.evrovex.pps.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.widget.banner.holder.HolderCreator;
import com.evrovex.pps.widget.banner.holder.ViewHolder;
import com.evrovex.pps.widget.banner.transformer.ScaleYTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of pages made by a HolderCreator, with a dot indicator at the bottom; the pages beside
 * the current one are shrunk (ScaleYTransformer). With auto play on, start() turns the pages
 * every few seconds until pause().
 */
public class BannerView extends FrameLayout {
    /**
     * The delay between page turns, in milliseconds.
     */
    private static final long INTERVAL = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private int mSelectedColor;
    private int mNormalColor;
    private boolean mAutoPlay = true;
    /**
     * Set by setPages and read by the play task, which only runs when this is above 1.
     */
    private int mPageCount;
    /**
     * Created with the view, so the task runs on the looper of the thread that built the view.
     */
    private Handler mHandler = new Handler();
    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps from the last page back to the first: with 3 pages, item 2 goes to
            // 0. The task then reposts itself, so it keeps running until removeCallbacks.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPageCount);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedColor = getResources().getColor(android.R.color.white);
        mNormalColor = getResources().getColor(android.R.color.darker_gray);
        mViewPager = new ViewPager(context);
        mViewPager.setPageTransformer(false, new ScaleYTransformer());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = DensityUtil.dip2px(8);
        // The indicator is added after the pager, so it is drawn on top of the pages.
        addView(mIndicator, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * Colours (resource ids) of the current page's dot and of the other dots.
     */
    public void setIndicatorRes(int selectedColorRes, int normalColorRes) {
        mSelectedColor = getResources().getColor(selectedColorRes);
        mNormalColor = getResources().getColor(normalColorRes);
        // The dots are recoloured at once for the page now showing.
        updateIndicator(mViewPager.getCurrentItem());
    }

    public void setAutoPlay(boolean autoPlay) {
        // Takes effect at the next start(). Turning it off does not stop a play that is already
        // posted until pause() or start() is called.
        mAutoPlay = autoPlay;
    }

    /**
     * Shows one page per item, from the first; a running auto play is stopped.
     */
    public <T> void setPages(List<T> data, HolderCreator<? extends ViewHolder<T>> creator) {
        // Pausing first stops the task from reading the new page count while the adapter is
        // swapped.
        pause();
        // The list is copied, so later changes to the caller's list do not change the page count
        // or the pages shown.
        final List<T> pages = new ArrayList<>(data);
        mPageCount = pages.size();
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key returned from instantiateItem, so the two are
                // compared by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new holder and view are made each time the pager instantiates a page,
                // including when a page comes back after being destroyed.
                ViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(getContext());
                holder.onBind(getContext(), position, pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        int size = DensityUtil.dip2px(6);
        for (int i = 0; i < mPageCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each dot is 6dp square with 3dp on each side, so neighbouring dots are 6dp apart.
            params.leftMargin = params.rightMargin = size / 2;
            mIndicator.addView(dot, params);
        }
        // The new adapter starts on its first page.
        updateIndicator(0);
    }

    /**
     * Starts auto play (when it is on and there is more than one page).
     */
    public void start() {
        // Removing any posted task first means repeated start() calls never queue two tasks, which
        // would turn pages twice as often.
        pause();
        if (mAutoPlay && mPageCount > 1) {
            // The first turn happens one INTERVAL after start, not immediately.
            mHandler.postDelayed(mPlayTask, INTERVAL);
        }
    }

    public void pause() {
        mHandler.removeCallbacks(mPlayTask);
    }

    /**
     * A new oval drawable is built for each dot. A position with no matching dot leaves all dots
     * in the normal colour.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? mSelectedColor : mNormalColor);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the handler from reposting the task after the view has left the window.
        pause();
    }
}
