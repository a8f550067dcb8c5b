/*
 * Implements a search screen: trending words load from the search API into a tag cloud, and saved
 * past searches fill a list. A tag tap, a history row or the Enter key in the edit box all funnel
 * into doSearch. doSearch writes the word into the box, records it through mHistoryWordSort and
 * requests results, which onLoadSuccess converts into template beans for a two-column staggered
 * grid. Tapping a result opens a TemplateDialog that can load the template and start
 * ChooseMultiImgActivity. Each list is cleared and refilled in place, then its adapter is
 * notified, so the adapters created in initView must exist before any network callback or search
 * runs.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MediaUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SearchHistoryAdapter;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SearchHotListEntity;
import com.evrovex.pps.network.entity.SearchResultEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.HistoryWordSort;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SearchActivity extends SwipeBaseActivity {

    /**
     * Shows past search words; its rows index into mHistoryList, which is also handed to
     * mSearchHistoryAdapter.
     */
    private ListView mHistoryListView;

    private TagFlowLayout mFlowLayout;
    private EditText mSearchEdit;
    private View mBack;
    private View mClearHistory;
    private TextView mHistoryTitle;

    /**
     * Backing data for mFlowAdapter; the tag click handler reads the word at the tapped position
     * from here.
     */
    private List<SearchHotListEntity.HotListBean> mHotList = new ArrayList<>();
    private TagAdapter mFlowAdapter;
    private HistoryWordSort mHistoryWordSort = new HistoryWordSort();
    private SearchHistoryAdapter mSearchHistoryAdapter;
    /**
     * Mutated in place by saveToPrefenences and clearSearchHistory, which then notify
     * mSearchHistoryAdapter.
     */
    private ArrayList<String> mHistoryList = new ArrayList<>();

    private RecyclerView mResultRecyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private EmptyLayout mEmptyLayout;//加载中或错误

    TemplateAdapter mResultAdapter;
    /**
     * Rebuilt on each successful search; positions here match the grid positions passed to
     * onTempleteClick.
     */
    ArrayList<TemplateListEntity.DataBean> mResultList = new ArrayList<>();

    /**
     * True while a TemplateDialog is open. It is set before the dialog is built and cleared only
     * in its dismiss listener, so rapid taps cannot stack dialogs.
     */
    private boolean mIsShow = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        // Must run before loadHotList, because the hot-list callback calls mFlowAdapter, which
        // initView creates.
        initView();
        loadHotList();
    }

    //获取热搜词
    private void loadHotList() {
        RetrofitHelper.getSearchApi().getSearchHotList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchHotListEntity -> {
                    // Only a busCode of "0" replaces the tags; any other code leaves the previous
                    // list, and network errors are only printed.
                    if ("0".equals(searchHotListEntity.busCode)) {
                        mHotList.clear();
                        mHotList.addAll(searchHotListEntity.hotList);

                        mFlowAdapter.notifyDataChanged();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    //执行查询动作
    private void doSearch(String videoName) {
        // Empty input shows a toast and makes no request or history entry.
        if (TextUtils.isEmpty(videoName)) {
            CustomToask.showToast("你还没有输入文字");
        } else {
            //设置成关键词
            mSearchEdit.setText(videoName);
            mSearchEdit.setSelection(videoName.length());
            // Records the word in history before the request, so a word is kept even if the search
            // later fails.
            saveToPrefenences(videoName);

            //请求搜索接口
            RetrofitHelper.getSearchApi().getSearchList(videoName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchResultEntity -> {
                        // A busCode other than "0" leaves the screen unchanged; the results stay
                        // hidden from the text change above.
                        if ("0".equals(searchResultEntity.busCode)) {
                            onLoadSuccess(searchResultEntity.mouldList);
                        }
                    }, throwable -> throwable.printStackTrace());
        }
    }

    private void saveToPrefenences(String videoName) {
        // The whole list is replaced with what keywordSort returns, not appended to, so its order
        // and contents come from mHistoryWordSort.
        mHistoryList.clear();
        // 保存历史搜索数据
        mHistoryList.addAll(mHistoryWordSort.keywordSort(videoName));
        mSearchHistoryAdapter.notifyDataSetChanged();

        // A search always leaves history present, so the title and clear button are shown again
        // even after a clear hid them.
        mHistoryTitle.setVisibility(View.VISIBLE);
        mClearHistory.setVisibility(View.VISIBLE);
    }

    //处理加载成功时的数据展示
    private void onLoadSuccess(final List<SearchResultEntity.DataBean> videoList) {
        // A non-empty result shows the grid and hides the empty layout; otherwise the grid is gone
        // and the no-data message is shown instead.
        if (CollectionUtils.isNotEmpty(videoList)) {
            mResultRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mResultList.clear();
            for (SearchResultEntity.DataBean item : videoList) {
                // Search items are copied into TemplateListEntity.DataBean so the shared
                // TemplateAdapter can render them; the two "" arguments fill fields the search
                // response does not supply.
                mResultList.add(new TemplateListEntity.DataBean(item.mid, item.desc, item.img, "",
                        item.rate, item.tips, ""));
            }
            mResultAdapter.notifyDataSetChanged();
        } else {
            mResultRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            mEmptyLayout.setNoDataContent("没搜到哦，换个词试试");
        }
    }

    private void initView() {
        mHistoryListView = findViewById(R.id.search_history_list);
        mFlowLayout = findViewById(R.id.search_flow_layout);
        mSearchEdit = findViewById(R.id.search_edit);
        mBack = findViewById(R.id.search_back);
        mHistoryTitle = findViewById(R.id.history_title);
        mClearHistory = findViewById(R.id.layout_clear_history);

        mResultRecyclerView = findViewById(R.id.search_result_list);
        // Two vertical columns, matching the column count of 2 given to the item decoration below.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mResultRecyclerView.setLayoutManager(layoutManager);
        mResultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 12dp of spacing is converted to pixels for the current screen density.
        mResultRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12.0F), 2));
        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyLayout.setBackground(R.color.white);
        mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);

        mResultAdapter = new TemplateAdapter(this, mResultList);
        mResultAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onTempleteClick(position);
            }
        });
        mResultRecyclerView.setAdapter(mResultAdapter);

        // Called before the history adapter exists; safe because the prefill in initEditListener
        // only sets text and runs no search.
        initEditListener();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });

        // Each tag is inflated fresh per position; the hot icon shows only for words flagged
        // isHot.
        mFlowAdapter = new TagAdapter<SearchHotListEntity.HotListBean>(mHotList) {
            @Override
            public View getView(FlowLayout parent, int position, SearchHotListEntity.HotListBean hotListBean) {
                View v = LayoutInflater.from(SearchActivity.this)
                        .inflate(R.layout.layout_search_tag, null);
                View icon = v.findViewById(R.id.search_hot_icon);
                icon.setVisibility(hotListBean.isHot ? View.VISIBLE : View.GONE);
                TextView title = v.findViewById(R.id.search_hot_text);
                title.setText(hotListBean.wd);
                return v;
            }
        };

        mFlowLayout.setAdapter(mFlowAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                doSearch(mHotList.get(position).wd);
                // Returning false leaves the tap to the layout's own handling after the search
                // starts.
                return false;
            }
        });

        //历史搜索
        mHistoryList.addAll(mHistoryWordSort.getData());
        // With no saved words, the history header and clear button start hidden; saveToPrefenences
        // shows them again.
        if (CollectionUtils.isEmpty(mHistoryList)) {
            mHistoryTitle.setVisibility(View.GONE);
            mClearHistory.setVisibility(View.GONE);
        }
        mSearchHistoryAdapter = new SearchHistoryAdapter(this, mHistoryList, mHistoryWordSort);
        mHistoryListView.setAdapter(mSearchHistoryAdapter);

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doSearch(mHistoryList.get(position));
            }
        });
    }

    private void onTempleteClick(final int position) {
        // Returns at once if a dialog is already open; otherwise claims the flag before any work.
        if (mIsShow) {
            return;
        } else {
            mIsShow = true;
        }

        TemplateDialog templateDialog = new TemplateDialog(SearchActivity.this, mResultList.get(position), false);
        // The view is looked up by adapter position and cast to LinearLayout, so the item's root
        // layout must be a LinearLayout.
        View view = layoutManager.findViewByPosition(position);
        LinearLayout layout = (LinearLayout) view;
        ImageView pic = layout.findViewById(R.id.pic);
        int[] loc = new int[2];
        pic.getLocationOnScreen(loc);
        templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
            @Override
            public void close() {
                templateDialog.dismiss();
            }

            @Override
            public void useTemplate(final TemplateListEntity.DataBean bean) {
                // A pending dialog covers the request and is dismissed on both the success and
                // error paths.
                final AlertDialog dialog = DialogShower.showPending(SearchActivity.this, getString(R.string.loading_template));
                RetrofitHelper.getPPSServiceApi().getTemplateData(bean.mid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            // The report is sent for every response, including ones whose busCode
                            // is not "0".
                            StatisticsUtils.report("pps_tp", bean.mid, bean.desc);
                            // 获取模板详细信息
                            if ("0".equals(entity.busCode)) {
                                // The editor starts only when busCode is "0" and content is
                                // non-empty; otherwise the template dialog stays open and only the
                                // pending dialog closes.
                                if (!TextUtils.isEmpty(entity.content)) {
                                    Intent intent = new Intent(SearchActivity.this, ChooseMultiImgActivity.class);
                                    intent.putExtra("rate", bean.rate);
                                    intent.putExtra("content", entity.content);
                                    startActivity(intent);
                                    templateDialog.dismiss();
                                }
                            }

                            dialog.dismiss();
                        }, throwable -> {
                            dialog.dismiss();
                            throwable.printStackTrace();
                        });
            }

            @Override
            public void deleteTemplate(final TemplateListEntity.DataBean bean) {
                // Deletion applies only to local template beans; any other bean is ignored and the
                // dialog stays open.
                if (bean instanceof TemplateListEntity.LocalDataBean) {
                    final TemplateListEntity.LocalDataBean localDataBean = (TemplateListEntity.LocalDataBean) bean;
                    templateDialog.dismiss();
                    final ConfirmDialog confirmDialog = new ConfirmDialog(SearchActivity.this,
                            getString(R.string.confirm_delete_tip),
                            getString(R.string.cancel), getString(R.string.confirm));
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {

                            // The list item and the media file are removed only when the database
                            // reports at least one deleted row.
                            if (DatabaseBusiness.delMyTemplate(localDataBean.row_id) > 0) {
                                MediaUtils.removeMediaFromLib(SearchActivity.this, localDataBean.local_img);
                                int pos = mResultList.indexOf(bean);

                                // Removed by the index found through indexOf, then
                                // notifyItemRemoved animates just that one item.
                                mResultList.remove(pos);
                                mResultAdapter.notifyItemRemoved(pos);
                            }
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }

            }
        });
        templateDialog.show();
        // Animations pause while the dialog covers the grid; the dismiss listener below restarts
        // them and clears mIsShow, for every way the dialog is dismissed.
        startOrStopCurWebpAnim(false);
        templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startOrStopCurWebpAnim(true);
                mIsShow = false;
            }
        });
    }

    /**
     * Starts or stops the animation of each result image currently laid out in the grid. Each
     * attached child is mapped to its adapter position and then to its ViewHolder; off-screen
     * holders are not touched. Any exception is printed and swallowed, so a failure here never
     * breaks dialog handling.
     */
    public void startOrStopCurWebpAnim(boolean isAnim) {
        try {
            if (mResultRecyclerView != null) {
                RecyclerView.LayoutManager childrenLayoutManager = mResultRecyclerView.getLayoutManager();
                if (childrenLayoutManager != null && childrenLayoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) childrenLayoutManager;
                    int childCount = layoutManager.getChildCount();
                    if (layoutManager.getChildCount() > 0) {
                        for (int n = 0; n < childCount; n++) {
                            RecyclerView.ViewHolder vh = mResultRecyclerView.findViewHolderForAdapterPosition(mResultRecyclerView.getChildAdapterPosition(layoutManager.getChildAt(n)));
                            if (vh instanceof TemplateAdapter.ViewHolder) {
                                // A holder whose image has no running animatable is skipped.
                                Animatable animatable = ((TemplateAdapter.ViewHolder) vh).pic.getController().getAnimatable();
                                if (animatable != null) {
                                    if (isAnim) {
                                        animatable.start();
                                    } else {
                                        animatable.stop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEditListener() {
        // Prefills the box with a stored key when one exists; this runs before the TextWatcher is
        // attached, so the prefill hides nothing.
        String key = (String) SPUtils.get("search_key", "");
        if (!TextUtils.isEmpty(key)) {
            mSearchEdit.setText(key);
            mSearchEdit.setSelection(key.length());
        }

        mSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any Enter key event starts a search with the current text; returning false lets
                // the edit box handle the key too.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 搜索
                    String videoName = mSearchEdit.getText().toString();
                    doSearch(videoName);
                }
                return false;
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the result grid and the empty layout, so stale results never sit
                // beside changed text.
                if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mResultRecyclerView.getVisibility() == View.VISIBLE) {
                    mResultRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // History is persisted each time the screen leaves the foreground, so words added since
        // the last pause survive the activity being destroyed.
        mHistoryWordSort.saveData();
    }

    private void clearSearchHistory() {
        mHistoryTitle.setVisibility(View.GONE);
        mClearHistory.setVisibility(View.GONE);

        mHistoryList.clear();
        // The list is refilled with whatever clickClear returns, and the adapter is then told to
        // redraw.
        mHistoryList.addAll(mHistoryWordSort.clickClear());
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: if the no-data layout is showing, the first press hides
        // it; otherwise a visible result grid is hidden; only when neither is visible does the
        // screen finish.
        if (mEmptyLayout.getVisibility() == View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
        } else if (mResultRecyclerView.getVisibility() == View.VISIBLE) {
            mResultRecyclerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
