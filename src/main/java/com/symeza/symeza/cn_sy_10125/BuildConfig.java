package com.symeza.symeza.cn_sy_10125;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
