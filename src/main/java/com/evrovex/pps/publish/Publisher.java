/*
 * Captures a View as a still JPEG, an animated GIF or an MP4, and reports progress and the result
 * to one PublishListener. start picks the path: a still frame is saved at once, while a timed
 * capture builds EncoderParams and runs a recorder that pulls frames through takeFrame. Recorder
 * callbacks become messages for a main-looper handler. That handler moves the step, falls back to
 * software recording, and either reports or hands off to doPostProcess, which runs the post
 * processor on a worker thread. The step field keeps start from running a second job, and canceled
 * is checked at each stage.
 */
package com.evrovex.pps.publish;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.multimedia.ffmpeg.PostProcessor;
import com.evrovex.library.multimedia.mp4.BaseRecorder;
import com.evrovex.library.multimedia.mp4.EncoderParams;
import com.evrovex.library.multimedia.mp4.HWRecorder;
import com.evrovex.library.multimedia.mp4.SWRecorder;
import com.evrovex.pps.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class Publisher implements BaseRecorder.RecorderInterface, PostProcessor.ProgressListener {
    protected static final String TAG = "Publisher";

    public static final int MSG_RECORD_STARTED = 0;
    public static final int MSG_RECORD_STOPPED = 1;
    public static final int MSG_RECORD_PROGRESS = 2;
    public static final int MSG_RECORD_UNSUPPORTED = 3;
    public static final int MSG_RECORD_SCREEN_ON = 4;

    /**
     * Stage of the current job: start only begins a job at STEP_NONE, and cancel chooses its
     * action from this value.
     */
    public enum Step {
        STEP_NONE,
        STEP_PREPARE,
        STEP_RECORDING,
        STEP_PROCESS
    }

    public enum Type {
        DYNAMIC_IMAGE,
        STATIC_IMAGE,
        VIDEO,
    }

    public interface PublishListener {
        void onProgressChanged(int progress);
        void onResult(boolean succ, String msg);
    }

    protected static Publisher sPublisher = null;

    /**
     * The instance is created lazily on the first call; the constructor reads the screen width and
     * creates the cache folders.
     */
    public static Publisher get() {
        if (sPublisher == null) {
            sPublisher = new Publisher();
        }

        return sPublisher;
    }

    /**
     * Runs on the main looper, so step changes driven by recorder callbacks and the listener calls
     * made here happen on the main thread.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_STARTED:
                    step = Step.STEP_RECORDING;
                    break;
                case MSG_RECORD_STOPPED:
                    // A canceled job cleans the recorder and reports the cancel here, without
                    // looking at the recording result.
                    if (canceled) {
                        recoder.clean();
                        reportCancelResult();
                        step = Step.STEP_NONE;
                        break;
                    }
                    boolean succ = msg.arg1 == 1;
                    String text = (String) msg.obj;
                    // A failed hardware recording gets a second try with the software recorder;
                    // any other failure goes straight to the listener.
                    if (!succ) {
                        if (recoder instanceof HWRecorder) {
                            trySwRecorder();
                        } else {
                            reportFailResult(text);
                        }
                    } else if (recoder instanceof HWRecorder
                            && curType == Type.VIDEO) {
                        reportSuccessResult(text);
                    } else {
                        doPostProcess(text);
                    }

                    break;
                case MSG_RECORD_PROGRESS:
                    int percent = msg.arg1;
                    LogUtils.i(TAG, "onRecorderProgressChanged " + percent);
                    // When post processing follows, recording fills only the first half of the
                    // bar: 60 percent recorded shows as 30, and onFrameTimeChanged later fills 50
                    // to 100.
                    if (recoder instanceof SWRecorder || curType != Type.VIDEO ) {
                        mPublishListener.onProgressChanged(percent / 2);
                    } else {
                        mPublishListener.onProgressChanged(percent);
                    }
                    break;
                case MSG_RECORD_UNSUPPORTED:
                    trySwRecorder();
                    break;
                // generateMp4 turns keep-screen-on on and reportResult turns it off, both through
                // this message so the View is touched on the main thread.
                case MSG_RECORD_SCREEN_ON:
                    boolean screenOn = (Boolean)msg.obj;
                    srcView.setKeepScreenOn(screenOn);
                    break;
            }
        }

        ;
    };

    /**
     * Cleans the current recorder before replacing it; without a post processor the software path
     * cannot finish, so the job ends as unsupported.
     */
    private void trySwRecorder() {
        recoder.clean();
        if (postProcessor == null) {
            reportResult(false, "Device not support");
        } else {
            recoder = new SWRecorder(this, params);
            recoder.startRecord();
        }
    }

    @Override
    public void onFrameTimeChanged(final int ms) {
        if (canceled) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                int percent = Math.min(ms * 100 / params.timeDuration, 100);
                mPublishListener.onProgressChanged(50 + percent / 2);
            }
        });
    }

    private PublishListener mPublishListener;

    private String curMp4FilePath;
    private String videoCachePath;
    private String imageCachePath;
    private BaseRecorder recoder = null;
    /**
     * Written by cancel and read by the recorder callbacks and the post-processing thread, hence
     * volatile.
     */
    private volatile boolean canceled = false;
    private PostProcessor postProcessor = PostProcessor.get();

    /**
     * Factor applied to every captured frame and to the encoded frame size; it stays 1.0 when the
     * screen is no wider than Constants.IMAGE_WIDTH.
     */
    public float scale = 1.0f;

    private EncoderParams params;

    protected View srcView;

    /**
     * Read and written by the main thread, the caller of start and cancel, and the post-processing
     * thread.
     */
    private volatile Step step = Step.STEP_NONE;

    private Type curType;

    protected Publisher() {
        int screenWidth = CommonUtils.getScreenWidth(ContextUtils.getContext());
        // Example: a ratio of 0.463 becomes Math.round(4.63) / 10 = 0.5.
        if (screenWidth > Constants.IMAGE_WIDTH) {
            scale = Constants.IMAGE_WIDTH * 1.0f / screenWidth;
            scale = Math.round(scale * 10) / 10.0f; // keep one decimal place
        }
        LogUtils.i(TAG, "width=" + Constants.IMAGE_WIDTH + ", scale=" + scale);

        videoCachePath = FileUtils.getDataPath() + File.separator + "videos";
        FileUtils.createIfNoExists(videoCachePath);

        imageCachePath = FileUtils.getDataPath() + File.separator + "images";
        FileUtils.createIfNoExists(imageCachePath);

        // Looks up the View field that holds the unscaled drawing cache once. When it is absent
        // the field stays null and takeFrame uses only the slow path.
        try {
            viewBitmapField = View.class.getDeclaredField("mUnscaledDrawingCache");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            viewBitmapField = null;
        }
    }

    private void reportCancelResult() {
        reportResult(false, "User Canceled");
    }

    private void reportFailResult(String reason) {
        reportResult(false, reason);
    }

    private void reportSuccessResult(String filepath) {
        reportResult(true, filepath);
    }

    /**
     * Clears the step at once so a new start is allowed. It then delivers onResult and the final
     * progress of 100 or 0 through the main-looper handler, and turns keep-screen-on off.
     */
    private void reportResult(final boolean succ, final String msg) {
        step = Step.STEP_NONE;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPublishListener.onResult(succ, msg);
                mPublishListener.onProgressChanged(succ ? 100 : 0);
            }
        });
        mMainHandler.obtainMessage(MSG_RECORD_SCREEN_ON, false).sendToTarget();
    }

    /**
     * prcPath is the text from the recorder's stop callback; for software recordings it is passed
     * as the source of the frames named by the %d.jpg pattern.
     */
    private void doPostProcess(final String prcPath) {
        if (postProcessor == null) {
            reportFailResult("Fail to do post process");
        } else {
            new Thread(new Runnable() {
                int ret = -1;

                @Override
                public void run() {
                    switch (curType) {
                        case VIDEO:
                            // Setting STEP_PROCESS makes cancel report at once instead of trying
                            // to stop a recorder.
                            step = Step.STEP_PROCESS;
                            String videoPath = videoCachePath + File.separator
                                    + System.currentTimeMillis() + ".mp4";
                            // The encoder bitrate is divided by 1024 before it is passed, and the
                            // frame rate comes from the same EncoderParams used for recording.
                            ret = postProcessor.generateVideoByImages(prcPath, "%d.jpg",
                                    videoPath, params.getBitrate() / 1024, params.getFrameRate(), Publisher.this);

                            recoder.clean();
                            // cancel has already reported by this point, so a canceled job only
                            // deletes its output and sends no result.
                            if (canceled) {
                                FileUtils.deleteFile(videoPath);
                                break;
                            }

                            File videoFile = new File(videoPath);
                            // Success needs both a zero return code and an existing file; a
                            // partial file left by a failure is removed.
                            if (ret == 0 && videoFile.exists()) {
                                reportResult(true, videoPath);
                            } else {
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                                reportFailResult("Fail to create mp4!");
                            }
                            break;
                        case DYNAMIC_IMAGE:
                            step = Step.STEP_PROCESS;
                            String gifPath;
                            if (recoder instanceof SWRecorder) {
                                gifPath = imageCachePath + File.separator
                                        + System.currentTimeMillis() + ".gif";
                                ret = postProcessor.generateGifByImages(prcPath, "%d.jpg",
                                        gifPath, params.getFrameRate(), Publisher.this);
                            } else {
                                // A hardware recording is already an MP4, so it is converted
                                // straight to a GIF with the same base name. The length passed is
                                // whole seconds plus one, so 2500 ms gives 3.
                                File f = new File(params.videoPath);
                                gifPath = imageCachePath + File.separator
                                        + f.getName().replace(".mp4", ".gif");
                                ret = postProcessor.mp4ToGif(params.videoPath, gifPath,
                                        params.getFrameRate(), params.timeDuration / 1000 + 1, Publisher.this);
                            }

                            recoder.clean();
                            if (canceled) {
                                FileUtils.deleteFile(gifPath);
                                break;
                            }

                            File gifFile = new File(gifPath);
                            if (ret == 0 && gifFile.exists()) {
                                reportResult(true, gifPath);
                            } else {
                                if (gifFile.exists()) {
                                    gifFile.delete();
                                }
                                reportFailResult("Fail to create gif!");
                            }
                            break;
                    }
                    // Uses the same lock as cancel, so cancel's step check and its report cannot
                    // interleave with this reset.
                    synchronized (Publisher.this) {
                        recoder = null;
                        step = Step.STEP_NONE;
                    }
                }
            }).start();
        }
    }

    /**
     * Each recorder callback only posts a message; the work happens in mMainHandler on the main
     * thread.
     */
    @Override
    public void onRecorderStarted() {
        mMainHandler.obtainMessage(MSG_RECORD_STARTED).sendToTarget();
    }

    @Override
    public void onRecorderStopped(boolean succ, String text) {
        LogUtils.i(TAG, "onStopped: success=" + succ
                + ", msg=" + text + ", canceled = " + canceled);
        mMainHandler.obtainMessage(MSG_RECORD_STOPPED, succ ? 1 : 0, -1, text).sendToTarget();
    }

    @Override
    public void onRecorderUnSupported() {
        mMainHandler.obtainMessage(MSG_RECORD_UNSUPPORTED).sendToTarget();
    }

    /**
     * Tries the reflective drawing-cache read first, and falls back to getDrawingCache when the
     * field is missing or the read yields null.
     */
    @Override
    public Bitmap takeFrame() {
        Bitmap frame = null;
        LogUtils.i(TAG, "taking frame");
        if (viewBitmapField != null)
            frame = takeFrameFast();
        if (frame == null) {
            frame = takeFrameSlow();
        }
        return frame;
    }

    private Field viewBitmapField;

    /**
     * Builds the drawing cache, takes the Bitmap straight from the View's private field and scales
     * it by scale; an IllegalAccessException yields null, which sends takeFrame to the slow path.
     */
    private Bitmap takeFrameFast() {
        Bitmap ret = null;
        try {
            srcView.setDrawingCacheEnabled(true);
            srcView.buildDrawingCache();
            viewBitmapField.setAccessible(true);
            Bitmap temp  = (Bitmap) viewBitmapField.get(srcView);
            viewBitmapField.set(srcView, null); // 只复制给外部，View内部缓存清除
            viewBitmapField.setAccessible(false);
            LogUtils.i(TAG, "took frame by fast");
            ret = BitmapUtils.scale(temp, scale);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the scaled drawing cache and then disables the cache again; any exception yields null.
     */
    private Bitmap takeFrameSlow() {
        Bitmap ret = null;
        try {
            srcView.setDrawingCacheEnabled(true);
            ret = BitmapUtils.scale(srcView.getDrawingCache(), scale);
            srcView.setDrawingCacheEnabled(false);
            LogUtils.i(TAG, "took frame by slow");
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    @Override
    public void onRecorderProgressChanged(final int percent) {
        Message msg = mMainHandler.obtainMessage(MSG_RECORD_PROGRESS);
        msg.arg1 = percent;
        msg.sendToTarget();
    }

    private File savePicture(Bitmap bmp) {
        File ret = null;
        if (bmp == null) {
            return null;
        }
        // Files are named by the current time in milliseconds inside the image cache folder.
        ret = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(ret);
            // The picture is written as a JPEG at quality 80. Null is returned when there is no
            // bitmap, the file cannot be opened or the picture cannot be written.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                ret.delete();
                ret = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Throws when listener is null and ignores the call while a job is running. Otherwise it
     * resets canceled and stores the listener, View and type that the callbacks use.
     */
    public void start(PublishListener listener, View srcView, int duration, Type type) {
        if (listener == null) {
            throw new RuntimeException("Have no listener, don't work");
        }

        if (step != Step.STEP_NONE) {
            LogUtils.i(TAG, "busy with step " + step);
            return;
        } else {
            step = Step.STEP_PREPARE;
        }

        canceled = false;
        mPublishListener = listener;
        curType = type;

        this.srcView = srcView;

        switch (type) {
            case DYNAMIC_IMAGE:
                if (postProcessor == null) {
                    reportResult(false, "device not support");
                    break;
                }
                // DYNAMIC_IMAGE falls through to the VIDEO case, so its duration also meets the
                // 1000 ms floor: 700 passes the first check and then becomes 1000.
                if (duration < 500) {
                    duration = 500;
                }
            case VIDEO:
                if (duration < 1000) {
                    duration = 1000;
                }
                generateMp4(duration);
                break;
            case STATIC_IMAGE:
                // A still image is taken, saved and reported on the caller's thread, with no
                // recorder.
                Bitmap frame = takeFrame();
                File pic = savePicture(frame);
                if (pic != null) {
                    reportResult(true, pic.getAbsolutePath());
                } else {
                    reportResult(false, "Fail save picture");
                }
                break;
        }
    }

    /**
     * For timed captures the method sets the flag, and what follows depends on the step.
     */
    public void cancel() {
        if (curType == Type.STATIC_IMAGE) return;

        canceled = true;

        switch (step) {
            // Before recording starts only the flag is set; onFrameTimeChanged and the stop
            // handling check it later.
            case STEP_NONE:
                break;
            case STEP_PREPARE:
                break;
            // Stopping the recorder leads to its stop callback, where the canceled flag turns the
            // result into a cancel report.
            case STEP_RECORDING:
                recoder.stopRecord();
                break;
            case STEP_PROCESS:
                synchronized (this) {
                    if (step == Step.STEP_PROCESS) {
                        reportCancelResult();
                        // The worker thread resets the step when it finishes, so no new job
                        // starts before then.
                        step = Step.STEP_PROCESS;
                    }
                }
                break;
        }
    }

    /**
     * Turns keep-screen-on on, builds EncoderParams for a timestamped MP4 in the video cache and
     * starts a software recorder. The frame size comes from srcView's current size, so a View with
     * zero size gives zero frames.
     */
    public void generateMp4(int duration) {
        mMainHandler.obtainMessage(MSG_RECORD_SCREEN_ON, true).sendToTarget();
        curMp4FilePath = videoCachePath + File.separator + System.currentTimeMillis() + ".mp4";
        LogUtils.i(TAG, "start record to " + curMp4FilePath + ", duration=" + duration + "ms");

        params = new EncoderParams();
        params.videoPath = curMp4FilePath;
        // Width is rounded down to an even number and height down to a multiple of 16: scale 0.5
        // on a 1085 x 1000 View gives 542 x 496.
        params.frameWidth = (int) (scale * srcView.getWidth()) & ~0x1;
        params.frameHeight = (int) (scale * srcView.getHeight())  & ~0xF;
        params.bitRateQuality = EncoderParams.Quality.MIDDLE;
        params.frameRateDegree = EncoderParams.FrameRate._15fps;
        params.timeDuration = duration;

        LogUtils.i(TAG, "bitrate " + params.getBitrate());
        recoder = new SWRecorder(this, params);
        recoder.startRecord();
    }
}
