/*
 * Shows background images in a list whose item layout follows an aspect ratio string, with
 * position 0 used as an "add background" button. The layout is chosen once per holder in
 * onCreateViewHolder from mRate. onBindViewHolder gives each item one click action. Position 0
 * opens the image picker for a result, passing the same rate. Any other position posts the tapped
 * entry on the RxBus as a BgClickEvent for whoever listens.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseImgActivity;
import com.evrovex.pps.utils.rx.BgClickEvent;

import java.util.ArrayList;

/**
 * The list must hold one entry at index 0 for the add button, because that entry is never shown or
 * posted and getItemCount counts it.
 */
public class CustomBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mBgList;
    /**
     * Compared against "1:1", "3:4", "4:3" and "9:16" to pick the item layout; any other value,
     * including null, falls back to the 1:1 layout.
     */
    private String mRate;

    public CustomBgAdapter(Context context, ArrayList<String> list, String rate) {
        this.mContext = context;
        this.mBgList = list;
        this.mRate = rate;
    }

    @Override
    public int getItemCount() {
        return mBgList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if ("1:1".equals(mRate)) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        } else if ("3:4".equals(mRate)) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_bg3_4_item, parent, false);
        } else if ("4:3".equals(mRate)) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_bg4_3_item, parent, false);
        }  else if ("9:16".equals(mRate)) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_bg9_16_item, parent, false);
        } else {
            // An unknown rate such as "16:9" lands here and uses the square layout.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_bg1_1_item, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so an id follows the slot rather than the image in it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // the first item is the "add background" button
        if (position == 0) {
            viewHolder.pic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.add_bg));
        } else {
            // Other positions load the list entry as an image with rounded corners; an empty list
            // would show no items, not even the add button.
            ImageUtils.showVerticalRadius5(mContext, mBgList.get(position), viewHolder.pic);
        }
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    // The picker gets type 2 and the current rate so that it can match the chosen
                    // image to the same aspect ratio.
                    Intent it = new Intent(mContext, ChooseImgActivity.class);
                    it.putExtra("type", 2);
                    it.putExtra("rate", mRate);
                    ((Activity) mContext).startActivityForResult(it, 8);
                } else {
                    // The entry string for the tapped position is sent on the shared bus; this
                    // adapter does nothing more with the selection.
                    RxBus.getInstance().post(new BgClickEvent(mBgList.get(position)));
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_layout;
        ImageView pic;

        public ViewHolder(View view) {
            super(view);
            root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            pic = (ImageView) view.findViewById(R.id.pic);
        }
    }
}
