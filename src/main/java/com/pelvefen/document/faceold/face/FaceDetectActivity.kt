/*
 * Runs the aging flow for face type 5. It shows a loading animation and asks the presenter to
 * detect the face in the primary image. On success it decodes that image, applies the old-age mask
 * using the detection result and chosen age, saves it back to the primary path, and opens
 * FaceOlderResultActivity, whose result is passed on to this activity's caller. Failures stop the
 * animation and show a dialog whose dismissal sends the caller a choose-first flag.
 * detectSubscription holds first the detect request and later the mask chain, and onDestroy or a
 * failure disposes whichever is current.
 */
package com.pelvefen.document.faceold.face

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.happylife.face_plus.rx.RxSchedulers
import com.happylife.library.common.base.core.utils.BitmapRecycler
import com.pelvefen.document.R
import com.pelvefen.document.analytics.Analytics
import com.pelvefen.document.faceold.base.TitlebarActivity
import com.pelvefen.document.faceold.convert.FileUtils
import com.pelvefen.document.faceold.face.bean.FaceDetectResult
import com.pelvefen.document.faceold.face.provider.RequesterFactory
import com.pelvefen.document.faceold.filter.OldMaskRenderer
import com.pelvefen.document.faceold.faceplus.FaceDetectPresenter
import com.pelvefen.document.util.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FaceDetectActivity : TitlebarActivity(), FaceContract.FaceView {
    @BindView(R.id.viewstub)
    @JvmField
    var mViewStub: ViewStub? = null
    private var loadingAnimator: ValueAnimator? = null
    /**
     * Defaults to 0, which startDetection ignores; only 5 starts detection.
     */
    private var faceType = 0
    private var detectResult: FaceDetectResult? = null
    /**
     * completedCount and expectedCount gate onFaceProcessed, which opens the result screen when
     * they match. onSuccess resets the first to 0, and the consumer sets the second to 1 before
     * counting.
     */
    private var completedCount = 0
    private var expectedCount = 0
    private var detectSubscription: Disposable? = null
    private var errorDialogBuilder: AlertDialog.Builder? = null
    private var loadingView: LottieAnimationView? = null
    private val logTag: String = this::class.java.getSimpleName()
    /**
     * Used when the intent carries no age extra, as with start().
     */
    private var chooseAge = 40

    /**
     * Created with this activity as its view when the object is constructed, before onCreate runs;
     * onSuccess and the error overrides below receive its outcomes.
     */
    private var presenter: FaceContract.FaceRequester? =
        RequesterFactory.createRequester(this, FaceDetectPresenter::class.java)

    fun getLogTag(): String {
        return logTag
    }

    /**
     * Read by the mask step in onSuccess, together with getChooseAge for the age.
     */
    fun getDetectResult(): FaceDetectResult? {
        return detectResult
    }

    fun getChooseAge(): Int {
        return chooseAge
    }

    fun setExpectedCount(count: Int) {
        expectedCount = count
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.old_activity_face_detect)
        ButterKnife.bind(this)
        initTitleBar()
        // Extras must be read before startDetection, which branches on faceType.
        loadIntentExtras()
        startDetection()
        Analytics.getInstance().track("older_scan_show")
    }

    private fun initTitleBar() {
        titleBar?.setSettingDrawble(R.drawable.ic_back)
        titleBar?.setSettingVisible(false)
    }

    fun loadIntentExtras() {
        val intent = getIntent()
        if (intent != null) {
            faceType = intent.getIntExtra(this.getString(R.string.extra_key_face_type), 0)
            chooseAge = intent.getIntExtra(this.getString(R.string.extra_key_chooose_age), 40)
        }
    }

    fun startDetection() {
        // Other face types inflate no loading view and send no request, so the screen stays idle
        // until closed.
        if (faceType == 5) {
            mViewStub = findViewById<ViewStub>(R.id.viewstub)
            val view: View? = mViewStub?.inflate()
            loadingView = view?.findViewById<LottieAnimationView>(R.id.lav_older)
            // The Disposable lets onDestroy and onDetectFailed cancel the request.
            this.detectSubscription = presenter?.detect(FileUtils.getPrimaryPath(this), 0)
        }
    }

    protected override fun onDestroy() {
        if (detectSubscription?.isDisposed == false) {
            detectSubscription?.dispose()
        }
        stopLoadingAnimations()
        super.onDestroy()
    }

    public override fun onSuccess(result: FaceDetectResult?) {
        // Stored first because the map step reads it through getDetectResult.
        detectResult = result
        completedCount = 0
        // Replaces the detect Disposable with the mask chain so onDestroy and onDetectFailed can
        // cancel it; threading comes from RxSchedulers.applySchedulers.
        this.detectSubscription =
            Observable.create<Bitmap>(object : ObservableOnSubscribe<Bitmap> {
                @Throws(Exception::class)
                public override fun subscribe(e: ObservableEmitter<Bitmap>) {
                    // Out-of-memory while decoding becomes an error, which reaches onDetectFailed
                    // through the error consumer.
                    try {
                        e.onNext(BitmapFactory.decodeFile(FileUtils.getPrimaryPath(this@FaceDetectActivity)))
                    } catch (oom: OutOfMemoryError) {
                        Logger.logThrowable(getLogTag(), oom)
                        e.onError(oom)
                        System.gc()
                    }
                }
            }).map(object : Function<Bitmap, Bitmap?> {
                @Throws(Exception::class)
                public override fun apply(source: Bitmap): Bitmap? {
                    var bitmap: Bitmap?
                    try {
                        bitmap = OldMaskRenderer.applyOldMask(
                            this@FaceDetectActivity,
                            source,
                            getDetectResult(),
                            getChooseAge()
                        )
                    } catch (oom: OutOfMemoryError) {
                        // On out-of-memory the source bitmap goes through unchanged instead of
                        // failing the chain.
                        Logger.logThrowable(getLogTag(), oom)
                        System.gc()
                        bitmap = source
                    }
                    // The source is recycled only when the mask returned a different bitmap; on
                    // the fallback it is the result and must stay alive.
                    if (source != bitmap) {
                        BitmapRecycler.recycle(source)
                    }
                    return bitmap
                }
            }).compose(RxSchedulers.applySchedulers())
                .subscribe(object : Consumer<Bitmap?> {
                    @Throws(Exception::class)
                    public override fun accept(bitmap: Bitmap?) {
                        // The masked image overwrites the primary file, so later reads of that
                        // path get the aged picture.
                        FileUtils.saveBitmapToPrimary(this@FaceDetectActivity, bitmap)
                        setExpectedCount(1)
                        onFaceProcessed()
                    }
                }, object : Consumer<Throwable?> {
                    @Throws(Exception::class)
                    public override fun accept(throwable: Throwable?) {
                        onDetectFailed()
                    }
                })
    }

    /**
     * Disposing first keeps a running chain from calling onFaceProcessed after the error dialog
     * appears.
     */
    public override fun onDetectFailed() {
        if (detectSubscription?.isDisposed == false) {
            detectSubscription?.dispose()
        }
        stopLoadingAnimations()
        val message = getString(R.string.upload_human_face)
        showErrorDialog(message)
    }

    /**
     * Logs the server error, then ends exactly like a detection failure.
     */
    public override fun onServiceError() {
        Logger.e(logTag, "Face++请求服务器错误，替换为腾讯AI服务器")
        onDetectFailed()
    }

    /**
     * Unlike onDetectFailed, this leaves detectSubscription alone and shows the network message.
     */
    public override fun onError() {
        stopLoadingAnimations()
        val message = getString(R.string.net_error)
        showErrorDialog(message)
    }

    fun onFaceProcessed() {
        // While expectedCount is still 0 an increment cannot match it, so the result screen opens
        // only after the consumer has set it to 1.
        completedCount++
        if (completedCount == expectedCount) {
            stopLoadingAnimations()
            if (faceType == 5) {
                openOlderResult()
            }
        }
    }

    fun openOlderResult() {
        val intent = Intent(this, FaceOlderResultActivity::class.java)
        // Request code 103 is not checked on return; onActivityResult forwards any result.
        startActivityForResult(intent, 103)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result screen's code and data go unchanged to this activity's caller, so a
        // choose-first extra set there still arrives.
        setResult(resultCode, data)
        finish()
    }

    /**
     * Nulls loadingView after removing it, so later calls from other exit paths skip it.
     */
    private fun stopLoadingAnimations() {
        if (loadingAnimator?.isRunning == true) {
            loadingAnimator?.cancel()
            loadingAnimator = null
        }
        if (loadingView != null) {
            loadingView?.cancelAnimation()
            (loadingView?.parent as ViewGroup).removeView(loadingView)
            loadingView = null
        }
    }

    private fun showErrorDialog(content: String) {
        // Showing a dialog on a finishing or destroyed activity is skipped; the isDestroyed check
        // applies only from API 17.
        if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return
        }
        // The builder is made once and reused, and each show() builds a new dialog with the latest
        // message.
        if (errorDialogBuilder == null) {
            errorDialogBuilder = AlertDialog.Builder(this)
            // Both buttons only dismiss, and every dismissal, back included, returns RESULT_OK
            // with the choose-first flag and finishes, so retry and cancel end the same way.
            errorDialogBuilder
                ?.setPositiveButton(
                    getString(R.string.retry),
                    RetryListener()
                )
                ?.setNegativeButton(getString(R.string.cancel), CancelListener())
                ?.setOnDismissListener(DialogInterface.OnDismissListener {
                    val result = Intent()
                    result.putExtra(getString(R.string.extra_key_choose_first), true)
                    setResult(RESULT_OK, result)
                    finish()
                })
        }
        errorDialogBuilder?.setMessage(content)
        errorDialogBuilder?.show()
    }

    public override fun useStatusBar(): Boolean {
        return false
    }

    private class RetryListener : DialogInterface.OnClickListener {
        public override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private class CancelListener : DialogInterface.OnClickListener {
        public override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object {
        /**
         * Passes no age, so chooseAge keeps 40.
         */
        @JvmStatic
        fun start(activity: Activity, faceType: Int, requestCode: Int) {
            val intent = Intent(activity, FaceDetectActivity::class.java)
            intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), faceType)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startWithAge(activity: Activity, faceType: Int, age: Int, requestCode: Int) {
            val intent = Intent(activity, FaceDetectActivity::class.java)
            intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), faceType)
            intent.putExtra(activity.getResources().getString(R.string.extra_key_chooose_age), age)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
