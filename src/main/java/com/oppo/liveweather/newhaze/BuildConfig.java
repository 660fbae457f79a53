package com.oppo.liveweather.newhaze;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
