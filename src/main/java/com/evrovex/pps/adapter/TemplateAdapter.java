/*
 * Binds template entries into grid cells of a RecyclerView, each showing a cover picture, an
 * optional play badge and an optional caption. For each cell, onBindViewHolder works out the
 * column width from the screen width and the span count, and sizes the picture from the entry's
 * rate string. It then picks the cover URL, swapping a video URL for a thumbnail path when
 * VideoThumb has one. Taps are passed by position to the OnItemClickListener, if one is set.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * The caller's list is held as given, so changes the caller makes show up after the adapter is
     * notified; every bind reads entries from it by position.
     */
    private ArrayList<TemplateListEntity.DataBean> mList;

    private List<HomeThemeListEntity.ThemeListBean> mThemeList = new ArrayList<>();

    /**
     * Number of columns the screen width is split into; 2 unless the three-argument constructor
     * sets it.
     */
    private int mSpanCount = 2;

    /**
     * Four placeholder colours, chosen per bind by the low bits of the clock.
     */
    private int[] mPlaceHolders = new int[]{R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

    private OnItemClickListener mOnItemClickListener;

    public TemplateAdapter(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        mContext = context;
        mList = list;
    }

    public TemplateAdapter(Context context, ArrayList<TemplateListEntity.DataBean> list, int spanCount) {
        mContext = context;
        mList = list;
        mSpanCount = spanCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // One cell per entry, with no extra header or footer rows.
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the entry, so an entry moved in the list gets a different
        // id.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The picture must sit inside a RelativeLayout in pps_template_item, or this cast fails.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //get the screen's width
        int screenWidth = wm.getDefaultDisplay().getWidth();
        //get SimpleDraweeView's width
        int viewWidth = (screenWidth - DensityUtil.dip2px(24)) / mSpanCount;
        // The column width is the screen width minus 24dp, split evenly. For example, 1080px with
        // 24dp at 72px and two columns gives (1080 - 72) / 2 = 504px. With three columns every
        // cell is square and the rate is ignored.
        if (mSpanCount == 3) {
            layoutParams.height = viewWidth;
            viewHolder.pic.setAspectRatio(1);
        } else if ("1:1".equals(mList.get(position).rate)) {
            layoutParams.height = viewWidth;
            viewHolder.pic.setAspectRatio(1);
        } else if ("3:4".equals(mList.get(position).rate)) {
            // Integer math multiplies first: 504 * 4 / 3 = 672px high, and the same factor is
            // given as the aspect ratio.
            layoutParams.height = viewWidth * 4 / 3;
            viewHolder.pic.setAspectRatio((float) 4 / 3);
        } else if ("4:3".equals(mList.get(position).rate)) {
            layoutParams.height = viewWidth * 3 / 4;
            viewHolder.pic.setAspectRatio((float) 3 / 4);
        } else if ("9:16".equals(mList.get(position).rate)) {
            layoutParams.height = viewWidth * 16 / 9;
            viewHolder.pic.setAspectRatio((float) 16 / 9);
        } else {
            // A null or unknown rate falls back to a square cell.
            layoutParams.height = viewWidth;
            viewHolder.pic.setAspectRatio(1);
        }

        String imgUrl = mList.get(position).img;
        // A non-empty resImg takes precedence over img; img must then be non-null, since endsWith
        // is called on the result.
        if (!TextUtils.isEmpty(mList.get(position).resImg)) {
            imgUrl = mList.get(position).resImg;
        }

        // The play badge is shown for any .mp4 URL, even when no thumbnail path is found and the
        // video URL itself is loaded.
        if (imgUrl.endsWith(".mp4")) {
            String path = VideoThumb.get(imgUrl);
            if (path != null) {
                imgUrl = path;
            }
            viewHolder.play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.play.setVisibility(View.GONE);
        }
        // Masking with 3 gives 0 to 3, a valid index into the four colours; for example, a clock
        // ending in binary ...110 gives 2, the third colour.
        int viewId = (int) (System.currentTimeMillis() & 3);
        int icon = mPlaceHolders[viewId];
        // The compress suffix is added to the chosen URL, and half the column width is passed with
        // the placeholder colour.
        FrescoUtils.showImage(FrescoUtils.addCompressPara(imgUrl, Constants.IMAGE_SUFFIX_DEFAULT),
                viewHolder.pic, true, viewWidth / 2, icon);
        //设置名称
        viewHolder.name.setText(mList.get(position).desc);
        // Entries with an empty or null desc hide the caption, so the cell ends at the picture.
        if (TextUtils.isEmpty(mList.get(position).desc)) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
        }
        // The listener reports the position captured when this cell was bound; a new listener
        // replaces the old one on each rebind.
        viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_template_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up the four views of pps_template_item once, so binds do not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root_layout;
        public SimpleDraweeView pic;
        public ImageView play;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            pic = (SimpleDraweeView) view.findViewById(R.id.pic);
            play = (ImageView) view.findViewById(R.id.play);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
