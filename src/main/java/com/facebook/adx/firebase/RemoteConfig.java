/*
 * Reads Firebase Remote Config values through a lazily created singleton. init must run before any
 * getter returns real values, and it succeeds only when the Remote Config class is present and the
 * default FirebaseApp exists. Until then, and whenever a lookup throws, getString returns the
 * caller's default and getLong returns null.
 */
package com.facebook.adx.firebase;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfig {
    private static RemoteConfig remoteConfig;
    private boolean isInit = false;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static RemoteConfig getInstance() {
        if (remoteConfig == null) {
            remoteConfig = new RemoteConfig();
        }
        return remoteConfig;
    }

    public void init() {
        if (!hasClassRemoteConfig())
            return;
        // This throws IllegalStateException when no default app is initialized; isInit then stays
        // false, so a later init call can try again.
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            return;
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        isInit = true;
    }

    /**
     * defaultValue is used only when uninitialized or on an exception, not when Remote Config
     * simply lacks the key.
     */
    public String getString(String key, String defaultValue) {
        if (!isInit)
            return defaultValue;
        if (null == mFirebaseRemoteConfig)
            return defaultValue;
        try {
            return mFirebaseRemoteConfig.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Boxed so that null can mean no value was available.
     */
    public Long getLong(String key) {
        if (!isInit)
            return null;
        if (null == mFirebaseRemoteConfig)
            return null;
        try {
            return mFirebaseRemoteConfig.getLong(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets init quietly do nothing when the Remote Config library is not on the classpath.
     */
    private boolean hasClassRemoteConfig() {
        try {
            Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
