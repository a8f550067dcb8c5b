/*
 * Feeds a RecyclerView with theme posts, followed by an optional footer row that shows a "no more"
 * tip. Positions below the data size are post rows and the one position past the end is the
 * footer, and getItemCount, getItemViewType and onBindViewHolder all rely on that split. Binding a
 * post row fills the avatar, name, time, text, image grid and praise state. It also wires taps to
 * the item listener, the user centre and the praise toggle, and fires the load-more listener when
 * the last post is bound. A praise tap is applied to the bean and the views before the network
 * request, and is rolled back by toggling again if the server reports failure or the request
 * errors.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThemeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns them, and onCreateViewHolder and onBindViewHolder
     * switch on them to choose the layout and holder class.
     */
    private static final int COMMON = 0;
    private static final int FOOTER = 1;

    private Activity mActivity;
    /**
     * The constructor replaces this default with the caller's list by reference. Beans are changed
     * in place by praise toggles, so the caller's objects see those changes too.
     */
    private List<ThemeDynamicEntity.DataBean> mData = new ArrayList<>();
    private int mSpanCount = 2;
    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};
    /**
     * Only getItemCount reads this flag, so changing it changes the row count from the next layout
     * pass onward.
     */
    private boolean isFooterVisible = true;

    public ThemeDetailAdapter(Activity activity, List<ThemeDynamicEntity.DataBean> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 设置底部View是否可见
     */
    public void setFootViewVisible(boolean visible) {
        isFooterVisible = visible;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there is data and the footer is set visible. An empty
        // list shows nothing at all, not even the footer. For example, 5 items give 6 rows and 0
        // items give 0 rows.
        return mData.size() > 0 && isFooterVisible ? mData.size() + 1 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case COMMON:
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Position can index mData directly here, because the footer only ever sits at a
                // position equal to mData.size().
                final ThemeDynamicEntity.DataBean item = mData.get(position);
                ImageUtils.showAvatar(mActivity, item.userimg, viewHolder.ivAvatar, R.mipmap.default_avatar);
                viewHolder.tvName.setText(item.username);
                // addtime arrives as a string and is parsed to a long before DateUtils formats it
                // for display.
                viewHolder.tvTime.setText(DateUtils.getAddTime(Long.parseLong(item.addtime)));

                // Views are recycled, so both branches set visibility explicitly. Otherwise a
                // reused holder could keep the previous row's hidden or shown state.
                if (TextUtils.isEmpty(item.content)) {
                    viewHolder.tvDesc.setVisibility(View.GONE);
                } else {
                    viewHolder.tvDesc.setVisibility(View.VISIBLE);
                    viewHolder.tvDesc.setText(item.content);
                }
                // Posts without an image string hide the grid entirely; setPic only runs when
                // there is something to show.
                if (TextUtils.isEmpty(item.img)) {
                    viewHolder.gridView.setVisibility(View.GONE);
                } else {
                    viewHolder.gridView.setVisibility(View.VISIBLE);
                    initData(item.img);
                    setPic(viewHolder.gridView, item);
                }

                viewHolder.tvComment.setText(String.valueOf(item.commentnum));

                // The UI is drawn from the stored state first. The listener then replaces any
                // earlier one on this recycled icon, so a tap always toggles the item now bound.
                setPraiseUI(viewHolder.ivAixin, viewHolder.tvAixin, item);
                setPraiseListener(viewHolder.ivAixin, viewHolder.tvAixin, item);

                setCommentClickListener(viewHolder.commentLayout, position);
                // Runs on every bind of a post row but only acts on the last one. For example,
                // with 10 posts, binding position 9 calls OnLoadMore, and re-binding that row
                // calls it again.
                setLoadMoreListener(position);

                // The item is looked up in mData at click time, using the position captured when
                // the row was bound.
                viewHolder.ivAvatar.setOnClickListener(v -> intentUserCenter(mData.get(position)));

                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // false marks a tap on the row itself, as opposed to the comment area.
                            mOnItemClickListener.onClick(position, false);
                        }
                    }
                });
                break;
            case FOOTER:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer text is set once in the FootViewHolder constructor; binding only
                // makes sure it is visible.
                footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
                break;
        }
    }

    //请求点赞接口
    private void requestPraise(ImageView ivPraise, TextView tvPraiseCount, ThemeDynamicEntity.DataBean bean) {
        // This runs after the optimistic toggle, so bean.ispraise already holds the new state. A
        // tap that just praised sends status "0", and a tap that removed the praise sends "1".
        Map<String, String> map = new HashMap<>();
        map.put("did", bean.did);
        map.put("themeid", bean.themeid);
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getCareApi()
                .trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                    // Only busCode "0" counts as success, and the toast is chosen from the new
                    // state. Any other code shows the server message and toggles the bean and
                    // views back.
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
                    // A failed request also undoes the optimistic toggle, so the display returns
                    // to the state before the tap.
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                });
    }

    //为心为点击添加事件
    private void setPraiseListener(ImageView ivPraise, TextView tvPraiseCount, ThemeDynamicEntity.DataBean bean) {
        ivPraise.setOnClickListener(v -> {
            // The network check comes before any change, so taps while offline leave the bean and
            // views untouched.
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                requestPraise(ivPraise, tvPraiseCount, bean);

            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * 假定点赞成功
     */
    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraiseCount, ThemeDynamicEntity.DataBean bean) {
        // Toggling twice restores the original state. For example, ispraise false with praisenum
        // 12 becomes true with 13, and the rollback call returns it to false with 12.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean);
    }

    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, ThemeDynamicEntity.DataBean bean) {
        // The count text comes from NumberUtils.formatWan, which is given the localized wan string
        // as its unit suffix.
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        //初始化点赞状态
        if (bean.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    //跳转到个人中心
    private void intentUserCenter(ThemeDynamicEntity.DataBean bean) {
        Intent intent = new Intent(mActivity, UserCenterNewActivity.class);
        // The target activity receives the post author's id under the "user_id" extra.
        intent.putExtra("user_id", bean.userid);
        mActivity.startActivity(intent);
    }

    /**
     * 监听回复点击
     */
    private void setCommentClickListener(LinearLayout ivComment, final int position) {
        // true tells the item listener that the comment area was tapped, not the row.
        ivComment.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(position, true);
            }
        });
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mOnLoadMoreListener = loadMoreListener;
    }

    /**
     * 监听加载更多
     */
    private void setLoadMoreListener(int position) {
        // The last data index is the trigger; the footer position never reaches this call, because
        // it is bound through the FOOTER branch.
        if (position == mData.size() - 1 && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.OnLoadMore();
        }
    }

    private List<String> mImgList = new ArrayList<>();

    /**
     * Clears the shared mImgList and refills it with the ';'-separated parts of img. A null img
     * leaves the list empty.
     */
    private void initData(String img) {
        mImgList.clear();
        String[] buff = null;
        if (img != null) {
            buff = img.split(";");
            for (int i = 0; i < buff.length; i++) {
                mImgList.add(buff[i]);
            }
        }
    }

    /**
     * 显示图片
     */
    private void setPic(GridViewOnScrollView gridView, ThemeDynamicEntity.DataBean bean) {
        if (!TextUtils.isEmpty(bean.img)) {
            // String.split drops trailing empty parts, so "a;b;" yields 2 entries, while a leading
            // ';' gives an empty first entry that is still added.
            String[] split = bean.img.split(";");
            if (split.length > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < split.length; i++) {
                    list.add(split[i]);
                }
                //判断 1张图用一列； 4张图用2*2方式显示； 其它都使用3列显示
                if (split.length == 1) {
                    gridView.setNumColumns(1);
                } else if (split.length == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }
                // A new PicGridAdapter is built on every bind, so a recycled grid never shows the
                // previous row's images.
                PicGridAdapter adapter = new PicGridAdapter(mActivity);
                adapter.replaceAll(list);
                gridView.setAdapter(adapter);

            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Any position at or beyond the data size is treated as the footer.
        return position < mData.size() ? COMMON : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case COMMON:
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_theme_detail, parent, false);
                holder = new ViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(mActivity).inflate(R.layout.find_before, parent, false);
                holder = new FootViewHolder(view);
                break;
        }

        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView ivAvatar;     //用户头像
        TextView tvName;         //用户名称
        TextView tvTime;         //发表时间
        TextView tvDesc;         //动态描述
        GridViewOnScrollView gridView;      //创建组合控件对象
        LinearLayout commentLayout;         //评论点击区域
        LinearLayout aixinLayout;           //点赞点击区域
        TextView tvComment;      //评论数
        ImageView ivAixin;      //点赞图标
        TextView tvAixin;      //点赞数

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            gridView = (GridViewOnScrollView) itemView.findViewById(R.id.gridView);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            aixinLayout = (LinearLayout) itemView.findViewById(R.id.aixin_layout);

            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            ivAixin = (ImageView) itemView.findViewById(R.id.iv_aixin);
            tvAixin = (TextView) itemView.findViewById(R.id.tv_aixin);
        }
    }

    /**
     * 底部提示View
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tvFindBefore;

        FootViewHolder(View view) {
            super(view);
            tvFindBefore = (TextView) view.findViewById(R.id.find_before);
            // The tip text is set once, when the footer holder is created.
            tvFindBefore.setText(mActivity.getString(R.string.no_more_tips));
        }
    }


    /**
     * 列表点击事件
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         */
        void onClick(int position, boolean isComment);
    }

    /**
     * Called from setLoadMoreListener whenever the last post row is bound.
     */
    public interface OnLoadMoreListener {
        void OnLoadMore();
    }
}
