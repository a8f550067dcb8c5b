/*
 * Lists the themes a user follows, one row per ThemeListBean. Each row shows a circular image, the
 * title and a "new trends" line built from sub, and its follow button is hidden. Tapping a row
 * opens ThemeDetailActivity for that theme. There is a single view type, and the row count equals
 * the size of the list passed to the constructor, which is kept by reference.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.network.entity.CareListEntity.ThemeListBean;

import java.util.List;

/**
 * 关注列表
 */

public class UserCenterCareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * The same list object the caller passed in, not a copy.
     */
    private List<ThemeListBean> mListData;

    public UserCenterCareAdapter(Activity activity, List<ThemeListBean> list) {
        mActivity = activity;
        mListData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_care, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder1 = (ViewHolder) holder;
        ThemeListBean bean = mListData.get(position);

        // The listener is replaced on every bind, so a recycled row always opens the theme it
        // currently shows.
        setOnItemClickListener(viewHolder1.llRootView, bean);
        ImageUtils.showCircle(mActivity, bean.img, viewHolder1.ivImg);
        viewHolder1.tvTitle.setText(bean.title);
        // The text is the new_trends string, a colon and then sub; for example, a sub of "3" gives
        // the resource text followed by ":3".
        viewHolder1.tvDesc.setText(mActivity.getString(R.string.new_trends) + ":" + bean.sub);
        // The follow button is hidden on every row.
        viewHolder1.tvCare.setVisibility(View.GONE);
    }

    private void setOnItemClickListener(LinearLayout llRootView, ThemeListBean bean) {
        // The bean is captured per bind, so the theme id sent is the one bound at that moment.
        llRootView.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, ThemeDetailActivity.class);
            // The theme id is passed under the key "themeid".
            intent.putExtra("themeid", bean.themeid);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivImg;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvCare;

        public ViewHolder(View itemView) {
            super(itemView);

            // findViewById is generic here, so no casts are needed.
            llRootView = itemView.findViewById(R.id.ll_root_view);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvCare = itemView.findViewById(R.id.tv_care);
        }
    }
}
