/*
 * Drives timed frame capture for a recording. A main-looper handler asks the RecorderInterface
 * client for a Bitmap about once per frame interval and posts it to a background feed thread. That
 * thread reports progress from 0 to 100, stops recording once the configured duration has elapsed,
 * and hands each frame to the subclass's onNewFrame. startRecord starts the feed thread; when its
 * looper is ready it builds the feed handler, tells the client recording started and calls
 * onFeedReady, which by default resets the start time and takes the first shot. stopRecord clears
 * the feed handler under the object lock, which ends the shot loop, and quits the thread.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrovex.library.common.utils.LogUtils;

public abstract class BaseRecorder {
    private static final String TAG = "BaseRecorder";
    public static final boolean DEBUG = true;

    //间隔和帧率
    private int interval = 40;// milliseconds

    /**
     * Reset to the current time by onFeedReady, or by a subclass once recording really begins;
     * elapsed time and progress are measured from it.
     */
    protected long mBeginMillis = System.currentTimeMillis() + 1000000L;

    protected int frameNo = 0;
    protected long lastShot = System.currentTimeMillis();
    //录制参数
    protected EncoderParams mParams;
    //录制参数回调
    protected RecorderInterface mRecorderClient;

    protected Handler mMainHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message either postpones itself or takes one shot. After a shot the next
            // message is sent at once, so the following pass usually lands in the delay branch.
            // Example at 25 fps: interval 40 and a last shot 20 ms ago give a delay of 40 - 20 - 5
            // = 15 ms.
            long now = System.currentTimeMillis();

            long diff = now - lastShot;
            long delay = interval - diff - 5;

            if (delay > 0) {
                //我们希望时间片之间间隔interval,但是当前时间和上次截屏的时间太短，就延迟一会儿发送下次截屏消息
                mMainHander.sendEmptyMessageDelayed(0, delay);
                LogUtils.i(TAG, "too early, delay " + delay);
            } else {
                // frame count stay, just update last frame
                lastShot = now;
                LogUtils.i(TAG, "last shot at " + diff + "ms before");

                // feedHandler is read outside the lock and takeFrame runs unlocked, so it is
                // checked again under the lock because stopRecord may have cleared it meanwhile.
                // In that case the bitmap is not posted and no further shot is scheduled, which
                // ends the loop.
                if (feedHandler != null) {
                    Bitmap bmp = mRecorderClient.takeFrame();

                    synchronized (BaseRecorder.this) {
                        if (feedHandler != null) {
                            feedHandler.obtainMessage(0, bmp).sendToTarget();
                            // next shot now
                            mMainHander.sendEmptyMessage(0);

                            LogUtils.i(TAG, "schedule next shot");
                        }
                    }
                }
            }
        }
    };

    public BaseRecorder(RecorderInterface client, EncoderParams params) {
        mRecorderClient = client;
        mParams = params;
        // Integer division: 25 fps gives 40 ms, and 15 fps gives 66 ms.
        interval = 1000 / params.getFrameRate();

        LogUtils.i(TAG, "interval=" + interval);
    }

    private Handler feedHandler;
    private HandlerThread feedThread = new HandlerThread("feedThread") {
        private boolean stop;

        @Override
        protected void onLooperPrepared() {
            feedHandler = new Handler(getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // stop belongs to this thread alone; once the duration is met, any frames
                    // still queued are dropped.
                    if (stop)
                        return;

                    long timeLength = System.currentTimeMillis() - mBeginMillis;

                    synchronized (BaseRecorder.this) {
                        // timeDuration is compared with elapsed milliseconds, so a zero duration
                        // stops on the first message before the division below. Example: 3000 ms
                        // elapsed of 10000 reports 30.
                        if (mParams.timeDuration <= timeLength) {
                            LogUtils.i(TAG, "meet duration");
                            stop = true;
                            // This call runs on the feed thread while the lock is held, and it
                            // dispatches to any subclass override.
                            stopRecord();
                            mRecorderClient.onRecorderProgressChanged(100);
                            return;
                        }

                        int progress = (int) (timeLength * 100 / mParams.timeDuration);
                        mRecorderClient.onRecorderProgressChanged(progress);
                    }

                    if (msg.obj != null) {
                        onNewFrame(msg.obj);
                        frameNo++;
                    }
                }

            };

            mRecorderClient.onRecorderStarted();
            onFeedReady();
        }
    };

    /**
     * Subclasses may override this to start the shot loop at a later point.
     */
    public void onFeedReady() {
        mBeginMillis = System.currentTimeMillis();
        mMainHander.sendEmptyMessage(0);
    }

    public void startRecord() {
        if (mParams == null || mRecorderClient == null) {
            throw new IllegalStateException("mParams and mRecorderClient can't be null!!!");
        }

        feedThread.start();
    }

    public void stopRecord() {
        Log.i(TAG, "BaseRecorder---->停止本地录制");
        synchronized (this) {
            feedHandler = null;

            // quitSafely (API 18+) lets messages already due be handled before the looper ends,
            // while quit drops the pending ones.
            if (Build.VERSION.SDK_INT >= 18) {
                feedThread.quitSafely();
            } else {
                feedThread.quit();
            }
        }
    }

    public abstract void clean();

    public abstract void onNewFrame(Object frame);

    public interface RecorderInterface {
        /**
         * 获取下一帧
         *
         * @return 帧图像
         */
        Bitmap takeFrame();

        void onRecorderStarted();

        void onRecorderUnSupported();

        void onRecorderStopped(boolean successed, String msg);

        /**
         * 录制进度变化
         *
         * @param progress 从0到100
         */
        void onRecorderProgressChanged(int progress);
    }
}
