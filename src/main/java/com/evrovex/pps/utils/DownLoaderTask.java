/*
 * Adds an optional unpack step to the file download, run on the same background thread.
 * doInBackground first calls the inherited download and unpacks only when that succeeded and unzip
 * was asked for. Together the two steps decide whether the listener gets onComplete or onError.
 */
package com.evrovex.pps.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a URL into Constants.PPS_SD_DOWNLOAD under the URL's own file name (fonts: "name.ttf").
 * With unzip set (lace and tape packs), "name.zip" is then unpacked into the folder
 * PPS_SD_DOWNLOAD + "name" and the zip removed; the listener hears onComplete only after that.
 */
public class DownLoaderTask extends DownLoaderFileTask {

    private final boolean mUnzip;

    public DownLoaderTask(String url, Context context) {
        this(url, context, false);
    }

    public DownLoaderTask(String url, Context context, boolean unzip) {
        // The target name comes from the URL, so the same URL always lands in the same file.
        super(url, context, Utils.getNameByUrl(url));
        mUnzip = unzip;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!download()) {
            return false;
        }
        // Without unzip a good download is enough; with it, unzip's result decides.
        return !mUnzip || unzip();
    }

    private boolean unzip() {
        // For example, "lace1.zip" unpacks into the folder "lace1" beside it.
        File dir = new File(Constants.PPS_SD_DOWNLOAD, mFile.getName().replace(".zip", ""));
        try {
            ZipFile zip = new ZipFile(mFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Skips any entry whose resolved path falls outside the folder, such as a name
                // containing "..", and goes on with the rest instead of failing the whole unpack.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file because an archive may list files without
                // separate folder entries.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream os = new FileOutputStream(out);
                int len;
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.close();
                in.close();
            }
            zip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The zip is deleted whether unpacking succeeded or not, so at most the folder
            // remains.
            mFile.delete();
        }
    }
}
