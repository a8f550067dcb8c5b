/*
 * Feeds a RecyclerView with one row per SetListBean followed by one extra row at the end. Bean
 * rows show a cover, a name and a visibility label. Tapping a bean row stores its position in
 * mSelectItem and redraws every row, so only that position shows the check mark. The trailing row
 * only forwards taps to the OnAddSpecialListener, if one is set, and a caller reads the chosen
 * position back with getSelectItem.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class ShiftTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    /**
     * Starts at 0, so the first bean row shows as selected before any tap.
     */
    private int mSelectItem;
    private OnAddSpecialListener mOnAddSpecialListener;

    public ShiftTemplateAdapter(Activity activity, List<SpecialEntity.SetListBean> list) {
        mActivity = activity;
        mListData = list;
    }

    /**
     * These ordinals are compared with the values that getItemViewType takes from
     * SpecialAdapter.ITEM_TYPE, so both enums must keep ITEM1 and ITEM2 in this order, as 0 and 1.
     */
    private enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_shift_template1, parent, false);
            holder = new ViewHolder1(itemView);
        } else {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_shift_template2, parent, false);
            holder = new ViewHolder2(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            final SpecialEntity.SetListBean bean = mListData.get(position);
            ImageUtils.showSquare(mActivity, bean.coverimg, holder1.ivImg);
            holder1.tvName.setText(bean.setname);
            if (mSelectItem == position) {
                holder1.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder1.ivSelect.setVisibility(View.GONE);
            }
            // TextUtils.equals tolerates null, so only the exact string "0" picks the restricted
            // label; null or any other value shows the all-visible one.
            if (TextUtils.equals("0", bean.ispublic)) {
                holder1.tvDesc.setText(mActivity.getString(R.string.his_only_the_visible));
            } else {
                holder1.tvDesc.setText(mActivity.getString(R.string.all_visible));
            }

            holder1.llRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds every row, which hides the mark on the
                    // previously chosen row and refreshes the position captured by each row's
                    // listener.
                    mSelectItem = position;
                    notifyDataSetChanged();
                }
            });
        } else {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            holder2.llRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnAddSpecialListener != null) {
                        mOnAddSpecialListener.onAddSpecial();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list holds, for the trailing add row: three beans give four rows, with
        // positions 0 to 2 for beans and 3 for the add row.
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the add row, even with an empty list, where position 0 is
        // the add row and mListData is never read.
        if (position == getItemCount() - 1) {
            return SpecialAdapter.ITEM_TYPE.ITEM2.ordinal();
        }
        return SpecialAdapter.ITEM_TYPE.ITEM1.ordinal();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivImg;
        TextView tvName;
        TextView tvDesc;
        ImageView ivSelect;

        public ViewHolder1(View itemView) {
            super(itemView);
            initUI(itemView);
        }

        private void initUI(View view) {
            ivImg = (ImageView) view.findViewById(R.id.iv_img);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            llRootView = (LinearLayout) view.findViewById(R.id.ll_root_view);
        }
    }

    class ViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;

        public ViewHolder2(View itemView) {
            super(itemView);
            llRootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
        }
    }

    /**
     * Taps on the add row never change this value, so it only moves between bean positions.
     */
    public int getSelectItem() {
        return mSelectItem;
    }

    public interface OnAddSpecialListener {
        void onAddSpecial();
    }

    public void setOnAddSpecialListener(OnAddSpecialListener onAddSpecialListener) {
        this.mOnAddSpecialListener = onAddSpecialListener;
    }
}
