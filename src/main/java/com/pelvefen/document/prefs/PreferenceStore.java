package com.pelvefen.document.prefs;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

public class PreferenceStore extends TrayPreferences {

    /**
     * @param context the app context
     * @param name    the store name
     */
    public PreferenceStore(Context context, String name) {
        // Every store is created at Tray's version 1.
        super(context, name, 1);
    }
}
