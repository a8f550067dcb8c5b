/*
 * Runs one HTTP download on an AsyncTask. doInBackground calls download, which streams the body
 * into mFile and reports through publishProgress; onProgressUpdate and onPostExecute then pass
 * this to the listener on the main thread. The listener must be set before execute, since
 * onPreExecute calls it straight away. download is protected so DownLoaderTask can reuse it and
 * add a step after it.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into Constants.PPS_SD_DOWNLOAD under the given file name. The listener hears
 * onStart, the size (setMaxProgress) and the bytes so far (setProgress) on the main thread, then
 * onComplete or onError. A failed download leaves no file behind.
 */
public class DownLoaderFileTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Protected so that subclasses can read the URL and the target file.
     */
    protected final String mUrl;
    protected final File mFile;
    private OnDownloadCompleteListener mListener;

    /**
     * The target is fixed here as PPS_SD_DOWNLOAD plus fileName, so a second task with the same
     * name writes over the same file.
     */
    public DownLoaderFileTask(String url, Context context, String fileName) {
        mUrl = url;
        mFile = new File(Constants.PPS_SD_DOWNLOAD, fileName);
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return download();
    }

    protected boolean download() {
        HttpURLConnection conn = null;
        try {
            // Creates the download folder if it is missing; an error here also lands in the catch
            // below.
            mFile.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200, such as 404 or a redirect reply, returns false here
            // before a file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // two values: the second is the total size
            publishProgress(0, conn.getContentLength());
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(mFile);
            byte[] buf = new byte[8192];
            int len;
            int done = 0;
            // Each chunk reports the running total, e.g. a 20000-byte body read in full buffers
            // reports 8192, 16384, then 20000.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                publishProgress(done);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the file was opened, including a 30 s read timeout, deletes what
            // was written.
            mFile.delete();
            return false;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The two kinds of update are told apart by count, since only the size message carries two
        // values.
        if (values.length > 1) {
            mListener.setMaxProgress(values[1]);
        } else {
            mListener.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // false comes from either a bad status or an exception; both reach onError alike.
        if (success) {
            mListener.onComplete();
        } else {
            mListener.onError();
        }
    }

    /**
     * Every callback runs on the main thread: onStart comes first, then onComplete or onError
     * last.
     */
    public interface OnDownloadCompleteListener {
        void onStart();

        void setProgress(int progress);

        void onComplete();

        void setMaxProgress(int max);

        void onError();
    }
}
