/*
 * Each start command with a URL launches its own DownLoaderFileTask and raises a counter;
 * completion or error lowers it, and stopIfIdle ends the service once the counter reaches zero.
 * Start commands and task callbacks both run on the main thread, so the counter needs no lock. A
 * finished file is opened through an ACTION_VIEW intent.
 */
package com.evrovex.pps.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Downloads the file of the "url" extra (a notice's apk, or a WebViewActivity download) into
 * Constants.PPS_SD_DOWNLOAD and opens it with the system: an apk goes to the installer. The
 * service stops itself once every started download has ended.
 */
public class WebViewDownloadService extends Service {

    /**
     * Number of downloads started and not yet ended.
     */
    private int mRunning = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // A start without a URL does nothing else, but it stops the service when no download
            // is running.
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // Two starts for the same URL write to the same file name in the download folder.
        final String name = Utils.getNameByUrl(url);
        mRunning++;
        DownLoaderFileTask task = new DownLoaderFileTask(url, this, name);
        task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void setProgress(int progress) {
            }

            @Override
            public void onComplete() {
                // The path is rebuilt from the same folder and name the task wrote to; the counter
                // drops only after the file is opened.
                open(new File(Constants.PPS_SD_DOWNLOAD, name));
                mRunning--;
                stopIfIdle();
            }

            @Override
            public void setMaxProgress(int max) {
            }

            @Override
            public void onError() {
                mRunning--;
                stopIfIdle();
            }
        });
        task.execute();
        // Not sticky: if the system kills the service it is not restarted, and unfinished
        // downloads are dropped.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (mRunning == 0) {
            // Called from both task callbacks and from starts without a URL.
            stopSelf();
        }
    }

    private void open(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only ".apk" gets the installer type; for other files the system picks the app.
            String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*";
            Uri uri;
            // From API level N a plain file URI handed to another app throws, so a FileProvider
            // content URI with read permission is used. Its authority must match the provider
            // declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, type);
            startActivity(intent);
        } catch (Exception e) {
            // If no app can open the file the error is printed, and the file stays in the download
            // folder.
            e.printStackTrace();
        }
    }
}
