package com.ixmebex.dealndiscount;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
