/*
 * Builds the main lobby screen: a toolbar with action buttons, plus a two-page pager whose
 * indicator tabs switch between a care feed and a template library. initUI wires the buttons, the
 * toolbar height, the event-bus subscription, the pager and its adapter, then starts on the
 * template page and fetches a home notice once. The adapter fills mTabTextList, which
 * setTabTextStyle later uses to bold the selected tab. The fields mIsShowThemeSplash and
 * mThemeImageView are set by a bus event and read when the care page is selected. Button clicks
 * require a logged-in user and either open another activity or start an image pick whose result
 * opens the cut-out editor.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.fresco.EncryptUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.SearchActivity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.NotifyShowThemeSplashEvent;
import com.evrovex.pps.utils.rx.RefreshCareEvent;
import com.evrovex.pps.utils.rx.ShowThemeSplashEvent;
import com.evrovex.pps.widget.HomeNoticeDialog;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LobbyFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Tab titles by page index: index 0 must stay the care tab, because the adapter, the splash
     * check and the refresh on selection all treat position 0 as the care page.
     */
    private List<String> mTab = new ArrayList<>();
    /**
     * Tab labels are collected in the order getViewForTab inflates them, so list index j is
     * assumed to match page j.
     */
    private List<TextView> mTabTextList = new ArrayList<>();
    private boolean mIsShowThemeSplash;
    private ImageView mThemeImageView;
    /**
     * Request code that links selectPic to the matching branch in onActivityResult.
     */
    private final int REQUEST_CODE_IMAGE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_lobby;
    }

    @Override
    protected void init() {
        initUI();
    }

    private void initUI() {
        mTab.add(getString(R.string.care));
        mTab.add(getString(R.string.template_library));

        findViewById(R.id.iv_cutout_pic).setOnClickListener(this);
        findViewById(R.id.iv_publish_pic).setOnClickListener(this);
        findViewById(R.id.iv_joint_pic).setOnClickListener(this);
        findViewById(R.id.iv_new_create).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);

        setToolBarUI();

        initRxBus();

        final ScrollIndicatorView scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.indicatorView);
        scrollIndicatorView.setScrollBar(new DrawableBar(getActivity(), R.mipmap.scroll_bar));

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        final IndicatorViewPager indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        // With two tabs this is 1, so both pages stay alive while the user swipes between them.
        indicatorViewPager.setPageOffscreenLimit(mTab.size() - 1);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                setTabTextStyle(currentItem);
                showThemeSplashUI(currentItem);
            }
        });
        // Tapping the care tab (index 0) asks that page to refresh and hides the message icon
        // before switching pages without animation.
        scrollIndicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                if (select == 0) {
                    RxBus.getInstance().post(new RefreshCareEvent());
                    findViewById(R.id.iv_message).setVisibility(View.GONE);
                }

                indicatorViewPager.setCurrentItem(select, false);
            }
        });
        // The lobby opens on the template library page rather than the care page.
        indicatorViewPager.setCurrentItem(1, false);
        ViewPagerUtils.removeShadows(viewPager);
        getNotice();
    }

    /**
     * Loads the home notice, at most once a day unless the last notice asked to be shown again.
     */
    private void getNotice() {
        boolean isShow = (boolean) SPUtils.get("is_show_home_notice", true);
        String curFormatTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String hisFormatTime = (String) SPUtils.get("home_notice_last_show_time", "");
        if (!isShow && curFormatTime.equals(hisFormatTime)) {
            return;
        }
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            @SuppressLint("SimpleDateFormat")
            public void onNext(String data) {
                LogUtils.d(TAG, data);
                // The response arrives asynchronously, so the dialog is skipped if the fragment is
                // detached or its activity is closing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String encode = JsonUtils.getString(jsonObject, "encode", "");
                    String content = JsonUtils.getString(jsonObject, "data", "");
                    // The server wraps the payload: when "encode" is the string "true", the "data"
                    // field is decrypted before Gson parses it.
                    if (encode.equals("true")) {
                        content = EncryptUtils.getStr(content);
                        LogUtils.d("EncryptResponseBodyConverter", "data = " + content);
                    }
                    NoticeEntity entity = new Gson().fromJson(content, NoticeEntity.class);
                    if (TextUtils.equals("0", entity.busCode) && entity.notice != null) {
                        HomeNoticeDialog.show(getActivity(), entity.notice);
                    }
                    // A failed business code, a missing notice or clickType 2 turns the notice off
                    // for the rest of the day.
                    if (!TextUtils.equals("0", entity.busCode) || entity.notice == null
                            || entity.notice.clickType == 2) {
                        SPUtils.put("is_show_home_notice", false);
                        SPUtils.put("home_notice_last_show_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        return;
                    }
                    // popupNum 1 also limits the notice to one showing per day; any other value
                    // leaves the flag true, so the notice is requested again on every launch.
                    if (entity.notice.popupNum == 1) {
                        SPUtils.put("is_show_home_notice", false);
                        SPUtils.put("home_notice_last_show_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    } else {
                        SPUtils.put("is_show_home_notice", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Response response;
                try {
                    // Request timestamp in whole seconds since the epoch; it is also part of the
                    // signature, so both must use the same value.
                    String nt = String.valueOf(System.currentTimeMillis() / 1000);
                    String appcode = "xcp";
                    String u = SPUtils.getUserId();
                    String v = String.valueOf(CommonUtils.getVersionCode(ContextUtils.getContext()));
                    String o = "android";
                    String url = String.format("http://203.0.113.10/memcenter/notice.do?nt=%s&appcode=%s&u=%s&v=%s&o=%s&s=%s&p=%s", nt, appcode, u, v, o, getAdSign(nt, appcode, u, v, o), ContextUtils.getContext().getPackageName());
                    // The call is synchronous, which is allowed because the observable is
                    // subscribed on the IO scheduler.
                    response = new OkHttpClient.Builder().build().newCall(new Request.Builder().url(url).build()).execute();
                    subscriber.onNext(response.body().string());
                } catch (IOException e) {
                    // On an IOException no onNext is emitted and onCompleted still runs, so the
                    // observer simply does nothing.
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        });
        // The network work runs on the IO scheduler, and the result is delivered on the main
        // thread so the dialog can be shown.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Request signature: MD5 over the query values wrapped in fixed salts.
     */
    public static String getAdSign(String nt, String appcode, String u, String v, String o) {
        // Concatenation order is fixed: prefix, nt, appcode, u, v, salt, then o. Reordering any
        // part changes the digest, so the receiving side must build the same string.
        return MD5Utils.encode("YOUR_SIGN_PREFIX" + nt + appcode + u + v + "YOUR_SIGN_SALT" + o);
    }

    private void initRxBus() {
        // The subscription is kept in mSubList with the fragment's other subscriptions; the event
        // only records that a splash is pending and which image view it targets.
        mSubList.add(RxBus.getInstance().toObserverable(NotifyShowThemeSplashEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NotifyShowThemeSplashEvent>() {
                    @Override
                    public void call(NotifyShowThemeSplashEvent event) {
                        mIsShowThemeSplash = true;
                        mThemeImageView = event.imageView;
                    }
                }));
    }

    /**
     * Posts the splash event only when the care page (index 0) is selected, a splash has been
     * announced, and the preference "lobby_care_theme_splash" is not yet true.
     */
    private void showThemeSplashUI(int i) {
        if (i == 0 && mIsShowThemeSplash && !SPUtils.getBoolean("lobby_care_theme_splash", false)) {
            RxBus.getInstance().post(new ShowThemeSplashEvent(mThemeImageView));
        }
    }

    /**
     * Sets the toolbar height to the status bar height so the content starts below it; if the
     * measured height is 0 or less, 24dp converted to pixels is used instead.
     */
    private void setToolBarUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(getActivity());
        if (statusHeight <= 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        lp.height = statusHeight;
        toolbar.setLayoutParams(lp);
    }

    /**
     * Bolds the label at index i and sets the others to normal weight; selecting the care page
     * also logs an analytics event.
     */
    private void setTabTextStyle(int i) {
        try {
            if (i == 0) {
                MobclickAgent.onEvent(getActivity(), "pps_lobby_care");
            }
            for (int j = 0; j < mTabTextList.size(); j++) {
                TextView tv = mTabTextList.get(j);
                if (i == j) {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps page positions to content: 0 gives a new LobbyCareFragment and any other position gives
     * a TemplateLibraryFragment, with titles taken from mTab.
     */
    class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A new tab view is inflated on each call and its label is appended to mTabTextList;
            // only position 0 starts bold.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_lobby, container, false);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_tab);
            tv.setText(mTab.get(position));
            mTabTextList.add(tv);
            if (position == 0) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return position == 0 ? new LobbyCareFragment() : new TemplateLibraryFragment();
        }
    }

    /**
     * Each button first passes Utils.isLoginAndIntent; the analytics event is logged only after
     * the action has started.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_search) {
            if (Utils.isLoginAndIntent(getActivity())) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
                MobclickAgent.onEvent(getActivity(), "pps_lobby_search");
            }
        } else if (i == R.id.iv_cutout_pic) {
            if (Utils.isLoginAndIntent(getActivity())) {
                selectPic();
                MobclickAgent.onEvent(getActivity(), "pps_cutout_pic");
            }
        } else if (i == R.id.iv_publish_pic) {
            if (Utils.isLoginAndIntent(getActivity())) {
                startActivity(new Intent(getActivity(), PublishThemeActivity.class));
                MobclickAgent.onEvent(getActivity(), "pps_publish_pic");
            }
        } else if (i == R.id.iv_joint_pic) {
            if (Utils.isLoginAndIntent(getActivity())) {
                startActivity(new Intent(getActivity(), ChooseMultiImgActivity.class));
                MobclickAgent.onEvent(getActivity(), "pps_joint_pic");
            }
        } else if (i == R.id.iv_new_create) {
            if (Utils.isLoginAndIntent(getActivity())) {
                Intent intent = new Intent(getActivity(), StartCreationActivity.class);
                // Marks the lobby as the source screen for the creation flow.
                intent.putExtra("from", "lobby");
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "pps_new_create");
            }
        }
    }

    /**
     * The storage permission must be granted before the system content picker is opened for any
     * image type; the result returns to onActivityResult with REQUEST_CODE_IMAGE.
     */
    private void selectPic() {
        PermissionsUtils.checkPermissions(getActivity(),
                new PermissionsUtils.PermissionsListener() {
                    @Override
                    public void getSucceed() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_IMAGE);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // A picker closed without a choice gives no URI, and an unresolved path yields an
                // empty string; either way the editor is not opened.
                if (data != null && data.getData() != null) {
                    // Converts the content URI into a file path, which is passed to the editor
                    // under the "pic" extra.
                    String pic = FileUtils.getSmartFilePath(getActivity(), data.getData());
                    if (!TextUtils.isEmpty(pic)) {
                        Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                        intent.putExtra("pic", pic);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
