/*
 * Adds lifecycle hooks and guarded navigation to fragments. onResume and onStop report visibility
 * through onVisibilityChanged, but only while userVisibleHint is true. Each startActivity and
 * startActivityForResult overload first calls getAttachedActivity. When it returns null, the
 * overload logs a warning and drops the call without starting anything. onDestroyView ends with
 * clearCache, so a subclass that overrides clearCache releases its data each time the view is torn
 * down, not only when the fragment is destroyed.
 */
package com.pelvefen.document.faceold.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.happylife.lib.base.core.common.util.ActivityUtil
import com.happylife.lib.base.core.common.util.LogUtil

/**
 * Fragment的基类，主要是给Fragment的缓存负责和activity的一个容错
 */
abstract class BaseFragment : Fragment() {
    private val tag = this::class.java.simpleName
    private var visibleFlag: Boolean = false


    override fun onResume() {
        super.onResume()
        visibleFlag = false
        // Visibility is reported only when userVisibleHint holds.
        if (userVisibleHint) {
            onVisibilityChanged(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onResume: a fragment that never reported true because of userVisibleHint is not
        // told false either.
        if (userVisibleHint) {
            onVisibilityChanged(false)
        }
        LogUtil.debug(tag, "onStop--------")
    }

    private var cache :HashMap<*,*>? = null
    fun getAttachedActivity(): Activity? {
        // Returns null unless ActivityUtil.isValid accepts getActivity(). The start methods below depend on
        // this result.
        return if (ActivityUtil.isValid(activity)) activity else null
    }

    override fun startActivity(intent: Intent?) {
        // The caller gets no exception and no result callback when the activity is missing or
        // invalid. The same check guards all four start overloads.
        if (getAttachedActivity() == null) {
            LogUtil.warn(tag, "startActivity: activity is null")
            return
        }

        super.startActivity(intent)
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (getAttachedActivity() == null) {
            LogUtil.warn(tag, "startActivity: activity is null")
            return
        }

        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (getAttachedActivity() == null) {
            LogUtil.warn(tag, "startActivityForResult: activity is null")
            return
        }

        super.startActivityForResult(intent, requestCode)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (getAttachedActivity() == null) {
            LogUtil.warn(tag, "startActivityForResult: activity is null")
            return
        }

        super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * Called with true from onResume and false from onStop. The default only logs, so subclasses
     * override it to react.
     */
    open fun onVisibilityChanged(visible: Boolean) {
        LogUtil.verbose(tag, "onVisibilityChanged: $visible")
    }

    /**
     * wrapped method for activity's
     */
    fun finishActivity() {
        val activity = getAttachedActivity()
        // Does nothing when the activity is missing or ActivityUtil.isValid rejects it.
        activity?.finish()
    }
	
	/**
	 * Called from onDestroyView(). Subclasses may override it to release their own cached data.
	 */
	open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
