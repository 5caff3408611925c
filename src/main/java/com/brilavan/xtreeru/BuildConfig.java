package com.brilavan.xtreeru;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
