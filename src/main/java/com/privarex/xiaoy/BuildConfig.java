package com.privarex.xiaoy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
