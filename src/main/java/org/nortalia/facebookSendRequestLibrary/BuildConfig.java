package org.nortalia.facebookSendRequestLibrary;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
