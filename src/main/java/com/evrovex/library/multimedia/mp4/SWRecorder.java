/*
 * Records frames in software by saving each incoming Bitmap as a JPEG in a "temp" directory under
 * the app data path, which the constructor prepares through FileUtils.getNewEmptyDir. onNewFrame
 * passes each frame to saveFrame, which names the file after the inherited frameNo. stopRecord
 * tells the client whether that directory holds any file and passes its path; clean deletes the
 * directory.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SWRecorder extends BaseRecorder {
    public static final boolean DEBUG = true;
    private static final String TAG = "BaseRecorder";

    private String tempPath;

    public SWRecorder(RecorderInterface client,EncoderParams params) {
        super(client,params);
        tempPath = FileUtils.getDataPath() + File.separator + "temp";
        FileUtils.getNewEmptyDir(tempPath);
    }

    /**
     * Writes one raw buffer to the SD card root as "<frameNo>.raw"; a write error is only printed,
     * and the stream is still flushed and closed when it was opened.
     */
    private void saveYuv(byte[] buffer, int frameNo){

        File f = new File(Global.SDCARD_ROOT,  frameNo+".raw");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(buffer, 0,buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses at JPEG quality 90 into "<frameNo>.jpg" in tempPath, so a repeated frameNo
     * overwrites the earlier file; returns null only when the file cannot be opened.
     */
    private File saveFrame(Bitmap bmp) {
        File f = new File(tempPath, frameNo+".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            LogUtils.i(TAG, "saved "+f.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the null-return path, so an opened stream is always
            // closed.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return f;
    }

    @Override
    public void onNewFrame(Object frame) {

        if (DEBUG) LogUtils.i(TAG, "saving frame");
        saveFrame((Bitmap) frame);
    }

    @Override
    public void clean() {
        FileUtils.deleteDirectory(tempPath);
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        File file = new File(tempPath);
        // Success is reported as soon as at least one frame file exists, for example a single
        // saved "0.jpg"; an empty directory reports false with the same path.
        if (file.listFiles().length > 0){
            mRecorderClient.onRecorderStopped(true,tempPath);
        }else {
            mRecorderClient.onRecorderStopped(false,tempPath);
        }

    }
}
