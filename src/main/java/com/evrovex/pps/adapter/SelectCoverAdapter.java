/*
 * Shows cover templates as thumbnails sized by each template's aspect ratio, marks one row as
 * selected, and asks the hosting SelectCoverActivity for more items when the last row is bound.
 * mSelectItem holds the selected position. A row tap or setSelectItem changes it and redraws every
 * row so the marker moves. Video templates are shown by a thumbnail URL from VideoThumb when one
 * exists. Images load through Fresco with compression parameters and a placeholder colour.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.SelectCoverActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;

public class SelectCoverAdapter extends ListBaseAdapter<SpecialDetailEntity.MouldListBean> {
    private Context mContext;
    /**
     * One of these colours fills the thumbnail while its image loads. The choice comes from the
     * clock, not from the position.
     */
    private int[] mPlaceHolders = {
            R.color.place_holder1,
            R.color.place_holder2,
            R.color.place_holder3,
            R.color.place_holder4
    };
    /**
     * Once this is true, binding the last row no longer asks the activity for more items.
     */
    private boolean mIsNoMore;
    /**
     * -1 means that no row is marked as selected.
     */
    private int mSelectItem = -1;
    /**
     * Thumbnail width in pixels, converted from 80dp. Each row's height is derived from this
     * width.
     */
    private int mDraweeViewWidth;

    public SelectCoverAdapter(Context context) {
        super(context);
        this.mContext = context;
        mDraweeViewWidth = DensityUtil.dip2px(80);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_select_cover;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        RelativeLayout rlRootView = holder.getView(R.id.rl_root_view);
        SimpleDraweeView draweeView = holder.getView(R.id.draweeView);
        RelativeLayout rlSelect = holder.getView(R.id.rl_select);
        // Both branches set the visibility, because a recycled row could still show an old
        // selection marker.
        if (mSelectItem == position) {
            rlSelect.setVisibility(View.VISIBLE);
        } else {
            rlSelect.setVisibility(View.GONE);
        }
        final SpecialDetailEntity.MouldListBean bean = mDataList.get(position);

        setOnItemClickListener(bean, position, rlRootView);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
        // The height follows the ratio string. For example, with a width of 240 px, "3:4" gives
        // 320 and "4:3" gives 180. A missing or unknown rate falls back to a square.
        if ("1:1".equals(bean.rate)) {
            layoutParams.height = mDraweeViewWidth;
            draweeView.setAspectRatio(1f);
        } else if ("3:4".equals(bean.rate)) {
            layoutParams.height = mDraweeViewWidth * 4 / 3;
            draweeView.setAspectRatio(4f / 3f);
        } else if ("4:3".equals(bean.rate)) {
            layoutParams.height = mDraweeViewWidth * 3 / 4;
            draweeView.setAspectRatio(3f / 4f);
        } else if ("9:16".equals(bean.rate)) {
            layoutParams.height = mDraweeViewWidth * 16 / 9;
            draweeView.setAspectRatio(16f / 9f);
        } else {
            layoutParams.height = mDraweeViewWidth;
            draweeView.setAspectRatio(1f);
        }

        // For a video template, bean.img is replaced with its thumbnail URL, so later binds skip
        // this lookup. If VideoThumb returns null, the .mp4 URL is kept.
        if (!TextUtils.isEmpty(bean.img) && bean.img.endsWith(".mp4")) {
            String videoThumb = VideoThumb.get(bean.img);
            if (videoThumb != null) {
                bean.img = videoThumb;
            }
        }
        // Masking with 0x03 keeps the lowest two bits of the current milliseconds, which gives an
        // index from 0 to 3 into the four placeholders. For example, a time ending in binary 10
        // picks index 2.
        int randomNum = (int) (System.currentTimeMillis() & 0x03);
        int placeHolder = mPlaceHolders[randomNum];
        FrescoUtils.showImage(FrescoUtils.addCompressPara(Utils.replaceImg(bean.img), Constants.IMAGE_SUFFIX_DEFAULT), draweeView, true, mDraweeViewWidth / 2, placeHolder);
        // Binding the last row is the trigger for paging, so no scroll listener is needed.
        setLoadMoreListener(position);
    }

    private void setLoadMoreListener(int position) {
        // The constructor's context must be a SelectCoverActivity, or this cast throws
        // ClassCastException.
        if (position == getItemCount() - 1) {
            if (!mIsNoMore) {
                ((SelectCoverActivity) mContext).onLastItemVisible();
            }
        }
    }

    private void setOnItemClickListener(SpecialDetailEntity.MouldListBean bean, int position, RelativeLayout rlRootView) {
        rlRootView.setOnClickListener(v -> {
            // With no listener set, a tap neither selects the row nor redraws the list.
            if (null != mOnItemClickListener) {
                mSelectItem = position;
                // Every row is redrawn so that the old selection marker is hidden and the new one
                // shown.
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(bean);
            }
        });
    }

    public void setIsNoMore(boolean isNoMore) {
        this.mIsNoMore = isNoMore;
    }

    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(SpecialDetailEntity.MouldListBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
}
