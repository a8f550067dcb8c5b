/*
 * Shows a grid or list of mould images in which one position is marked as selected by showing an
 * overlay layout. The selection lives only in mSelectPosition. setSelected changes it and redraws
 * every item, and onBindViewHolder shows the overlay on the item whose position matches. Taps are
 * not applied here; they are reported through OnItemClickListener, and the caller is expected to
 * call setSelected in response.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class ChooseAllMouldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty ArrayList is replaced by the constructor's list, so the adapter shows the caller's
     * list.
     */
    private List<SpecialDetailEntity.MouldListBean> mData = new ArrayList<>();
    /**
     * Defaults to 0, so the first mould is shown as selected until setSelected is called.
     */
    private int mSelectPosition;
    private Context mContext;
    private ChooseAllMouldAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ChooseAllMouldAdapter(Context context, List<SpecialDetailEntity.MouldListBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setOnItemClickListener(ChooseAllMouldAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * A full redraw is used so that the old item's overlay is hidden as well as the new one's
     * shown.
     */
    public void setSelected(int position) {
        this.mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).
                inflate(R.layout.item_choose_all_mould, parent, false);
        return new ChooseAllMouldAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChooseAllMouldAdapter.ViewHolder viewHolder = (ChooseAllMouldAdapter.ViewHolder) holder;

        final SpecialDetailEntity.MouldListBean bean = mData.get(position);
        ImageUtils.show(mContext, bean.img, viewHolder.image);

        // Exactly one visible item at most gets the overlay; a position outside the list hides it
        // everywhere.
        if (position == mSelectPosition) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedLayout.setVisibility(View.GONE);
        }

        // The position is captured when the item is bound; the full redraw in setSelected rebinds
        // every item, which keeps the captured positions up to date.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only passes the position on; the listener decides whether to call setSelected.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView image;
        private RelativeLayout selectedLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            selectedLayout = (RelativeLayout) itemView.findViewById(R.id.selected_layout);
        }
    }
}
