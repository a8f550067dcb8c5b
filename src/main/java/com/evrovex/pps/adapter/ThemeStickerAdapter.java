/*
 * Displays sticker templates as image tiles and reports taps to a listener by list position. Each
 * bind picks resImg, or img when resImg is empty, appends the QiniuUtils crop parameters, and
 * loads the result with rounded corners. The tile layout's click handler passes the bound position
 * to the listener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class ThemeStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TemplateListEntity.DataBean> mList;
    private Context mContext;

    public ThemeStickerAdapter(Context ctx, ArrayList<TemplateListEntity.DataBean> list) {
        mContext = ctx;
        mList = list;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id stays tied to a sticker only while the list order
        // does not change.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        TemplateListEntity.DataBean sticker = mList.get(position);
        String img ;
        // resImg takes priority; for example, an empty resImg and an img of "x" load "x".
        if(!TextUtils.isEmpty(sticker.resImg)){
            img = sticker.resImg;
        }else {
            img = sticker.img;
        }
        // The crop parameters are appended to the chosen URL string as a suffix before loading.
        ImageUtils.showVerticalRadius5(mContext, img+ QiniuUtils.getNewCorpParams(), viewHolder.pic);
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener has to
                // run before the first tap.
                mOnItemClickListener.onClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
        holder = new ViewHolder(view);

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

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
