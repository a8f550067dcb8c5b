package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI. The platforms' client apps are not here: a
 * platform counts as installed when its keys are set in PlatformConfig, and sign-in completes
 * on the main thread with a stand-in identity of that platform instead of the client app's
 * answer.
 */
public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // The Umeng SDK answers by checking whether the platform's client app is on the device;
        // this stub checks only whether PlatformConfig holds its keys.
        return PlatformConfig.isConfigured(platform);
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        data.put("uid", standInId(platform));
        data.put("access_token", "token-" + standInId(platform));
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        data.put("openid", standInId(platform));
        data.put("unionid", "union-" + standInId(platform));
        data.put("screen_name", "PPS " + platform.name().toLowerCase() + " user");
        data.put("profile_image_url", "");
        data.put("gender", "男");
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    /** The client apps' results would arrive here; sign-in and share answer without them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        mainHandler.post(() -> {
            listener.onStart(platform);
            if (PlatformConfig.isConfigured(platform)) {
                listener.onComplete(platform, action, data);
            } else {
                listener.onError(platform, action, new IllegalStateException(platform + " has no app key"));
            }
        });
    }

    private static String standInId(SHARE_MEDIA platform) {
        return "standin-" + platform.name().toLowerCase();
    }
}
