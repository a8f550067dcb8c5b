/*
 * Feeds an adapter view with picked picture paths, followed by a trailing "add" cell, up to
 * mMaxLength cells, and passes delete and add taps to listeners set by the host. getCount and
 * getItemViewType decide the layout together. While fewer pictures than the cap are held, one
 * extra position after the last picture is the plus cell. When the cap is reached, that cell is
 * dropped. getView builds a fresh view for each call.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.base.HoldDataAdapter;

public class PublishThemePicAdapter extends HoldDataAdapter<String> {
    private Activity mActivity;
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnPlusViewClickListener mOnPlusViewClickListener;
    /**
     * Cap on shown cells: with 9 pictures the count stays 9, so no plus cell appears.
     */
    private int mMaxLength = 9;

    public PublishThemePicAdapter(Activity act) {
        mActivity = act;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the position just after the last picture. For example, with 3 pictures,
        // positions 0 to 2 are pictures and position 3 is the plus cell.
        return position == mObjectList.size() ? 2 : 1;
    }

    @Override
    public int getCount() {
        // With 4 pictures the count is 5, which is four pictures plus the plus cell. With 9 or
        // more the count is 9, so positions past 8 never reach getView.
        return mObjectList.size() >= mMaxLength ? mMaxLength : mObjectList.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated each time, so a plus view is never
        // reused as a picture view, or the reverse.
        if (getItemViewType(position) == 2) {
            convertView = plusView();
        } else {
            ViewHolder holder = new ViewHolder();
            convertView = holder.createView();
            holder.fillData(position);
        }

        return convertView;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    public void setOnPlusViewClickListener(OnPlusViewClickListener onPlusViewClickListener) {
        mOnPlusViewClickListener = onPlusViewClickListener;
    }

    private View plusView() {
        View convertView;
        convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_publish_theme_plus, null);
        View rootView = convertView.findViewById(R.id.rl_root_view);
        // Taps do nothing until a plus listener is set.
        rootView.setOnClickListener(v -> {
            if (mOnPlusViewClickListener != null) {
                mOnPlusViewClickListener.onPlusViewClick();
            }
        });
        return convertView;
    }

    public interface OnDeleteClickListener {
        void onDeleteOnClick(int position);
    }

    public interface OnPlusViewClickListener {
        void onPlusViewClick();
    }

    class ViewHolder {
        ImageView ivImg;
        ImageView ivDelete;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_publish_theme, null);

            ivImg = (ImageView) view.findViewById(R.id.iv_img);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            return view;
        }

        /**
         * The delete lambda captures the position at bind time. After the list changes, the views
         * must be rebuilt so that each delete button reports its new index.
         */
        public void fillData(final int position) {
            ImageUtils.showSquare(mActivity, mObjectList.get(position), ivImg);

            ivDelete.setOnClickListener(v -> {
                if (null != mOnDeleteClickListener) {
                    mOnDeleteClickListener.onDeleteOnClick(position);
                }
            });
        }
    }
}
