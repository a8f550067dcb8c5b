/*
 * Lists a user's albums, showing each one's cover, name, visibility label, sheet count and praise
 * count. Tapping a row stores its position in mSelectItem and opens
 * UserCenterSpecialDetailActivity with the user id and the tapped bean. getSelectItem lets other
 * code read which row was tapped last, or -1 if none has been tapped yet.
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

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterSpecialDetailActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

/**
 * 专辑
 */
public class UserCenterSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<SpecialEntity.SetListBean> mListData;
    /**
     * Not read by the rows themselves, only forwarded as "user_id" when a detail screen is opened.
     */
    private String mUserId;

    /**
     * -1 means no row has been tapped yet; it is set on click and never reset inside this class.
     */
    private int mSelectItem = -1;

    public UserCenterSpecialAdapter(Activity activity, List<SpecialEntity.SetListBean> list, String userId) {
        this.mActivity = activity;
        this.mListData = list;
        this.mUserId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_special, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder1 = (ViewHolder) holder;
        final SpecialEntity.SetListBean specialBean = mListData.get(position);

        ImageUtils.showHorizontal(mActivity, specialBean.coverimg, viewHolder1.ivSpecialImg);
        viewHolder1.tvSpecialName.setText(specialBean.setname);

        // An ispublic of "0" shows the only-visible-to-him label, and any other value, including
        // null, shows the all-visible label.
        if(TextUtils.equals("0", specialBean.ispublic)){
            viewHolder1.tvSpecialDesc.setText(mActivity.getString(R.string.his_only_the_visible));
        }else{
            viewHolder1.tvSpecialDesc.setText(mActivity.getString(R.string.all_visible));
        }

        // The count and the sheet string are joined directly; for example, a mouldnum of 12 gives
        // "12" followed by the sheet text.
        viewHolder1.tvSpecialCount.setText(specialBean.mouldnum + mActivity.getString(R.string.sheet));

        // Zero or negative counts hide the icon and clear the text, so a recycled row never keeps
        // an older count.
        if(specialBean.praisenum > 0){
            viewHolder1.ivSpecialPraise.setVisibility(View.VISIBLE);
            viewHolder1.tvSpecialPraise.setText(specialBean.praisenum + "");
        }else{
            viewHolder1.ivSpecialPraise.setVisibility(View.GONE);
            viewHolder1.tvSpecialPraise.setText("");
        }

        viewHolder1.llRootView.setOnClickListener(view -> {
            // The position stored is the one captured at bind time.
            mSelectItem = position;
            Intent intent = new Intent(mActivity, UserCenterSpecialDetailActivity.class);
            intent.putExtra("user_id", mUserId);
            // The whole bean is sent as an extra, so the detail screen gets the album data without
            // having to look it up again.
            intent.putExtra("special_bean", specialBean);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public int getSelectItem() {
        return mSelectItem;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSpecialImg;
        TextView tvSpecialName;
        TextView tvSpecialDesc;
        TextView tvSpecialCount;
        ImageView ivSpecialPraise;
        TextView tvSpecialPraise;
        LinearLayout llRootView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The view lookups are kept in initUI, which runs once for each holder.
            initUI(itemView);
        }

        private void initUI(View itemView) {
            ivSpecialImg = itemView.findViewById(R.id.iv_special_img);
            tvSpecialName = itemView.findViewById(R.id.tv_special_name);
            tvSpecialDesc = itemView.findViewById(R.id.tv_special_desc);
            tvSpecialCount = itemView.findViewById(R.id.tv_special_count);
            ivSpecialPraise = itemView.findViewById(R.id.iv_special_praise);
            tvSpecialPraise = itemView.findViewById(R.id.tv_special_praise);
            llRootView = itemView.findViewById(R.id.ll_root_view);
        }
    }
}
