/*
 * The SDK's TTImage also gives the picture's width and height.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTImage: one picture of a native ad.
 */
public interface TTImage {
    boolean isValid();

    String getImageUrl();
}
