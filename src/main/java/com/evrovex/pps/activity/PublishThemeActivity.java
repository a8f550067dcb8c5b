/*
 * Screen for composing and publishing a post: the user picks a theme and a public album, writes a
 * description of up to 50 characters, and either attaches gallery pictures or uses one image
 * passed in the launching intent. Intent extras can preset the theme, album and image, hiding the
 * matching selectors; otherwise the theme and album lists are fetched and their default entries
 * preselected. On completion the input is validated, each picked file is uploaded to QiNiu in turn
 * with a fetched token (files not ending in .gif or .mp4 are compressed with Luban first), and the
 * returned addresses are joined with semicolons and sent in the publish request. mCurrUploadIndex
 * and mPicUrls carry progress across these asynchronous callbacks and are reset on any failure or
 * once the server answers. A successful post closes the screen and posts a PublishTrendsEvent on
 * RxBus.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.QiNiuUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PublishThemePicAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发表主题页面
 */
public class PublishThemeActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Tappable theme row; its width is also used as the theme popup's width.
     */
    private RelativeLayout mThemeRL;
    private TextView mThemeTV;
    private TextView mThemeTitleTV;
    /**
     * Theme selector block, hidden when the intent supplies both theme id and name.
     */
    private LinearLayout mThemeLL;
    private GridViewOnScrollView mGridView;
    /**
     * Single preview shown in place of the grid when the intent supplies an image.
     */
    private ImageView mIvPic;
    private EditText mDescET;
    private TextView mDescCountTV;
    private TextView mSpecialTV;
    private TextView mSpecialDefaultTV;
    private ImageView mWeixinCircleIV;
    private ImageView mWeiboIV;
    private ImageView mQQZoneIV;
    /**
     * Tappable album selector, hidden when the intent supplies an album; its width sizes the album
     * popup.
     */
    private LinearLayout mSpecialSelectLL;

    /**
     * Both popups stay null until their list request first succeeds with a non-empty list, and are
     * rebuilt on every later success.
     */
    private SpinerPopWindow mThemePopupWindow;
    private SpinerPopWindow mSpecialPopupWindow;
    
    private final int REQUEST_CODE_IMAGE = 1; //选择图片图片请求码
    private final int DESC_MAX_LENGTH = 50; //最多描述字数

    //主题列表数据
    private List<CareListEntity.ThemeListBean> mThemeList = new ArrayList<>();
    //主题字符串列表数据
    private List<String> mThemeStrList = new ArrayList<>();
    //专辑列表数据
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    //专辑字符串列表数据
    private List<String> mSpecialStrList = new ArrayList<>();
    /**
     * File paths returned by the gallery picker, in the order picked; this order is both the grid
     * order and the upload order.
     */
    private List<String> mPicList = new ArrayList<>();
    //选择主题的ID
    private String mThemeId;
    //选择的专辑
    private SpecialEntity.SetListBean mSpecialBean;
    //主题名字
    private String mThemeName;
    /**
     * Upload token, fetched on the first completion and kept, so a retry after a failed upload
     * skips straight to checkPicUrl.
     */
    private String mToken;
    private PublishThemePicAdapter mAdapter;
    /**
     * Index into mPicList of the picture being uploaded; advanced in the upload callback and reset
     * to 0 by onPicDisposeFail.
     */
    private int mCurrUploadIndex;
    /**
     * Pending dialog shared by the whole upload and publish chain; created once and re-shown on
     * later attempts.
     */
    private AlertDialog mDialog;
    /**
     * Image from the intent; when present it is sent as the post's img value as is, with no
     * upload.
     */
    private String mImgUrl;
    /**
     * Uploaded addresses joined with ";" (no trailing separator), e.g. "R/a;R/b" after two uploads
     * where R is Global.LEKU_REFERER.
     */
    private String mPicUrls = "";

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_publish_theme;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initUI must run first because getExtras writes into the views it looks up.
        initUI();
        getExtras();
        // Loads themes without opening the popup; a theme id set by getExtras beforehand keeps
        // precedence over the server default.
        requestThemeList(false);
        initGridView();
        initEditText();
    }

    private void getExtras() {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special");
        mImgUrl = getIntent().getStringExtra("img");
        mThemeId = getIntent().getStringExtra("theme_id");
        mThemeName = getIntent().getStringExtra("theme_name");
        // Both id and name are needed to lock the theme; the name then becomes the page title and
        // the selector is hidden.
        if (!TextUtils.isEmpty(mThemeId) && !TextUtils.isEmpty(mThemeName)) {
            mThemeTitleTV.setText(mThemeName);
            mThemeLL.setVisibility(View.GONE);
        }
        // A preset album counts only if it carries a setid; in that case the list is never fetched
        // and the album is shown as fixed text.
        if (mSpecialBean != null && !TextUtils.isEmpty(mSpecialBean.setid)) {
            mSpecialSelectLL.setVisibility(View.GONE);
            mSpecialDefaultTV.setVisibility(View.VISIBLE);
            mSpecialDefaultTV.setText(mSpecialBean.setname);
        } else {
            // Without a usable preset the album list is fetched for the selector, and its default
            // entry fills mSpecialBean if nothing is set yet.
            requestSpecialList(false);
        }
        // With an intent image the picture grid is hidden, so mPicList stays empty and complete()
        // publishes the image directly.
        if (mImgUrl != null) {
            mGridView.setVisibility(View.GONE);
            mIvPic.setVisibility(View.VISIBLE);
            ImageUtils.show(this, mImgUrl, mIvPic);
        }
    }

    /**
     * 配置描述文字输入框
     */
    private void initEditText() {
        mDescET.clearFocus();
        mDescET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this listener; on the second pass the length equals the limit,
                // so only the counter runs. Pasting 60 characters keeps the first 50, puts the
                // cursor at the end and shows "50/50".
                if (mDescET.getText().length() > DESC_MAX_LENGTH) {
                    mDescET.setText(mDescET.getText().toString().substring(0, DESC_MAX_LENGTH));
                    mDescET.setSelection(DESC_MAX_LENGTH);
                }
                mDescCountTV.setText(mDescET.getText().length() + "/" + DESC_MAX_LENGTH);
            }
        });
        // Counter starts at "0/50" before any typing.
        mDescCountTV.setText("0/" + DESC_MAX_LENGTH);
    }

    private void initGridView() {
        try {
            mAdapter = new PublishThemePicAdapter(this);
            mGridView.setAdapter(mAdapter);
            mAdapter.setOnDeleteClickListener(new PublishThemePicAdapter.OnDeleteClickListener() {
                @Override
                public void onDeleteOnClick(int position) {
                    // position indexes mPicList directly, since the adapter is always refilled
                    // from this list.
                    mPicList.remove(position);
                    mAdapter.replaceAll(mPicList);
                }
            });
            mAdapter.setOnPlusViewClickListener(new PublishThemePicAdapter.OnPlusViewClickListener() {
                @Override
                public void onPlusViewClick() {
                    selectPic();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPic() {
        // The picker opens only after WRITE_EXTERNAL_STORAGE is granted; the chosen file comes
        // back through onActivityResult with REQUEST_CODE_IMAGE.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求专辑列表数据
     */
    private void requestSpecialList(final boolean isShowPopWindow) {
        Map<String, String> map = new HashMap<>();
        // Albums are queried for the current user id.
        map.put("queryuser", SPUtils.getUserId());
        // The request runs on the io scheduler with callbacks on the main thread, and its
        // subscription is kept in mSubList.
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialEntity>() {
                               @Override
                               public void call(SpecialEntity entity) {
                                   // busCode "0" marks success; any other code shows the server's
                                   // busMsg. A successful but empty list changes nothing, leaving
                                   // any earlier popup in place.
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       if (!CommonUtils.isEmptyCollection(entity.setList)) {
                                           mSpecialList.clear();
                                           mSpecialList.addAll(entity.setList);
                                           // Private albums are dropped before choosing the
                                           // default and building the popup, so both see only
                                           // public albums. If all are private the list ends empty
                                           // and the next tap on the selector requests again.
                                           removePrivateSpecial();
                                           setDefaultSpecial();
                                           initSpecialPopWindow();
                                           // Only set when the request came from a tap on the
                                           // selector, so the popup opens once the data arrives.
                                           if (isShowPopWindow) showSpecialPopWindow();
                                       }
                                   } else {
                                       CustomToask.showToast(entity.busMsg);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CustomToask.showNoNetworkToast();
                                throwable.printStackTrace();
                            }
                        }));
    }

    /**
     * Only fills an unset album; if several albums have isdefault "1", the last one in the list
     * wins.
     */
    private void setDefaultSpecial() {
        if (mSpecialBean == null) {
            for (SpecialEntity.SetListBean bean : mSpecialList) {
                if (TextUtils.equals("1", bean.isdefault)) {
                    mSpecialBean = bean;
                    mSpecialTV.setText(bean.setname);
                }
            }
        }
    }

    /**
     * 移除不公开的专辑
     */
    private void removePrivateSpecial() {
        // Every non-public album is removed. Walking backwards keeps the indexes still to visit
        // valid after a removal.
        for (int i = mSpecialList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals("0", mSpecialList.get(i).ispublic)) {
                mSpecialList.remove(i);
            }
        }
    }

    private void initSpecialPopWindow() {
        // The popup text list and mSpecialList are parallel, so a clicked position picks the
        // matching album bean.
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position is valid for mSpecialList because getSpecialPopWindowList built
                        // mSpecialStrList from it in the same order.
                        mSpecialBean = mSpecialList.get(position);
                        mSpecialTV.setText(mSpecialStrList.get(position));
                        mSpecialPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 获取专辑列表
     */
    private List<String> getSpecialPopWindowList() {
        // Rebuilt from scratch each time so it stays the same length and order as mSpecialList.
        mSpecialStrList.clear();
        for (SpecialEntity.SetListBean bean : mSpecialList) {
            mSpecialStrList.add(bean.setname);
        }
        return mSpecialStrList;
    }

    /**
     * 请求主题信息
     */
    private void requestThemeList(final boolean isShowPopWindow) {
        Map<String, String> map = new HashMap<>();
        // Themes are queried for the current user id under the key "quser".
        map.put("quser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getCareApi().getCareList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CareListEntity>() {
                               @Override
                               public void call(CareListEntity entity) {
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       // On success with a non-empty list, the theme list is
                                       // replaced, the default applied and the popup rebuilt; an
                                       // empty list leaves everything as it was.
                                       if (!CommonUtils.isEmptyCollection(entity.themelist)) {
                                           mThemeList.clear();
                                           mThemeList.addAll(entity.themelist);
                                           setDefaultTheme();
                                           initThemePopupWindow();
                                           if (isShowPopWindow) showThemePopWindow();
                                       }
                                   } else {
                                       CustomToask.showToast(entity.busMsg);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CustomToask.showNoNetworkToast();
                                throwable.printStackTrace();
                            }
                        }));
    }

    /**
     * Skipped when a theme is already chosen, e.g. from the intent; among themes with isdefault 1
     * the last one wins. Two trailing spaces are appended to the label.
     */
    private void setDefaultTheme() {
        if (TextUtils.isEmpty(mThemeId)) {
            for (CareListEntity.ThemeListBean bean : mThemeList) {
                if (bean.isdefault == 1) {
                    mThemeId = bean.themeid;
                    mThemeName = bean.title;
                    mThemeTV.setText(mThemeName + "  ");
                }
            }
        }
    }

    private void initThemePopupWindow() {
        mThemePopupWindow = new SpinerPopWindow(this, getThemePopWindowList(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a theme updates mThemeId and the label, which is what checkData
                        // and publishTrends read.
                        CareListEntity.ThemeListBean bean = mThemeList.get(position);
                        if (bean != null) {
                            mThemeId = bean.themeid;
                            mThemeTV.setText(bean.title + "  ");
                        }
                        mThemePopupWindow.dismiss();
                    }
                });
    }

    /**
     * 获取主题列表
     */
    private List<String> getThemePopWindowList() {
        // Rebuilt from mThemeList in the same order so popup positions map back to theme beans.
        mThemeStrList.clear();
        for (CareListEntity.ThemeListBean bean : mThemeList) {
            mThemeStrList.add(bean.title);
        }
        return mThemeStrList;
    }

    /**
     * 初始化界面内容
     */
    private void initUI() {
        setStatusBarHeight(findViewById(R.id.status_bar));
        mThemeRL = (RelativeLayout) findViewById(R.id.rl_theme);
        mThemeTV = (TextView) findViewById(R.id.tv_theme);
        mThemeTitleTV = (TextView) findViewById(R.id.tv_title);
        mThemeLL = (LinearLayout) findViewById(R.id.ll_theme);
        mGridView = (GridViewOnScrollView) findViewById(R.id.gridView);
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mDescET = (EditText) findViewById(R.id.et_desc);
        mDescCountTV = (TextView) findViewById(R.id.tv_desc_count);
        mSpecialSelectLL = (LinearLayout) findViewById(R.id.ll_special_select);
        mSpecialTV = (TextView) findViewById(R.id.tv_special);
        mSpecialDefaultTV = (TextView) findViewById(R.id.tv_special_default);
        mWeixinCircleIV = (ImageView) findViewById(R.id.iv_wei_xin_circle);
        mWeiboIV = (ImageView) findViewById(R.id.iv_wei_bo);
        mQQZoneIV = (ImageView) findViewById(R.id.iv_qq_zone);
        // Back, theme row, complete, album selector and the three share icons all route to
        // onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        mThemeRL.setOnClickListener(this);
        findViewById(R.id.iv_complete).setOnClickListener(this);
        mSpecialSelectLL.setOnClickListener(this);
        mWeixinCircleIV.setOnClickListener(this);
        mWeiboIV.setOnClickListener(this);
        mQQZoneIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_theme) {
            //选择主题
            selectTheme();
        } else if (id == R.id.iv_complete) {
            // Runs validation and then the upload/publish chain.
            complete();
        } else if (id == R.id.ll_special_select) {
            //选择专辑
            selectSpecial();
        } else if (id == R.id.iv_wei_xin_circle) {
            //微信朋友圈
        } else if (id == R.id.iv_wei_bo) {
            //新浪微博
        } else if (id == R.id.iv_qq_zone) {
            //QQ空间
        }
    }

    /**
     * 完成
     */
    private void complete() {
        // Nothing is sent unless a picture or intent image, a theme and an album with a setid are
        // all present.
        if (checkData()) {
            if (TextUtils.isEmpty(mImgUrl)) {
                // The token is fetched only once; getQiniuToken continues to checkPicUrl when it
                // arrives.
                if (TextUtils.isEmpty(mToken)) {
                    getQiniuToken();
                } else {
                    checkPicUrl();
                }
            } else {
                // The intent image is sent without uploading, so the pending dialog is never shown
                // on this path.
                mPicUrls = mImgUrl;
                publishTrends();
            }
        }
    }

    /**
     * 先判断地址是否以.gif或者.mp4结尾，如果是，则不用压缩，直接上传图片地址
     * 若不是，调用Luban第三方开源图片压缩框架，将相册选择的图片压缩，之后将压缩图片上传
     */
    private void checkPicUrl() {
        // Showing the dialog here covers each step of the chain, since this method runs once per
        // picture.
        if (mDialog == null) mDialog = DialogShower.showPending(this, false);
        else if (!mDialog.isShowing()) mDialog.show();
        // Processes only the picture at mCurrUploadIndex; the upload callback calls back here for
        // the next one.
        String url = mPicList.get(mCurrUploadIndex);
        if (!TextUtils.isEmpty(url)) {
            // GIF and MP4 files are uploaded unchanged, keeping their own suffix.
            if (url.endsWith(".gif") || url.endsWith(".mp4")) {
                uploadToQiNiuHttp(new File(url), Utils.getSuffix(url));
            } else {
                compressImage(url);
            }
        } else {
            // An empty path aborts the whole batch and resets the progress, so the next attempt
            // starts from the first picture.
            onPicDisposeFail();
            CustomToask.showToast("图片地址为空,请重新选择");
        }
    }

    /**
     * 图片压缩
     */
    private void compressImage(final String url) {
        Luban.with(this)
                .load(url) //传人要压缩的图片
                .ignoreBy(200)// 忽略不压缩图片的大小  KiB
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadToQiNiuHttp(file, Utils.getSuffix(url));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        CustomToask.showToast(R.string.pic_compress_fail);
                        onPicDisposeFail();
                    }
                }).launch();
    }

    /**
     * 上传图片到七牛
     */
    private void uploadToQiNiuHttp(File file, String suffix) {
        // Upload key is the MD5 of the current time followed by the index plus the suffix; e.g.
        // time 1700 and index 2 hash the text "17002". Including the index keeps keys apart within
        // the same millisecond.
        String url = MD5Utils.encode("" + System.currentTimeMillis() + mCurrUploadIndex) + suffix;
        QiNiuUtils.uploadPic(file, url, mToken, new QiNiuUtils.UploadPicListener() {
            @Override
            public void onSuccess(String imageUrl) {
                // Results that arrive after the screen is finished are ignored, so no further
                // upload or publish is started.
                if (!isFinished) {
                    mCurrUploadIndex++;
                    // With 3 pictures, indexes 0 and 1 append "R/x;" and continue, while index 2
                    // reaches 3 here, appends without ";" and publishes.
                    if (mCurrUploadIndex < mPicList.size()) {
                        mPicUrls += (Global.LEKU_REFERER + "/" + imageUrl + ";");
                        checkPicUrl();
                    } else {
                        mPicUrls += (Global.LEKU_REFERER + "/" + imageUrl);
                        publishTrends();
                    }
                }
            }

            @Override
            public void onFail() {
                // A failed upload discards every address gathered so far; a retry uploads all
                // pictures again.
                onPicDisposeFail();
                CustomToask.showToast(R.string.pic_upload_fail);
            }
        });
    }

    /**
     * 关闭等待框,重置上传状态
     */
    private void onPicDisposeFail() {
        // Also called after each publish response, so it doubles as the general reset of the
        // chain.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mCurrUploadIndex = 0;
        mPicUrls = "";
    }

    /**
     * 发布动态请求
     */
    private void publishTrends() {
        Map<String, String> map = new HashMap<>();
        map.put("themeid", mThemeId);
        // checkData guarantees mSpecialBean and its setid are set before this runs.
        map.put("setid", mSpecialBean.setid);
        map.put("content", mDescET.getText().toString().trim());
        // Either the intent image or the ";"-joined upload addresses.
        map.put("img", mPicUrls);
        RetrofitHelper.getCareApi().publishTrends(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyEntity>() {
                               @Override
                               public void call(EmptyEntity entity) {
                                   // Progress is reset on every server answer, so a failed publish
                                   // can be retried from the first picture.
                                   onPicDisposeFail();
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       CustomToask.showToast(R.string.publish_success);
                                       finish();
                                       // Other screens are notified after this one starts
                                       // finishing, via RxBus.
                                       RxBus.getInstance().post(new PublishTrendsEvent());
                                   } else {
                                       CustomToask.showToast(entity.busMsg);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CustomToask.showNoNetworkToast();
                                throwable.printStackTrace();
                                // After a network error the uploads must be redone on the next
                                // attempt, since mPicUrls is cleared.
                                onPicDisposeFail();
                            }
                        });
    }

    private void getQiniuToken() {
        // Separate dialog covering only the token request; checkPicUrl then shows mDialog.
        final AlertDialog dialog = DialogShower.showPending(this);
        QiNiuUtils.getToken(com.evrovex.library.usercenter.network.RetrofitHelper.getUserApi().getQiniuToken(),
                new QiNiuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                if (!isFinished) {
                    dialog.dismiss();
                    mToken = token;
                    // Token is stored before checkPicUrl so the upload call can use it.
                    checkPicUrl();
                }
            }

            @Override
            public void onFail() {
                dialog.dismiss();
                CustomToask.showToast(R.string.get_token_fail);
            }
        });
    }

    private boolean checkData() {
        boolean canPublish = false;
        // Checks run in a fixed order and only the first failing one shows a message: picture,
        // then theme, then album.
        if (CommonUtils.isEmptyCollection(mPicList) && TextUtils.isEmpty(mImgUrl)) {
            CustomToask.showToast(R.string.publish_trends_no_select_pic_tips);
        } else if (TextUtils.isEmpty(mThemeId)) {
            CustomToask.showToast(R.string.please_select_theme);
        } else if (mSpecialBean == null || TextUtils.isEmpty(mSpecialBean.setid)) {
            CustomToask.showToast(R.string.please_select_special);
        } else {
            canPublish = true;
        }
        return canPublish;
    }

    /**
     * 选择专辑
     */
    private void selectSpecial() {
        // With no albums loaded yet, the list is requested and the popup opens when it arrives.
        if (CommonUtils.isEmptyCollection(mSpecialList)) {
            requestSpecialList(true);
        } else {
            showSpecialPopWindow();
        }
    }

    /**
     * 显示专辑选择框
     */
    private void showSpecialPopWindow() {
        // Popup is sized to the selector width before being dropped below it.
        mSpecialPopupWindow.setWidth(mSpecialSelectLL.getWidth());
        mSpecialPopupWindow.showAsDropDown(mSpecialSelectLL);
    }

    /**
     * 选择主题
     */
    private void selectTheme() {
        // Same lazy path as albums: fetch first if the theme list is empty, then show.
        if (CommonUtils.isEmptyCollection(mThemeList)) {
            requestThemeList(true);
        } else {
            showThemePopWindow();
        }
    }

    /**
     * 显示主题选择框
     */
    private void showThemePopWindow() {
        // Popup matches the theme row width and drops below it.
        mThemePopupWindow.setWidth(mThemeRL.getWidth());
        mThemePopupWindow.showAsDropDown(mThemeRL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // A cancelled picker returns no data and nothing is added.
                if (data != null && data.getData() != null) {
                    // The returned content URI is turned into a file path, which the upload later
                    // opens as a File.
                    String pic = FileUtils.getSmartFilePath(this, data.getData());
                    mPicList.add(pic);
                    // The grid is refilled from the whole list after each pick.
                    mAdapter.replaceAll(mPicList);
                }
                break;
        }
    }
}
