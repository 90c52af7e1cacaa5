package com.pelvefen.document.prefs;

import android.content.Context;

import com.pelvefen.document.util.Logger;

/**
 * Provides basic preference getters and setters.
 * Used to provide capsulated access to different parts of app settings.
 */
public abstract class BasePreferences {

    /**
     * log tag
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * preference store
     */
    private PreferenceStore store;

    /**
     * app context used to create the store
     **/
    private Context context;

    /**
     * true if this instance must no longer be used
     */
    private boolean dead = false;

    /**
     * used to instantiate a new instance
     *
     * @param context the app context
     */
    BasePreferences(final Context context) {
        // The store is not created here; subclasses call createStore() once the fields that
        // storeName() reads are set.
        this.context = context;
    }

    /**
     * Once dead, every put below is ignored and every get returns the caller's default.
     */
    protected boolean isDead() {
        if (dead)
            Logger.debug(tag, "I am dead.");

        return dead;
    }

    /**
     * init/create the store instance
     */
    void createStore() {
        // Called once by each subclass constructor; getStore() returns null until then.
        store = new PreferenceStore(context, storeName());
    }

    /**
     * @return the represented store
     */
    protected PreferenceStore getStore() {
        return store;
    }

    // basic type wrapper functions
    public void putBoolean(String key, boolean value) {
        // Writes are dropped silently when dead.
        if (isDead())
            return;

        getStore().put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        // Reads fall back to defaultVal when dead, without touching the store.
        if (isDead())
            return defaultVal;

        return getStore().getBoolean(key, defaultVal);
    }

    public void putInt(String key, int value) {
        if (isDead())
            return;

        getStore().put(key, value);
    }

    public int getInt(String key, int defaultVal) {
        if (isDead())
            return defaultVal;

        return getStore().getInt(key, defaultVal);
    }

    public void putLong(String key, long value) {
        if (isDead())
            return;

        getStore().put(key, value);
    }

    public long getLong(String key, long defaultVal) {
        if (isDead())
            return defaultVal;

        return getStore().getLong(key, defaultVal);
    }

    public void putString(String key, String value) {
        if (isDead())
            return;

        getStore().put(key, value);
    }

    public String getString(String key, String defaultVal) {
        if (isDead())
            return defaultVal;

        return getStore().getString(key, defaultVal);
    }

    /**
     * @return the name of the represented store
     */
    abstract String storeName();

}
