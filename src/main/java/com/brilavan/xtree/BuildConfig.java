package com.brilavan.xtree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
