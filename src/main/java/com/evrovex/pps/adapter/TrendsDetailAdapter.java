/*
 * Binds comment rows into the item_trends_detail layout, showing the commenter's circular avatar,
 * name, formatted time and text. The rows come from the mDataList inherited from ListBaseAdapter,
 * and getLayoutId tells the base class which layout to inflate. Tapping the avatar opens
 * UserCenterNewActivity for the commenter.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.CommentEntity;

public class TrendsDetailAdapter extends ListBaseAdapter<CommentEntity.CommListBean> {

    /**
     * Used both to load the avatar image and to start the user activity.
     */
    private Context mContext;

    public TrendsDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trends_detail;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);

        // mDataList comes from ListBaseAdapter, so the list is filled through the base class.
        CommentEntity.CommListBean commListBean = mDataList.get(position);
        ImageUtils.showCircle(mContext, commListBean.memimg, ivImg);
        tvName.setText(commListBean.memname);
        // The raw addtime value is converted to display text by DateUtils.getAddTime.
        tvTime.setText(DateUtils.getAddTime(commListBean.addtime));
        tvContent.setText(commListBean.content);
        ivImg.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, UserCenterNewActivity.class);
            // The commenter's memcode is passed under the key "user_id".
            intent.putExtra("user_id", commListBean.memcode);
            mContext.startActivity(intent);
        });
    }
}
