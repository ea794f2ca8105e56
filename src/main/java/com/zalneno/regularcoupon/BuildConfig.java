package com.zalneno.regularcoupon;

/**
 * This is BuildConfig Class used for debug mode.
 * 
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
