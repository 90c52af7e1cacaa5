/*
 * Gives the app one shared preferences object, backed by a store named after the application's
 * package name. The object is created on the first getInstance call from the application instance.
 */
package com.pelvefen.document.prefs;

import android.content.Context;

import com.pelvefen.document.LeApplication;

/**
 * Represent app preferences.
 */
public class AppPreferences extends BasePreferences {

    private Context context;

    private AppPreferences(Context context) {
        super(context);
        this.context = context;
        // Called here rather than in the superclass constructor, because storeName reads context,
        // which is only set one line above.
        createStore();
    }

    @Override
    protected String storeName() {
        return context == null ? "com.pelvefen.document" : context.getPackageName();
    }

    public static AppPreferences getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized only on first access, and JVM class initialization runs
         * it once.
         */
        private static AppPreferences instance = new AppPreferences(LeApplication.getInstance());
    }

}
