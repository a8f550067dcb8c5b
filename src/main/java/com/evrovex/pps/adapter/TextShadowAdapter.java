/*
 * Shows the text-shadow presets as tappable thumbnails, one for each TextShadowItem in the list
 * given at construction. Each item supplies its drawable id and an isUsed flag, and a used item
 * gets the selected background. Taps only report the position to the OnClickListener, so the
 * caller has to update isUsed on the items and refresh the adapter to move the highlight.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

/**
 * 文字投影adapter
 */
public class TextShadowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private OnClickListener mOnClickListener;

    /**
     * Shared with the caller rather than copied here, so changes to the items appear once the
     * adapter is notified.
     */
    private ArrayList<TextShadowItem> mList;

    public TextShadowAdapter(Context context, ArrayList<TextShadowItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.pic.setImageDrawable(mContext.getResources().getDrawable(mList.get(position).imgRes));
        if (mList.get(position).isUsed) {
            vh.root_layout.setBackground(mContext.getResources().getDrawable(R.drawable.font_color_selected_bg));
        } else {
            // The background has to be cleared explicitly because holders are recycled; otherwise
            // a reused card would keep an earlier highlight.
            vh.root_layout.setBackground(null);
        }
        vh.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured at bind time, and the listener must already be set
                // when the tap arrives.
                mOnClickListener.onClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_text_shadow_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        Rectangle1p1Layout root_layout;
        ImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            root_layout = (Rectangle1p1Layout) itemView.findViewById(R.id.root_layout);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

    }

}
