/*
 * The SDK's interface holds more constants, such as IMAGE_MODE_VIDEO.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTAdConstant: the image modes of a feed ad.
 */
public interface TTAdConstant {
    int IMAGE_MODE_SMALL_IMG = 2;
    int IMAGE_MODE_LARGE_IMG = 3;
    int IMAGE_MODE_GROUP_IMG = 4;
}
