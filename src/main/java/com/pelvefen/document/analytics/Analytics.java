/*
 * Singleton that logs analytics keys and event name/value pairs, packs the pairs into a Bundle and
 * passes it to dispatch.
 */
package com.pelvefen.document.analytics;

import android.os.Bundle;

import com.pelvefen.document.util.Logger;

public class Analytics {
    public final String tag;

    private Analytics() {
        tag = getClass().getSimpleName();
    }

    public static Analytics getInstance() {
        return InstanceHolder.instance;
    }

    public void dispatch(String key,Bundle params){

    }
    public void track(String key){
        Logger.debug(tag,"key:"+key);
        dispatch(key,null);
    }
    public void trackEvents(String key,AnalyticsEvent... objects) {
        Logger.debug(tag,"key:"+key);
        Bundle params = new Bundle();

        if (objects!=null){
            for (AnalyticsEvent object:objects){
                Logger.debug(tag,"AnalyticsObject key:"+object.name+"\tvalue:"+object.value);
                // Events with the same name overwrite each other; the Bundle keeps only the last
                // value.
                params.putString(object.name,object.value);
            }
        }
        dispatch(key,params);
    }


    /**
     * The instance is created when this holder class is first loaded, which happens at the first
     * getInstance call, and the JVM does it only once.
     */
    private static class InstanceHolder {
        private static Analytics instance = new Analytics();
    }
}
