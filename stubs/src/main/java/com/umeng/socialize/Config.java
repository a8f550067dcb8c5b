package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's Config: its debug switch (more logging when on).
 */
public class Config {
    /**
     * Nothing in this stub reads the flag, so turning it on adds no logging, unlike the Umeng SDK.
     */
    public static boolean DEBUG = false;
}
