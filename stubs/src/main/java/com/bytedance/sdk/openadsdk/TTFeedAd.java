package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTFeedAd: a native ad of an information feed.
 */
public interface TTFeedAd extends TTNativeAd {
}
