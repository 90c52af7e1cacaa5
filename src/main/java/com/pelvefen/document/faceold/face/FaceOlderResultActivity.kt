/*
 * Result screen showing the image at FileUtils.getPrimaryPath as a rounded square. onCreate stores
 * the launching Intent, sizes and loads the image, then tracks an analytics event. The layout
 * comes from layoutId, and the base class's status bar handling is turned off.
 */
package com.pelvefen.document.faceold.face

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import butterknife.BindView
import com.happylife.core.common.base.ui.util.DisplayUtil
import com.pelvefen.document.R
import com.pelvefen.document.analytics.Analytics
import com.pelvefen.document.faceold.convert.FileUtils
import com.pelvefen.document.faceold.convert.ImageLoader

class FaceOlderResultActivity : BaseFaceResultActivity() {


    @BindView(R.id.iv_avatar_1)
    @JvmField
    var mAvatar1: ImageView? = null

    private var intent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadIntent()
        bindAvatar()

        Analytics.getInstance().track("older_clearresult_show")
    }

    /**
     * 加载intent
     */
    fun loadIntent() {
        this.intent = getIntent()
    }

    @SuppressLint("SetTextI18n")
    fun bindAvatar() {

        mAvatar1 = findViewById(R.id.iv_avatar_1)
        // The width is the screen width minus 33dp of margins; at density 3 on a 1080px screen,
        // 1080 - 54 - 45 = 981px.
        val avatarWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(18f) - DisplayUtil.dp2px(15f)

        // Width and height get the same value so the image is square; safe calls skip sizing if
        // params are null.
        mAvatar1?.layoutParams?.width = avatarWidth
        mAvatar1?.layoutParams?.height = avatarWidth

        // The corners are rounded by a 5dp radius.
        ImageLoader.loadRoundedImage(this,
                mAvatar1, FileUtils.getPrimaryPath(this), DisplayUtil.dp2px(5f))
    }

    override fun useStatusBar(): Boolean {
        return false
    }

    override val layoutId: Int get() {
        return R.layout.activity_face_older_result
    }
}
