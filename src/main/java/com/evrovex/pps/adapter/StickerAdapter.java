/*
 * Shows stickers as square tiles in a RecyclerView, each loading its image with Glide and
 * reporting taps by position to an OnItemClickListener. Each row prefers the cropped image URL
 * when present and adds the crop parameters from QiniuUtils. The listener is called without a null
 * check, so setOnItemClickListener must run before any tile is tapped.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private Context mContext;
    private ArrayList<StickerListEntity.DataBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener{
        void onClick(int position);
    }

    public StickerAdapter(Context context, ArrayList<StickerListEntity.DataBean> list){
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so once the list changes an id identifies a slot rather
        // than a particular sticker.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        StickerListEntity.DataBean sticker = mList.get(position);
        String image = sticker.img;
        // imgCut wins when it is non-empty; otherwise img is used, even if it is empty or null.
        if (!TextUtils.isEmpty(sticker.imgCut)){
            image = sticker.imgCut;
        }
        // The crop parameters are appended to whichever URL was chosen. RESULT caches the
        // processed image rather than the source. The drawable is loaded straight into the
        // ImageView, so a recycled row drops its earlier request.
        Glide.with(mContext)
                .load(image + QiniuUtils.getNewCorpParams())
                .placeholder(R.mipmap.square_pp)
                .dontAnimate()
                .error(R.mipmap.square_pp)
                .diskCacheStrategy( DiskCacheStrategy.RESULT )
                .into(viewHolder.pic);
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws NullPointerException if no listener has been set; the position passed is
                // the one captured at bind time.
                mOnItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        Rectangle1p1Layout root_layout;
        ImageView pic;

        public ViewHolder(View view) {
            super(view);
            root_layout = (Rectangle1p1Layout) view.findViewById(R.id.root_layout);
            pic = (ImageView) view.findViewById(R.id.pic);
        }
    }
}
