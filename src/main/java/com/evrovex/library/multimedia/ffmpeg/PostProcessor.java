/*
 * Builds ffmpeg argument lists for several jobs: turning image files into a video or GIF, cutting
 * a clip of a local or online video into a GIF, and grabbing thumbnail frames. Each list is run
 * through FFMpeg.runCommand and its result code is returned. The singleton is null when the native
 * library failed to load, so callers must check for null before use. Where a ProgressListener is
 * given, progress arrives through it while the command runs, and exit interrupts the running
 * command.
 */
package com.evrovex.library.multimedia.ffmpeg;

import com.evrovex.library.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PostProcessor {
    private static final String TAG = "PostProcessor";
    private static volatile PostProcessor sMultimediaProcessor;

    /**
     * Returns null instead of an instance on unsupported devices; otherwise the instance is
     * created on the first call.
     */
    public static PostProcessor get() {
        if (!FFMpeg.mIsSupportedDevice) {
            return null;
        }
        if (sMultimediaProcessor == null) {
            sMultimediaProcessor = new PostProcessor();
        }
        return sMultimediaProcessor;
    }

    public int generateVideoByImages(String inputDir, String inputFilter, String targetVideo, int kbitRate, int imageFPS, ProgressListener listener) {
        ArrayList<String> array = new ArrayList<>();
        // The first entry fills argv[0], the program-name slot of an ffmpeg command line.
        array.add("ffmpeg");
        array.add("-r");
        array.add(String.valueOf(imageFPS));
        array.add("-i");
        // -i takes the directory joined with inputFilter, so the filter names the image files that
        // form the single input.
        array.add(inputDir + File.separator + inputFilter);

        array.add("-c:v");
        array.add("libx264");
        array.add("-b:v");
        // The bitrate is given in kilobits; for example, 2000 becomes -b:v 2000k.
        array.add(kbitRate + "k");

        array.add("-vf");
        // Rounds width and height down to even numbers, for example 1081x721 becomes 1080x720,
        // since H.264 output in common pixel formats needs even dimensions.
        array.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
        LogUtils.d(TAG, "mp4: " + targetVideo);
        array.add(targetVideo);
        return FFMpeg.runCommand(array, listener);
    }

    public int generateGifByImages(String inputDir, String inputFilter, String targetGif, int imageFPS, ProgressListener listener) {
        ArrayList<String> array = new ArrayList<>();
        array.add("ffmpeg");

        array.add("-r");
        array.add(String.valueOf(imageFPS));
        array.add("-i");
        array.add(inputDir + File.separator + inputFilter);

        array.add("-vf");
        array.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
        LogUtils.d(TAG, "gif: " + targetGif);
        array.add(targetGif);
        return FFMpeg.runCommand(array, listener);
    }

    public int mp4ToGif(String inputVideo, String targetGif, int imageFPS, int cutDuration, ProgressListener listener) {
        ArrayList<String> array = new ArrayList<>();
        array.add("ffmpeg");

        array.add("-ss");
        // -ss and -t come before -i, so they apply to the input and the GIF covers the first
        // cutDuration seconds.
        array.add("00:00:00");

        array.add("-t");
        array.add(String.valueOf(cutDuration));
        array.add("-i");
        array.add(inputVideo);

        array.add("-r");
        array.add(String.valueOf(imageFPS));
        array.add("-vf");
        array.add("fps=" + String.valueOf(imageFPS));
        array.add("-vf");
        array.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
        array.add(targetGif);
        return FFMpeg.runCommand(array, listener);
    }

    public int genVideoThumb(String inputPath, Map<String, String> header, String targetImg,int thumbCount) {
        ArrayList<String> array = new ArrayList<>();
        array.add("ffmpeg");
        array.add("-ss");
        array.add("00:00:00.01");
        addHeaders(header, array);
        array.add("-i");
        array.add(inputPath);
        array.add("-f");
        array.add("image2");
        array.add("-vframes");
        array.add(String.valueOf(thumbCount));
        // -y lets ffmpeg overwrite an existing target image without prompting.
        array.add("-y");
        array.add(targetImg);
        return FFMpeg.runCommand(array, null);
    }

    private void addHeaders(Map<String, String> header, ArrayList<String> array) {
        if (header != null) {
            StringBuffer sb = new StringBuffer();
            // Each entry becomes one "Key: Value\r\n" line, for example "User-Agent: A"; a null
            // map adds no -headers option at all.
            for (Map.Entry<String, String> entry : header.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                sb.append(k);
                sb.append(": ");
                sb.append(v);
                sb.append("\r\n");
            }
            String headers = sb.toString();
            LogUtils.i(TAG, "header: " + headers);
            array.add("-headers");
            array.add(headers);
        }
    }

    public int onlineVideoToGif(String inputVideo, Map<String, String> header, String targetGif, int imageFPS, String cutStart, int cutDuration, ProgressListener listener) {
        ArrayList<String> array = new ArrayList<>();
        array.add("ffmpeg");

        array.add("-safe");
        array.add("0");
        array.add("-ss");
        array.add(cutStart);
        // Headers go before -i so that ffmpeg applies them when opening the online input.
        addHeaders(header, array);

        array.add("-t");
        array.add(String.valueOf(cutDuration));
        array.add("-i");
        array.add(inputVideo);

        array.add("-r");
        array.add(String.valueOf(imageFPS));
        array.add("-vf");
        array.add("fps=" + String.valueOf(imageFPS));
        array.add(targetGif);
        return FFMpeg.runCommand(array, listener);
    }

    public void exit() {
        FFMpeg.exit();
    }

    public interface ProgressListener {
        void onFrameTimeChanged(int frame_time);
    }

}
