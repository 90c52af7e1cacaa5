package com.pelvefen.document.flavor;

import android.content.pm.ApplicationInfo;

import com.pelvefen.document.LeApplication;

/**
 * Which kind of build runs: an internal (debuggable) build is stricter about missing files.
 */
public class BuildFlavor {
    public static boolean isInternalBuild() {
        return (LeApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
