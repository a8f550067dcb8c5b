/*
 * Binds a list of campaign entries into RecyclerView rows that show an image, a title, a time line
 * and a status badge, and opens the campaign detail screen when a row is tapped. The constructor
 * keeps the list it is given, and every bind reads that list by position, so a change to it shows
 * only after the adapter is notified. Finished campaigns show their end date and a grey bordered
 * badge. Running ones show the time left before the end timestamp and a bold pink badge.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.CampaignDetailActivity;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviousCampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument, which may be null; getItemCount then
     * reports zero rows.
     */
    private List<CampaignListEntity.DataBean> mData = new ArrayList<>();

    public PreviousCampaignAdapter(Context context, List<CampaignListEntity.DataBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView but leaves adding the row to the RecyclerView itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_previous_campaign_list, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final CampaignListEntity.DataBean item = mData.get(position);
        ImageUtils.showHorizontalRadius(mContext, item.img, viewHolder.image);
        viewHolder.title.setText(item.title);

        // Both branches set the badge background, colour, typeface and text, because a recycled
        // holder otherwise keeps what an earlier row left on it.
        if (item.isfinish) {
            viewHolder.time.setText(String.format(mContext.getString(R.string.abort_time), DateUtils.stamp2Date(item.endtime, "MM月dd日")));

            viewHolder.state.setBackgroundResource(R.drawable.round_3_white_bg_gray_border);
            viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.second_page_textcolor3));
            viewHolder.state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewHolder.state.setText(mContext.getString(R.string.campaign_finish));
        } else {
            // The end timestamp is first written as a full date-time string, which
            // DateUtils.dateDiff turns, with argument 0, into the remaining-time text placed in
            // left_time.
            viewHolder.time.setText(String.format(mContext.getString(R.string.left_time), DateUtils.dateDiff(DateUtils.stamp2Date(item.endtime, "yyyy-MM-dd HH:mm:ss"), 0)));

            viewHolder.state.setBackgroundResource(R.drawable.round_3_pink_gradient_bg);
            viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.state.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.state.setText(mContext.getString(R.string.campaign_no_finish));
        }

        // A new listener is set on every bind, so it holds the item now at this position, not one
        // from an earlier bind of the holder.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.campaignStatistics(item.campid);
                Intent intent = new Intent(mContext, CampaignDetailActivity.class);
                intent.putExtra("campid", item.campid);
                // The finished flag goes under the key "time", so the detail screen has to read it
                // with that key.
                intent.putExtra("time", item.isfinish);
                Log.d("campid", item.campid);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
        private TextView state;
        private View rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }
    }
}
