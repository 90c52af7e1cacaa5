/*
 * Checks and requests Android runtime permissions from a fragment. When every permission is
 * already held, the callback runs at once with all-granted results. Otherwise the missing
 * permissions go in an intent to a separate screen, the callback is stored in a static list, and
 * dispatchPermissionResult later hands it the outcome. Before Android M, every permission counts
 * as held.
 */
package com.pelvefen.document.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    private static List<PermissionCallback> pendingCallbacks;

    /**
     * Throws IllegalArgumentException on a null or empty array. A null callback is allowed and is
     * simply not called.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("权限不能为空");
        }

        ArrayList<String> pendingRequestArray = new ArrayList<>();
        // Collects only the permissions not yet held. For example, asking for camera and storage
        // while camera is held sends only storage.
        for (String permission:permissions) {
            if (!hasPermission(fragment, permission)) {
                pendingRequestArray.add(permission);
            }
        }

        if (pendingRequestArray.isEmpty()) {
            Logger.debug("PermissionUtil", "Permissions granted.Call callback.");

            if (callback != null) {
                callback.onRequestPermissionsResult(permissions, createGrantedResults(permissions.length));
            }
        } else {
            String[] pendingRequestPermissions = new String[pendingRequestArray.size()];
            pendingRequestArray.toArray(pendingRequestPermissions);

            Logger.debug("PermissionUtil", "Permissions requesting " + Arrays.toString(pendingRequestPermissions));
            // Registered before the screen starts, so the result can find the callback. A null
            // callback leaves any earlier pending one in place.
            registerCallback(callback);

            Intent requestPermissionIntent = new Intent("com.pelvefen.document.action.PAGE_REQUEST_PERMISSIONS");
            requestPermissionIntent.putExtra("permissions", pendingRequestPermissions);

            fragment.startActivity(requestPermissionIntent);
        }
    }

    /**
     * Uses the host activity for a BaseFragment and getActivity otherwise. A fragment with no
     * activity counts as not holding the permission, so the permission gets requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Fragment fragment, String permission) {
        Activity activity;

        if (fragment instanceof BaseFragment) {
            activity = ((BaseFragment)fragment).getHostActivity();
        } else {
            activity = fragment.getActivity();
        }
        return activity != null && hasPermission(activity, permission);
    }

    /**
     * Always true before M, where permissions are granted at install; from M on, the context is
     * asked.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !isMarshmallowOrLater() || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Keeps at most one callback: an existing list is cleared before the add, so a newer request
     * replaces an older unanswered one.
     */
    private static void registerCallback(PermissionCallback callback) {
        if (callback != null) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<>();
            } else {
                pendingCallbacks.clear();
            }

            pendingCallbacks.add(callback);
        }
    }

    /**
     * Does nothing when no callback is pending. Only the first result decides the deny toast, so
     * denying a later permission in the array shows no toast.
     */
    public static void dispatchPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        if (pendingCallbacks != null) {
            // Taken out first, so a callback that asks again registers for its own request.
            List<PermissionCallback> callbacks = pendingCallbacks;
            pendingCallbacks = null;
            for (PermissionCallback permissionCallback : callbacks) {
                if (permissionCallback != null) {
                    permissionCallback.onRequestPermissionsResult(permissions, grantResults);
                }
            }

            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(activity, R.string.permission_deny);
            }

            // Clears only the detached list. pendingCallbacks may already hold a new request by
            // this point and is left as it is.
            callbacks.clear();
        }
    }

    /**
     * Builds an all-granted array of the requested length for the immediate callback.
     */
    private static int[] createGrantedResults(int length) {
        int[] results = new int[length];

        for (int i = 0; i < length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }

        return results;
    }

    public interface PermissionCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
    /**
     * Before M, it proves camera access by opening and releasing camera 0, returning false if
     * opening throws or returns null. From M on, it returns true without checking.
     */
    public static boolean isCameraAvailable() {
         if (!isMarshmallowOrLater()) {
             Camera camera;
             try {
                 camera = Camera.open(0);
             } catch (Exception e) {
                 Logger.error("PermissionUtil", "isCameraAvailableBeforeL", e);
                 return false;
             }
             if (camera == null) {
                 return false;
             } else {
                 try {
                     camera.release();
                 }
                 catch (Exception ignored) {
                 }
                 return true;
             }
         }
         return true;
     }
}
