package com.torbetec.car.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
