/*
 * Holds library-wide constants and the start-up routine. init must run before anything that uses
 * ContextUtils, DensityUtil.dip2px(float) or Fresco views. trySetDeviceInfo may later replace
 * DENSITY with the value from an activity's display.
 */
package com.evrovex.library.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.fresco.OkHttpImagePipelineConfigFactory;
import com.facebook.drawee.backends.pipeline.Fresco;

import okhttp3.OkHttpClient;

/**
 * Start-up of the library and the values shared by all its parts.
 */
public class Global {

    /**
     * Base URL of uploaded and downloaded pictures, fonts and lace files, without the trailing
     * slash: callers add "/" + key.
     */
    public static final String LEKU_REFERER = "http://res.appserver.example";

    /**
     * Read once, when Global is first loaded, from the primary external storage directory.
     */
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Screen density (pixels per dp) that DensityUtil.dip2px(float) works with: from the
     * application context at init, from the activity's display once trySetDeviceInfo has run.
     */
    public static float DENSITY;

    /**
     * Call once from Application.onCreate: keeps the context for the utils and sets up Fresco's
     * image pipeline over OkHttp, which every SimpleDraweeView needs.
     */
    public static void init(Context context) {
        ContextUtils.init(context);
        // Initial density from the application's resources, so dip2px(float) already works before
        // any activity exists.
        DENSITY = context.getResources().getDisplayMetrics().density;
        // Fresco gets its own new OkHttpClient, separate from the static one BaseRetrofitHelper
        // shares.
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.getImagePipelineConfig(context, new OkHttpClient()));
    }

    /**
     * Takes the density from the activity's display; kept as it was when the display gives none.
     */
    public static void trySetDeviceInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A zero density would make every dip2px(float) result 0, so such a reading is ignored.
        if (dm.density > 0) {
            DENSITY = dm.density;
        }
    }
}
