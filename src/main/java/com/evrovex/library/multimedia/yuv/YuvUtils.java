/*
 * Java bindings to the native "yuv" library, loaded once at class initialization, converting a
 * frame object into NV21, NV12, I420 or YV12 bytes written into a caller-supplied array.
 */
package com.evrovex.library.multimedia.yuv;

public class YuvUtils {
    static {
        System.loadLibrary("yuv");
    }

    public static native void allocMemory(int width, int height);

    public static native void freeMemory();

    public static native void ARGBToNV21Bylibyuv(Object frame,byte[] out);

    public static native void ARGBToNV12Bylibyuv(Object frame,byte[] out);

    public static native  void ABGRToI420Bylibyuv(Object frame, byte[] out);

    public static native void ABGRToYV12Bylibyuv(Object frame,byte[] out);

}
