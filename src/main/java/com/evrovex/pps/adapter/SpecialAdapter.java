/*
 * Feeds a RecyclerView with one card per SetListBean and a trailing plus row. Binding a card fills
 * in the cover, name, visibility label and count with a suffix, plus the praise count when it is
 * positive. Tapping a card records its position and opens SpecialDetailActivity with the bean. The
 * plus row opens AddSpecialActivity for a logged-in user, or shows a toast and opens LoginActivity
 * otherwise, and the public ITEM_TYPE enum also supplies the view-type values that
 * ShiftTemplateAdapter returns.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AddSpecialActivity;
import com.evrovex.pps.activity.SpecialDetailActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    /**
     * -1 means no card has been tapped yet, and getSelectItem returns it unchanged until the first
     * tap.
     */
    private int mSelectItem = -1;

    public SpecialAdapter(Activity activity, List<SpecialEntity.SetListBean> list) {
        mActivity = activity;
        mListData = list;
    }

    /**
     * Public because ShiftTemplateAdapter returns these ordinals from its own getItemViewType:
     * ITEM1 is 0 for a card and ITEM2 is 1 for the plus row.
     */
    public enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_special, parent, false);
            holder = new ViewHolder1(itemView);
        } else {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_special2, parent, false);
            holder = new ViewHolder2(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            final SpecialEntity.SetListBean bean = mListData.get(position);

            ImageUtils.showHorizontal(mActivity, bean.coverimg, holder1.ivSpecialImg);
            holder1.tvSpecialName.setText(bean.setname);
            if (TextUtils.equals("0", bean.ispublic)) {
                holder1.tvSpecialDesc.setText(mActivity.getString(R.string.his_only_the_visible));
            } else {
                holder1.tvSpecialDesc.setText(mActivity.getString(R.string.all_visible));
            }
            // Concatenation turns the number into text before the localized suffix is appended, so
            // 5 becomes "5" followed by the sheet string.
            holder1.tvSpecialCount.setText(bean.mouldnum + mActivity.getString(R.string.sheet));
            // Both branches set the text, so a recycled view never keeps a previous card's praise
            // count; a zero or negative count hides the icon and blanks the text.
            if (bean.praisenum > 0) {
                holder1.ivSpecialPraise.setVisibility(View.VISIBLE);
                holder1.tvSpecialPraise.setText(bean.praisenum + "");
            } else {
                holder1.ivSpecialPraise.setVisibility(View.GONE);
                holder1.tvSpecialPraise.setText("");
            }
            holder1.llRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored before launching, so the host can later ask which card was opened.
                    mSelectItem = position;
                    Intent intent = new Intent(mActivity, SpecialDetailActivity.class);
                    // The detail screen reads the bean back under the key special_bean.
                    intent.putExtra("special_bean", bean);
                    mActivity.startActivity(intent);
                }
            });
        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            holder2.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a login, the toast explains why and the login screen opens instead
                    // of the add screen.
                    if (AccountUtils.hasLogin()) {
                        mActivity.startActivity(new Intent(mActivity, AddSpecialActivity.class));
                    } else {
                        CustomToask.showToast(R.string.no_login_tips);
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the plus row, so with no beans the list still shows it alone at
        // position 0.
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position gets ITEM2, so every earlier position indexes mListData
        // directly.
        if (position == getItemCount() - 1) {
            return ITEM_TYPE.ITEM2.ordinal();
        }
        return ITEM_TYPE.ITEM1.ordinal();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivSpecialImg;
        TextView tvSpecialName;
        TextView tvSpecialDesc;
        TextView tvSpecialCount;
        ImageView ivSpecialPraise;
        TextView tvSpecialPraise;

        public ViewHolder1(View itemView) {
            super(itemView);
            initUI(itemView);
        }

        private void initUI(View view) {
            ivSpecialImg = (ImageView) view.findViewById(R.id.iv_special_img);
            tvSpecialName = (TextView) view.findViewById(R.id.tv_special_name);
            tvSpecialDesc = (TextView) view.findViewById(R.id.tv_special_desc);
            tvSpecialCount = (TextView) view.findViewById(R.id.tv_special_count);
            ivSpecialPraise = (ImageView) view.findViewById(R.id.iv_special_praise);
            tvSpecialPraise = (TextView) view.findViewById(R.id.tv_special_praise);
            llRootView = (LinearLayout) view.findViewById(R.id.ll_root_view);
        }
    }

    class ViewHolder2 extends RecyclerView.ViewHolder {
        ImageView ivPlus;

        public ViewHolder2(View itemView) {
            super(itemView);
            ivPlus = (ImageView) itemView.findViewById(R.id.iv_plus);
        }
    }

    /**
     * Position of the last tapped card, or -1 if no card has been tapped.
     */
    public int getSelectItem() {
        return mSelectItem;
    }
}
