/*
 * Loads a user avatar with Glide into an ImageView, cropped to a circle, with a default head image
 * as placeholder and as error image. The two overloads differ only in the context they load with:
 * the caller's activity, or the context from ContextUtils. Each makes one more attempt after a
 * failed load.
 */
package com.evrovex.library.usercenter.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.image.CropCircleTransformation;
import com.evrovex.library.usercenter.R;

public class HeadImageUtils {

    /**
     * 显示圆形头像
     *
     * @param activity  应为Activity类型，不使用上下文
     * @param url       头像的URL
     * @param imageView 头像控件
     */
    public static void showCircleHead(final Activity activity, final String url, final ImageView imageView) {
        // The Glide request follows this activity's lifecycle. DiskCacheStrategy.SOURCE caches the
        // downloaded original, so the circle crop is applied again each time from the cached data.
        Glide.with(activity)
                .load(url)
                .bitmapTransform(new CropCircleTransformation(activity))
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    // Overrides the failure handling without calling super, so the first failure's
                    // error image is not set. Instead the same request is started again, straight
                    // into imageView. A second failure shows default_head, and there is no further
                    // retry.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(activity)
                                .load(url)
                                .bitmapTransform(new CropCircleTransformation(activity))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * 显示圆形头像
     *
     * @param url       头像的URL
     * @param imageView 头像控件
     */
    public static void showCircleHead(final String url, final ImageView imageView) {
        // Uses the context from ContextUtils, so callers need no activity. The request is then not
        // tied to a single activity's lifecycle.
        Glide.with(ContextUtils.getContext())
                .load(url)
                .bitmapTransform(new CropCircleTransformation(ContextUtils.getContext()))
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    // The same single retry as the activity overload: one fresh request into
                    // imageView, and the error image if that also fails.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(ContextUtils.getContext())
                                .load(url)
                                .bitmapTransform(new CropCircleTransformation(ContextUtils.getContext()))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }
}
