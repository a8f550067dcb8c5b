package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK's PushAgent (the real one connects to Umeng's servers as soon
 * as it is made). There is no push service here: registration reports failure, and the handlers
 * the app sets are kept, so a message can be handed to them as the push service would
 * (getMessageHandler().handleMessage / getNotificationClickHandler().handleMessage).
 */
public class PushAgent {
    private static PushAgent sInstance;

    private String resourcePackageName;
    private boolean pushCheck;
    private int notificationPlaySound;
    private UHandler messageHandler = new UmengMessageHandler();
    private UHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        resourcePackageName = context.getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    /**
     * The mode is only stored in this stub and no handler reads it, whereas the Umeng SDK uses it
     * to decide whether a notification plays its sound.
     */
    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("-1", "no push service (stand-in)"));
    }

    public void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /** Marks an app start, which the push service counts. */
    public void onAppStart() {
        Log.i("PushAgent", "app start: " + resourcePackageName);
    }
}
