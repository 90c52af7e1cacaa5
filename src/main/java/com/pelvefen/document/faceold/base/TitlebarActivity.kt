/*
 * Gives activities a shared title bar and a status bar tint. Every setContentView overload
 * inflates first and then runs setupWindow. On Lollipop and later, setupWindow clears the
 * translucent bar flags and lets the window draw bar backgrounds. It then finds the LeTitlebar
 * with id title_bar, tints the status bar through ImmersionBar, and wires the title bar's views to
 * handleClick. The ImmersionBar instance made there is released in onDestroy.
 */
package com.pelvefen.document.faceold.base

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.gyf.barlibrary.ImmersionBar
import com.pelvefen.document.R
import com.pelvefen.document.faceold.view.LeTitlebar

abstract class TitlebarActivity : AppCompatActivity() {
    @JvmField
    var titleBar: LeTitlebar? = null
    private var tintManager: ImmersionBar? = null

    /**
     * Both setTitle overloads forward only to the title bar and skip super, so they do nothing
     * while titleBar is null.
     */
    override fun setTitle(titleId: Int) {
        titleBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleBar?.setTitle(title)
    }

    fun setBackVisible(visible: Boolean) {
        titleBar?.showBack(visible)
    }

    fun setSettingIcon(icon: Int) {
        titleBar?.setSettingDrawble(icon)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupWindow()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupWindow()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        setupWindow()
    }

    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        val content = findViewById<View>(android.R.id.content)
        findTitleBar(content)
        // Order matters: the tint and the click wiring both skip their work when titleBar is null,
        // so the lookup must run first.
        applyStatusBarTint()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        if (titleBar != null) {
            // One listener serves the text, back and setting views. handleClick's return value is
            // discarded here.
            val onClickListener = View.OnClickListener { v -> handleClick(v) }
            titleBar?.mTextView?.setOnClickListener(onClickListener)
            titleBar?.mBackView?.setOnClickListener(onClickListener)
            titleBar?.mSettingView?.setOnClickListener(onClickListener)
        }
    }

    /**
     * Only the back icon is handled, by calling onBackPressed. Subclasses override this for other
     * ids, and the default always returns true.
     */
    open fun handleClick(v: View): Boolean {
        when (v.id) {
            R.id.iv_back -> onBackPressed()
        }
        return true
    }

    private fun findTitleBar(view: View) {
        // Once a title bar is found, later setContentView calls keep it even if the new layout has
        // another one.
        if (titleBar != null) {
            return
        }

        titleBar = findViewById<LeTitlebar>(R.id.title_bar)
    }

    private fun applyStatusBarTint() {
        if (useStatusBar() && titleBar != null) {
            tintManager = ImmersionBar.with(this).titleBar(titleBar, true).statusBarDarkFont(true)
            if (isLgeG600k) {
                tintManager?.statusBarColor(R.color.colorPrimaryDark)
            } else {
                // titleBar was checked non-null above. A plain color background is copied to the
                // status bar; any other or missing background falls back to colorPrimaryDark.
                val background = titleBar!!.getBackground()
                if (background is ColorDrawable) {
                    tintManager?.statusBarColorInt(background.color)
                } else {
                    tintManager?.statusBarColor(R.color.colorPrimaryDark)
                }
            }
            tintManager?.init()
        }
    }

    // This device always gets the primary dark color instead of the title bar color
    private val isLgeG600k: Boolean
        get() {
            return "lge".equals(Build.BRAND, true)
                    && "LGM-G600K".equals(Build.MODEL, true)
        }

    /**
     * The home item finishes the activity directly rather than going through onBackPressed. All
     * other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                android.R.id.home -> {
                    finish()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()

        // tintManager stays null when useStatusBar returned false or no title bar was found, so
        // nothing is destroyed in that case.
        tintManager?.destroy()
    }

    open fun useStatusBar(): Boolean {
        return true
    }
}
