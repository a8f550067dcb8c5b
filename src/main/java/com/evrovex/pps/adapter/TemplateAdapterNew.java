/*
 * Binds template entries into grid cells of a RecyclerView, and adds one "find before" footer row
 * after them when the list is not empty. getItemCount and getItemViewType together decide that the
 * last position is the footer. onCreateViewHolder and onBindViewHolder then branch on that type.
 * When the list sits in a staggered grid, onViewAttachedToWindow makes the footer span all
 * columns. Content cells are sized and filled from each entry's rate, img, resImg and desc fields.
 * Taps on a cell and on the footer text both go to one OnItemClickListener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;

public class TemplateAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types used by getItemViewType, onCreateViewHolder and onBindViewHolder; these two are
     * the only values ever returned.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;

    private Context mContext;

    /**
     * The caller's list, held as given; its size decides where the footer falls.
     */
    private ArrayList<TemplateListEntity.DataBean> mList;

    private int mSpanCount = 2;

    private int[] mPlaceHolders = new int[]{R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

    private OnItemClickListener mOnItemClickListener;

    /**
     * Read only in onBindViewHolder, so changing it has no effect on screen until the footer row
     * is bound again.
     */
    private boolean isFooterVisible = false;

    public TemplateAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> list) {
        mContext = context;
        mList = list;
    }

    public TemplateAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> list, int spanCount) {
        mContext = context;
        mList = list;
        mSpanCount = spanCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callers must notify the adapter of a change at the last position (or of the whole data set)
     * to show or hide the footer text.
     */
    public void setFootViewVisible(boolean visible) {
        isFooterVisible = visible;
    }

    @Override
    public int getItemCount() {
        // A non-empty list gets one extra slot for the footer, so 5 entries give 6 items with the
        // footer at position 5; an empty list gives 0 items and no footer.
        return mList.size() > 0 ? mList.size() + 1 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type chosen here matches the one the holder was created for, so the casts below line
        // up.
        switch (getItemViewType(position)) {
            case COMMON:
                ViewHolder viewHolder = (ViewHolder) holder;
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                //get the screen's width
                int screenWidth = wm.getDefaultDisplay().getWidth();
                //get SimpleDraweeView's width
                int viewWidth = (screenWidth - DensityUtil.dip2px(24)) / mSpanCount;
                // The column width is the screen width minus 24dp, split evenly across mSpanCount.
                // With three columns every cell is square. Otherwise the rate string picks the
                // height: for 504px columns, "9:16" gives 504 * 16 / 9 = 896px, and a null or
                // unknown rate gives a square.
                if (mSpanCount == 3) {
                    layoutParams.height = viewWidth;
                    viewHolder.pic.setAspectRatio(1);
                } else if ("1:1".equals(mList.get(position).rate)) {
                    layoutParams.height = viewWidth;
                    viewHolder.pic.setAspectRatio(1);
                } else if ("3:4".equals(mList.get(position).rate)) {
                    layoutParams.height = viewWidth * 4 / 3;
                    viewHolder.pic.setAspectRatio((float) 4 / 3);
                } else if ("4:3".equals(mList.get(position).rate)) {
                    layoutParams.height = viewWidth * 3 / 4;
                    viewHolder.pic.setAspectRatio((float) 3 / 4);
                } else if ("9:16".equals(mList.get(position).rate)) {
                    layoutParams.height = viewWidth * 16 / 9;
                    viewHolder.pic.setAspectRatio((float) 16 / 9);
                } else {
                    layoutParams.height = viewWidth;
                    viewHolder.pic.setAspectRatio(1);
                }

                String imgUrl = mList.get(position).img;
                // A non-empty resImg takes precedence over img. A .mp4 URL shows the play badge
                // and is swapped for a thumbnail path when VideoThumb returns one.
                if (!TextUtils.isEmpty(mList.get(position).resImg)) {
                    imgUrl = mList.get(position).resImg;
                }
                if (imgUrl.endsWith(".mp4")) {
                    String path = VideoThumb.get(imgUrl);
                    if (path != null) {
                        imgUrl = path;
                    }
                    viewHolder.play.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.play.setVisibility(View.GONE);
                }
                // The low two bits of the clock pick one of the four placeholder colours, an index
                // from 0 to 3.
                int viewId = (int) (System.currentTimeMillis() & 3);
                int icon = mPlaceHolders[viewId];
                FrescoUtils.showImage(FrescoUtils.addCompressPara(imgUrl, Constants.IMAGE_SUFFIX_DEFAULT),
                        viewHolder.pic, true, viewWidth / 2, icon);
                //设置名称
                viewHolder.name.setText(mList.get(position).desc);
                if (TextUtils.isEmpty(mList.get(position).desc)) {
                    viewHolder.name.setVisibility(View.GONE);
                } else {
                    viewHolder.name.setVisibility(View.VISIBLE);
                }

                // Reports the position captured at bind time to the listener, if one is set.
                viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(position);
                        }
                    }
                });
                break;
            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer row always exists once the list is non-empty; the flag only toggles
                // its text between visible and gone.
                if (isFooterVisible) {
                    footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                    footViewHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This call has no null check, so a listener must be set before the
                            // footer text is made visible and tapped.
                            mOnItemClickListener.onFindBeforeClick();
                        }
                    });
                } else {
                    footViewHolder.tvFindBefore.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every index past the last entry maps to FOOTER; getItemCount allows only one such index.
        return position < mList.size() ? COMMON : FOOTER;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The full-span flag is set when the view attaches, because only then do its layout params
        // show whether a staggered grid is in use.
        if (isStaggeredGridLayout(holder)) {
            handleLayoutIfStaggeredGridLayout(holder, holder.getLayoutPosition());
        }
    }

    private boolean isStaggeredGridLayout(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The instanceof test is already false for null, so any other layout manager's params
        // return false.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            return true;
        }
        return false;
    }

    protected void handleLayoutIfStaggeredGridLayout(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // The footer then takes the whole row, below all columns, rather than one column slot.
            p.setFullSpan(true);
        }
    }

    public boolean isFooter(int position) {
        // True only for the last index: with 6 items, position 5 passes and position 4 does not.
        return position < getItemCount() && position >= (getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case COMMON:
                view = LayoutInflater.from(mContext).inflate(R.layout.pps_template_item, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(mContext).inflate(R.layout.find_before, parent, false);
                viewHolder = new FootViewHolder(view);
                break;
            // Unreachable, because getItemViewType yields only COMMON or FOOTER; any other type
            // would return a null holder.
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Holds the footer's find_before text view from the find_before layout.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFindBefore;

        public FootViewHolder(View view) {
            super(view);
            tvFindBefore = (TextView) view.findViewById(R.id.find_before);
        }
    }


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

    /**
     * A listener must handle both item taps and the footer's tap.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onFindBeforeClick();
    }
}
