/*
 * Builds one Fresco ImagePipelineConfig whose network fetcher goes through a given OkHttpClient,
 * and keeps it. getImagePipelineConfig starts a builder via newBuilder, then applies the cache
 * settings and a logging request listener. It builds the config once and stores it in a static
 * field; later calls return that same instance and ignore their arguments. The bitmap memory cache
 * limit comes from the device memory class through getMaxCacheSize. The disk cache lives under the
 * application's cache directory.
 */
package com.evrovex.library.common.utils.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * Entry limit for the bitmap memory cache from API 21 on; MAX_CACHE_ASHM_ENTRIES is the limit
     * below API 21.
     */
    private static final int MAX_CACHE_ENTRIES = 56;
    private static final int MAX_CACHE_ASHM_ENTRIES = 128;
    private static final int MAX_CACHE_EVICTION_SIZE = 5;
    private static final int MAX_CACHE_EVICTION_ENTRIES = 5;
    /**
     * Null until the first getImagePipelineConfig call; the config stored then is returned on
     * every later call.
     */
    private static ImagePipelineConfig sImagePipelineConfig = null;

    /**
     * Public so callers can start from an OkHttp-backed builder without the cache and logging
     * settings this class adds.
     */
    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {
        return ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient));
    }

    private static void configureCaches(
            ImagePipelineConfig.Builder builder,
            final Context context) {
        builder
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(
                        new Supplier<MemoryCacheParams>() {
                            @Override
                            public MemoryCacheParams get() {
                                // The supplier runs when Fresco asks for parameters, and
                                // getMaxCacheSize is evaluated on each get. From API 21 on,
                                // entries are capped at 56 and both eviction-queue limits at 5.
                                // Older versions allow 128 entries and leave the eviction limits
                                // at Integer.MAX_VALUE.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    return new MemoryCacheParams(getMaxCacheSize(context),
                                            MAX_CACHE_ENTRIES,
                                            MAX_CACHE_EVICTION_SIZE,
                                            MAX_CACHE_EVICTION_ENTRIES,
                                            1);
                                } else {
                                    return new MemoryCacheParams(getMaxCacheSize(context),
                                            MAX_CACHE_ASHM_ENTRIES,
                                            Integer.MAX_VALUE,
                                            Integer.MAX_VALUE,
                                            Integer.MAX_VALUE);
                                }
                            }
                        })
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                                .setMaxCacheSize(40 * ByteConstants.MB)
                                .build());
    }

    /**
     * The new set replaces any request listeners already on the builder; RequestLoggingListener
     * logs each request's events.
     */
    private static void configureLoggingListeners(final ImagePipelineConfig.Builder builder) {
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        builder.setRequestListeners(listeners);
    }

    /**
     * Context and okHttpClient are used only on the first call; after that the cached config is
     * returned as is.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context, OkHttpClient okHttpClient) {
        if (null == sImagePipelineConfig) {
            ImagePipelineConfig.Builder builder = newBuilder(context, okHttpClient);
            configureCaches(builder, context);
            configureLoggingListeners(builder);
            sImagePipelineConfig = builder.build();
        }

        return sImagePipelineConfig;
    }

    /**
     * Memory class 24 gives 24 MB, which is under 32 MB, so the result is 4 MB. Memory class 48 is
     * under 64 MB, so it yields 6 MB. Memory class 256 gives 256 MB / 4 = 64 MB.
     */
    private static int getMaxCacheSize(Context context) {
        final ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int maxMemory =
                Math.min(manager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);

        // 保证Fresco最小也有4MB内存，最大不超过系统的最大值
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            // On API 10 and below, even a large memory class gets a flat 8 MB instead of a quarter
            // of the memory.
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD ?
                    8 * ByteConstants.MB :
                    maxMemory / 4;
        }
    }
}
