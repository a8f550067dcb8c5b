/*
 * Settings screen that wires each row to one action: opening the about page, editing the profile
 * (login required), feedback, rating in the app market, sharing an app link, starting a chat
 * through a URI scheme, and logging out after confirmation. On the "umeng" channel, five quick
 * taps on the title toggle a persisted "pps_eng" flag that sets Constants.IMAGE_WIDTH to 1080 or
 * 600. checkIsEngVersion reapplies that flag each time the screen is built. Activity results go to
 * the share SDK so that share callbacks can complete.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ConfirmDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import swipeback.app.SwipeBaseActivity;

public class SettingActivity extends SwipeBaseActivity {
    private ImageView mBack;
    private LinearLayout mChangeInfo;
    private LinearLayout mXiaobaogao;
    private LinearLayout mPingjia;
    private LinearLayout mAnli;
    private View mVersion;
    private View mContact;
    private View mLoginOut;
    private TextView mSettinigTitle;

    /**
     * Platforms offered in the share panel, in the order they are shown.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.setting_back);
        mChangeInfo = (LinearLayout) findViewById(R.id.setting_change_info);
        mXiaobaogao = (LinearLayout) findViewById(R.id.setting_xiaobaogao);
        mPingjia = (LinearLayout) findViewById(R.id.setting_pingjia);
        mAnli = (LinearLayout) findViewById(R.id.setting_anli);
        mVersion = findViewById(R.id.about_version);
        mContact = findViewById(R.id.setting_contact);
        mLoginOut = findViewById(R.id.setting_loginout);
        mSettinigTitle = (TextView) findViewById(R.id.setting_title);

        mVersion.setOnClickListener((View v) -> {
            Intent aboutUs = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(aboutUs);
        });

        mBack.setOnClickListener((View v) -> finish());

        // Guests are sent to the login screen with a toast instead of the profile editor.
        mChangeInfo.setOnClickListener((View v) -> {
            if (AccountUtils.hasLogin()) {
                startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
            } else {
                CustomToask.showToast("请先登录");
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            }
        });

        mXiaobaogao.setOnClickListener((View v) -> openFeedback());
        mPingjia.setOnClickListener((View v) -> jumpToMarket());
        mAnli.setOnClickListener((View v) -> shareApp());
        mLoginOut.setOnClickListener((View v) -> loginOut());
        mContact.setOnClickListener((View v) -> contactQQ());

        mSettinigTitle.setOnClickListener((View v) -> {
            // Taps count only on this channel. Whether the flag exists decides which counter gets
            // the tap, so switching on and switching off each need their own run of five taps.
            if ("umeng".equals(CommonUtils.getAPPChannel())) {
                if (SPUtils.contains("pps_eng")) {
                    disableEng();
                } else {
                    enableEng();
                }
            }
        });

        checkIsEngVersion();
    }

    private void checkIsEngVersion() {
        // Only raises the width when the flag is saved; otherwise Constants.IMAGE_WIDTH keeps
        // whatever value it already has.
        if ("umeng".equals(CommonUtils.getAPPChannel()) && SPUtils.contains("pps_eng")) {
            mSettinigTitle.setText("设置-运营版");
            Constants.IMAGE_WIDTH = 1080;
        }
    }

    /**
     * Each array holds the last five tap times. Slots start at zero, so five real taps are needed
     * before the oldest slot holds a real time. The arrays are never reset after a toggle.
     */
    long[] mEnableHits = new long[5];
    long[] mDisableHits = new long[5];

    // Five taps on the title within one second switch the operations mode on
    private void enableEng() {
        // Shifts the window left, dropping the oldest tap, then stores the new one at the end.
        // Example: taps at 5000, 5200, 5400, 5600 and 5800 ms leave slot 0 at 5000, which is at
        // least 5800-1000=4800, so the toggle fires. Taps spread from 5000 to 6200 would fail,
        // because 5000 < 5200.
        System.arraycopy(mEnableHits, 1, mEnableHits, 0, mEnableHits.length - 1);
        mEnableHits[mEnableHits.length - 1] = SystemClock.uptimeMillis();
        if (mEnableHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
            // The value stored does not matter, because every check uses contains; switching off
            // removes the key.
            SPUtils.put("pps_eng", true);
            mSettinigTitle.setText("设置-运营版");
            Constants.IMAGE_WIDTH = 1080;
        }
    }

    // Five taps on the title within one second switch the operations mode off
    private void disableEng() {
        System.arraycopy(mDisableHits, 1, mDisableHits, 0, mDisableHits.length - 1);
        mDisableHits[mDisableHits.length - 1] = SystemClock.uptimeMillis();
        // Same window test as enableEng, but on its own array, so taps made while enabling never
        // count toward disabling.
        if (mDisableHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
            SPUtils.remove("pps_eng");
            mSettinigTitle.setText("设置");
            Constants.IMAGE_WIDTH = 600;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the result from the platform app to deliver onResult, onError or
        // onCancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void shareApp() {
        UMImage umImage = new UMImage(this, R.mipmap.share_icon);
        String SHARE_TITLE = getResources().getString(R.string.app_name);
        String SHARE_CONTENT = "一个专为社交而生的拼图App，拼图、gif、小视频一键可得，轻松玩转社交圈~\n" +
                "超多素材终身免费使用！嘘~我只告诉了你一个人...";
        // The link is built from this package's name, so it always points to this app's own
        // listing.
        String SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName();

        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(SHARE_TITLE);
        web.setThumb(umImage);
        web.setDescription(SHARE_CONTENT);

        // Shows the platform picker; the listener only turns each outcome into a toast, and
        // onStart does nothing.
        new ShareAction(this).setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }
                })
                .open();
    }

    private void contactQQ() {
        // startActivity throws when no installed app handles the URI scheme; that failure is
        // caught here and becomes the install hint toast.
        try {
            String qq = "100000000";
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            CustomToask.showToast("打开失败，请检查您的QQ是否安装");
        }
    }

    private void openFeedback() {
        FeedbackAPI.openFeedbackActivity();
    }

    private void jumpToMarket() {
        try {
            // The package name comes from the PPSModule singleton rather than from this activity.
            String packages = PPSModule.getInstance().getPackageName();//当前应用包名
            String str = "market://details?id=" + packages;
            // A failure here, such as no market app being installed, is caught below and shown as
            // a toast.
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
        } catch (Exception e) {
            CustomToask.showToast(getString(R.string.jump_market_fail));
        }
    }

    private void loginOut() {
        if (!AccountUtils.hasLogin()) {
            CustomToask.showToast("您还没有登录");
        } else {
            // The three strings are the prompt, the cancel label and the confirm label, in the
            // order the ConfirmDialog constructor takes them.
            final ConfirmDialog confirmDialog = new ConfirmDialog(this,
                    getString(R.string.ensure_loginout),
                    getString(R.string.cancel),
                    getString(R.string.confirm)
            );
            confirmDialog.show();

            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // Confirming clears the account, then dismisses the dialog and closes the
                    // settings screen.
                    doLoginOut();
                    confirmDialog.dismiss();
                    finish();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    private void doLoginOut() {
        // The user is cleared before the event is posted, so subscribers that react to LoginEvent
        // already find no logged-in account.
        AccountUtils.clearUser();
        RxBus.getInstance().post(new LoginEvent());
        CustomToask.showToast("您已退出登录");
    }
}
