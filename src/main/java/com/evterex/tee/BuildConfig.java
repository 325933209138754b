package com.evterex.tee;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
