/*
 * Fills RecyclerView rows from SetListBean entries. onCreateViewHolder inflates item_special into
 * a ViewHolder that looks up its six views once, and onBindViewHolder fills them from the bean at
 * that position. The list is kept by reference, not copied, so the owner's later edits show up
 * once it notifies the adapter. Taps go to whichever listener is set when the tap happens.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

/**
 * The user's albums to choose from, in the same rows as the album list (item_special). A tap
 * reports the row's index in the shared list (the bound position: a wrapping list may add headers).
 */
public class ChooseSpecialAdapter extends RecyclerView.Adapter<ChooseSpecialAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held as passed in, and both getItemCount and binding read it directly. The owner must call a
     * notify method after changing it.
     */
    private List<SpecialEntity.SetListBean> mList;
    /**
     * May be null, in which case taps are ignored. It is read at tap time, so setting it after
     * rows are bound still takes effect.
     */
    private OnItemClickListener mOnItemClickListener;

    public ChooseSpecialAdapter(Context context, List<SpecialEntity.SetListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_special, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SpecialEntity.SetListBean bean = mList.get(position);
        ImageUtils.showHorizontal(mContext, bean.coverimg, holder.ivImg);
        holder.tvName.setText(bean.setname);
        // An ispublic of "0" picks the only-me text; any other value, null included, shows the
        // everyone text.
        holder.tvDesc.setText(mContext.getString(TextUtils.equals("0", bean.ispublic)
                ? R.string.his_only_the_visible : R.string.all_visible));
        // mouldnum is joined with the sheet string, so 12 gives "12" followed by that text.
        holder.tvCount.setText(bean.mouldnum + mContext.getString(R.string.sheet));
        // The icon and the count are both set on every bind, because a recycled holder keeps the
        // previous row's state. With no praises the icon is gone and the text is emptied.
        holder.ivPraise.setVisibility(bean.praisenum > 0 ? View.VISIBLE : View.GONE);
        holder.tvPraise.setText(bean.praisenum > 0 ? String.valueOf(bean.praisenum) : "");
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvDesc;
        TextView tvCount;
        ImageView ivPraise;
        TextView tvPraise;

        ViewHolder(View view) {
            super(view);
            ivImg = view.findViewById(R.id.iv_special_img);
            tvName = view.findViewById(R.id.tv_special_name);
            tvDesc = view.findViewById(R.id.tv_special_desc);
            tvCount = view.findViewById(R.id.tv_special_count);
            ivPraise = view.findViewById(R.id.iv_special_praise);
            tvPraise = view.findViewById(R.id.tv_special_praise);
        }
    }
}
