package com.facebook.adx.commons;

import android.content.Context;

/**
 * Stand-in for the adx AppConfig (an ad SDK's remote settings, not on Maven Central and not
 * rebuilt): no setting is ever received, so every key has the caller's default.
 */
public class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }
}
