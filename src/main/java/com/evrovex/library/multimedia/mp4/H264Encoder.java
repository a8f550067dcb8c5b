/*
 * Runs a hardware H.264 encoder on its own thread and feeds its output to an AVMuxer. run picks
 * the first encoder offering video/avc, chooses a YUV 4:2:0 color format and configures the codec
 * from EncoderParams, then reports start or failure to the MediaCodecStartListener. It drains
 * encoded buffers until exit is called, skips SPS and PPS units, passes the rest to the muxer and
 * finally releases the codec. Another thread pushes raw frames with addData, and these are
 * accepted only after the codec has started. The muxer and parameters come through setMuxer and
 * are held by weak references.
 */
package com.evrovex.library.multimedia.mp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.evrovex.library.common.utils.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H264Encoder extends Thread {
    private static final String TAG = "H264Encoder";
    private static final String MIME_TYPE = "video/avc";
    //I帧间隔(越小视频越清晰，gop值变小)
    private static final int FRAME_INTERVAL = 1;
    //编码器缓存区等待超时，单位微秒
    private static final int TIMES_OUT = 10000;

    /**
     * Held weakly, so the encoder does not keep the muxer or the parameters alive; once either is
     * collected, output is dropped and startCodec returns false.
     */
    private WeakReference<AVMuxer> mMuxerRef;
    private WeakReference<EncoderParams> mParamsRef;
    private MediaFormat newFormat;

    private MediaCodec mVideoEncodec;
    /**
     * Target frame spacing for addData's throttle, fixed at 50 ms regardless of EncoderParams.
     */
    private long millisPerframe = 50;
    private long lastPush = 0;

    private MediaCodecStartListener mMediaCodecStartListener;

    // encoder start flag
    private boolean isExit = false;
    /**
     * Set from startCodec's result on the encoder thread. addData drops frames until it is true,
     * and stopCodec reports its value to the listener before clearing it.
     */
    private boolean isEncoderStart = false;
    //是否采用NV21格式
    private boolean isNV21 = true;

    //是否添加了关键帧
    private boolean isAddKeyFrame = true;

    /**
     * Color format chosen by selectSupportColorFormat; it is 0 when the codec offers no recognized
     * format.
     */
    private int mColorFormat;

    /**
     * 编码器启动和停止监听器
     */
    public interface MediaCodecStartListener {

        void onMediaCodecStarted();

        void onMediaCodecStopped(boolean started);

    }

    public void setMediaCodecStartListener(MediaCodecStartListener listener) {
        mMediaCodecStartListener = listener;
    }

    /**
     * 保存混合器和录制参数
     *
     * @param muxer  混合器
     * @param params 录制参数
     */
    public synchronized void setMuxer(AVMuxer muxer, EncoderParams params) {
        // A track is added here only when the output format is already known; otherwise run adds
        // it on INFO_OUTPUT_FORMAT_CHANGED. The shared lock ensures that a muxer set around the
        // time the format arrives still gets the track once.
        this.mMuxerRef = new WeakReference<>(muxer);
        this.mParamsRef = new WeakReference<>(params);
        AVMuxer mMuxer = mMuxerRef.get();
        if (mMuxer != null && newFormat != null) {
            mMuxer.addTrack(newFormat, true);
        }
    }

    public boolean isSemiPlanarYUV() {
        return isNV21;
    }

    private boolean startCodec() {
        // Returns false when the parameters are gone, no AVC encoder exists, or the codec cannot
        // be created, configured or started. The listener's onMediaCodecStarted is called only on
        // success.
        if (mParamsRef == null || mParamsRef.get() == null) {
            return false;
        }
        isExit = false;
        EncoderParams mParams = mParamsRef.get();

        try {
            MediaCodecInfo mCodecInfo = selectSupportCodec(MIME_TYPE);
            if (mCodecInfo == null) {
                Log.d(TAG, "匹配编码器失败" + MIME_TYPE);
                return false;
            }

            // This call also sets isNV21 as a side effect, which decides the YUV layout HWRecorder
            // produces.
            mColorFormat = selectSupportColorFormat(mCodecInfo, MIME_TYPE);

            LogUtils.i(TAG, "mColorFormat=" + mColorFormat);

            mVideoEncodec = MediaCodec.createByCodecName(mCodecInfo.getName());
        } catch (IOException e) {
            Log.e(TAG, "创建编码器失败" + e.getMessage());
            e.printStackTrace();
            return false;
        }

        // Width is rounded up to even (721 becomes 722, 720 stays 720); height is used as given.
        MediaFormat mFormat = MediaFormat.createVideoFormat(MIME_TYPE, (mParams.frameWidth + 1) / 2 * 2, mParams.frameHeight);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mParams.getBitrate());
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mParams.getFrameRate());
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);// 关键帧间隔时间 单位s

        if (mVideoEncodec != null) {
            try {
                mVideoEncodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mVideoEncodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Log.d(TAG, "配置、启动视频编码器");
            // This is called on the encoder thread.
            mMediaCodecStartListener.onMediaCodecStarted();
        }
        return true;
    }

    private void stopCodec() {
        // Reports whether the codec had started, before the flag is cleared below.
        mMediaCodecStartListener.onMediaCodecStopped(isEncoderStart);

        if (mVideoEncodec != null) {
            mVideoEncodec.stop();
            mVideoEncodec.release();
            mVideoEncodec = null;
            isAddKeyFrame = false;
            isEncoderStart = false;
            Log.d(TAG, "关闭视频编码器");
        }
    }

    /**
     * 添加编码数据
     *
     * @param yuvData byte[]
     */
    public void addData(byte[] yuvData) {
        // Frames that arrive before the codec starts, or after it stops, are discarded.
        if (!isEncoderStart) {
            return;
        }

        if (mParamsRef == null) {
            return;
        }
        //首先放入编码队列
        try {
            // lastPush is set only on the first frame, so later frames measure time since that
            // first push. Example: 20 ms after it, the wait is (50 − 20) / 2 = 15 ms; from 50 ms
            // on there is no wait.
            if (0 == lastPush) {
                lastPush = System.currentTimeMillis();
            }

            long time = System.currentTimeMillis() - lastPush;

            if (time >= 0) {
                time = millisPerframe - time;
                if (time > 0) {
                    // If the thread is interrupted during this sleep, the catch skips
                    // feedMediaCodecData and the frame is not fed.
                    Thread.sleep(time / 2);
                }
            }

            feedMediaCodecData(yuvData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向编码器输入数据
     */
    private void feedMediaCodecData(byte[] data) {
        // The array from getInputBuffers is used before API 21; from API 21 on,
        // getInputBuffer(index) supplies the buffer.
        ByteBuffer[] inputBuffers = mVideoEncodec.getInputBuffers();
        // 获取输入buffer index
        int inputBufferIndex = mVideoEncodec.dequeueInputBuffer(TIMES_OUT);
        ByteBuffer inputBuffer;
        if (inputBufferIndex >= 0) {
            if (!isLollipop()) {
                inputBuffer = inputBuffers[inputBufferIndex];
            } else {
                inputBuffer = mVideoEncodec.getInputBuffer(inputBufferIndex);
            }
            LogUtils.i(TAG, "feedMediaCodecData " + data.length + "B to " + inputBuffer.limit() + "B");
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(data);
            ((Buffer) inputBuffer).clear();
            // The presentation time is in microseconds derived from System.nanoTime, and every
            // input is flagged as a key frame.
            mVideoEncodec.queueInputBuffer(inputBufferIndex, 0, data.length, (System.nanoTime() / 1000), MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    /***
     * 循环取出编码后的数据写入混合器，直到退出
     */
    @Override
    public void run() {
        LogUtils.i(TAG, "H264 encoder starting");

        // 创建编码器，同时配置编码器
        isEncoderStart = startCodec();

        if (!isEncoderStart) {
            LogUtils.i(TAG, "H264 encoder start failed");
            mMediaCodecStartListener.onMediaCodecStopped(false);
            return;
        }
        MediaCodec.BufferInfo mBufferInfo;
        ByteBuffer[] outputBuffers = null;
        // The outer loop checks isExit and re-reads the output array after each drain. The inner
        // loop keeps draining while dequeueOutputBuffer returns a buffer index, and leaves on any
        // of the negative info codes.
        while (!isExit) {
            outputBuffers = mVideoEncodec.getOutputBuffers();
            mBufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex;
            do {
                // 获取输出buffer index
                outputBufferIndex = mVideoEncodec.dequeueOutputBuffer(mBufferInfo, TIMES_OUT);
                ByteBuffer outputBuffer = null;
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i(TAG, "获得编码器输出缓存区超时");
                    // Interrupts sent by stopRecord end this sleep early and are ignored.
                    try {
                        // 没有输出数据，等5毫秒
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // From API 21 the array is not needed, because getOutputBuffer(index) is
                    // called for each buffer.
                    if (!isLollipop()) {
                        // not expected for an encoder
                        outputBuffers = mVideoEncodec.getOutputBuffers();
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    synchronized (H264Encoder.this) {

                        // Kept so that a muxer attached later via setMuxer still gets the
                        // track.
                        newFormat = mVideoEncodec.getOutputFormat();
                        if (mMuxerRef != null) {
                            // should happen before receiving buffers, and should only happen once
                            AVMuxer mMuxer = mMuxerRef.get();
                            if (mMuxer != null) {
                                mMuxer.addTrack(newFormat, true);
                            }
                        }
                    }

                    Log.i(TAG, "编码器输出缓存区格式改变，添加视频轨道到混合器");
                } else {
                    if (!isLollipop()) {
                        outputBuffer = outputBuffers[outputBufferIndex];
                    } else {
                        outputBuffer = mVideoEncodec.getOutputBuffer(outputBufferIndex);
                    }
                    // Up to API 19, the buffer's position and limit are set from BufferInfo so
                    // they frame the encoded data.
                    if (isKitkat()) {
                        ((Buffer) outputBuffer).position(mBufferInfo.offset);
                        ((Buffer) outputBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                    }

                    // Byte 4 is the NAL header that follows a 4-byte Annex B start code; its low
                    // five bits are the NAL unit type, where 7 is SPS and 8 is PPS.
                    int type = ((outputBuffer.get(4) & 0x1F));
                    Log.d(TAG, "------还有数据---->" + type);
                    if (type == 7 || type == 8) {
                        Log.e(TAG, "------PPS、SPS帧(非图像数据)，忽略-------");
                        // These configuration buffers are released below without reaching the
                        // muxer.
                        mBufferInfo.size = 0;
                    } else {// 码数据
                        if (mMuxerRef != null) {
                            AVMuxer mMuxer = mMuxerRef.get();
                            if (mMuxer != null) {
                                Log.i(TAG, "------编码混合  视频普通帧数据-----" + mBufferInfo.size);
                                mMuxer.pumpStream(outputBuffer, mBufferInfo, true);
                            }
                        }
                    }
                    // Every dequeued buffer is returned whether muxed or not; render is false
                    // because the codec was configured without an output surface.
                    mVideoEncodec.releaseOutputBuffer(outputBufferIndex, false);
                }
            } while (outputBufferIndex >= 0);
        }

        // Reached only after isExit is set; it releases the codec on this thread and notifies the
        // listener.
        stopCodec();
    }

    /**
     * 退出录制线程
     */
    public void exit() {
        // The run loop sees this flag between drains and then stops the codec; this method does
        // not wait for the thread.
        isExit = true;
    }

    /**
     * 获取录制状态
     *
     * @return boolean
     */
    public boolean isRunning() {
        return !isExit;
    }

    /**
     * 匹配编码器
     */
    private MediaCodecInfo selectSupportCodec(String mimeType) {
        // get the number of known codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        // Returns the first encoder in list order that declares the MIME type, or null if none
        // does.
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // check if this is an encoding codec
            if (!codecInfo.isEncoder()) {
                continue;
            }
            // find the codecs supported type and match it
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * 选择颜色格式，找不到时返回0
     */
    private int selectSupportColorFormat(MediaCodecInfo mCodecInfo, String mimeType) {
        //匹配编码器是否支持它的parames
        MediaCodecInfo.CodecCapabilities capabilities = mCodecInfo.getCapabilitiesForType(mimeType);

        // Takes the first format, in the codec's declared order, that isCodecRecognizedFormat
        // accepts.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            //返回设备对应的yuv格式
            if (isCodecRecognizedFormat(colorFormat)) {
                return colorFormat;
            }
        }
        return 0;
    }


    /**
     * 格式匹配
     */
    private boolean isCodecRecognizedFormat(int colorFormat) {
        // Planar formats select the YV12 path (isNV21 false) and semi-planar formats the NV21
        // path. Unrecognized formats leave isNV21 unchanged.
        switch (colorFormat) {
            // these are the formats we know how to handle
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                isNV21 = false;
                return true;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                isNV21 = true;
                return true;
            default:
                return false;
        }
    }

    /**
     * 安卓5.0
     *
     * @return boolean
     */
    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 安卓4.4
     *
     * @return boolean
     */
    private boolean isKitkat() {
        // True on API 19 and every lower level.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
