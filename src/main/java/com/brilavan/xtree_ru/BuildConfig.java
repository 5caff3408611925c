package com.brilavan.xtree_ru;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
