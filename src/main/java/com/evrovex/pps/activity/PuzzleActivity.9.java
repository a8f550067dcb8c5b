package com.evrovex.pps.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.fragment.BgCustomFragment;
import com.evrovex.pps.fragment.BgFragment;
import com.evrovex.pps.fragment.PaintFragment;
import com.evrovex.pps.fragment.StickerFragment;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

public class PuzzleActivity extends RxBaseActivity implements
        OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    private EditText mTextEdit;
    View mTextEditLayout;
    RelativeLayout mBottomLayout;
    LinearLayout mColorLayout;   //颜色选择面板
    GridView mFontGridView;      //字体选择面板
    LinearLayout mTextPropertyBoard;  // 文字面板
    private Context mContext;
    RelativeLayout mBottomTextLayout;
    RelativeLayout mCutoutLayout;

    /**
     * 显示输入栏
     */
    private void showEditText(boolean isShowKeybord) {
        mTextEditLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mColorLayout.setVisibility(View.GONE);
        mFontGridView.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomTextLayout.setVisibility(View.GONE);
        mCutoutLayout.setVisibility(View.GONE);
        // The bar can be shown without raising the keyboard.
        if (isShowKeybord) {
            CommonUtils.showKeyboard(mTextEdit);
        }
    }

    private String[] strs = null;
    private int[] icons = {R.drawable.puzzle_pic_selector,
            R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector,
            R.drawable.puzzle_text_selector,
            R.drawable.puzzle_paint_selector};

    /**
     * Passed to background pages as their "rate" argument.
     */
    private String mRate = "1:1";
    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<StickerCateEntity.DataBean>();
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<BgCateEntity.DataBean>();

    /**
     * Bottom tool tabs, pairing each title in strs with the icon at the same index.
     */
    private class TabAdapter extends Indicator.IndicatorAdapter {

        public TabAdapter() {
        }

        @Override
        public int getCount() {
            // strs must be assigned before the indicator asks for the count, and must have no more
            // entries than icons (five).
            return strs.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.pps_puzzle_bottomlayout, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(strs[position]);
            holder.icon.setImageResource(icons[position]);
            // Reset on every bind because recycled views may carry another background.
            holder.llItem.setBackgroundResource(R.color.white);
            return convertView;
        }

        private final class ViewHolder {
            ImageView icon;
            TextView name;
            LinearLayout llItem;
        }
    }


    private class StickerTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public StickerTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mStickerCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mStickerCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            StickerFragment stickerFragment = StickerFragment.newInstance();
            StickerCateEntity.DataBean stickerCate = mStickerCateList.get(position);
            // A null category still yields a fragment, only without cid and unlocktype arguments.
            if (stickerCate != null) {
                MobclickAgent.onEvent(mContext, "pps_jietu_sticker_tab", stickerCate.cid);
                stickerFragment.getArguments().putString("cid", stickerCate.cid);
                stickerFragment.getArguments().putString("unlocktype", stickerCate.unlocktype);
            }
            return stickerFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages follow the current list.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    private class PaintTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public PaintTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mPaintCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mPaintCateList.get(position).name);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Sent each time this page's fragment is built, which includes rebuilds after a data
            // change.
            MobclickAgent.onEvent(mContext, "pps_jietu_paint_tab", mPaintCateList.get(position).type);
            return PaintFragment.newInstance(mPaintCateList.get(position).type);
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    private class BgTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public BgTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mBgCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mBgCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment;
            // Page 0 always gets the custom fragment; the first list entry only supplies its tab
            // title, and its cid is never passed on.
            if (position == 0) {  // 自定义模板是第一个
                fragment = BgCustomFragment.newInstance();
                // Each rebuilt page takes the mRate in effect at that moment.
                fragment.getArguments().putString("rate", mRate);
            } else {
                fragment = BgFragment.newInstance();
                // Sent each time this page's fragment is built, which includes rebuilds after a
                // data change.
                MobclickAgent.onEvent(mContext, "pps_jietu_bg_tab", mBgCateList.get(position).cid);
                fragment.getArguments().putString("cid", mBgCateList.get(position).cid);
                fragment.getArguments().putString("rate", mRate);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    /**
     * Small popup preview of a bitmap, shown above a parent view while start() and stop() bracket
     * it.
     */
    public static class LacePreview {
        PopupWindow popWnd = null;
        ImageView image = null;
        View parent = null;
        Bitmap icon = null;

        private final int MAX_SIZE = 200;
        int[] location = new int[2];

        public LacePreview(Context context, Bitmap icon, View parent) {
            this.icon = icon;
            this.parent = parent;

            image = new ImageView(context);
            // CENTER does not scale the bitmap into the 200 by 200 window, so a scaled icon larger
            // than the window is cropped around its middle.
            image.setScaleType(ImageView.ScaleType.CENTER);

            popWnd = new PopupWindow(image);
            popWnd.setWidth(MAX_SIZE);
            popWnd.setHeight(MAX_SIZE);
            popWnd.setAnimationStyle(R.style.LacePreviewPopupWindow);
            // Reads the screen position once, here; start() reuses it.
            parent.getLocationOnScreen(location);
        }

        public void start(float ratio) {
            if (icon != null) {
                Bitmap bitmap = BitmapUtils.scale(icon, ratio);
                image.setImageBitmap(bitmap);
            }
            // Centres the popup over the parent and puts its bottom edge on the parent's top edge:
            // with the parent at x=300, y=800 and 100 wide, it lands at (300+50-100, 800-200) =
            // (250, 600). The position is the one captured in the constructor, so a parent that
            // has moved since then is not followed.
            popWnd.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - MAX_SIZE / 2, location[1] - MAX_SIZE);
        }

        /**
         * Nulls the window and image, so an instance cannot be started again after stop; build a
         * new LacePreview for the next preview.
         */
        public void stop() {
            popWnd.dismiss();
            popWnd = null;
            image = null;
        }
    }
}
