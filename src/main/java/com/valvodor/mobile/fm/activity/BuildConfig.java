package com.valvodor.mobile.fm.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
