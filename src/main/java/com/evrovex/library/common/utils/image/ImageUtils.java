/*
 * Static helpers that load a URL into an ImageView, or a SimpleTarget, with Glide. Each fixes one
 * combination of placeholder and error drawable, disk cache strategy, animation and
 * transformation, such as rounded corners, a circle crop or a blur. Most cache the source data
 * with DiskCacheStrategy.SOURCE, while show caches the transformed result. showSquare,
 * showVerticalNoRound and showBlur pass a custom target whose onLoadFailed starts a second,
 * plainer request. The class comment requires calling these from the main thread.
 */
package com.evrovex.library.common.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrovex.library.common.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/*
  必须在主线程调用（UI线程中调用）
 */
public class ImageUtils {

    /**
     * All members are static, so this public constructor is never needed to use the helpers.
     */
    public ImageUtils() {
    }

    /**
     * 加载网络图片
     *
     * @param img
     */
    public static void loadImage(Context context, String img, ImageView imageView) {
        // Catches Exception and OutOfMemoryError thrown while the request is being set up.
        // Failures that arise later, during Glide's asynchronous load, surface through the target,
        // not here.
        try {
            Glide.with(context).load(img).into(imageView);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示大图，加载失败时改用 showSquare2 重新加载
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void showSquare(final Context context, final String url, final ImageView imageView) {

        // onLoadFailed does not call super, so this target never sets the error color itself.
        // Instead it hands the same URL to showSquare2, whose white placeholder and error take
        // over. If that request also fails, its own error drawable stays, so there is at most one
        // retry.
        Glide.with(context).load(url).placeholder(R.color.view_background).
                dontAnimate().error(R.color.view_background).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        showSquare2(context, url, imageView);
                    }
                });
    }

    /**
     * asBitmap makes Glide decode to a still bitmap, so an animated source shows one frame; the
     * other settings match showSquare.
     */
    public static void showSquareAsBitmap(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(R.color.view_background)
                .dontAnimate()
                .error(R.color.view_background)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void showSquare2(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.color.white).
                dontAnimate().error(R.color.white).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showVerticalNoRound(final Context context, final String url, final ImageView imageView) {
        // On failure, showVerticalNoRound2 repeats the request with identical settings, giving one
        // more attempt before its transparent error drawable stays.
        Glide.with(context).load(url).placeholder(R.mipmap.transparent).
                error(R.mipmap.transparent).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().
                into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        showVerticalNoRound2(context, url, imageView);
                    }
                });
    }

    public static void show(Context context, String url, ImageView imageView) {
        // RESULT caches the resized output instead of the original download, unlike the SOURCE
        // strategy used by the other helpers.
        Glide.with(context).load(url).placeholder(R.mipmap.white_default).
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
    }

    public static void showLoading(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.loading).
                error(R.mipmap.loading).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
    }

    public static void showVerticalNoRound2(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.transparent).
                error(R.mipmap.transparent).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
    }

    public static void showHorizontalRadius(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.white_default).dontAnimate().
                transform(new GlideRoundTransform(context, 5)).
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showHorizontal(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.white_default).dontAnimate().
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showCircle(Context context, String url, ImageView imageView) {
        // CropCircleTransformation has no import, so it resolves within this package. showAvatar
        // is the same request, with a caller-chosen placeholder and error resource.
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CropCircleTransformation(context))
                .placeholder(R.mipmap.channel_default_circle)
                .dontAnimate()
                .error(R.mipmap.channel_default_circle)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void showAvatar(Context context, String url, ImageView imageView, int resId) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CropCircleTransformation(context))
                .placeholder(resId)
                .dontAnimate()
                .error(resId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void showSimpleTarget(Context context, String url, SimpleTarget simpleTarget) {
        // The loaded resource, and the placeholder and error drawables, go to the caller's
        // SimpleTarget callbacks instead of an ImageView.
        Glide.with(context).load(url).placeholder(R.mipmap.loading).
                dontAnimate().
                error(R.mipmap.error).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        into(simpleTarget);
    }

    public static void show16p9(Context context, ImageView imageView, String url) {
        // Returns without loading when the context is null, the url is empty, or the context is an
        // Activity already destroyed; Glide rejects loads for destroyed activities. isDestroyed
        // exists only from API 17, hence the version check.
        if (context == null || (context instanceof Activity && Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) || TextUtils.isEmpty(url)) {
            return;
        }
        // There is no placeholder or error drawable here. HIGH priority moves this request ahead
        // of normal ones, and CenterCrop is listed before GlideRoundTransform.
        Glide.with(context).load(url).priority(Priority.HIGH).bitmapTransform(new CenterCrop(context), new GlideRoundTransform(context, 5)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showVerticalRadius(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.white_default).dontAnimate().
                transform(new GlideRoundTransform(context, 3)).
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showVerticalRadiusAsBitmap(Context context, String url, ImageView imageView) {
        // Same settings as showVerticalRadius, but decoded as a still bitmap through asBitmap.
        Glide.with(context).load(url).asBitmap().placeholder(R.mipmap.white_default).dontAnimate().
                transform(new GlideRoundTransform(context, 3)).
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showVerticalRadius5(Context context, String url, ImageView imageView) {
        // Shows the loading drawable while pending, and white_default only if the load fails.
        Glide.with(context).load(url)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, 5))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.white_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void showRadius(Context context, String url, int radius, ImageView imageView) {
        // The caller supplies the radius; otherwise this matches showHorizontalRadius.
        Glide.with(context).load(url).placeholder(R.mipmap.white_default).dontAnimate().
                transform(new GlideRoundTransform(context, radius)).
                error(R.mipmap.white_default).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showBlur(final Context context, final String url, final ImageView imageView) {
        // The first request uses Glide's default disk strategy, with no placeholder or error
        // drawable, and blurs with radius 25. If it fails, the retry loads the same URL without
        // blur and with SOURCE caching, once.
        Glide.with(context).load(url)
                .bitmapTransform(new BlurTransformation(context, 25))
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(context).load(url).
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                    }
                });
    }

    public static void showFrame(Context context, String url, ImageView imageView) {
        // Plain load with no placeholder, error drawable or transformation; Glide's default
        // crossfade is left on.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
}
