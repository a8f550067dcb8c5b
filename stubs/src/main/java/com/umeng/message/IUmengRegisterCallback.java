package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String msg);
}
