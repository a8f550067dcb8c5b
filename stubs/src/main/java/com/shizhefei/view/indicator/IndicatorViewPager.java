// Replacement for com.shizhefei.view.indicator.IndicatorViewPager (a library no registry serves),
// written from the app's calls: binds an Indicator to a ViewPager so that tabs and pages stay in
// step both ways (a tab click turns the page, a page change selects the tab).
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    private int current;

    public IndicatorViewPager(Indicator indicator, final ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                viewPager.setCurrentItem(select, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int pre = current;
                current = position;
                IndicatorViewPager.this.indicator.setCurrentItem(position, true);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setAdapter(adapter.tabs);
        current = viewPager.getCurrentItem();
        indicator.setCurrentItem(current, false);
    }

    public void setPageOffscreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        indicator.setCurrentItem(item, anim);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /** One count for both: tab views from getViewForTab, pages from the subclass. */
    public static abstract class IndicatorPagerAdapter {
        final Indicator.IndicatorAdapter tabs = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        abstract PagerAdapter getPagerAdapter();

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** As PagerAdapter.getItemPosition: POSITION_NONE rebuilds the page on a data change. */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** Rebuilds the tabs and updates the pages. */
        public void notifyDataSetChanged() {
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    /** Pages are fragments; a page dropped through POSITION_NONE is replaced by a new fragment. */
    public static abstract class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {
        private final PagerAdapter pagerAdapter;
        private Fragment currentFragment;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }

                @Override
                public void notifyDataSetChanged() {
                    tabs.notifyDataSetChanged();
                    super.notifyDataSetChanged();
                }
            };
        }

        /** The fragment of the page shown now. */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        public abstract Fragment getFragmentForPage(int position);
    }

    /** Pages are views; a page's view is handed back as convertView when that page returns. */
    public static abstract class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {
        private final SparseArray<View> recycled = new SparseArray<>();
        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getViewForPage(position, recycled.get(position), container);
                recycled.remove(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                recycled.put(position, (View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return IndicatorViewPagerAdapter.this.getItemPosition(object);
            }

            @Override
            public void notifyDataSetChanged() {
                tabs.notifyDataSetChanged();
                super.notifyDataSetChanged();
            }
        };

        @Override
        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);
    }
}
