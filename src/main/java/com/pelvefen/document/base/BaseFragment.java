/*
 * Base for the app's fragments. It reports visibility changes from resume and stop when the
 * fragment is visible to the user. It also wraps access to the host activity, so calls made while
 * detached, finishing or destroyed are skipped instead of reaching a dead activity.
 */
package com.pelvefen.document.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvefen.document.util.Logger;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Cleared on the first onResume.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        firstResume = false;
        // Fragments whose user-visible hint is false, such as off-screen pages, get no visibility
        // callbacks.
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
        Logger.d(TAG, "onStop--------");
    }

    /**
     * Hook for subclasses; the base version only logs.
     */
    protected void onVisibilityChanged(boolean visible) {
        Logger.i(TAG, "onVisibilityChanged " + visible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach--------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy--------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView--------");
    }

    protected final void setResultCode(int resultCode) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    protected void finishHostActivity() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns null when not attached, when the activity is finishing, or, on API 17 and later,
     * when it is already destroyed. Callers skip their action on null.
     */
    public Activity getHostActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public void setActivityTitle(CharSequence title) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The support Fragment throws when starting an activity while detached, so the call is
        // dropped with a warning instead.
        if (getActivity() == null) {
            Logger.w(TAG, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (getActivity() == null) {
            Logger.w(TAG, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            Logger.w(TAG, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        if (getActivity() == null) {
            Logger.w(TAG, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
