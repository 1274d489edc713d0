package com.brateno.KonBanegaCrorepati;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
