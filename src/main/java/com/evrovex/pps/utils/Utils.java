/*
 * Static helpers used across the app: unwrapping server JSON whose data field is Base64 text,
 * building storage paths and file names from URLs, measuring GIF length, masking and saving
 * images, sampling bitmaps into a cache, recording resources in the database, and launching
 * browser, store or login screens. The class holds no fields, so methods share no state; they read
 * app-wide context through ContextUtils and PPSModule and paths from Constants. getImage feeds
 * updateOrCreateRes, and cutImage(String, int) decodes both bitmaps before handing them to
 * cutImage(Bitmap, Bitmap).
 */
package com.evrovex.pps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.DiaryResTable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Utils {

    /**
     * Drops the characters at positions 0, 9 and 21 and Base64-decodes the rest, so the input
     * needs at least 22 characters or substring throws. Example: a 30-character input keeps
     * indices 1–8, 10–20 and 22–29, 27 characters in all.
     */
    public static String getStr(final String str){
        String temp = str.substring(1, 9) + str.substring(10, 21) + str.substring(22, str.length());
        return new String(Base64.decode(temp, Base64.DEFAULT));
    }

    /**
     * When encode is the string "true" the payload goes through getStr first, otherwise it is
     * Base64-decoded directly; a missing data field becomes an empty string, and Base64 text that
     * is not valid makes decode throw IllegalArgumentException, which is not caught here.
     */
    public static JSONObject getJSONObject(JSONObject result) {
        String encode = JsonUtils.getString(result, "encode", "");
        String data = JsonUtils.getString(result, "data", "");
        if (encode.equals("true")) {
            data = Utils.getStr(data);
        } else {
            data = new String(Base64.decode(data, Base64.DEFAULT));
        }

        // falls back to the given object when the decoded data is not valid JSON
        JSONObject jb = result;
        try {
            jb = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb;
    }

    /**
     * Prefers a download folder under the app-specific external files directory when external
     * storage is emulated, and uses internal storage when that directory is null or storage is not
     * emulated; the path always ends with a slash and is not created here.
     */
    public static String getCacheDir() {
        if (Environment.isExternalStorageEmulated()) {
            File file = ContextUtils.getContext().getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath() + "/download/";
            }
        }
        return ContextUtils.getContext().getFilesDir().getAbsolutePath() + "/download/";
    }

    public static String getAbsoluteUrl(String url) {
        String newUrl = url;
        //相对路径情况下
        if (!newUrl.contains(Constants.LEKU_REFERER)) {
            newUrl = Constants.LEKU_REFERER + newUrl;
        }
        return newUrl;
    }

    /**
     * Returns the animation length in milliseconds as Movie reports it, or 0 for empty input, an
     * undecodable local file or any stream failure. Paths starting with http are read over the
     * network, so this blocks; a null Movie from the stream throws inside the try and leaves 0.
     */
    public static long getGifTime(String pic) {
        long durationTime = 0;
        if (!TextUtils.isEmpty(pic)) {
            if (pic.startsWith("http")) {
                try {
                    URL url = new URL(pic);
                    InputStream inputStream = url.openStream();
                    try {
                        Movie movie = Movie.decodeStream(inputStream);

                        durationTime = movie.duration();
                    } finally {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Movie movie = Movie.decodeFile(pic);
                if (movie != null) {
                    durationTime = movie.duration();
                }
            }
        }
        return durationTime;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                // Stops at the first network in the CONNECTED state; a missing service or empty
                // list leaves false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Cuts the query only when '?' sits after position 0, then keeps the text after the last
     * slash. Example: "a/b/c.mp4?x=1" gives "c.mp4"; "a/b/" is returned whole because the slash is
     * the last character, and with no slash lastIndexOf gives -1 so substring(0) keeps everything.
     */
    public static String getNameByUrl(final String url) {
        String name = url;
        int t = name.indexOf('?');
        if (t > 0) {
            name = name.substring(0, t);
        }

        t = name.lastIndexOf('/');
        if (t < name.length() - 1) {
            name = name.substring(t + 1);
        }

        return name;
    }

    /**
     * 裁剪图片
     */
    public static String cutImage(Bitmap original, Bitmap mask) {
        if (mask != null) {
            final int originHeight = original.getHeight();
            final int originWidth = original.getWidth();

            final int maskWidth = mask.getWidth();
            final int maskHeight = mask.getHeight();

            float originScale = 1.0f;

            // When both checks apply the height ratio replaces the width ratio; example: an
            // 800-wide mask on a 400-wide original gives 0.5.
            if (maskWidth > originWidth) {
                originScale = originWidth * 1.0f / maskWidth;
            }

            if (maskHeight > originHeight) {
                originScale = originHeight * 1.0f / maskHeight;
            }

            Bitmap scaleMask = ImageFactory.scale(mask, originScale);

            // Both checks test width, so the second assignment always wins; a 200-wide mask on a
            // 400-wide picture gives 0.5.
            float picScale = 1.0f;
            if (maskWidth < originWidth) {
                picScale = maskHeight * 1.0f / originHeight;
            }

            if (maskWidth < originWidth) {
                picScale = maskWidth * 1.0f / originWidth;
            }

            Bitmap scalePic = ImageFactory.scale(original, picScale);

            // The output canvas takes the scaled mask's size, so anything in the picture outside
            // it is cropped.
            int width = scaleMask.getWidth();
            int height = scaleMask.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas mCanvas = new Canvas(output);
            //Draw CirclePic
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            int picHeight = scalePic.getHeight();
            int picWidth = scalePic.getWidth();

            // Centres the picture; with a 200x200 canvas and a 300x100 picture the offset is (-50,
            // 50).
            int x = width / 2 - picWidth / 2;
            int y = height / 2 - picHeight / 2;

            // DST_IN keeps the picture only where the mask is opaque, so the picture must be drawn
            // before the mask; pixels outside the mask shape end up transparent.
            mCanvas.drawBitmap(scalePic, x, y, null);
            mCanvas.drawBitmap(scaleMask, 0, 0, paint);
            paint.setXfermode(null);

            // The name has one-second resolution, so two saves in the same second write the same
            // path and the later one replaces the earlier.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            String name = Constants.PPS_PIC_SAVEPATH + date + ".png";
            File file = new File(name);
            try {
                FileOutputStream out = new FileOutputStream(file);

                // PNG is lossless, so the quality value has no effect; on success the saved path
                // is returned, on failure the error goes to analytics and control falls through to
                // the empty result.
                output.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                return name;
            } catch (Exception e) {
                e.printStackTrace();

                MobclickAgent.reportError(ContextUtils.getContext(), e);
            }
        }

        // An empty string means either the mask was null or the save failed.
        return "";

    }

    /**
     * 裁剪图片
     */
    public static String cutImage(String image, int shape) {
        Bitmap original = BitmapFactory.decodeFile(image);
        // shape is a drawable resource id decoded as the mask.
        Bitmap mask = BitmapFactory.decodeResource(PPSModule.getInstance().getResources(), shape);
        return cutImage(original, mask);
    }

    /**
     * 获取滚动图片
     * @param pic         原地址
     */
    public static Bitmap getLocalBitmap(ACache mCache, String pic) {
        // On a cache miss the path is decoded at reduced size, bounded by the screen width in both
        // directions, and stored under the same key.
        Bitmap bmp = mCache.getAsBitmap(pic);
        if (null == bmp) {
            bmp = compress(pic, CommonUtils.getScreenWidth(PPSModule.getInstance()),
                    CommonUtils.getScreenWidth(PPSModule.getInstance()));
            mCache.put(pic, bmp);
        }
        return bmp;
    }

    /**
     * A bounds-only decode reads the size without allocating pixels, then a second decode applies
     * the sample size. Example: 4000x3000 against 1080x1080 gives 2 from the loop, then ceil
     * ratios 3 and 4, so the larger, 4, becomes inSampleSize.
     */
    private static Bitmap compress(String image, int width, int height) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, newOpts);

        int h = newOpts.outHeight;
        int w = newOpts.outWidth;
        int inSimpleSize = 1;
        if (h > height || w > width) {
            int halfH = h / 2;
            int halfW = w / 2;
            while ((halfH / inSimpleSize) > height && (halfW / inSimpleSize) > width) {
                inSimpleSize *= 2;
            }
        }

        newOpts.inSampleSize = inSimpleSize;
        newOpts.inJustDecodeBounds = false;

        int scaleHeight = 1;
        int scaleWidth = 1;
        // outHeight and outWidth still hold the full size from the bounds pass, so these ratios
        // are against the original image.
        int heightRatio = (int) Math.ceil(newOpts.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(newOpts.outWidth / (float) width);
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                scaleHeight = heightRatio;
                newOpts.inSampleSize = scaleHeight;
            } else {
                scaleWidth = widthRatio;
                newOpts.inSampleSize = scaleWidth;
            }
        }

        newOpts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(image, newOpts);
    }

    public static void updateOrCreateRes(String preview, int type) {
        if (!TextUtils.isEmpty(preview)) {
            // The last path segment serves both as the record's image and as the value matched in
            // the image column; empty or null previews are skipped.
            DiaryResTable table = new DiaryResTable(Utils.getImage(preview), 1, type);
            DatabaseBusiness.updateOrCreateRes(table, "image", Utils.getImage(preview));
        }
    }

    public static String getImage(String url) {
        // split drops trailing empty strings, so "a/b/" yields "b"; empty or slash-free input
        // comes back unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            String[] strs = url.split("/");
            return strs[strs.length - 1];
        }
        return url;
    }

    public static boolean hasDownload(String dload) {
        boolean is = false;
        try {
            // Colons and slashes are restored after encoding so the string still parses as a URL.
            String url = StringUtils.encode(dload)
                    .replaceAll("%3A", ":")
                    .replaceAll("%2F", "/");
            File file = new File(new URL(url).getFile());
            // Example: ".../pack.zip" is checked as PPS_SD_DOWNLOAD + "pack"; any parse failure
            // leaves false.
            String downloaded = file.getName().replace(".zip", "");
            String saveName = Constants.PPS_SD_DOWNLOAD + downloaded;
            File savepath = new File(saveName);

            if (savepath.exists()) {
                if (savepath.length() > 0) {
                    is = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    public static String getSuffix(String img) {
        String ext = "";
        try {
            // Only these lower-case endings match; anything else, upper case included, defaults to
            // .jpg, and a null input throws inside the try and returns an empty string.
            if (img.endsWith(".mp4")) {
                ext = ".mp4";
            } else if (img.endsWith(".jpg")) {
                ext = ".jpg";
            } else if (img.endsWith(".gif")) {
                ext = ".gif";
            } else if (img.endsWith(".png")) {
                ext = ".png";
            } else {
                ext = ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ext;
    }

    public static String getAlbumDir() {
        String app_code = CommonUtils.getLekuAppCode();
        String dir = "/sdcard/HMQ/人人韩剧";
        // Only the "pps" app code gets the second folder; every other code, null included, keeps
        // the first.
        if ("pps".equals(app_code)) {
            dir = "/sdcard/WTK/玩图控";
        }

        return dir;
    }

    /**
     * On false the login screen has already been opened, so callers should stop their action.
     */
    public static boolean isLoginAndIntent(Context context) {
        if (!AccountUtils.hasLogin()) {
            CustomToask.showToast("请先登录");
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }

        return true;
    }

    public static boolean isLekuPlay() {
        // Only the stored string "true" counts; the default "false" or any other value, a Boolean
        // included, reads as false.
        Object cueHer = SPUtils.get("total_leku_play", "false");

        return "true".equals(cueHer);
    }

    /**
     * 跳转到系统自带浏览器打开
     */
    public static void gotoInternalBrowser(Context activity, String url){
        // Any failure to launch the VIEW intent, such as no app able to handle it, is caught and
        // shown as a toast.
        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        }catch(Exception e1){
            e1.printStackTrace();

            CustomToask.showToast("抱歉，未检测到系统浏览器~");
        }
    }

    /**
     * 跳转到应用商店
     */
    public static void jumpToMarket(Activity activity, String pkgname) {
        // When no store app handles the market scheme the exception is swallowed and a toast is
        // shown instead.
        try {
            String str = "market://details?id=" + pkgname;
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            activity.startActivity(localIntent);
            return;
        } catch (Exception localException) {
            CustomToask.showToast("跳转应用商店失败~");
        }
    }

    /**
     * 部分图片域名改变
     */
    public static String replaceImg(String url) {
        // replace changes every occurrence in the whole string, not just the host.
        return url.replace("ppspic.njlemeng", "pic.91leku");
    }
}
