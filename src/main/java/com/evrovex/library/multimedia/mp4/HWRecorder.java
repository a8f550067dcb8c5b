/*
 * Records captured frames to an MP4 file by combining BaseRecorder's capture loop with an
 * H264Encoder thread and an AVMuxer. startRecord starts the feed thread, allocates YUV conversion
 * memory, creates the muxer at videoPath and starts the encoder. The shot loop begins only when
 * the encoder reports it has started, through a main-looper message. Each frame is converted to
 * the YUV layout the encoder chose and pushed to it. When the encoder stops, the main-looper
 * handler reports either an unsupported device, or success or failure depending on the size of the
 * written file.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.multimedia.yuv.YuvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HWRecorder extends BaseRecorder implements H264Encoder.MediaCodecStartListener {
    private static final String TAG = "HWRecorder";
    public static final boolean DEBUG = true;

    public static final int MSG_RECORD_STARTED = 0;
    public static final int MSG_RECORD_STOPPED = 1;

    /**
     * Output files of this many bytes or fewer count as failures and are deleted.
     */
    private static final int MIN_FILE_LEN = 1000;//1k = 1000

    private AVMuxer mMuxer;// 合成混合器
    private H264Encoder mH264Consumer;// H.264

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_STARTED:
                    LogUtils.i(TAG, "onMediaCodecStarted");
                    // The shot loop starts and the begin time resets only once the codec is
                    // running, so progress excludes codec start-up time.
                    mMainHander.sendEmptyMessage(0);

                    mBeginMillis = System.currentTimeMillis();
                    mRecorderClient.onRecorderStarted();
                    break;

                case MSG_RECORD_STOPPED:
                    LogUtils.i(TAG, "onMediaCodecStopped");
                    // arg1 carries the flag set in onMediaCodecStopped. A codec that never started
                    // is reported as unsupported, and only BaseRecorder's stopRecord runs, which
                    // halts the shot loop and the feed thread.
                    boolean started = msg.arg1 == 1;
                    if (!started) {
                        mRecorderClient.onRecorderUnSupported();
                        HWRecorder.super.stopRecord();
                    } else {
                        File videoFile = new File(mParams.videoPath);
                        if (videoFile.exists()) {
                            if (videoFile.length() > MIN_FILE_LEN) {
                                mRecorderClient.onRecorderStopped(true, mParams.videoPath);
                                return;
                            } else {
                                videoFile.delete();
                            }
                        }

                        mRecorderClient.onRecorderStopped(false, "Fail to create mp4 file on " + mParams.videoPath);
                    }
                    break;
            }
        }
    };

    public HWRecorder(RecorderInterface client, EncoderParams params) {
        super(client, params);
    }

    @Override
    public void onMediaCodecStarted() {
        // This runs on the encoder thread; the message moves the work onto the main looper.
        mHandler.obtainMessage(MSG_RECORD_STARTED).sendToTarget();
    }

    @Override
    public void onMediaCodecStopped(boolean started) {
        Message msg = mHandler.obtainMessage(MSG_RECORD_STOPPED);
        msg.arg1 = started ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void onNewFrame(Object frame) {
        // calling stopRecord() may set mH264Consumer null
        if (mH264Consumer == null || mMuxer == null || !mH264Consumer.isRunning()) {
            return;
        }

        // This runs on the feed thread. The buffer holds one 4:2:0 frame of width × height × 3 / 2
        // bytes, so 1280×720 needs 1,382,400.
        Bitmap bmp = (Bitmap) frame;

        byte[] tmp = new byte[mParams.frameWidth * mParams.frameHeight * 3 / 2];
        // The conversion matches the color format the encoder picked: NV21 for semi-planar, YV12
        // for planar.
        if (mH264Consumer.isSemiPlanarYUV()) {
            YuvUtils.ARGBToNV21Bylibyuv(bmp, tmp);
        } else {
            YuvUtils.ABGRToYV12Bylibyuv(bmp, tmp);
        }

        // The bitmap returned by takeFrame is recycled here, so the client must not reuse it.
        bmp.recycle();
        mH264Consumer.addData(tmp);
    }


    @Override
    public void clean() {
        FileUtils.deleteFile(mParams.videoPath);
    }

    /**
     * 录制改由编码器启动后开始，这里不做处理
     */
    @Override
    public void onFeedReady() {
    }

    /**
     * Writes one raw frame to frameNo.raw under Global.SDCARD_ROOT; any failure is only printed.
     */
    private void saveYuv(byte[] bytes, int frameNo) {
        File file = new File(Global.SDCARD_ROOT, frameNo + ".raw");
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            stream.write(bytes, 0, bytes.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (stream != null) {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startRecord() {
        // Starts the feed thread first. Its onFeedReady does nothing here, so no shot is taken
        // until the codec reports it has started.
        super.startRecord();

        // Conversion buffers are sized to the frame; freeMemory in stopRecord releases them.
        YuvUtils.allocMemory(mParams.frameWidth, mParams.frameHeight);

        mH264Consumer = new H264Encoder();
        mH264Consumer.setMediaCodecStartListener(this);

        synchronized (HWRecorder.this) {
            // The muxer is attached before the encoder thread starts, so run adds the track when
            // the encoder's output format arrives.
            mMuxer = new AVMuxer(mParams.videoPath);

            if (mH264Consumer != null) {
                mH264Consumer.setMuxer(mMuxer, mParams);
            }
        }
        mH264Consumer.start();
    }

    @Override
    public void stopRecord() {
        Log.i(TAG, "HWRecorder---->停止本地录制");
        // Stopping the feed first keeps new frames from reaching the encoder while it is torn
        // down. This method also runs on the feed thread when the duration is met, holding the
        // same object lock as BaseRecorder.
        super.stopRecord();

        synchronized (HWRecorder.this) {

            if (mMuxer != null) {
                mMuxer.release();
                mMuxer = null;
            }

            if (mH264Consumer != null) {
                // setMuxer(null, null) empties the encoder's weak references, so buffers drained
                // before the thread ends are no longer passed to the released muxer.
                mH264Consumer.setMuxer(null, null);
                mH264Consumer.exit();// 取消编码线程
                try {
                    final H264Encoder consumer = mH264Consumer;
                    mH264Consumer = null;
                    if (consumer != null) {
                        // interrupt cuts short the encoder's sleeps. join waits until run has
                        // stopped the codec and posted MSG_RECORD_STOPPED, which the main looper
                        // then handles.
                        consumer.interrupt();
                        consumer.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        YuvUtils.freeMemory();
        Log.i(TAG, "HWRecorder---->停止本地录制OK");
    }
}
