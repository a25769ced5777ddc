package com.elvotor.runforyourline;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
