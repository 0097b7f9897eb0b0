package com.midatix.dooreme;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
