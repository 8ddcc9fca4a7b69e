package com.zalrerix.avide;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
