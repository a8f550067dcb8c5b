// Replacement for com.shizhefei.view.indicator.FixedIndicatorView (a library no registry serves),
// written from the app's calls: a horizontal LinearLayout of tabs sharing its width equally.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    /** false inside ScrollIndicatorView: tabs keep their own width and only share spare room. */
    boolean equalWidth = true;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int current;
    // page being swiped (-1: none) and how far towards the next one
    private int scrollPosition = -1;
    private float scrollOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }
    };

    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pre = current;
            int select = indexOfChild(v);
            setCurrentItem(select, true);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(v, select, pre);
            }
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        buildTabs();
    }

    private void buildTabs() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            tab.setOnClickListener(tabClick);
            addView(tab, new LayoutParams(equalWidth ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        current = Math.max(0, Math.min(current, count - 1));
        setCurrentItem(current, false);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        setCurrentItem(current, false);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        current = item;
        scrollPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
            transition(i, i == item ? 1 : 0);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        transition(position, 1 - positionOffset);
        transition(position + 1, positionOffset);
        invalidate();
    }

    private void transition(int position, float percent) {
        if (onTransitionListener != null && position < getChildCount()) {
            onTransitionListener.onTransition(getChildAt(position), position, percent);
        }
    }

    /** Draws the scroll bar over the selected tab, sliding towards the next tab during a swipe. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (scrollBar == null || count == 0) {
            return;
        }
        int pos = Math.min(scrollPosition >= 0 ? scrollPosition : current, count - 1);
        float off = scrollPosition >= 0 ? scrollOffset : 0;
        View a = getChildAt(pos);
        View b = getChildAt(Math.min(pos + 1, count - 1));
        float tabWidth = a.getWidth() + (b.getWidth() - a.getWidth()) * off;
        float centerA = a.getLeft() + a.getWidth() / 2f;
        float center = centerA + (b.getLeft() + b.getWidth() / 2f - centerA) * off;
        int w = scrollBar.getWidth((int) tabWidth);
        int h = scrollBar.getHeight(getHeight());
        View bar = scrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        bar.layout(0, 0, w, h);
        int top = scrollBar.getGravity() == ScrollBar.Gravity.TOP ? 0
                : scrollBar.getGravity() == ScrollBar.Gravity.CENTER ? (getHeight() - h) / 2 : getHeight() - h;
        canvas.save();
        canvas.translate(center - w / 2f, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
