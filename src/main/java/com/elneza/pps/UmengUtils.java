/*
 * Sets up the share and push SDKs and sends a tapped push notification to HomeTabActivity.
 * initShare gets the share API and sets the keys for three social platforms. initPush runs the
 * common SDK init first and then configures the PushAgent: it registers the device, gives every
 * notification the app icon, and installs a click handler. On a custom-action click, the raw
 * message's "extra" object is read for its "action" and "arg" strings, and these go to the home
 * screen as intent extras. If any step of that parsing fails, the home screen still opens, just
 * without extras.
 */
package com.elneza.pps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evrovex.library.common.utils.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengUtils {

    public static final String PUSH_ACTION_DEFAULT = "default";
    public static final String PUSH_ACTION_THEME = "theme";
    public static final String PUSH_ACTION_TEMPLATE = "templete";

    /**
     * 初始化友盟分享
     *
     * @param context context
     */
    public static void initShare(Context context) {

        Config.DEBUG = true;
        // Obtains the share API for this context before the platform keys below are configured.
        UMShareAPI.get(context);
        // Each platform gets its id or key and its secret; for the weibo platform the third
        // argument is its redirect URL.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://www.weibo.com");
    }

    /**
     * 初始化友盟推送
     *
     * @param context
     */
    public static void initPush(Context context) {

        // The three null arguments are the app key, channel and push secret, so none is given in
        // code; this init has to run before initUmengMessage touches the PushAgent.
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        initUmengMessage(context);
    }

    /**
     * 推送初始化
     *
     * @param context
     */
    private static void initUmengMessage(Context context) {

        PushAgent mPushAgent = PushAgent.getInstance(context);
        // The resource package is set explicitly so the SDK looks up notification resources under
        // this package.
        mPushAgent.setResourcePackageName("com.elneza.pps");
        mPushAgent.setPushCheck(true);

        // Registration is asynchronous: onSuccess only logs the device token, and onFailure does
        // nothing, so a failed registration goes unnoticed here.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {

                LogUtils.e("deviceToken ====== ", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        //自定义通知的图标和铃声
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
            // Every notification gets the same small icon, whatever the message.
            @Override
            public int getSmallIconId(Context context, UMessage uMessage) {

                return R.mipmap.app_icon;
            }

            @Override
            public Bitmap getLargeIcon(Context context, UMessage uMessage) {

                // The bitmap is decoded again for each notification; if decodeResource cannot
                // decode it, it returns null and no large icon is set.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
                return bmp;
            }

            @Override
            public Uri getSound(Context context, UMessage uMessage) {

                //默认采用应用设置的铃声，如果设置此方法返回一个uri则设置为此铃声
                return null;
            }
        };

        mPushAgent.setMessageHandler(umengMessageHandler);

        // Only taps on custom-action notifications reach this handler's parsing.
        UmengNotificationClickHandler messageHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {

                // Calling super first keeps the default custom-action handling before the extras
                // are read.
                super.dealWithCustomAction(context, uMessage);

                try {
                    // getRaw() is the whole message JSON; if the "extra" key is missing,
                    // getJSONObject throws a JSONException, which the catch below handles.
                    JSONObject objExtra = uMessage.getRaw().getJSONObject("extra");

                    LogUtils.e("push", objExtra.toString());

                    parsePushMsg(objExtra, context);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a missing extra, action or arg, or a null raw message,
                    // falls back to opening the home screen without extras, so the tap still opens
                    // the app.
                    goHomeActivity(context);
                }
            }
        };

        mPushAgent.setNotificationClickHandler(messageHandler);
        mPushAgent.setNotificationPlaySound(1);
    }

    /**
     * 解析推送
     *
     * @param jo
     * @param context
     * @throws JSONException
     */
    private static void parsePushMsg(JSONObject jo, Context context) throws JSONException {
        // Both keys are required, because getString throws JSONException when one is missing.
        // Example: extra {"action":"theme","arg":"42"} opens HomeTabActivity with the extras
        // action=theme and arg=42.
        String action = jo.getString("action");
        String arg = jo.getString("arg");
        goHomeActivity(context, action, arg);
    }

    //跳转主页
    public static void goHomeActivity(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, HomeTabActivity.class);
        //非Activity的context启动需要新任务
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //跳转主页
    public static void goHomeActivity(Context context, String action, String arg) {

        // Same as the one-argument version, but it also carries the push's action and arg as
        // string extras under the keys "action" and "arg".
        Intent intent = new Intent();
        intent.setClass(context, HomeTabActivity.class);
        //非Activity的context启动需要新任务
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("arg", arg);
        context.startActivity(intent);
    }

}
