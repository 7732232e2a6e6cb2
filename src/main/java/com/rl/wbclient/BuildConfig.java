package com.rl.wbclient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
