/*
 * Shows hot themes in a RecyclerView grid. Each picture cell is sized from the screen width, the
 * column count and the item's rate string. The image, or a video thumbnail, is loaded through
 * Fresco with a placeholder color, and taps are reported by position to an optional
 * OnItemClickListener. Cell sizes come out right only when the span count given to the constructor
 * equals the layout's real column count, because the width is split by it.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.List;

public class HotThemeAdapter extends RecyclerView.Adapter<HotThemeAdapter.ViewHolder> {

    private List<HotThemeListEntity.DataBean> mData;
    private Context mContext;
    /**
     * Defaults to two columns; the three-argument constructor overrides it.
     */
    private int mSpanCount = 2;
    /**
     * Four placeholder colors, indexed 0 to 3 by onBindViewHolder.
     */
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    private OnItemClickListener mOnItemClickListener;

    public HotThemeAdapter(Context context, List<HotThemeListEntity.DataBean> data) {
        mData = new ArrayList<>();
        mContext = context;
        mData = data;
    }

    public HotThemeAdapter(Context context, List<HotThemeListEntity.DataBean> data, int sapnCount) {
        mData = new ArrayList<>();
        mContext = context;
        mData = data;
        mSpanCount = sapnCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public HotThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_theme, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ViewHolder holder = viewHolder;
        ViewGroup.LayoutParams params = holder.pic.getLayoutParams();
        // Cell width is the display width minus 24dp of spacing, divided by the span count. For
        // example, if dip2px(24) yields 72 on a 1080-pixel screen, two columns give a picWidth of
        // 504.
        int windowsWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
        int picWidth = windowsWidth / mSpanCount;

        // With three columns every cell is square whatever its rate. Otherwise the rate picks the
        // height: with a picWidth of 504, "3:4" gives 672 and "9:16" gives 896, while any other or
        // null rate falls back to square. The value passed to setAspectRatio is the same
        // height-to-width factor used for params.height.
        if (mSpanCount == 3) {
            params.height = picWidth;
            holder.pic.setAspectRatio(1f);
        } else {
            if("1:1".equals(mData.get(position).rate)) {
                params.height = picWidth;
                holder.pic.setAspectRatio(1f);
            } else if("3:4".equals(mData.get(position).rate)) {
                params.height = picWidth * 4 / 3;
                holder.pic.setAspectRatio(1.3333334f);
            } else if("4:3".equals(mData.get(position).rate)) {
                params.height = picWidth * 3 / 4;
                holder.pic.setAspectRatio(0.75f);
            } else if("9:16".equals(mData.get(position).rate)) {
                params.height = picWidth * 16 / 9;
                holder.pic.setAspectRatio(1.7777778f);
            } else {
                params.height = picWidth;
                holder.pic.setAspectRatio(1.f);
            }
        }

        String imageUrl = "";
        if (!TextUtils.isEmpty(mData.get(position).img)) {
            imageUrl = mData.get(position).img;
        }

        // For an .mp4 item the picture shows VideoThumb's result when it is not null, and the
        // video URL itself otherwise, and the play icon is shown. Every other item hides the icon,
        // which matters for recycled holders.
        if (imageUrl.endsWith(".mp4")) { //判断是否为视频源
            String videoThumb = VideoThumb.get(imageUrl);
            if (videoThumb != null) {
                imageUrl = videoThumb;
            }
            viewHolder.play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.play.setVisibility(View.GONE);
        }

        // Masking the current time with 3 keeps its two lowest bits, giving an index from 0 to 3
        // into mPlaceHolders, so the placeholder color varies between binds.
        int i = (int) (System.currentTimeMillis() & 3);
        int placeHolder = mPlaceHolders[i];

        FrescoUtils.showImage(FrescoUtils.addCompressPara(imageUrl, Constants.IMAGE_SUFFIX_DEFAULT), holder.pic, true, picWidth, placeHolder);
        holder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set, and the reported position is the one
                // captured at bind time.
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView pic;
        public ImageView play;
        public LinearLayout root_layout;

        public ViewHolder(View view) {
            super(view);
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            pic = (SimpleDraweeView) view.findViewById(R.id.pic);
            play = (ImageView) view.findViewById(R.id.play);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
