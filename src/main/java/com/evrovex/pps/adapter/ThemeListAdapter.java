/*
 * Shows a row of theme cover images, one per list entry, and opens ThemeActivity for the tapped
 * theme. The list is held by reference from the constructor. Each bind loads the cover and sets a
 * click listener that passes that entry's thid and albumType.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.network.entity.HomeThemeListEntity;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {

    private List<HomeThemeListEntity.ThemeListBean> mThemeList = new ArrayList<>();
    private Context mContext;

    public ThemeListAdapter(List<HomeThemeListEntity.ThemeListBean> themeList, Context mContext) {
        mThemeList = themeList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_theme, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Loads the theme's img URL into the cover through ImageUtils.showHorizontalRadius.
        ImageUtils.showHorizontalRadius(mContext,mThemeList.get(position).img,holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from the list at click time, using the position captured when
                // the row was bound.
                ThemeActivity.launch(mContext, mThemeList.get(position).thid, mThemeList.get(position).albumType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mThemeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.theme_image);
        }
    }
}
