/*
 * Shows the home screen: a search box, the user's avatar and a scrolling strip of
 * template-category tabs whose pages are TemplateFragment instances, one per category id. Setup in
 * init parses launch extras, builds the views and adapter, asks for storage permissions and then
 * fetches the categories. The fetch runs on the io scheduler and reports on the main thread. A
 * reply with busCode "0" goes to onLoadSuccess, which refills mTabList, stores the reply as JSON
 * under HOME_TAB_CACHE and tells the adapter to rebuild. Errors and other codes go to onLoadFail,
 * which replays the cached JSON through the same path.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovex.library.common.Global;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.SearchActivity;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.activity.UserCenterActivity;
import com.evrovex.pps.fragment.TemplateFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateCateEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.HomeAddWindow;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeAcitvity extends RxBaseActivity implements View.OnClickListener {
    ImageView mHomeAvatar;
    ViewPager mHomePager;
    View mHomeSearch;
    ScrollIndicatorView mHomeTab;
    TextView mHotText;
    private IndicatorViewPager mIndicatorViewPager;
    private TabFragmentAdapter mTabFragmentAdapter;
    /**
     * Categories shown as tabs, shared by onLoadSuccess, which replaces its contents, and
     * TabFragmentAdapter, which reads count, titles and cids from it. Change it only on the main
     * thread, and follow each change with notifyDataSetChanged so the pager matches it.
     */
    private ArrayList<TemplateCateEntity.DataBean> mTabList = new ArrayList<>();
    /**
     * Uptime in milliseconds of the last back press that showed the exit prompt; zero until the
     * first press.
     */
    private long mBackPressedTime;
    /**
     * SPUtils key under which the last non-empty category reply is kept as JSON.
     */
    private final String HOME_TAB_CACHE = "home_tab_cache";
    private View mMengban;
    private View mMengbanClose;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        try {
            parseIntent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStatusTextColorDark(true);
        initBugly();
        initView();
        initPermission();
        // initView must run before getData, because the fetch callbacks call notifyDataSetChanged
        // on mTabFragmentAdapter, which initView creates.
        getData();
        PushAgent.getInstance(this).onAppStart();
    }

    private void initPermission(){
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                // Runs once both storage permissions are granted: creates the download folder and
                // a .nomedia entry in it, which Android's media scanner takes as a sign to skip
                // that folder's files.
                FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD);
                FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD+File.separator+".nomedia");
            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private View mAddNew;

    /**
     * Handles the "action" and "arg" extras of a home screen's intent (this one's, and HomeTabActivity's, which a
     * push tap opens). Nothing happens unless both are non-empty.
     */
    static void parseIntent(Activity activity) {
        String action=activity.getIntent().getStringExtra("action");
        String arg=activity.getIntent().getStringExtra("arg");
        if(!TextUtils.isEmpty(action)&&!TextUtils.isEmpty(arg)){
            switch (action){
                case "templete":

                    break;
                case "theme":
                    // arg must hold at least two parts separated by ";". For example, "a;b" gives
                    // launch(activity, "a", "b"). With fewer parts, split[1] throws, and the
                    // caller's init catches it.
                    String[] split=arg.split(";");
                    ThemeActivity.launch(activity,split[0],split[1]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts Bugly crash reporting, lets Beta upgrade prompts appear over this activity and tags
     * reports with the app channel from CommonUtils.
     */
    private void initBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Beta.canShowUpgradeActs.add(HomeAcitvity.class);
        Bugly.setAppChannel(getApplicationContext(), CommonUtils.getAPPChannel());
    }

    //tab的颜色
    private void initView() {
        // Selected and unselected tab text sizes and colors; OnTransitionTextListener blends
        // between them as the pager scrolls.
        float selectSize = 16f;
        float unSelectSize = 15;
        int selectColor = getResources().getColor(R.color.second_page_textcolor);
        int unSelectColor = getResources().getColor(R.color.second_page_textcolor_alpha_60);

        mHomePager = (ViewPager) findViewById(R.id.home_pager);
        mHomeTab = (ScrollIndicatorView) findViewById(R.id.home_tab);

        mHomeAvatar = (ImageView) findViewById(R.id.home_avatar);
        mHotText = (TextView) findViewById(R.id.search_hot_text);

        mHomeSearch = findViewById(R.id.home_search);
        // Shows the stored search_key text as the hot-search hint; when none is stored, the
        // layout's own text stays.
        String hotSearch = (String) SPUtils.get("search_key", "");
        if (!TextUtils.isEmpty(hotSearch)) {
            mHotText.setText(hotSearch);
        }
        mMengban = findViewById(R.id.page_guide);
        mMengbanClose = findViewById(R.id.mengban_back);
        mAddNew = findViewById(R.id.home_add_new);

        mHomeAvatar.setOnClickListener(this);
        mHomeSearch.setOnClickListener(this);

        // 第一步：绑定
        mIndicatorViewPager = new IndicatorViewPager(mHomeTab, mHomePager);
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());

        // The indicator under the selected tab is an ImageColorBar 3dp high and 33dp wide, drawn
        // with the home_indicator image as its background.
        ColorBar colorBar = new ImageColorBar(this,
                getResources().getColor(R.color.app_theme), DensityUtil.dip2px(this, 3), R.mipmap.home_indicator);
        colorBar.setWidth(DensityUtil.dip2px(this, 33));
        mHomeTab.setScrollBar(colorBar);
        mHomeTab.setOnTransitionListener(new OnTransitionTextListener(selectSize, unSelectSize,selectColor, unSelectColor));
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);

        Global.trySetDeviceInfo(this);

        mMengbanClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMengban.setVisibility(View.GONE);
            }
        });
        // The page_guide overlay appears only while show_tip is absent. Storing the key right away
        // means it shows on the first launch only, and mMengbanClose hides it.
        if(!SPUtils.contains("show_tip")){
            mMengban.setVisibility(View.VISIBLE);
            SPUtils.put("show_tip",true);
        }

        mAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users get the add popup, with the button hidden until the dismiss
                // listener in addNew shows it again; other users get a login toast and the login
                // screen.
                if(AccountUtils.hasLogin()){
                    mAddNew.setVisibility(View.INVISIBLE);
                    addNew();
                }else {
                    CustomToask.showToast("请先登录");
                    startActivity(new Intent(HomeAcitvity.this, LoginActivity.class));
                }

            }
        });
    }

    private void addNew() {
        // Opens HomeAddWindow anchored at the bottom of root_layout; the dismiss listener restores
        // mAddNew, which the click handler hid before calling here.
        HomeAddWindow window=new HomeAddWindow(this, null);
        window.getPopupWindow().showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        window.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAddNew.setVisibility(View.VISIBLE);
            }
        });
    }

    // 获取tab
    private void getData() {
        RetrofitHelper.getPPSServiceApi()
                .getTemplateCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TemplateCateEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onLoadFail();
                    }

                    @Override
                    public void onNext(TemplateCateEntity getTabResponse) {
                        // Only busCode "0" counts as success; any other code, including null, is
                        // handled like a network error and falls back to the cache.
                        if ("0".equals(getTabResponse.busCode)) {
                            onLoadSuccess(getTabResponse);
                        } else {
                            onLoadFail();
                        }
                    }
                });
    }

    // 缓存tab列表
    private void cacheTab(TemplateCateEntity templateCateEntity) {
        Gson gson = new Gson();
        String json = gson.toJson(templateCateEntity);
        SPUtils.put(HOME_TAB_CACHE, json);
    }

    // 接口请求失败时加载缓存
    private void onLoadFail() {
        // With no cache, a failure toast is shown; otherwise the cached reply is parsed with Gson
        // and fed to onLoadSuccess as if it had just arrived.
        String json = (String) SPUtils.get(HOME_TAB_CACHE, "");
        if (TextUtils.isEmpty(json)) {
            CustomToask.showToast("加载失败,请检查网络是否正常");
        } else {
            Gson gson = new Gson();
            TemplateCateEntity templateCateEntity = gson.fromJson(json, TemplateCateEntity.class);
            onLoadSuccess(templateCateEntity);
        }
    }

    // 通过解析获得的tab列表加载tab
    private void onLoadSuccess(TemplateCateEntity templateCateEntity) {
        // A null or empty category list is ignored, so it neither clears the current tabs nor
        // overwrites the cache. A cached reply passed in from onLoadFail is stored again
        // unchanged.
        if (templateCateEntity.cateList != null && templateCateEntity.cateList.size() > 0) {
            mTabList.clear();
            mTabList.addAll(templateCateEntity.cateList);
            cacheTab(templateCateEntity);
            mTabFragmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_avatar:
                startActivity(new Intent(this, UserCenterActivity.class));
                break;

            case R.id.home_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long curTime = SystemClock.uptimeMillis();
        // Exits only when two presses fall within 3000 ms of uptime. For example, presses at 10000
        // and 12500 differ by 2500, so the activity finishes; a second press at 13500 differs by
        // 3500, so it restarts the window and shows the prompt again.
        if (curTime - mBackPressedTime < 3000L) {
            finish();
        } else {
            mBackPressedTime = curTime;
            CustomToask.showToast("再次点击退出");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the avatar on every resume, so a change made on the user-center or login screens
        // shows on return, with default_avatar as the fallback.
        String userAvatar = AccountUtils.getUserAvatar();
        ImageUtils.showAvatar(HomeAcitvity.this, userAvatar, mHomeAvatar, R.mipmap.default_avatar);
    }

    // 数据适配器
    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        //item View
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Inflates a tab view only when the indicator has none to reuse; either way, the
                // label is reset to this position's category desc.
                convertView = LayoutInflater.from(HomeAcitvity.this).inflate(R.layout.home_tab_item, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTabList.get(position).desc);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets a new TemplateFragment with its category's cid stored under the "cid"
            // argument key.
            TemplateFragment tagFragment = TemplateFragment.newInstance();
            tagFragment.getArguments().putString("cid", mTabList.get(position).cid);
            return tagFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard every page and rebuild
            // them from the current mTabList, so a new category list does not keep pages for old
            // categories.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
