package com.zaldetra.icodeapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
