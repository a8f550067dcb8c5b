// Replacement for com.shizhefei.view.indicator.ScrollIndicatorView (a library no registry
// serves), written from the app's calls: the tabs in a horizontally scrollable row that keeps the
// selected tab in view; tabs that fit share the spare width.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new FixedIndicatorView(context) {
            @Override
            public void setCurrentItem(int item, boolean anim) {
                super.setCurrentItem(item, anim);
                scrollToTab(item, anim);
            }
        };
        tabs.equalWidth = false;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void scrollToTab(final int item, final boolean anim) {
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabs.getChildAt(item);
                if (tab == null) {
                    return;
                }
                int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
                if (anim) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabs.setAdapter(adapter);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        tabs.setOnItemSelectListener(listener);
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        tabs.setOnTransitionListener(listener);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        tabs.setScrollBar(scrollBar);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        tabs.setCurrentItem(item, anim);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
