/*
 * Shows one post passed in the intent as "trends_bean": a header with its text, pictures, praise
 * and comment counts, a paged comment list below it, and an input bar for adding a comment. init
 * reads the extras, builds the list and header, then requests page 1. Refresh and load-more set
 * mPageNum before each request, and onLoadSuccess or onLoadFail then correct it. Praise and
 * comment changes are written into the shared mTrendsBean and refreshed on screen, and a
 * successful praise or comment broadcasts the bean over RxBus.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SoftKeyboardUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PicGridAdapter;
import com.evrovex.pps.adapter.TrendsDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AddCommentEntity;
import com.evrovex.pps.network.entity.CommentEntity;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.utils.rx.CommentSuccessEvent;
import com.evrovex.pps.utils.rx.ThemeCommentSuccessEvent;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

@SuppressWarnings("deprecation")
public class TrendsDetailActivity extends SwipeBaseActivity implements View.OnClickListener {

    private XRecyclerView mRecyclerView;
    private LinearLayout mBottomLL;
    private TextView mTitleBarNameTV;
    private EditText mContentET;

    /**
     * Holds every comment loaded so far, in list order; each refresh, load-more and new comment
     * changes this list and then hands it to mAdapter.
     */
    private List<CommentEntity.CommListBean> mListData = new ArrayList<CommentEntity.CommListBean>();

    private TrendsDetailAdapter mAdapter;
    private LobbyCareEntity.DynamicListBean mTrendsBean;
    /**
     * When true, the comment box gets focus and the keyboard opens shortly after start; otherwise
     * focus is cleared.
     */
    private boolean mIsComment;
    /**
     * When true, the header shows the poster's name instead of the theme name, hides the user row,
     * and the top image opens the user centre instead of the theme page.
     */
    private boolean mIsUserImg;

    private TextView mCommentCountTV;
    private ImageView mPraiseIV;
    private TextView mPraiseCountTV;
    /**
     * 1-based page number sent as "page"; load-more increments it before the request, and the
     * result handlers step it back when that page fails or is empty.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    /**
     * Longest comment the input box keeps; the text watcher cuts anything longer.
     */
    private int mMaxLength = 150;
    private SoftKeyboardUtils mSoftKeyboardUtils;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_trends_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusBarHeight(findViewById(R.id.status_bar));
        // Without a bean there is nothing to show, so the screen closes at once and none of the
        // setup below runs. This leaves mSoftKeyboardUtils null, which onDestroy checks.
        mTrendsBean = (LobbyCareEntity.DynamicListBean) getIntent().getSerializableExtra("trends_bean");
        mIsComment = getIntent().getBooleanExtra("is_comment", false);
        mIsUserImg = getIntent().getBooleanExtra("is_user_img", false);

        if (mTrendsBean == null) {
            CustomToask.showToast("数据异常");
            finish();
        } else {

            // initUI must run before requestData: the response handlers use mRecyclerView and
            // mAdapter, and initSoftKeyboard moves mBottomLL, all of which initUI assigns.
            initUI();
            requestData();
            initSoftKeyboard();
        }
    }

    private void initSoftKeyboard() {
        mSoftKeyboardUtils = new SoftKeyboardUtils();
        // Raises the bottom input bar by the keyboard height while the keyboard is open, so the
        // bar stays above it, and drops it back to zero when the keyboard closes.
        mSoftKeyboardUtils.onSoftKeyboardListener(findViewById(R.id.rl_root_view), (isVisible, keyHeight) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBottomLL.getLayoutParams();
            if (isVisible) {
                lp.bottomMargin = keyHeight;
            } else {
                lp.bottomMargin = 0;
            }
            mBottomLL.setLayoutParams(lp);
        });
    }

    private void requestData() {

        Map<String, String> map = new HashMap<String, String>();
        // Asks for comments on this post, page mPageNum, mPageSize items per page.
        map.put("code", mTrendsBean.dynamicid);
        map.put("page", mPageNum + "");
        map.put("count", mPageSize + "");

        Subscription sub = RetrofitHelper.getCommentApi().commentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Both the refresh and load-more indicators are stopped whichever kind of
                    // request this was, on success and on failure alike.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    onLoadSuccess(entity);
                }, throwable -> {
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    throwable.printStackTrace();
                    onLoadFail();
                });

        // The subscription is kept in mSubList together with the activity's other request
        // subscriptions.
        mSubList.add(sub);
    }

    private void onLoadSuccess(CommentEntity entity) {
        // A busCode of "0" means the request worked; any other code only shows the server's
        // message and leaves the list and page number unchanged.
        if (TextUtils.equals("0", entity.busCode)) {
            if (!CommonUtils.isEmptyCollection(entity.commList)) {

                // Page 1 replaces the list (refresh) and later pages append. An empty page leaves
                // the list unchanged; after page 1 it marks the end (below).
                if (mPageNum == 1) {
                    mListData.clear();
                }

                mListData.addAll(entity.commList);
                mAdapter.setDataList(mListData);

                // A short page means nothing follows. For example, 7 comments with a page size of
                // 10 turns on the "no more" footer, while a full page of 10 keeps loading enabled.
                if (entity.commList.size() < mPageSize) {
                    mRecyclerView.setNoMore(true);
                } else {
                    mRecyclerView.setNoMore(false);
                }
            } else if (mPageNum > 1) {
                // An empty page after the first means the end has been reached; stepping back
                // keeps mPageNum on the last page that had data.
                mRecyclerView.setNoMore(true);
                mPageNum--;
            }
        } else {
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Undoes the increment from onLoadMore so the next attempt asks for the same page again.
        // A failed refresh keeps the comments shown, so paging goes on after their pages.
        if (mPageNum > 1) {
            mPageNum--;
        } else if (!mListData.isEmpty()) {
            // Rounds the loaded count up to whole pages. For example, 23 comments with a page size
            // of 10 gives (23 + 9) / 10 = 3, so the next load-more requests page 4.
            mPageNum = (mListData.size() + mPageSize - 1) / mPageSize;
        }
    }

    private void initUI() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        findViewById(R.id.rl_complete).setOnClickListener(this);
        mBottomLL = (LinearLayout) findViewById(R.id.ll_bottom);
        mTitleBarNameTV = (TextView) findViewById(R.id.tv_title_bar_name);
        mTitleBarNameTV.setText(getString(R.string.trends_detail));
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mContentET = (EditText) findViewById(R.id.et_content);

        mAdapter = new TrendsDetailAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always reloads from the first page, and onLoadSuccess then
                // replaces the list.
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mPageNum++;
                requestData();
            }
        });

        mRecyclerView.setFootViewText(getString(R.string.loading), getString(R.string.no_more_tips));

        initEditTextListener();

        // The header views are created here, so mCommentCountTV, mPraiseIV and mPraiseCountTV are
        // only set after this call.
        addHeadView();
    }

    private void addHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_trends_detail, null);

        LinearLayout userLayout = (LinearLayout) headView.findViewById(R.id.user_layout);
        ImageView ivImg = (ImageView) headView.findViewById(R.id.iv_theme_img);
        TextView tvName = (TextView) headView.findViewById(R.id.tv_theme_name);
        TextView tvTime = (TextView) headView.findViewById(R.id.tv_add_time);
        TextView tvContent = (TextView) headView.findViewById(R.id.tv_content);
        GridViewOnScrollView gridView = (GridViewOnScrollView) headView.findViewById(R.id.gridView);
        ImageView ivUserImg = (ImageView) headView.findViewById(R.id.iv_user_img);
        TextView tvUserName = (TextView) headView.findViewById(R.id.tv_user_name);
        mCommentCountTV = (TextView) headView.findViewById(R.id.tv_comment_count);
        mPraiseIV = (ImageView) headView.findViewById(R.id.iv_praise);
        mPraiseCountTV = (TextView) headView.findViewById(R.id.tv_praise_count);

        ImageUtils.showCircle(this, mTrendsBean.themeimg, ivImg);
        // 去主题动态页
        ivImg.setOnClickListener(v -> intentThemeDetail());
        // 主题名
        tvName.setText(mIsUserImg ? mTrendsBean.username : mTrendsBean.themename);
        tvTime.setText(DateUtils.getAddTime(mTrendsBean.addtime));

        if (TextUtils.isEmpty(mTrendsBean.content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(mTrendsBean.content);
        }
        // 图片
        setPics(gridView);
        ImageUtils.showAvatar(this, mTrendsBean.userimg, ivUserImg, R.mipmap.default_avatar);
        // 去个人中心
        ivUserImg.setOnClickListener(v -> intentUserCenter());
        // 用户名
        tvUserName.setText(mTrendsBean.username);

        // These three calls need the count and praise views found just above.
        setCommentCount();
        setPraiseUI();
        setPraiseListener();

        userLayout.setVisibility(mIsUserImg ? View.GONE : View.VISIBLE);

        mRecyclerView.addHeaderView(headView);
    }

    private void intentUserCenter() {
        Intent intent = new Intent(this, UserCenterNewActivity.class);
        intent.putExtra("user_id", mTrendsBean.userid);
        startActivity(intent);
    }

    private void intentThemeDetail() {
        if (mIsUserImg) {
            intentUserCenter();
        } else {
            Intent intent = new Intent(this, ThemeDetailActivity.class);
            intent.putExtra("themeid", mTrendsBean.themeid);
            startActivity(intent);
        }
    }

    /**
     * 设置图片
     *
     * @param gridView
     */
    private void setPics(GridViewOnScrollView gridView) {
        if (!TextUtils.isEmpty(mTrendsBean.img)) {
            // Image URLs are joined with ";". The length check is still needed: a value of only
            // ";" splits into an empty array and shows no grid.
            String[] split = mTrendsBean.img.split(";");
            if (split.length > 0) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < split.length; i++) {
                    list.add(split[i]);
                }

                // One picture fills a single column, exactly four form a 2 by 2 grid, and any
                // other count uses three columns. For example, 5 pictures give two rows of 3 and
                // 2.
                if (split.length == 1) {
                    gridView.setNumColumns(1);
                } else if (split.length == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }

                PicGridAdapter adapter = new PicGridAdapter(this);
                adapter.replaceAll(list);
                gridView.setAdapter(adapter);
            }
        }
    }

    private void setPraiseListener() {
        mPraiseIV.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                // The praise state flips on screen before the server answers. requestPraise flips
                // it back if the request fails, so these two calls must stay in this order.
                presupposePraiseSuccess();
                requestPraise();
            } else {
                CustomToask.showNoNetworkToast();
            }

        });
    }

    private void requestPraise() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("did", mTrendsBean.dynamicid);
        map.put("themeid", mTrendsBean.themeid);
        // mTrendsBean.ispraise has already been flipped by the click, so "0" is sent when the post
        // is now marked as praised and "1" when the praise was removed.
        map.put("status", mTrendsBean.ispraise ? "0" : "1");

        RetrofitHelper.getCareApi().trendsPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        // This reads the flipped state, so true means the user has just praised
                        // the post.
                        if (mTrendsBean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                        convertBean();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        // Calling the toggle again undoes the change made on click: the flag and
                        // the count return to their earlier values.
                        presupposePraiseSuccess();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presupposePraiseSuccess();
                });
    }

    /**
     * 切换点赞状态并刷新界面
     */
    private void presupposePraiseSuccess() {

        // Flips the flag and moves the count the same way. Calling this twice restores the
        // original state, and requestPraise depends on that to roll back.
        mTrendsBean.ispraise = !mTrendsBean.ispraise;
        if (mTrendsBean.ispraise) {
            mTrendsBean.praisenum++;
        } else {
            mTrendsBean.praisenum--;
        }
        setPraiseUI();
    }

    private void setPraiseUI() {
        // Count text comes from NumberUtils.formatWan with the localized R.string.wan suffix.
        mPraiseCountTV.setText(NumberUtils.formatWan(mTrendsBean.praisenum, getString(R.string.wan)));
        if (mTrendsBean.ispraise) {
            mPraiseIV.setImageResource(R.drawable.praised);
        } else {
            mPraiseIV.setImageResource(R.drawable.praise);
        }
    }

    private void setCommentCount() {
        mCommentCountTV.setText(NumberUtils.formatWan(mTrendsBean.comnum, getString(R.string.wan)));
    }

    private void initEditTextListener() {
        mContentET.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text beyond mMaxLength is cut back to the first 150 characters, and the cursor
                // moves to the end. For example, pasting 160 characters keeps 150. The setText
                // call runs this watcher again, but the length is then exactly 150, so it stops
                // there.
                if (mContentET.getText().length() > mMaxLength) {
                    mContentET.setText(mContentET.getText().toString().substring(0, mMaxLength));
                    mContentET.setSelection(mMaxLength);
                    CustomToask.showToast("超出最大输入范围");
                }
            }
        });

        if (mIsComment) {
            // Focus and the keyboard are requested 300 ms after setup instead of at once.
            new Handler().postDelayed(() -> {
                mContentET.requestFocus();
                CommonUtils.showKeyboard(mContentET);
            }, 300);
        } else {
            mContentET.clearFocus();
        }
    }

    /**
     * 转换动态bean并发送成功事件
     */
    private void convertBean() {

        // From the user-image view, the bean is copied into a ThemeDynamicEntity.DataBean and sent
        // as a ThemeCommentSuccessEvent, with addtime turned into a string. Otherwise the bean
        // itself is posted in a CommentSuccessEvent.
        if (mIsUserImg && mTrendsBean != null) {
            ThemeDynamicEntity.DataBean item = new ThemeDynamicEntity.DataBean();
            item.themeid = mTrendsBean.themeid;
            item.commentnum = mTrendsBean.comnum;
            item.content = mTrendsBean.content;
            item.did = mTrendsBean.dynamicid;
            item.img = mTrendsBean.img;
            item.userid = mTrendsBean.userid;
            item.username = mTrendsBean.username;
            item.userimg = mTrendsBean.userimg;
            item.ispraise = mTrendsBean.ispraise;
            item.praisenum = mTrendsBean.praisenum;
            item.addtime = String.valueOf(mTrendsBean.addtime);
            item.userimg = mTrendsBean.themeimg;

            RxBus.getInstance().post(new ThemeCommentSuccessEvent(item));
        } else {
            RxBus.getInstance().post(new CommentSuccessEvent(mTrendsBean));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.rl_complete) {
            complete();
        }
    }

    private void complete() {
        // Only sends when the trimmed input is not blank.
        if (checkData()) {
            addCommentRequest();
        }
    }

    private void addCommentRequest() {

        // The pending dialog is dismissed in both the success and the error callbacks.
        AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("code", mTrendsBean.dynamicid);
        map.put("type", "theme");
        // The trimmed text is sent, so leading and trailing spaces are never posted.
        map.put("content", mContentET.getText().toString().trim());

        Subscription sub = RetrofitHelper.getCommentApi().addComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (TextUtils.equals("0", entity.busCode)) {
                        CustomToask.showToast(R.string.comment_success);
                        onCommentSuccess(entity);
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    dialog.dismiss();
                    throwable.printStackTrace();
                    CustomToask.showNoNetworkToast();
                });

        mSubList.add(sub);
    }

    private void onCommentSuccess(AddCommentEntity entity) {
        CommentEntity.CommListBean bean = new CommentEntity.CommListBean();
        bean.addtime = entity.addTime;
        bean.cid = entity.cid;
        // The content must be read before the box is cleared a few lines below; reversing these
        // steps would store an empty comment.
        bean.content = mContentET.getText().toString().trim();
        bean.ispraise = false;
        bean.memcode = AccountUtils.getUserId();
        bean.memimg = AccountUtils.getUserAvatar();
        bean.memname = AccountUtils.getUserName();
        // The new comment goes to index 0 so it appears at the top of the loaded comments.
        mListData.add(0, bean);
        mAdapter.setDataList(mListData);
        mContentET.setText("");
        mContentET.clearFocus();
        CommonUtils.hideKeybord(mContentET);
        // The count is raised before convertBean runs, so the event it posts carries the new
        // comment count.
        mTrendsBean.comnum++;
        setCommentCount();
        convertBean();
    }

    private boolean checkData() {
        if (TextUtils.isEmpty(mContentET.getText().toString().trim())) {
            CustomToask.showToast(R.string.please_input_content);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when init closed the screen early, because initSoftKeyboard never ran in that case.
        if (mSoftKeyboardUtils != null) {
            mSoftKeyboardUtils.release();
        }
    }

}
