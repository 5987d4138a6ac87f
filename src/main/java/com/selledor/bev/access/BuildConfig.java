package com.selledor.bev.access;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
