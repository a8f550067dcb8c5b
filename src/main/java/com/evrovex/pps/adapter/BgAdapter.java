/*
 * Shows a list of background images whose item layout matches an aspect ratio string fixed at
 * construction. Each row loads the item's cropped image when present, otherwise the plain image,
 * with a Qiniu parameter suffix appended through Glide. Row taps are reported by position to a
 * listener set through setOnItemClickListener, which must be set before any tap.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.utils.QiniuUtils;

import java.util.ArrayList;

public class BgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                        mContext;

    public  BgAdapter(Context context,ArrayList<BgListEntity.DataBean> list,String rate) {
        this.mContext = context;
        // The caller's list is shared, not copied, so getItemCount and binding read its current
        // contents.
        this.mList = list;
        this.mRate = rate;
    }

    private  ArrayList<BgListEntity.DataBean> mList;
    /**
     * Expected to be "1:1", "3:4", "4:3" or "9:16". Any other value, including null, uses the 1:1
     * layout.
     */
    private String mRate;

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The comparisons start from the literal, so a null mRate cannot throw. viewType is
        // ignored, so every row inflates the same layout.
        if ("1:1".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        } else if ("3:4".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg3_4_item, parent, false);
        } else if ("4:3".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg4_3_item, parent, false);
        } else if ("9:16".equals(mRate)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg9_16_item, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        }
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        final BgListEntity.DataBean bg = mList.get(position);

        String img;
        // imgCut is preferred, and an empty or null imgCut falls back to img.
        if(TextUtils.isEmpty(bg.imgCut)){
            img = bg.img;
        }else{
            img = bg.imgCut;
        }

        // The same drawable serves as placeholder and error image. dontAnimate suppresses the
        // crossfade, and DiskCacheStrategy.RESULT caches the transformed result rather than the
        // source.
        Glide.with(mContext).load(img + QiniuUtils.getNewCorpParams())
                .placeholder(R.mipmap.channel_default_2_3_v)
                .dontAnimate()
                .error(R.mipmap.channel_default_2_3_v)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new ViewTarget<ImageView, GlideDrawable>(viewHolder.pic) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setImageDrawable(resource);
                    }
                });

        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The position is the one captured at the last bind of this row.
                 mOnItemClickListener.onClick(position);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_layout;
        ImageView pic;

        public ViewHolder(View view) {
            super(view);
            root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            pic=(ImageView) view.findViewById(R.id.pic);
        }
    }

    public interface OnItemClickListener {
         void onClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The only way to supply the listener, and row taps call it without a null check.
        this.mOnItemClickListener = onItemClickListener;
    }
}
