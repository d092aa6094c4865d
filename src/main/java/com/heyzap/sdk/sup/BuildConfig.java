package com.heyzap.sdk.sup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
