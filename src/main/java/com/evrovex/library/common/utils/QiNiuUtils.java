/*
 * Forwards token and upload calls to the app's QiniuUtils, so library code reaches them through
 * its own types.
 */
package com.evrovex.library.common.utils;

import com.evrovex.pps.network.entity.QiniuTokenEntity;
import com.evrovex.pps.utils.QiniuUtils;

import java.io.File;

import rx.Observable;

/**
 * The library's face of the app's Qiniu helper (com.evrovex.pps.utils.QiniuUtils), which does the
 * work: token check and upload through the one shared UploadManager.
 */
public class QiNiuUtils {

    /**
     * Subscribes to tokenObservable; onSuccess gets the token when busCode is "0" and the token is
     * not empty, anything else calls onFail. Both on the main thread.
     */
    public static void getToken(Observable<QiniuTokenEntity> tokenObservable, TokenListener listener) {
        QiniuUtils.getToken(tokenObservable, listener);
    }

    /**
     * Uploads file under key; onSuccess gets the key the upload was stored under.
     */
    public static void uploadPic(File file, String key, String token, UploadPicListener listener) {
        QiniuUtils.uploadPic(file, key, token, listener);
    }

    /**
     * Adds nothing; as a subtype, it can be passed straight on to QiniuUtils.
     */
    public interface UploadPicListener extends QiniuUtils.UploadPicListener {
    }

    /**
     * Same as UploadPicListener, but for the token callbacks.
     */
    public interface TokenListener extends QiniuUtils.TokenListener {
    }
}
