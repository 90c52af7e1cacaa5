package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase is not served on Maven Central and its services
 * are not rebuilt): one default app that holds nothing.
 */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
