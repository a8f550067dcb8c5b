package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

/**
 * Stand-in for Alibaba's feedback SDK, whose feedback screen is its own web page on Alibaba's
 * servers: there is no such screen here, so opening it only logs the request.
 */
public class FeedbackAPI {
    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "openFeedbackActivity: no feedback service here (stand-in)");
    }
}
