package org.nortalia.localNotificationLibrary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
