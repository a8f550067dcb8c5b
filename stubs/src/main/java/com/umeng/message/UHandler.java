package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UHandler: what the push service hands a message to.
 */
public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
