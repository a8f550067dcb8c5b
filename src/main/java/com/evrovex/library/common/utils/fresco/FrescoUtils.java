/*
 * Loads images into Fresco drawee views from either a web URL or a local file path. Every public
 * showImage overload turns the path into a Uri through parseUri and forwards it to the private
 * showImage. That method builds an ImageRequest resized to the view's current size, or to a square
 * fallback when the view has no size yet, and installs a fresh controller on the view. The
 * placeholder overload sets the hierarchy's placeholder first, so it is in place before the
 * request is attached.
 */
package com.evrovex.library.common.utils.fresco;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FrescoUtils {
    /**
     * Fallback edge length in pixels, used when the view reports a zero width or height, for
     * example before its first layout pass.
     */
    private static final int DEFAULT_RESIZE = 100;

    /**
     * Appends para only to paths starting with "http", which also matches "https"; local paths
     * come back unchanged. No separator is inserted, so para must carry its own "?" or "&".
     */
    public static String addCompressPara(String path, String para) {
        if (path.startsWith("http")) {
            path = path + para;
        }
        return path;

    }

    /**
     * A path starting with "http" is parsed as a URL. Any other string is treated as a filesystem
     * path and wrapped as a file Uri.
     */
    public static Uri parseUri(String path) {
        Uri uri;
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }

        return uri;
    }

    public static void showImage(String path, SimpleDraweeView draweeView) {
        showImage(parseUri(path), draweeView, false, DEFAULT_RESIZE);
    }

    public static void showImage(String path, SimpleDraweeView draweeView, boolean autoAnim) {
        showImage(parseUri(path), draweeView, autoAnim, DEFAULT_RESIZE);
    }

    public static void showImage(String path, SimpleDraweeView draweeView, boolean autoAnim, int defaultSize) {
        showImage(parseUri(path), draweeView, autoAnim, defaultSize);
    }

    public static void showImage(String path, SimpleDraweeView draweeView, boolean autoAnim, int defaultSize, int placeHolderId) {
        // The placeholder is set on the view's hierarchy, not on the request, so it stays set on
        // that view after this load.
        draweeView.getHierarchy().setPlaceholderImage(placeHolderId);
        showImage(parseUri(path), draweeView, autoAnim, defaultSize);
    }

    private static void showImage(Uri uri, SimpleDraweeView draweeView, boolean autoAnim, int defaultSize) {
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder().build();
        int w = draweeView.getWidth();
        int h = draweeView.getHeight();
        // If either dimension is 0, both fall back to the square defaultSize. For example, a 0x300
        // view with the default gives a 100x100 resize target.
        if (w == 0 || h == 0) {
            w = defaultSize;
            h = defaultSize;
        }

        //show local image need photo's width and height
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions.forDimensions(w, h))
                .setImageDecodeOptions(options)
                .setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(false)
                .build();
        // A new controller is built on every call, and setController replaces whatever controller
        // the view had. autoAnim decides whether animated images start playing by themselves once
        // loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(autoAnim)
                .setImageRequest(imageRequest)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }
                })
                .build();
        draweeView.setController(controller);
    }
}
