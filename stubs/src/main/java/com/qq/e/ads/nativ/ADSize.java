/*
 * The size is only stored here and never read; the SDK sizes the ad view by it.
 */
package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT ad SDK's ADSize: the size asked for a native express ad.
 */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
