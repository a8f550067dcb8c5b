/*
 * Runs ffmpeg command lines through a native library, sharing one static progress listener between
 * calls. The library loads when the class loads. If loading fails, the public flag turns false and
 * runCommand returns -1 without running anything.
 */
package com.evrovex.library.multimedia.ffmpeg;

import com.evrovex.library.common.utils.LogUtils;

import java.util.ArrayList;

public class FFMpeg {
    private static final String TAG = FFMpeg.class.getSimpleName();

    private static PostProcessor.ProgressListener listener;

    public static boolean mIsSupportedDevice = true;

    static {
        try {
            System.loadLibrary("ffmpeg");
        } catch (Error e) {
            e.printStackTrace();
            mIsSupportedDevice = false;
        }
    }

    // Called from native code while a command runs.
    @SuppressWarnings("unused")
    public static void onProgressChanged(int last_pts) {
        if (listener != null) {
            listener.onFrameTimeChanged(last_pts);
        }
    }

    private static native int execute(String[] argv);

    private static native void interrupt();

    public static int runCommand(ArrayList<String> cmds, PostProcessor.ProgressListener processListener) {
        if (!mIsSupportedDevice) {
            return -1;
        }
        // The listener is held only while execute runs, so native progress callbacks during that
        // command reach it and later ones are dropped.
        listener = processListener;
        String[] argv = cmds.toArray(new String[0]);
        LogUtils.d(TAG, cmds.toString());
        int result = execute(argv);
        listener = null;
        return result;
    }

    public static void exit() {
        interrupt();
    }
}
