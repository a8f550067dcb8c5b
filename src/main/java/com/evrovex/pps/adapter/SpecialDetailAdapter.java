/*
 * Binds the rows of a two-column grid of works from SpecialDetailEntity, using ListBaseAdapter's
 * mDataList and the layout from getLayoutId. Each bind sizes the picture from the screen width and
 * the bean's rate, swaps a video URL for its thumbnail and shows a play icon. It then hands the
 * URL to FrescoUtils with a placeholder colour. Row taps go to the OnItemClickListener set through
 * the public setter, and until one is set they do nothing.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

public class SpecialDetailAdapter extends ListBaseAdapter<SpecialDetailEntity.MouldListBean> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Colour resources indexed by a value from 0 to 3 in onBindItemHolder, so the array must keep
     * four entries.
     */
    private int[] mPlaceHolders = {R.color.place_holder1,
            R.color.place_holder2,
            R.color.place_holder3,
            R.color.place_holder4};
    public SpecialDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_special_detail;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        SimpleDraweeView draweeView = holder.getView(R.id.draweeView);
        ImageView ivPlay = holder.getView(R.id.iv_play);
        LinearLayout llRoot = holder.getView(R.id.root_layout);
        SpecialDetailEntity.MouldListBean bean = mDataList.get(position);

        setOnItemClickListener(llRoot, position);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
        // Screen width less 80dp, halved for two columns: on a 1080px screen at density 3 that is
        // 1080 - 240 = 840, so width is 420.
        int screenWidth = CommonUtils.getScreenWidth(mContext) - DensityUtil.dip2px(80);
        int width = screenWidth / 2;
        // Multiplying before dividing keeps integer precision: with width 420, "3:4" gives 560,
        // "4:3" gives 315 and "9:16" gives 746, while an unknown or null rate falls back to a
        // square.
        if ("1:1".equals(bean.rate)) {
            params.height = width;
            draweeView.setAspectRatio(1.0f);
        } else if ("3:4".equals(bean.rate)) {
            params.height = width * 4 / 3;
            draweeView.setAspectRatio(4.0f / 3);
        } else if ("4:3".equals(bean.rate)) {
            params.height = width * 3 / 4;
            draweeView.setAspectRatio(3.0f / 4);
        } else if ("9:16".equals(bean.rate)) {
            params.height = width * 16 / 9;
            draweeView.setAspectRatio(16.0f / 9);
        } else {
            params.height = width;
            draweeView.setAspectRatio(1.0f);
        }

        String imageUrl = bean.img;
        // An empty img skips both branches, so imageUrl stays as bean.img.
        if (!TextUtils.isEmpty(bean.img)) {
            // For a video, the row shows the thumbnail URL; the bean keeps the video URL for the
            // work's dialog. A null result shows the video URL.
            if (bean.img.endsWith(".mp4")) {
                String mImgUrl = VideoThumb.get(bean.img);
                if (mImgUrl != null){
                    imageUrl = mImgUrl;
                }
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                ivPlay.setVisibility(View.GONE);
            }
        }

        // pick one of the four placeholder colours from the clock's low bits
        int key = (int) (System.currentTimeMillis() & 0x3);
        int placeHolder = mPlaceHolders[key];

        // The compression suffix is added to the chosen URL, and half the column width is passed
        // along with the placeholder colour, which is 210 in the 420 example.
        FrescoUtils.showImage(FrescoUtils.addCompressPara(imageUrl, Constants.IMAGE_SUFFIX_DEFAULT),
                draweeView, true, (width / 2), placeHolder);
    }

    /**
     * Overload that wires one row; the listener field is read at tap time, so a listener set after
     * binding still receives taps.
     */
    private void setOnItemClickListener(LinearLayout llRoot, final int position) {
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
