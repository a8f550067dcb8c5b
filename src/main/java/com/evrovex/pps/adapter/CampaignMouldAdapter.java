/*
 * Shows campaign entries as image cards in a RecyclerView grid, followed by an optional footer row
 * with a "find before" action. Each card's height comes from the screen width, the span count and
 * the entry's rate string. The card loads its image, or a video thumbnail, through Fresco and
 * shows rank badges when the order is "hot". A tap on the praise icon updates the entry at once,
 * then calls the template API and reverts the change if the call fails; a double tap on the
 * picture sends a vote to the campaign API. The adapter writes to the DataBean objects in the
 * caller's list, so praise, vote and rank state are shared with the caller.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evrovex.pps.network.entity.CampaignMouldEntity.DataBean;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.CampaignTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignMouldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: COMMON for rows at positions below mData.size(), FOOTER for the single extra
     * slot after them.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;
    private Activity mActivity;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter works on
     * that list itself rather than a copy.
     */
    private List<DataBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Fixed at 2 here; the branch for 3 in binding would force every cell to be square.
     */
    private int mSpanCount = 2;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Four placeholder colours, picked per bind by the low two bits of the current time.
     */
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    /**
     * The footer starts visible, so a non-empty list shows it until setFootViewVisible(false) is
     * called.
     */
    private boolean isFooterVisible = true;
    private String mOrder = null;
    /**
     * Set only by setItemPosition; while it is non-null, each bind numbers the first three entries
     * as ranks 1 to 3.
     */
    private DataBean mBean = null;
    /**
     * Sent as "campid" with every vote request.
     */
    private String mCampId = null;

    public CampaignMouldAdapter(Activity activity, List<DataBean> data, String order, String campId) {
        this.mActivity = activity;
        this.mData = data;
        mOrder = order;
        mCampId = campId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Only changes what getItemCount returns; nothing here notifies the RecyclerView, so the
     * caller must do that.
     */
    public void setFootViewVisible(boolean visible) {
        isFooterVisible = visible;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, and it is added only when there is data and the footer
        // is visible. An empty list shows no rows at all, not even the footer.
        return  (mData.size() > 0 && isFooterVisible) ? (mData.size() + 1) : mData.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                final DataBean item = mData.get(position);
                ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
                ViewGroup.LayoutParams voteLP = viewHolder.voteSuccessLayout.getLayoutParams();
                WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Screen width minus 24dp of spacing. For example, if dip2px(24) returns 72, a
                // 1080 px display gives 1008, and with two spans each column is 504 px.
                int screenWidth = display.getWidth() - DensityUtil.dip2px(24);
                int mWidth = screenWidth / mSpanCount;
                // Three columns are always square, whatever the entry's rate.
                if (mSpanCount == 3) {
                    params.height = mWidth;
                    voteLP.height = mWidth;
                    viewHolder.ivPic.setAspectRatio(1);
                } else if ("1:1".equals(item.rate)) {
                    params.height = mWidth;
                    voteLP.height = mWidth;
                    viewHolder.ivPic.setAspectRatio(1);
                } else if ("3:4".equals(item.rate)) {
                    // Multiplying before dividing keeps integer precision: 504 * 4 / 3 = 672 px.
                    params.height = mWidth * 4 / 3;
                    voteLP.height = mWidth * 4 / 3;
                    viewHolder.ivPic.setAspectRatio(1F * 4 / 3);
                } else if ("4:3".equals(item.rate)) {
                    params.height = mWidth * 3 / 4;
                    voteLP.height = mWidth * 3 / 4;
                    viewHolder.ivPic.setAspectRatio(0.75f);
                } else if ("9:16".equals(item.rate)) {
                    // For a 504 px column: 504 * 16 / 9 = 896 px.
                    params.height = mWidth * 16 / 9;
                    voteLP.height = mWidth * 16 / 9;
                    viewHolder.ivPic.setAspectRatio(1F * 16 / 9);
                } else {
                    params.height = mWidth;
                    voteLP.height = mWidth;
                    viewHolder.ivPic.setAspectRatio(1);
                }
                String url = item.img;
                if (!TextUtils.isEmpty(item.img)) {
                    url = item.img;
                }
                // For ".mp4" URLs, the thumbnail from VideoThumb is used when one is returned;
                // otherwise the video URL is kept. The play icon is shown in both cases.
                if (url.endsWith(".mp4")) {
                    String thumbUrl = VideoThumb.get(url);
                    if(thumbUrl != null){
                        url = thumbUrl;
                    }
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                }
                long l = System.currentTimeMillis();
                // Masking with 3 keeps the lowest two bits, giving 0 to 3, which matches the four
                // placeholders. For example, a timestamp ending in binary 110 picks index 2.
                int mPlaceHolderIndex = (int) (l & 3);

                int placeHolder = mPlaceHolders[mPlaceHolderIndex];
                // The compression parameter is added before loading, and the column width is
                // passed as the target size.
                url = FrescoUtils.addCompressPara(url, Constants.IMAGE_SUFFIX_DEFAULT);
                FrescoUtils.showImage(url, viewHolder.ivPic, true, mWidth, placeHolder);

                // 设置了指定项时，前三项依次标记为第1/2/3名
                if (mBean != null) {
                    // These positions are written into the shared list on every bind. With two
                    // entries, they get 1 and 2; entries from the fourth on keep whatever position
                    // they already had.
                    if (mData.size() == 1) {
                        mData.get(0).position = 1;
                    } else if (mData.size() == 2) {
                        mData.get(0).position = 1;
                        mData.get(1).position = 2;
                    } else if (mData.size() >= 3) {
                        mData.get(0).position = 1;
                        mData.get(1).position = 2;
                        mData.get(2).position = 3;
                    }
                }

                // The badge is set only under the "hot" order; in other orders, ivRank visibility
                // is left as the layout or the recycled holder had it.
                if ("hot".equals(mOrder)) {
                    switch (item.position) {
                        case 1:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_01);
                            break;
                        case 2:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_02);
                            break;
                        case 3:
                            viewHolder.ivRank.setVisibility(View.VISIBLE);
                            viewHolder.ivRank.setImageResource(R.mipmap.rank_03);
                            break;
                        default:
                            viewHolder.ivRank.setVisibility(View.GONE);
                            break;
                    }
                }

                viewHolder.tvTitle.setText(item.username);
                ImageUtils.showAvatar(mActivity, item.userimg, viewHolder.ivAvatar, R.mipmap.square_pp);
                if (item.isvote) {
                    viewHolder.voteSuccessLayout.setVisibility(View.VISIBLE);
                    viewHolder.tvVote.setText(String.format(mActivity.getString(R.string.have_vote), item.voteNum));
                } else {
                    viewHolder.voteSuccessLayout.setVisibility(View.GONE);
                }
                // The icon and count are drawn from the bean first; the listener then toggles that
                // same bean.
                setPraiseUI(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                setPraiseListener(viewHolder.ivLike, viewHolder.tvLikeNum, item);
                // Fires the load-more callback each time the last data row is bound, including on
                // rebinds.
                setLoadMoreListener(position);

                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isLoginAndIntent(mActivity)) {
                            // Looks up the entry by the position captured at bind time, and only
                            // when Utils.isLoginAndIntent returns true.
                            intentUserCenter(mData.get(position));
                        }
                    }
                });

                // The custom touch listener tells single taps from double taps: a single tap opens
                // the detail dialog and a double tap votes.
                viewHolder.ivPic.setOnTouchListener(new com.evrovex.pps.widget.OnClickListener(new com.evrovex.pps.widget.OnClickListener.ClickCallback() {

                    @Override
                    public void onSingleClick() {
                        try {
                            // The dialog receives the same DataBean. Its praise callback redraws
                            // the icon and the raw, unformatted praisenum on this holder's views.
                            CampaignTemplateDialog dialog = new CampaignTemplateDialog(mActivity, mData.get(position));
                            dialog.setOnPraiseListener(new CampaignTemplateDialog.OnPraiseListener() {
                                @Override
                                public void onPraise(boolean isPraise) {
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
                            // Errors while building or showing the dialog are printed and not
                            // rethrown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDoubleClick() {
                        // An entry already voted on only gets a toast; no request is sent.
                        if (item.isvote) {
                            CustomToask.showToast(mActivity.getString(R.string.has_voted));
                        } else {
                            campaignVote(item, viewHolder.voteSuccessLayout, viewHolder.tvVote, viewHolder.ivBlueStar);
                        }
                    }
                }));

                break;
            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder)holder;
                // The footer's text is made visible, and its click is forwarded to
                // onFindBeforeClick of the item click listener.
                footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                footViewHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onFindBeforeClick();
                    }
                });
                break;
        }
    }

    private void intentUserCenter(DataBean item) {
        Intent i = new Intent(mActivity, UserCenterNewActivity.class);
        // The user centre receives the author's id under the extra key "user_id".
        i.putExtra("user_id", item.userid);
        mActivity.startActivity(i);
    }

    private void setLoadMoreListener(int position) {
        // Called only for COMMON rows, so the footer never triggers it; the listener may be null,
        // in which case nothing happens.
        if (position == mData.size() - 1 && null != mOnLoadMoreListener)
            mOnLoadMoreListener.OnLoadMore();
    }

    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        if (position < mData.size()) {
            return COMMON;
        } else {
            return FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than COMMON or FOOTER.
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case COMMON:
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_campaign_mould, parent, false);
                vh = new ViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent, false);
                vh = new FootViewHolder(view);
            default:
                break;
        }
        return vh;
    }

    /**
     * Looks up each child view once per inflated card so that binding can reuse the references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout voteSuccessLayout;
        ImageView ivBlueStar;
        ImageView ivVoteSuccess;
        TextView tvVote;
        ImageView ivAvatar;
        SimpleDraweeView ivPic;
        TextView tvTitle;
        ImageView ivLike;
        TextView tvLikeNum;
        ImageView ivPlay;
        ImageView ivRank;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            voteSuccessLayout = (RelativeLayout) itemView.findViewById(R.id.vote_success_layout);
            ivBlueStar = (ImageView) itemView.findViewById(R.id.iv_blue_star);
            ivVoteSuccess = (ImageView) itemView.findViewById(R.id.iv_vote_success);
            tvVote = (TextView) itemView.findViewById(R.id.tv_vote);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
            tvLikeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
            ivRank = (ImageView) itemView.findViewById(R.id.iv_rank);
        }
    }

    private void setPraiseListener(ImageView ivPraise, TextView tvPraiseCount, DataBean bean) {
        ivPraise.setOnClickListener(v -> {
            // With no network, only a toast is shown, and neither the bean nor the UI changes.
            if (CommonUtils.isNetworkAvailable()) {
                // The bean is toggled before the request, so requestPraise reads the new state.
                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                requestPraise(ivPraise, tvPraiseCount, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    // 请求点赞接口
    private void requestPraise(ImageView ivPraise, TextView tvPraiseCount, DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid",bean.mid);
        // Because the bean is already toggled, "0" is sent when the entry is now praised and "1"
        // when it is not. For example, with 5 praises and not praised, a tap makes it praised with
        // 6 and sends "0".
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi()
                .praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseBean -> {
                    // busCode "0" means success; the toast wording follows the new state.
                    if (TextUtils.equals("0", baseBean.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(baseBean.busMsg);
                        // Toggling a second time reverts the optimistic change: praised with 6
                        // becomes unpraised with 5.
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // Same revert on a transport error, so the UI matches the server state again.
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                });
    }

    // 切换点赞状态及点赞数
    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraiseCount, DataBean bean) {
        // Flips the flag and moves the count by one in the matching direction, so two calls in a
        // row restore the original state.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean);
    }

    // 设置点赞的布局
    private void setPraiseUI (ImageView ivPraise, TextView tvPraiseCount, DataBean bean) {
        // The count is formatted by NumberUtils.formatWan, using the localized "wan" string as the
        // unit.
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (bean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    // 投票
    private void campaignVote(DataBean bean, RelativeLayout voteSuccessLayout, TextView tvVote, ImageView ivBlueStar) {
        Map<String, String> map = new HashMap<>();
        map.put("mid", bean.mid);
        map.put("campid", mCampId);
        // Always "0"; this adapter only casts votes and never withdraws them.
        map.put("status", "0");
        RetrofitHelper.getCampaignApi()
                .campaignVote(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voteBean -> {
                    if (TextUtils.equals("0", voteBean.busCode)) {
                        // The flag is set locally so the next double tap takes the already-voted
                        // branch without calling the server.
                        bean.isvote = true;
                        voteSuccessLayout.setVisibility(View.VISIBLE);
                        playAnim(ivBlueStar);
                        // The label shows voteNum + 1, so an entry with 9 votes reads 10;
                        // bean.voteNum itself is not changed here.
                        tvVote.setText(String.format(mActivity.getString(R.string.have_vote), bean.voteNum + 1));
                        CustomToask.showToast(R.string.vote_success);
                    } else {
                        CustomToask.showToast(R.string.vote_fail);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    CustomToask.showToast(R.string.vote_fail);
                });
    }

    // 投票成功渐显动效
    private void playAnim(ImageView imageView) {
        // Fades the star from transparent to opaque over 600 ms; setFillAfter keeps it opaque
        // after the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        imageView.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * 设置指定项及其position
     */
    public void setItemPosition(DataBean bean, int position) {
        // Stores the bean and writes the given position into it without notifying; the effect
        // shows at the next bind.
        mBean = bean;
        mBean.position = position;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        /**
         * Called from the footer row's click handler.
         */
        void onFindBeforeClick();
    }

    public interface OnLoadMoreListener {
        /**
         * Called from setLoadMoreListener when the last data row is bound.
         */
        void OnLoadMore();
    }

    /**
     * Holds the footer's "find before" text view, whose click is wired in onBindViewHolder.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder{
        TextView tvFindBefore;

        FootViewHolder(View footView) {
            super(footView);
            tvFindBefore = (TextView) footView.findViewById(R.id.find_before);
        }
    }
}
