/*
 * Feeds a RecyclerView with cards for past-included items, plus one footer row after them. Each
 * card's image height comes from the screen width, the span count and the item's rate string.
 * Binding wires three taps on each card. The avatar opens a user page after a login check. The
 * image opens a PastIncludeTemplateDialog whose praise callback refreshes the like icon and count.
 * The like icon flips the item's praise state at once and then sends the request. The DataBean
 * objects are shared state: a praise tap changes ispraise and praisenum in place, and a failed
 * request undoes that by flipping again.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.PastIncludeTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastIncludeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types; getItemViewType returns FOOTER for every position at or past mData.size() and
     * COMMON below it.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;

    private Activity mActivity;
    private List<PastIncludeEntity.DataBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private boolean isFooterVisible = false;
    /**
     * Number of columns the usable screen width is split into; only the value 3 forces square
     * cards, any other value lets each item's rate pick the height.
     */
    private int mSpanCount = 2;
    /**
     * Four placeholder colours; onBindViewHolder picks one with the low two bits of the clock, so
     * the index is always 0 to 3.
     */
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3,
            R.color.place_holder4};

    public PastIncludeAdapter(Activity activity, List<PastIncludeEntity.DataBean> list) {
        mActivity = activity;
        // The caller's list is held by reference, so the caller and this adapter see the same
        // DataBean objects, including the praise changes made here.
        mData = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setFootViewVisible(boolean visible) {
        isFooterVisible = visible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null for any viewType other than COMMON or FOOTER, but getItemViewType only
        // ever returns those two.
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case COMMON:
                itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_past_include, parent, false);
                holder = new ViewHolder(itemView);
                break;
            case FOOTER:
                itemView = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent, false);
                holder = new FootViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                final PastIncludeEntity.DataBean item = mData.get(position);
                ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
                WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                // Usable width is the display width minus 24dp. For example, a 1080px display at
                // density 3 gives 1080 - 72 = 1008, so cardWidth is 504 with two spans.
                int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24);
                int cardWidth = width / mSpanCount;
                if (mSpanCount == 3) {
                    params.height = cardWidth;
                    viewHolder.ivPic.setAspectRatio(1f);
                } else {
                    // The rate string sets the height from cardWidth: "3:4" with cardWidth 504
                    // gives 504 * 4 / 3 = 672, and "9:16" gives 896. A null or unknown rate falls
                    // back to a square card.
                    String rate = item.rate;
                    if ("1:1".equals(rate)) {
                        params.height = cardWidth;
                        viewHolder.ivPic.setAspectRatio(1f);
                    } else if ("3:4".equals(mData.get(position).rate)) {
                        params.height = cardWidth * 4 / 3;
                        viewHolder.ivPic.setAspectRatio(4f / 3f);
                    } else if ("4:3".equals(mData.get(position).rate)) {
                        params.height = cardWidth * 3 / 4;
                        viewHolder.ivPic.setAspectRatio(3f / 4f);
                    } else if ("9:16".equals(mData.get(position).rate)) {
                        params.height = cardWidth * 16 / 9;
                        viewHolder.ivPic.setAspectRatio(16f / 9f);
                    } else {
                        params.height = cardWidth;
                        viewHolder.ivPic.setAspectRatio(1f);
                    }
                }

                String imageUrl = mData.get(position).img;
                if (!TextUtils.isEmpty(mData.get(position).img)) {
                    imageUrl = mData.get(position).img;
                }
                // For URLs ending in .mp4, the VideoThumb result is loaded when it is non-null,
                // otherwise the .mp4 URL itself is passed on. The play icon is visible only for
                // these URLs and hidden otherwise, since recycled holders may still show it.
                if (imageUrl.endsWith(".mp4")) {
                    String thumbStr = VideoThumb.get(imageUrl);
                    if (thumbStr != null) {
                        imageUrl = thumbStr;
                    }
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                }
                // Masking with 3 keeps only the two lowest bits of the millisecond clock, giving a
                // valid index into the four placeholders.
                int index = (int) (System.currentTimeMillis() & 3);
                int placeHolder = mPlaceHolders[index];
                FrescoUtils.showImage(FrescoUtils.addCompressPara(imageUrl, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.ivPic,
                        true, cardWidth / 2, placeHolder);
                viewHolder.tvTitle.setText(item.username);
                ImageUtils.showAvatar(mActivity, item.userimg, viewHolder.ivAvatar, R.mipmap.default_avatar);
                // The like UI and its listener are set again on every bind, so a recycled holder
                // shows and toggles the item now bound rather than its previous one.
                setPraiseUI(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                setPraiseListener(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isLoginAndIntent(mActivity)) {
                            intentUserCenter(item);
                        }
                    }
                });
                viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // position is captured at bind time. Any exception while building or
                            // showing the dialog is caught and printed, so the tap cannot crash
                            // the list.
                            PastIncludeTemplateDialog dialog = new PastIncludeTemplateDialog(mActivity, mData.get(position));
                            dialog.setOnPraiseListener(new PastIncludeTemplateDialog.OnPraiseListener() {
                                @Override
                                public void onPraise(boolean isPraise) {
                                    // Both branches write the raw praisenum, not the formatWan
                                    // text that setPraiseUI uses for the same view.
                                    if (isPraise) {
                                        viewHolder.ivLike.setImageResource(R.drawable.praised);
                                        viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                    } else {
                                        viewHolder.ivLike.setImageResource(R.drawable.praise);
                                        viewHolder.tvLikeNum.setText(String.valueOf(mData.get(position).praisenum));
                                    }
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer always shows the same end-of-list text; it exists only when the list
                // is non-empty.
                footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                footViewHolder.tvFindBefore.setText("没有更多啦!");
                break;

            default:
                break;
        }
    }

    private void intentUserCenter(PastIncludeEntity.DataBean bean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        intent.putExtra("user_id", bean.userid);
        mActivity.startActivity(intent);
    }

    private void setPraiseListener(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean) {
        // Offline taps only show a toast and leave the state unchanged. Online taps update the
        // item and UI first, then send the request, which rolls the change back if it fails.
        ivPraise.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                requestPraise(ivPraise, tvPraiseCount, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    private void requestPraise(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        // ispraise has already been flipped when this runs, so "0" is sent when the tap made the
        // item praised and "1" when it removed the praise.
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi()
                .praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // A busCode of "0" means success, and the toast follows the already flipped
                    // state. Any other code shows busMsg and flips the state back, restoring it to
                    // what it was before the tap.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A network error also flips back, so a failed request leaves ispraise,
                    // praisenum and the UI as they were before the tap.
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                });
    }

    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean) {
        // The toggle is its own inverse, which the rollback relies on. For example, false with
        // count 5 becomes true with 6, and a second call restores false with 5.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean);
    }

    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean) {
        // The count is formatted with the app's wan string as the unit, and the icon matches
        // ispraise.
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (bean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? COMMON : FOOTER;
    }

    @Override
    public int getItemCount() {
        // Data plus one footer row when the list is non-empty; an empty list gives 0, so the
        // footer never shows alone. For example, six items give 7 rows, and position 6 is the
        // footer.
        return mData.size() > 0 ? mData.size() + 1 : mData.size();
    }

    /**
     * 底部
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tvFindBefore;

        FootViewHolder(View view) {
            super(view);
            tvFindBefore = (TextView) view.findViewById(R.id.find_before);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        SimpleDraweeView ivPic;
        ImageView ivAvatar;
        TextView tvTitle;
        ImageView ivLike;
        TextView tvLikeNum;
        ImageView ivPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            ivPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
            tvLikeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
