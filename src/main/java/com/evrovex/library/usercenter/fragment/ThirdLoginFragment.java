/*
 * Runs third-party sign-in through the Umeng social SDK and then signs the user in on the app's
 * own server. A tap on an enabled button first checks that the platform app is installed. It then
 * runs three steps in order: OAuth verification, a profile fetch from the platform, and a server
 * login with the profile fields. A successful login stores the account through AccountUtils and
 * closes the host activity. mActivity and mUMShareAPI are set in onCreateView, and every later
 * step depends on them.
 */
package com.evrovex.library.usercenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.UserCenterModule;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 第三方登录
 */
public class ThirdLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreateView; it is passed to every SDK call and finished after a
     * successful login.
     */
    private Activity mActivity;
    private UMShareAPI mUMShareAPI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_login_with_third, container, false);
        initView(view);
        mActivity = getActivity();
        // The SDK instance must exist before any click or activity result reaches this fragment;
        // both happen only after the view is created.
        mUMShareAPI = UMShareAPI.get(mActivity);
        return view;
    }

    private void initView(View root) {
        // Each button becomes visible and clickable only when its module flag is on, so a disabled
        // platform can never start the flow.
        if (UserCenterModule.wx_enable) {
            View v = root.findViewById(R.id.wx_login_btn);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }

        if (UserCenterModule.qq_enable) {
            View v = root.findViewById(R.id.qq_login_btn);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Both branches stop at checkInstall, so no OAuth request starts when the platform app is
        // missing.
        if (viewId == R.id.qq_login_btn) {
            if (checkInstall(SHARE_MEDIA.QQ)) {
                doAuthLogin(SHARE_MEDIA.QQ);
            }
        } else if (viewId == R.id.wx_login_btn) {
            if (checkInstall(SHARE_MEDIA.WEIXIN)) {
                doAuthLogin(SHARE_MEDIA.WEIXIN);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SDK so that it can finish the authorisation started by
        // doAuthLogin and call the pending listeners.
        mUMShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Step one of the flow. A non-null result map counts as success and leads on to getUserInfo.
     * The map's contents are not read here.
     */
    private void doAuthLogin(final SHARE_MEDIA media) {
        mUMShareAPI.doOauthVerify(mActivity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    CustomToask.showToast(R.string.auth_success);
                    // Uses the captured media rather than the callback's share_media, so the
                    // platform fetched is the one the user tapped.
                    getUserInfo(media);
                } else {
                    CustomToask.showToast(R.string.auth_error);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                CustomToask.showToast(R.string.auth_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                CustomToask.showToast(R.string.auth_cancel);
            }
        });
    }

    /**
     * 进行第三方登录
     *
     * @param type 第三方登录类型
     * @param openId 用户id
     * @param unionId 用户唯一id
     * @param userName 用户昵称
     * @param userImg 用户头像
     * @param userSex 用户性别
     */
    private void thirdLogin(final String type, final String openId, String unionId, String userName,
                            String userImg, String userSex) {
        // Keys are the server's request parameters. unionId and others may be null when the
        // platform omitted them, and HashMap stores null values as given.
        Map<String, String> map = new HashMap<>();
        map.put("tfr", type); // 第三方登录类型
        map.put("tcode", openId); // 用户id
        map.put("ucode", unionId); // 用户唯一id
        map.put("uname", userName); // 用户昵称
        map.put("uimg", userImg); // 用户头像
        map.put("sex", userSex); // 用户性别
        // The pending dialog is dismissed in both the success and the error callback, so it never
        // stays up after the request ends.
        final AlertDialog dialog = DialogShower.showPending(mActivity); // loading
        RetrofitHelper.getUserApi().thirdLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    // Success needs both a busCode of "0" and a non-null mem; any other response
                    // shows busMsg from the server.
                    if (TextUtils.equals("0", entity.busCode) && null != entity.mem) {
                        LoginEntity.DataBean user = entity.mem;
                        AccountUtils.saveUser(user); // 保存帐号信息
                        // The account is stored and the login type saved before LoginEvent is
                        // posted. This way the stored values are already in place when the event
                        // goes out, and before the activity finishes.
                        AccountUtils.saveLastLoginUser(type, user.userImg); // 保存上一次登录的帐号
                        CustomToask.showToast(R.string.login_success);
                        RxBus.getInstance().post(new LoginEvent());
                        mActivity.finish();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // Network or parsing failures end here and show a fixed failure message, not a
                    // server message.
                    dialog.dismiss();
                    throwable.printStackTrace();
                    CustomToask.showToast("登录失败");
                });
    }

    /**
     * 获取第三方的用户信息
     * @param media 第三方登录的类型
     */
    private void getUserInfo(final SHARE_MEDIA media) {
        // Step two: fetches the platform profile. On success it maps the values into the arguments
        // for thirdLogin.
        mUMShareAPI.getPlatformInfo(mActivity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    // The login type sent to the server is "qq" for QQ, "wx" for WEIXIN and
                    // "weibo" for SINA. Any other media leaves it empty.
                    String type = "";
                    if (media == SHARE_MEDIA.QQ) {
                        type = "qq";
                    } else if (media == SHARE_MEDIA.WEIXIN) {
                        type = "wx";
                    } else if (media == SHARE_MEDIA.SINA) {
                        type = "weibo";
                    }
                    // map.get returns null for any key the platform did not send. For example, a
                    // platform without unionid passes null on to thirdLogin.
                    String openId = map.get("openid");
                    String unionId = map.get("unionid");
                    String userName = map.get("screen_name");
                    String userImg = map.get("profile_image_url");
                    String userSex  = map.get("gender");
                    // The two platform gender labels are turned into "M" or "F". Any other value,
                    // including null, becomes an empty string.
                    if (TextUtils.equals("男", userSex)) {
                        userSex = "M";
                    } else if (TextUtils.equals("女", userSex)) {
                        userSex = "F";
                    } else {
                        userSex = "";
                    }
                    thirdLogin(type, openId, unionId, userName, userImg, userSex);
                } else {
                    CustomToask.showToast(R.string.fail_get_info);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                CustomToask.showToast(R.string.fail_get_info);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Returns false, after a toast, when the platform app is not installed; otherwise returns
     * true.
     */
    private boolean checkInstall(SHARE_MEDIA share_media) {
        boolean flag = true;
        if (!mUMShareAPI.isInstall(mActivity, share_media)) {
            CustomToask.showToast(R.string.app_no_install);
            flag = false;
        }
        return flag;
    }
}
