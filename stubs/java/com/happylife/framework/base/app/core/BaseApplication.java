package com.happylife.framework.base.app.core;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the happylife framework's BaseApplication (not on Maven Central). A plain
 * Application that keeps itself for the other happylife helpers that need a Context
 * (NetworkUtil).
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
