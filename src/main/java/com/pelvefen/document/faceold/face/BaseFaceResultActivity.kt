/*
 * Base screen for face result pages: subclasses supply the layout, and this class wires the title
 * bar, the finish and retest buttons, and sharing. onCreate deletes the last share image, so the
 * first share request renders the content view into a fresh file that later requests reuse. Every
 * exit sets RESULT_OK, and only retest adds the choose-first flag for the caller.
 */
package com.pelvefen.document.faceold.face

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvefen.document.R
import com.pelvefen.document.analytics.Analytics
import com.pelvefen.document.faceold.base.TitlebarActivity
import com.pelvefen.document.faceold.convert.FileUtils
import com.pelvefen.document.faceold.convert.ShareUtils
import com.pelvefen.document.faceold.share.ShareDialog
import java.io.File

abstract class BaseFaceResultActivity : TitlebarActivity(), View.OnClickListener {
    @BindView(R.id.content_view)
    @JvmField
    var mContentLayout: ViewGroup? = null
    private var shareImageName: String? = null
    private var shareImagePath: String? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Inflated in onCreate before ButterKnife binds, so every bound id must exist in this layout.
     */
    abstract val layoutId: Int

    fun getShareImagePath(): String? {
        return shareImagePath
    }

    @OnClick(R.id.tv_accomplish)
    fun accomplish() {
        setResult(RESULT_OK)
        finish()
    }

    @OnClick(R.id.tv_retest)
    fun retest() {
        val intent = Intent()
        intent.putExtra(getString(R.string.extra_key_choose_first), true)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Needs shareImagePath, which prepareShareImage sets during onCreate.
     */
    fun showShareDialog() {
        mContentLayout = findViewById(R.id.content_view)
        val file: File = File(shareImagePath)
        if (!file.exists()) {
            // The image is rendered only when no file exists at the path, so it captures the
            // content view as it looked at the first share in this activity.
            val bitmap: Bitmap? = ShareUtils.createShareImage(this, mContentLayout, Color.parseColor("#383570"))
            FileUtils.saveBitmapToFile(bitmap, shareImageName)
        }
        // The dialog is built once, and its image path is set only at creation; this holds because
        // the path does not change after onCreate.
        if (shareDialog == null) {
            shareDialog =
                ShareDialog(this, object : ShareDialog.ShareListener {
                    public override fun onShare() {
                        ShareUtils.shareImage(this@BaseFaceResultActivity, getShareImagePath())
                    }
                })
            shareDialog?.setImagePath(shareImagePath)
        }
        shareDialog?.showDialog()
    }

    /**
     * Back also returns RESULT_OK but without the choose-first extra, so the caller sees it the
     * same way as a finish.
     */
    public override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        ButterKnife.bind(this)
        setupTitleBar()
        // Must run before any share so that shareImagePath is set; deleting the old file forces a
        // new render.
        prepareShareImage()
        setBackVisible(true)
        // These listeners replace the ones ButterKnife bound for the same ids in bind above, so
        // clicks run these; only the retest path records analytics.
        findViewById<View>(R.id.tv_retest).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                Analytics.getInstance().track("older_clearresult_retest")
                val intent = Intent()
                intent.putExtra(getString(R.string.extra_key_choose_first), true)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        findViewById<View>(R.id.tv_accomplish).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    fun setupTitleBar() {
        setTitle(R.string.face)
        setSettingIcon(R.drawable.ic_share)
    }

    fun prepareShareImage() {
        shareImageName = getString(R.string.share_image)
        shareImagePath = FileUtils.getFilePath(shareImageName)
        val lastShareImage: File = File(shareImagePath)

        // 先删除上次分享的图片
        if (lastShareImage.exists()) {
            lastShareImage.delete()
        }
    }

    /**
     * Sharing starts from the title bar settings icon, which setupTitleBar set to the share
     * drawable. The click is still passed on to super.
     */
    public override fun handleClick(v: View): Boolean {
        when (v.getId()) {
            R.id.title_settings -> showShareDialog()
        }
        return super.handleClick(v)
    }

    public override fun onClick(v: View?) {
    }
}
