/*
 * Wraps the upload SDK: it builds one shared UploadManager, uploads a file and reports the result
 * to a listener, and fetches an upload token from the backend through RxJava. uploadPic needs a
 * token, which getToken delivers on the main thread. The getNewCorpParams overloads build
 * image-processing query strings out of crop sizes, offsets and extra parameters.
 */
package com.evrovex.pps.utils;

import android.text.TextUtils;

import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.QiniuTokenEntity;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QiniuUtils {

    private static UploadManager mUploadManager = null;

    /**
     * Checks for null twice so that the lock is taken only while the manager is first being built.
     * Every later call returns the same instance with the same configuration.
     */
    public static UploadManager getUploadManager() {
        // 创建上传对象
        if (null == mUploadManager) {
            synchronized (QiniuUtils.class) {
                if (null == mUploadManager) {
                    Configuration config = new Configuration.Builder()
                            .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                            .putThreshhold(512 * 1024)   // 启用分片上传阀值
                            .connectTimeout(10)           // 链接超时，单位秒
                            .responseTimeout(60)          // 服务器响应超时，单位秒
                            .zone(Zone.zone0)        // 设置区域
                            .build();
                    mUploadManager = new UploadManager(config);
                }
            }
        }
        return mUploadManager;
    }

    /**
     * The completion handler reports success or failure from info.isOK(). On success it passes the
     * key from the SDK's callback, not the argument. The listener must be non-null, and the final
     * null argument means no extra upload options.
     */
    public static void uploadPic(File file, String key, String token, final UploadPicListener listener) {
        getUploadManager().put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {

                        if (info.isOK()) {
                            listener.onSuccess(key);
                        } else {
                            listener.onFail();
                        }
                    }
                }, null);
    }

    public static void getToken(final TokenListener listener) {
        getToken(RetrofitHelper.getPPSServiceApi().getQiniuToken(), listener);
    }

    /**
     * Takes the observable as a parameter so that another token source can be plugged in. The
     * request is subscribed on an IO thread and its results arrive on the main thread. The
     * returned subscription is not kept, so the request cannot be cancelled.
     */
    public static void getToken(Observable<QiniuTokenEntity> tokenObservable, final TokenListener listener) {
        tokenObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(qiniuTokenEntity -> {
                    // Success needs both busCode equal to "0" and a non-empty token; any other
                    // response, or an error, ends in onFail. Each emitted item therefore triggers
                    // exactly one listener call.
                    if ("0".equals(qiniuTokenEntity.busCode)) {
                        if (!TextUtils.isEmpty(qiniuTokenEntity.token)) {
                            listener.onSuccess(qiniuTokenEntity.token);
                        } else {
                            listener.onFail();
                        }
                    } else {
                        listener.onFail();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    listener.onFail();
                });
    }

    public interface UploadPicListener {
        void onSuccess(String key);

        void onFail();
    }

    public interface TokenListener {
        void onSuccess(String token);

        void onFail();
    }

    /**
     * Prefixes the given parameters with "?imageMogr2"; for example, "/abc" gives
     * "?imageMogr2/abc".
     */
    public static String getNewCorpParams(String imgparam) {
        StringBuilder sb = new StringBuilder();
        sb.append("?imageMogr2");
        sb.append(imgparam);
        return sb.toString();
    }

    /**
     * Returns Constants.IMAGE_SUFFIX_BIG unchanged, because the builder appends nothing else.
     */
    public static String getNewCorpParams() {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.IMAGE_SUFFIX_BIG);
        return sb.toString();
    }

    /**
     * Crops without extra parameters by passing an empty suffix.
     */
    public static String getNewCorpParams(int width, int height, int x, int y) {
        return getNewCorpParams(width, height, x, y, "");

    }

    /**
     * Crops from the top-left corner, using offsets 0 and 0.
     */
    public static String getNewCorpParams(int width, int height, String imgparam) {
        return getNewCorpParams(width, height, 0, 0, imgparam);
    }

    /**
     * Width 200, height 100, x 10, y 20 and an empty imgparam give
     * "?imageMogr2/crop/!200x100a10a20"; imgparam is appended unchanged after the offsets.
     */
    public static String getNewCorpParams(int width, int height, int x, int y, String imgparam) {
        StringBuilder sb = new StringBuilder();
        sb.append("?imageMogr2/crop/!").append(width).append("x")
                .append(height).append("a").append(x).append("a").append(y)
                .append(imgparam);
        return sb.toString();
    }
}
