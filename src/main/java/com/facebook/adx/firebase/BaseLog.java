/*
 * Wraps Firebase Analytics event logging behind a process-wide singleton built from the
 * application context. Each logEvent call first checks the AppConfig flag "no_firebase_log" and,
 * when it is set, returns without logging. Otherwise it copies the string map into a Bundle and
 * sends it, catching any exception the analytics call throws.
 */
package com.facebook.adx.firebase;

import android.content.Context;
import android.os.Bundle;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class BaseLog {

    private Context context;
    private static BaseLog instance;


    private BaseLog(Context context) {
        this.context = context;

    }

    /**
     * Synchronized so that racing first calls build only one instance; it keeps the application
     * context rather than the caller's.
     */
    synchronized public static BaseLog getInstance(Context context){
        if(instance == null){
            instance = new BaseLog(context.getApplicationContext());
        }

        return instance;
    }

    public void logEvent(String name, Map<String, String> values){
        // When the flag is true, nothing reaches Firebase; it defaults to false.
        if(AppConfig.getInstance(context).getBoolean("no_firebase_log",false)) {
            LogUtils.log("Skip Register Token Firebase");
            
            return;
        }

        Bundle bundle = new Bundle();
        // A null map still logs the event, with an empty Bundle.
        if (values != null) {
            for (String key : values.keySet()) {
                bundle.putString(key, values.get(key));
            }
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the Firebase Analytics class can be loaded.
     */
    private boolean canLogEvent(){
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
