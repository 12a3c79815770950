package com.pridalor.pearlpowermobile;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
