/*
 * Feeds a RecyclerView with a list of trends from followed themes and can slot in one horizontal
 * row of recommended themes at mRecommendIndex. getItemCount, getItemViewType and fillTrendsDate
 * share the rule for when that row exists, so adapter positions after it map to mListData one
 * index lower. Binding a trend wires its taps: opening the theme or user page, a praise toggle
 * that changes the UI before the request and is undone if the request fails, and a popup that can
 * unfollow the theme and remove its trends. Paging, item taps and the first-item splash are passed
 * to listeners set by the host.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.ThemeCareEvent;
import com.evrovex.pps.widget.CancelCarePopWindow;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LobbyCareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Trend list, kept as the reference passed to the constructor; refreshData removes from it in
     * place, so the caller's list shrinks too.
     */
    private List<LobbyCareEntity.DynamicListBean> mListData;
    private List<LobbyCareEntity.ThemeListBean> mRecommendList;
    private Activity mActivity;
    /**
     * Adapter position of the recommendation row; the default of 1 puts it right after the first
     * trend.
     */
    private int mRecommendIndex = 1; //推荐位置
    /**
     * Cleared by the row's hide button; nothing in this class sets it back to true.
     */
    private boolean mIsShowRecommend = true;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    private ShowThemeSplashListener mShowThemeSplashListener;
    /**
     * Set by the host once paging ends; it stops load-more calls and shows the footer on the last
     * trend.
     */
    private boolean mIsNoMore;

    public LobbyCareAdapter(Activity activity, List<LobbyCareEntity.DynamicListBean> trendsList, List<LobbyCareEntity.ThemeListBean> recommendList) {
        mActivity = activity;
        mListData = trendsList;
        mRecommendList = recommendList;
    }

    /**
     * The ordinals serve as view-type ints: ITEM1 for trend rows, ITEM2 for the recommendation
     * row.
     */
    public enum ITEM_TYPE {
        ITEM1, ITEM2
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType; any value other than ITEM1 gets the recommendation
        // layout.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_lobby_carel, parent, false);
            holder = new ViewHolder1(itemView);
        } else {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_lobby_care2, parent, false);
            holder = new ViewHolder2(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class; the recommendation row ignores position because there is
        // only one.
        if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            fillTrendsDate(holder1, position);

        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            fillRecommendData(holder2);
        }
    }

    /**
     * Binds one trend row. position arrives as an adapter position and is turned into an mListData
     * index first; every listener set below captures that index or the bean, so taps refer to the
     * data, not the row slot.
     */
    private void fillTrendsDate(ViewHolder1 holder, int position) {

        // Same condition as getItemCount: while the recommendation row is present, positions at or
        // after its slot sit one above their trend. Example with mRecommendIndex 1 and five
        // trends: count is 6, position 0 is trend 0, position 1 is the row, positions 2 to 5
        // become trends 1 to 4.
        if (!CommonUtils.isEmptyCollection(mRecommendList) && mListData.size() > mRecommendIndex && mIsShowRecommend && position >= mRecommendIndex) {
            position--;
        }

        final LobbyCareEntity.DynamicListBean bean = mListData.get(position);
        ImageUtils.showCircle(mActivity, bean.themeimg, holder.ivThemeImg);
        // Gets the shifted index, so the splash targets the first trend even if the row sits at
        // index 0.
        setSplashUI(position, holder.ivThemeImg);
        themeImgClickListener(holder.ivThemeImg, bean);
        holder.tvThemeName.setText(bean.themename);
        holder.tvAddTime.setText(DateUtils.formatDate(bean.addtime));
        setArrowClickListener(holder.ivArrow, bean);

        // Rows are recycled, so visibility is set in both branches; otherwise a view hidden for an
        // earlier bean would stay hidden.
        if (TextUtils.isEmpty(bean.content)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(bean.content);
        }
        setPic(holder.gridView, bean);
        ImageUtils.showAvatar(mActivity, bean.userimg + Constants.HEADIMAGE_SUFFIX_SMALL, holder.ivUserImg,
                R.mipmap.default_avatar);
        holder.ivUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserImgClickListener(bean);
            }
        });
        holder.tvUserName.setText(bean.username + " ");
        setCommentClickListener(holder.ivComment, position);
        holder.tvCommentCount.setText(NumberUtils.formatWan(bean.comnum, mActivity.getString(R.string.wan)));
        // Draws the current praise state before the listener that changes it is attached.
        setPraiseUI(holder.ivPraise, holder.tvPraiseCount, bean);
        setPraiseListener(holder.ivPraise, holder.tvPraiseCount, bean);

        // Copy of the shifted index for the tap closure; the item listener receives an mListData
        // index, not an adapter position.
        final int finalPosition = position;
        holder.llRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(finalPosition, false);
                }
            }
        });

        // Binding the last trend asks the host for more data until mIsNoMore is set; it fires
        // again each time that row is rebound before new data arrives.
        if (position == mListData.size() - 1 && mOnLoadMoreListener != null && !mIsNoMore) {
            mOnLoadMoreListener.OnLoadMore();
        }

        // The footer appears only on the final trend of a finished list and is reset otherwise
        // because rows are reused.
        if (position == mListData.size() - 1 && mIsNoMore) {
            holder.rlNoMore.setVisibility(View.VISIBLE);
        } else {
            holder.rlNoMore.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the first trend's theme image to the listener so the host can show a hint over it. The
     * "lobby_care_theme_splash" preference is only read here, never written, so the call repeats
     * on each bind of index 0 until something else sets it.
     */
    private void setSplashUI(int position, ImageView ivThemeImg) {
        boolean isShow = SPUtils.getBoolean("lobby_care_theme_splash", false);
        if (position == 0 && !isShow && mShowThemeSplashListener != null) {
            mShowThemeSplashListener.showSplash(ivThemeImg);
        }
    }

    /**
     * Views of one trend row; rlNoMore starts hidden and is toggled on every bind.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public RelativeLayout llRootView;
        public ImageView ivThemeImg;
        public TextView tvThemeName;
        public TextView tvAddTime;
        public ImageView ivArrow;
        public TextView tvContent;
        public GridViewOnScrollView gridView;
        public ImageView ivUserImg;
        public TextView tvUserName;
        public ImageView ivComment;
        public TextView tvCommentCount;
        public ImageView ivPraise;
        public TextView tvPraiseCount;
        public RelativeLayout rlNoMore;

        public ViewHolder1(View itemView) {
            super(itemView);
            llRootView = (RelativeLayout) itemView.findViewById(R.id.ll_root_view);
            ivThemeImg = (ImageView) itemView.findViewById(R.id.iv_theme_img);
            tvThemeName = (TextView) itemView.findViewById(R.id.tv_theme_name);
            tvAddTime = (TextView) itemView.findViewById(R.id.tv_add_time);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            gridView = (GridViewOnScrollView) itemView.findViewById(R.id.gridView);
            ivUserImg = (ImageView) itemView.findViewById(R.id.iv_user_img);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_comment);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            ivPraise = (ImageView) itemView.findViewById(R.id.iv_praise);
            tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
            rlNoMore = (RelativeLayout) itemView.findViewById(R.id.rl_no_more);
            rlNoMore.setVisibility(View.GONE);
        }
    }

    /**
     * isComment true lets the host tell a comment tap from a tap on the row itself, which passes
     * false.
     */
    private void setCommentClickListener(ImageView ivComment, final int position) {
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(position, true);
                }
            }
        });
    }

    /**
     * Opens the poster's user page only when Utils.isLoginAndIntent returns true.
     */
    private void onUserImgClickListener(LobbyCareEntity.DynamicListBean bean) {
        if (Utils.isLoginAndIntent(mActivity)) {
            intentUserCenter(bean);
        }
    }

    private void intentUserCenter(LobbyCareEntity.DynamicListBean bean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        intent.putExtra("user_id", bean.userid);
        mActivity.startActivity(intent);
    }

    /**
     * Same login check; opens the theme detail with the bean's themeid.
     */
    private void themeImgClickListener(ImageView ivThemeImg, final LobbyCareEntity.DynamicListBean bean) {
        ivThemeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLoginAndIntent(mActivity)) {
                    Intent intent = new Intent(mActivity, ThemeDetailActivity.class);
                    intent.putExtra("themeid", bean.themeid);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Taps do nothing unless the login check passes, and without network only a toast appears,
     * leaving the bean untouched.
     */
    private void setPraiseListener(final ImageView ivPraise, final TextView tvPraiseCount, final LobbyCareEntity.DynamicListBean bean) {
        ivPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLoginAndIntent(mActivity)) {
                    if (CommonUtils.isNetworkAvailable()) {
                        // 点赞（取消）预执行
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                        // 执行请求（请求完成后再根据实际情况修改ui）
                        requestPraise(ivPraise, tvPraiseCount, bean);
                    } else {
                        CustomToask.showNoNetworkToast();
                    }
                }
            }
        });
    }

    /**
     * Must run after presupposePraiseSuccess: status is read from the already toggled flag, so it
     * is "0" when the bean is now praised and "1" when it is now unpraised. Example: tapping an
     * unpraised bean turns the flag true, raises the count by one and sends "0".
     */
    private void requestPraise(final ImageView ivPraise, final TextView tvPraiseCount, final LobbyCareEntity.DynamicListBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("did", bean.dynamicid);
        map.put("themeid", bean.themeid);
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getCareApi().trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyEntity>() {
                               @Override
                               public void call(EmptyEntity entity) {
                                   // busCode "0" counts as success; the toast follows the new
                                   // state already stored in the bean.
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       if (bean.ispraise) {
                                           CustomToask.showToast(R.string.praise_success);
                                       } else {
                                           CustomToask.showToast(R.string.cancel_praise);
                                       }

                                   } else {
                                       CustomToask.showToast(entity.busMsg);
                                       // 失败时撤销预执行动作
                                       presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                                   }
                               }
                           }

                        ,
                        new Action1<Throwable>() {
                            // Network or parsing errors land here and get the same undo as a
                            // rejected busCode.
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // 失败时撤销预执行动作
                                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                            }
                        }

                );
    }

    /**
     * Toggles the flag, moves the count by one in the same direction and redraws. Calling it twice
     * restores both values, which is how a failed request is undone.
     */
    private void presupposePraiseSuccess(final ImageView ivPraise, final TextView tvPraiseCount, final LobbyCareEntity.DynamicListBean bean) {
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean);
    }

    /**
     * Count text and icon are both taken from the bean, so the row always matches its data.
     */
    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, LobbyCareEntity.DynamicListBean bean) {
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (bean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    /**
     * Builds an image grid from the bean's semicolon-separated img string. The adapter is cleared
     * first so a recycled row whose bean has no images shows none.
     */
    private void setPic(GridViewOnScrollView gridView, LobbyCareEntity.DynamicListBean bean) {

        gridView.setAdapter(null);
        if (!TextUtils.isEmpty(bean.img)) {
            // String.split drops trailing empty pieces, so "a;b;" yields two entries.
            String[] split = bean.img.split(";");
            if (split.length > 0) {
                List<String> list = new ArrayList<>(Arrays.asList(split));
                // One image fills the row, four form a two-by-two block, any other count uses
                // three columns. Example: "a;b;c;d" splits into 4, giving 2 columns; "a;b" gives
                // 3.
                if (split.length == 1) {
                    gridView.setNumColumns(1);
                } else if (split.length == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
                PicGridAdapter adapter = new PicGridAdapter(mActivity);
                adapter.replaceAll(list);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * After the login check, the arrow opens a popup with one cancel-follow option; default themes
     * (isdefault 1) only get a toast, others go through a confirmation dialog to cancelCare.
     */
    private void setArrowClickListener(final ImageView ivArrow, final LobbyCareEntity.DynamicListBean bean) {
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLoginAndIntent(mActivity)) {
                    List<String> list = new ArrayList<>();
                    list.add(mActivity.getString(R.string.cancel_care));
                    CancelCarePopWindow popWindow = new CancelCarePopWindow(mActivity, new CancelCarePopWindow.OnCancelCareListener() {
                        @Override
                        public void onClick() {

                            if (bean.isdefault == 1) {
                                CustomToask.showToast("此主题不可取消关注");
                            } else {
                                showCareDialog(bean);
                            }
                        }
                    });

                    // The popup is placed at the arrow's top-left screen point, moved 24dp down so
                    // it opens below that edge.
                    int[] location = new int[2];
                    ivArrow.getLocationOnScreen(location);
                    location[1] += DensityUtil.dip2px(24.0F);

                    popWindow.showAtLocation(ivArrow, Gravity.TOP | Gravity.START, location[0], location[1]);
                }
            }
        });
    }

    /**
     * The unfollow request is sent only from the confirm callback.
     */
    private void showCareDialog(final LobbyCareEntity.DynamicListBean bean) {
        String msg = "是否取消关注?";
        new DialogHint(mActivity, msg, null, new DialogHint.ConfirmListener() {
            @Override
            public void confirm() {
                cancelCare(bean);
            }
        });
    }

    /**
     * Implemented by the host; it receives the first trend's theme image view.
     */
    public interface ShowThemeSplashListener {
        void showSplash(ImageView ivThemeImg);
    }

    /**
     * Sends the unfollow request for the bean's theme with relacode, type "theme" and status "1"
     * while a pending dialog is shown; the dialog is dismissed on both the answer and an error.
     */
    private void cancelCare(final LobbyCareEntity.DynamicListBean bean) {
        final AlertDialog dialog = DialogShower.showPending(mActivity);
        Map<String, String> map = new HashMap<>();
        map.put("relacode", bean.themeid);
        map.put("type", "theme");
        map.put("status", "1");
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyEntity>() {
                               @Override
                               public void call(EmptyEntity entity) {
                                   dialog.dismiss();
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       // Other RxBus subscribers learn that the followed themes
                                       // changed before the rows are removed here.
                                       RxBus.getInstance().post(new ThemeCareEvent());
                                       refreshData(bean);
                                       CustomToask.showToast(R.string.cancel_care);
                                   } else {
                                       CustomToask.showToast(entity.busMsg);
                                   }
                               }
                           }

                        ,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error only dismisses and logs; the list and rows are left as
                                // they were.
                                dialog.dismiss();
                                throwable.printStackTrace();
                            }
                        }

                );
    }

    /**
     * Drops every trend of the cancelled theme, not only the tapped one. It runs on the UI thread,
     * where the answer to the cancel arrives, so the list is never changed under the RecyclerView.
     */
    private void refreshData(final LobbyCareEntity.DynamicListBean bean) {
        Iterator<LobbyCareEntity.DynamicListBean> it = mListData.iterator();
        while (it.hasNext()) {
            LobbyCareEntity.DynamicListBean temp = it.next();
            if (TextUtils.equals(bean.themeid, temp.themeid)) {
                it.remove();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Creates a new horizontal layout manager and RecommendCareAdapter each time the row binds,
     * then gives it mRecommendList.
     */
    private void fillRecommendData(ViewHolder2 holder) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        RecommendCareAdapter adapter = new RecommendCareAdapter(mActivity);
        holder.recyclerView.setAdapter(adapter);
        adapter.setDataList(mRecommendList);
        holder.ivHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag makes getItemCount drop by one and stops the index shift in
                // fillTrendsDate, so the whole list is refreshed.
                mIsShowRecommend = false;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // 插入一个推荐位置
        if (!CommonUtils.isEmptyCollection(mRecommendList) && mListData.size() > mRecommendIndex && mIsShowRecommend) {
            return mListData.size() + 1;
        } else {
            return mListData.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The list size is not checked here; when the list is too short, getItemCount keeps
        // position mRecommendIndex out of range, so ITEM2 is never requested.
        if (!CommonUtils.isEmptyCollection(mRecommendList)) {
            if (position == mRecommendIndex && mIsShowRecommend) {
                return ITEM_TYPE.ITEM2.ordinal();
            } else {
                return ITEM_TYPE.ITEM1.ordinal();
            }
        } else {
            return ITEM_TYPE.ITEM1.ordinal();
        }
    }

    /**
     * Changes the count, the view types and the index shift; bound rows only follow after a
     * data-set refresh.
     */
    public void setRecommendIndex(int recommendIndex) {
        mRecommendIndex = recommendIndex;
    }

    public void setIsNoMore(boolean isNoMore) {
        mIsNoMore = isNoMore;
    }

    /**
     * Holder for the single recommendation row: a hide button and a nested horizontal list.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        ImageView ivHide;
        RecyclerView recyclerView;

        public ViewHolder2(View itemView) {
            super(itemView);
            ivHide = (ImageView) itemView.findViewById(R.id.iv_hide);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Called from fillTrendsDate when the last trend binds and mIsNoMore is false.
     */
    public interface OnLoadMoreListener {
        void OnLoadMore();
    }

    /**
     * position is an index into the trend list, already corrected for the recommendation row.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position, boolean isComment);
    }

    public void setShowThemeSplashListener(ShowThemeSplashListener showThemeSplashListener) {
        mShowThemeSplashListener = showThemeSplashListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
