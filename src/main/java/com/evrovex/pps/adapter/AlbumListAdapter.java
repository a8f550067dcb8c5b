/*
 * Shows a list of theme entries from an album detail response, each row with a rounded image, the
 * entry title, and the entry's add time turned into display text. Tapping a row opens
 * ThemeActivity for that entry's thid, passing along the type string given to the constructor.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.network.entity.AlbumDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumHolder> {

    /**
     * The empty list is only a starting value: the constructor replaces it with the caller's list.
     * The adapter shares that list rather than copying it, so caller changes appear after a notify
     * call. A null list would make getItemCount throw.
     */
    private List<AlbumDetailEntity.ThemeListBean> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Passed unchanged to ThemeActivity.launch for every row, so all rows of one adapter open with
     * the same type.
     */
    private String mType;

    public AlbumListAdapter(Context context, List<AlbumDetailEntity.ThemeListBean> data, String type) {
        mDatas = data;
        mContext = context;
        mType = type;
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title, author, time;
        private View rootLayout;

        public AlbumHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.album_image);
            title = (TextView) itemView.findViewById(R.id.album_title);
            author = (TextView) itemView.findViewById(R.id.album_author);
            time = (TextView) itemView.findViewById(R.id.album_time);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    @Override
    public AlbumListAdapter.AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, parent, false);
        return new AlbumHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        // The item is final so the click listener below captures this row's own entry. The
        // listener is replaced on every bind, so a recycled row always opens the entry it
        // currently shows.
        final AlbumDetailEntity.ThemeListBean item = mDatas.get(position);
        ImageUtils.showHorizontalRadius(mContext, item.img, holder.image);
        holder.title.setText(item.title);
        holder.author.setText(item.title);
        // addTime is formatted by CommonUtils.getTime before display.
        holder.time.setText(CommonUtils.getTime(item.addTime));
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeActivity.launch(mContext, item.thid, mType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
