package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config (not served on Maven Central; the service is not rebuilt):
 * nothing is ever fetched, so every key has Remote Config's static defaults ("" and 0).
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }
}
