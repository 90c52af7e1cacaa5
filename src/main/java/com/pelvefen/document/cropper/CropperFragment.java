/*
 * Hosts the crop screen: it loads the document's image through the presenter, optionally runs
 * corner detection to place the first crop points, and lets the user rotate the image and toggle a
 * full-image crop. The host saves either through confirmCrop, which crops asynchronously and then
 * inserts the doc into the database, or through cropAndSaveDoc, which goes through the animated
 * runSmartCrop. runSmartCrop produces frames on a computation thread while its main-thread
 * subscriber forwards them to a callback, so currentBitmap, finalFrame, animationFrame and
 * cropInProgress are shared by both threads. cropInProgress marks a running crop and is cleared
 * when it finishes, fails or the fragment detaches.
 */
package com.pelvefen.document.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.detector.CornerDetector;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.filter.FilterItem;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.system.LeIntent;
import com.pelvefen.document.ui.EditActivity;
import com.pelvefen.document.ui.FilterActivity;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.ImageUtils;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperFragment extends BaseFragment implements View.OnClickListener, CropContract.View2, EditActivity.EditPageCallback {
    /**
     * The bitmap that is shown and cropped; replaced by each load, by a filtered bitmap, and by a
     * copy of the final smart-crop frame.
     */
    Bitmap currentBitmap;
    @BindView(R.id.crop_iv)
    public CropImageView mCropView;
    @BindView(R.id.enlarge_size)
    ImageView mCropTrim;
    @BindView(R.id.rotate_img)
    View mCropRotate;
    boolean exifReset = false;// 绕过图片exif信息
    private CropContract.Presenter presenter;
    /**
     * Only passed on to the filter screen.
     */
    private boolean fromMain;
    /**
     * In single mode a finished crop opens the filter screen, and an OK result from it finishes
     * the host.
     */
    private boolean singleMode;
    private LoadingDialog loadingDialog;
    private CornerDetector cornerDetector;
    /**
     * Set only when opened from the edit page; its doc replaces the doc argument and it receives
     * filter changes.
     */
    private PreviewWrapper previewWrapper;
    private Doc doc;
    private boolean originFromEdit;
    /**
     * True when the loaded bitmap is wider than tall; it picks the 1.2 or 0.8 scale for quarter
     * turns.
     */
    boolean landscape = false;
    boolean adsorbEnabled = false;// 裁剪的边框是否吸附在图片边缘
    private Point[] savedCropPoints;
    /**
     * Holds the fragment only weakly, so queued messages cannot keep a detached fragment alive.
     */
    private WeakHandler handler = new WeakHandler(this);
    private OnRotateListener rotateListener;
    /**
     * Only ever 0, 90, 180 or 270: it starts at 0, onOriginalPath resets it to 0 and rotateImage
     * steps it modulo 360.
     */
    int rotation = 0;
    /**
     * Runs from 1 to animationFrameRate.
     */
    private int animationFrame = 1;// 动画帧数
    private Bitmap finalFrame;// the last frame of a crop: the loop runs ahead of the frames shown
    private int animationFrameRate = 12;// 裁切动画帧率
    /**
     * Filled by runSmartCrop before cropping and used by restoreOriginalBitmap; it may be half
     * size if copying ran out of memory.
     */
    Bitmap backupBitmap;// 备份图片
    Point[] originalCropPoints;// 缓存临时的裁切坐标
    public boolean cropInProgress = false;

    /**
     * Reads the arguments: from the edit page the doc comes from preview_wrapper, otherwise from
     * "doc". Without a doc the host is finished and the method returns before the presenter,
     * dialog and detector exist, so onViewCreated skips loading because presenter is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cropper, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            doc = bundle.getParcelable("doc");
            fromMain = bundle.getBoolean("from_main", false);
            originFromEdit = bundle.getBoolean("ORIGIN_FROM", false);
            if (originFromEdit) { // 来自编辑页
                previewWrapper = bundle.getParcelable("preview_wrapper");
                if (previewWrapper == null) {
                    Logger.warn(TAG, "init: wrapper is null, finish");
                    finishHostActivity();
                    return view;
                }
                doc = previewWrapper.doc;
            }
            singleMode = bundle.getBoolean("single_mode", false);
        }
        if (doc == null) {
            Logger.warn(TAG, "init: doc is null, finish");
            finishHostActivity();
            return view;
        }
        if (presenter == null) {
            // The CropPresenter constructor calls setPresenter, which fills this field.
            presenter = new CropPresenter(this);
        }
        loadingDialog = new LoadingDialog(getContext());

        cornerDetector = new CornerDetector(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindClickListeners(view);
        if (presenter != null) loadDocImage();
        if (originFromEdit) {
            // Pages opened from the editor get the activity background behind the crop view.
            view.findViewById(R.id.crop_edit_layout).setBackgroundColor(getResources().getColor(R.color.activity_bg_color));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onOriginalPath(String path) {
        // Rotation animates back to 0 at scale 1, and exifReset makes the reload below skip corner
        // detection. onBitmapLoaded clears the flag again.
        int angle = mCropView.getRotateAngle();
        ImageUtils.animateRotation(mCropView, angle, 0);
        mCropView.setRotateAngle(0);
        rotation = 0;
        mCropView.setScaleX(1);
        mCropView.setScaleY(1);
        exifReset = true;
        // Read only for logging; the presenter applies the orientation itself when decoding.
        int exifOrientation = BitmapUtils.getExifOrientation(path);
        Logger.debug(TAG, "exifOrientation:" + exifOrientation);
        presenter.loadImage(path);
    }

    /**
     * A doc with no file path shows file_not_exist and closes the host instead of loading.
     */
    private void loadDocImage() {
        String path = FileUtil.getDocPath(doc);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getActivity(), R.string.file_not_exist);
            finishHostActivity();
            return;
        }
        presenter.loadImage(path);
    }

    private void bindClickListeners(View view) {
        mCropTrim.setOnClickListener(this);
        mCropRotate.setOnClickListener(this);
        // The full-image toggle is hidden when opened from the edit page.
        if (originFromEdit) view.findViewById(R.id.trim_layout).setVisibility(View.GONE);
    }

    /**
     * Only single mode moves on, to the filter screen; from the edit page this only logs, and in
     * other modes nothing follows.
     */
    @Override
    public void onCropDone(Doc rectifyDoc) {
        Logger.debug(TAG, "onCropDone");
        if (rectifyDoc == null) {
            ToastUtils.showToast(getActivity(), R.string.crop_failed);
            return;
        }

        if (singleMode) {
            openFilter(rectifyDoc);
        } else if (originFromEdit) {
            Logger.debug(TAG, "isFromEdit:true");
        }
    }

    /**
     * On success the doc is inserted, DocChildrenActivity opens with show_rating, and the host
     * finishes with RESULT_OK.
     */
    @Override
    public void onDocSaved(Doc rectifyDoc) {
        Logger.debug(TAG, "saveDoc");
        if (rectifyDoc == null) {
            ToastUtils.showToast(getActivity(), R.string.save_fail);
            return;
        }
        try {
            // A failed insert is reported and the crop screen stays open.
            LeApplication.getInstance().getDaoSession().getDocDao().insert(rectifyDoc);
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
            ToastUtils.showToast(getActivity(), R.string.save_fail);
            return;
        }
        LeIntent intent = new LeIntent(getHostActivity(), DocChildrenActivity.class);
        intent.putExtra("doc", rectifyDoc);
        intent.putExtra("show_rating", true);
        startActivity(intent);
        setResultCode(Activity.RESULT_OK);
        finishHostActivity();
    }

    /**
     * Corner detection runs only when no EXIF reset is pending, doc.tempPath is empty and the
     * open_smart_crop preference is on (default true); otherwise the whole image becomes the crop
     * area.
     */
    @Override
    public void onBitmapLoaded(final Bitmap originBitmap) {
        if (originBitmap == null) {
            Logger.debug(TAG, "bitmap is null,zoom failed");
            return;
        }

        Logger.debug(TAG, "originBitmap height：" + originBitmap.getHeight() + "\n width:" + originBitmap.getWidth());
        // Wider than tall counts as landscape, e.g. 1920 wide by 1080 tall gives true; a square
        // image gives false.
        landscape = originBitmap.getHeight() < originBitmap.getWidth();
        currentBitmap = originBitmap;
        if (!exifReset && TextUtils.isEmpty(doc.tempPath) && AppPreferences.getInstance().getBoolean("open_smart_crop", true)) {
            Logger.debug(TAG, "smart crop");
            if (getHostActivity() != null) {
                // The dialog is shown only while a host activity exists, but onDetected always
                // cancels it.
                loadingDialog.showMode(LoadingDialog.LOADING_MODE_SHOW);
            }
            cornerDetector.detect(originBitmap, new CornerDetector.DetectCallback() {
                @Override
                public void onDetected(float[] points) {
                    loadingDialog.cancelDialog();
                    mCropView.setImageToCrop(originBitmap, points);
                }
            });
        } else {
            mCropView.setImageBitmap(originBitmap);
            mCropView.setFullImgCrop();
            // XOR with true turns the set flag back to false, so only the one reload after
            // onOriginalPath skips detection.
            if (exifReset) exifReset ^= true;
        }
    }

    /**
     * Request code 100 is matched in onActivityResult to finish the host after an OK filter
     * result.
     */
    private void openFilter(Doc doc) {
        Analytics.getInstance().track("cemera_single_filter");
        LeIntent intent = new LeIntent(getActivity(), FilterActivity.class);
        intent.putExtra("single_mode", true);
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the filter screen in single mode closes the host; other results
        // leave the crop page open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && singleMode) {
            setResultCode(Activity.RESULT_OK);
            finishHostActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rotate_img:// 裁剪页-旋转按钮
                Logger.debug(TAG, "crop cancel");
                rotateImage();
                break;
            case R.id.enlarge_size:// 裁剪页-边框修剪按钮
                Analytics.getInstance().track("cemera_single_cropcoordinate");
                // Each tap flips the mode, and the icon shows the new one: adsorb when enabled,
                // trim-all when disabled.
                adsorbEnabled = !adsorbEnabled;
                if (adsorbEnabled)
                    mCropTrim.setImageResource(R.drawable.icon_adsorb);
                else
                    mCropTrim.setImageResource(R.drawable.icon_trim_all);
                setAdsorbEnabled(adsorbEnabled);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {
        // Filter choices are kept only when opened from the edit page, where previewWrapper
        // exists.
        if (previewWrapper != null) {
            previewWrapper.filter = filterItem;
        }
    }

    @Override
    public void onPreviewChanged(PreviewWrapper previewWrapper) {

    }

    /**
     * A null bitmap is ignored; otherwise it becomes the current image and the crop area resets to
     * the full image.
     */
    public void showFilteredBitmap(Bitmap bitmap) {
        Logger.debug(TAG, "filterImg: ");
        if (bitmap != null) {
            currentBitmap = bitmap;
            mCropView.setImageBitmap(bitmap);
            mCropView.setFullImgCrop();
        }
    }

    /**
     * Handles messages only while the fragment is still reachable; once it is collected, messages
     * are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<CropperFragment> fragmentRef;

        private WeakHandler(CropperFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CropperFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {

            }
        }
    }

    /**
     * The listener receives the new angle after every rotateImage call.
     */
    public void setRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public interface OnRotateListener {
        void onRotated(int rotation);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Enabling saves the current crop points once before calling setFullImgCrop(); disabling puts
     * them back. Each point is copied into a new Point. The snapshot is never cleared, so it always
     * holds the points from the first enable.
     */
    public void setAdsorbEnabled(boolean adsorbEnabled) {
        if (adsorbEnabled) {
            if (savedCropPoints == null) {
                Point[] cropPoints = mCropView.getCropPoints();
                if (cropPoints != null) {
                    savedCropPoints = new Point[4];
                    for (int i = 0; i < cropPoints.length; i++) {
                        savedCropPoints[i] = new Point(cropPoints[i].x, cropPoints[i].y);
                    }
                }
            }
            mCropView.setFullImgCrop();
        } else {
            if (savedCropPoints != null) {
                mCropView.setImgCropPoints(savedCropPoints);
            }
        }
    }

    /**
     * Saves through the asynchronous path with no extra rotation; the result arrives in
     * onDocSaved.
     */
    public void confirmCrop() {
        presenter.cropAndSaveAsync(mCropView, doc, 0);
    }

    /**
     * Adds 90 and wraps, so 270 becomes 0; the angle goes to the view, the listener and then the
     * scale animation.
     */
    public void rotateImage() {
        rotation = (rotation + 90) % 360;
        mCropView.setRotateAngle(rotation);
        if (rotateListener != null)
            rotateListener.onRotated(rotation);
        Logger.debug(TAG, "rotate:" + rotation + "度");
        applyRotationScale();
        if (originFromEdit) {
            Analytics.getInstance().track("editor_crop_rotate");
        } else {
            Analytics.getInstance().track("cemera_single_croprotate");
        }
    }

    /**
     * Animates from the previous quarter turn to the current one, e.g. from -90 to 0 after
     * wrapping. At 90 or 270 a landscape image is scaled to 1.2 and a portrait one to 0.8; at 0 or
     * 180 the scale returns to 1.
     */
    public void applyRotationScale() {
        ImageUtils.animateRotation(mCropView, rotation - 90, rotation);
        if (rotation % 180 != 0) {
            if (landscape) {
                mCropView.setScaleX(1.2f);
                mCropView.setScaleY(1.2f);
            } else {
                mCropView.setScaleX(0.8f);
                mCropView.setScaleY(0.8f);
            }
        } else {
            mCropView.setScaleX(1);
            mCropView.setScaleY(1);
        }
    }

    @Override
    public void setPresenter(CropContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Crops the fragment's own doc with no extra rotation; the result arrives in onCropDone.
     */
    public void cropAndSaveDoc(Doc doc) {
        presenter.cropAndSave(mCropView, this.doc, 0);
    }

    /**
     * Undoes a smart crop with the backup and points that runSmartCrop saved; without a backup
     * only drawing is turned back on.
     */
    public void restoreOriginalBitmap() {
        if (backupBitmap != null) {
            currentBitmap = backupBitmap;
            mCropView.setImageBitmap(backupBitmap);// 还原裁剪前的图片
            mCropView.setCropPoints(originalCropPoints);// 还原裁剪范围
        }
        mCropView.setCanDrawPL(true);
    }

    /**
     * A new crop starts when none is running, or at any time when opened from the edit page.
     */
    public void requestSmartCrop(SmartCropper.CropCallback aCallback) {
        if (previewWrapper != null || !cropInProgress) {
            runSmartCrop(aCallback);
        }
    }

    /**
     * 自动裁剪
     */
    public void runSmartCrop(final SmartCropper.CropCallback aCallback) {
        // cropInProgress also serves as a cancel flag: clearing it (see onDetach) stops the frame loop
        // and makes the subscriber drop later frames.
        cropInProgress = true;
        loadingDialog.showMode(LoadingDialog.LOADING_MODE_NONE);
        Observable
                .create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        // Without crop points there is nothing to animate, so currentBitmap goes
                        // out as the single, final frame.
                        Point[] cropPoints = mCropView.getCropPoints();
                        if (cropPoints == null) {
                            animationFrame = animationFrameRate;
                            emitter.onNext(finalFrame = currentBitmap);
                        } else {
                            try {
                                backupBitmap = Bitmap.createBitmap(currentBitmap);// 备份图片,用于还原裁剪前的图片
                            } catch (OutOfMemoryError e) {
                                Logger.error(TAG, e);
                                // Falls back to a half-size backup, e.g. 2000x1500 becomes
                                // 1000x750.
                                backupBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, true);
                            }
                            // 备份裁切坐标
                            originalCropPoints = cropPoints;
                            List<Point> cloneList = new ArrayList<>();
                            Point originLT = new Point();
                            Point originRT = new Point();
                            Point originRB = new Point();
                            Point originLB = new Point();
                            int width = currentBitmap.getWidth();
                            int height = currentBitmap.getHeight();
                            int w = width / 10;
                            int h = height / 10;
                            // With a 1000x800 image the margins are w=100 and h=80; each point
                            // must lie within them of its own corner, e.g. top-left at (50,40) and
                            // bottom-right at (950,760).
                            if (cropPoints[0].x < w && cropPoints[0].y < h
                                    && width - cropPoints[1].x < w && cropPoints[1].y < h
                                    && width - cropPoints[2].x < w && height - cropPoints[2].y < h
                                    && cropPoints[3].x < w && height - cropPoints[3].y < h) {// 4个点都在图片边缘10%以内，忽略动画
                                animationFrame = animationFrameRate;
                                Bitmap smartCroppedBitmap = SmartCropper.crop(currentBitmap, cropPoints);
                                Logger.debug(TAG, "裁剪后的bitmap：" + smartCroppedBitmap.getWidth() + "x" + smartCroppedBitmap.getHeight());
                                emitter.onNext(finalFrame = smartCroppedBitmap);
                            } else {// 裁切动画循环
                                animationFrame = 1;
                                // Each frame moves every corner from its image corner toward the
                                // target in animationFrameRate (12) steps. The division truncates
                                // first: x=100 gives 100/12=8, so 8*i, which reaches 96 at i=12, so
                                // the last frame crops with the exact points instead. The same four
                                // Point objects are refilled every frame.
                                for (int i = 1; i <= animationFrameRate; i++) {
                                    Logger.debug(TAG, "i=" + i + "   cropAnimationFrameRate=" + animationFrameRate);
                                    if (!cropInProgress) {
                                        break;
                                    }
                                    originLT.x = cropPoints[0].x / animationFrameRate * i;// 左上x坐标
                                    originLT.y = cropPoints[0].y / animationFrameRate * i;// 左上y坐标
                                    originRT.x = width - (width - cropPoints[1].x) / animationFrameRate * i;// 右上x坐标
                                    originRT.y = cropPoints[1].y / animationFrameRate * i;// 右上y坐标
                                    originRB.x = width - (width - cropPoints[2].x) / animationFrameRate * i;// 右下x坐标
                                    originRB.y = height - (height - cropPoints[2].y) / animationFrameRate * i;// 右下y坐标
                                    originLB.x = cropPoints[3].x / animationFrameRate * i;// 左下x坐标
                                    originLB.y = height - (height - cropPoints[3].y) / animationFrameRate * i;// 左下y坐标
                                    cloneList.clear();
                                    cloneList.add(originLT);
                                    cloneList.add(originRT);
                                    cloneList.add(originRB);
                                    cloneList.add(originLB);
                                    animationFrame = i;
                                    if (i != animationFrameRate) {// 最后一帧之前每帧之间等待10毫秒
                                        // Intermediate frames are not finalFrame, so the
                                        // subscriber forwards them with finished false; eleven 10
                                        // ms pauses add about 110 ms in all.
                                        emitter.onNext(SmartCropper.crop(currentBitmap, cloneList.toArray(new Point[4])));
                                        Thread.sleep(10);
                                    } else {
                                        emitter.onNext(finalFrame = SmartCropper.crop(currentBitmap, cropPoints));
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap == null) {// 没有裁剪结果时使用原图
                            if (currentBitmap == null) {
                                String path = FileUtil.getDocPath(doc);
                                Bitmap tmpBitmap = BitmapUtils.loadScaledBitmap(path, 1080);
                                if (tmpBitmap != null) {
                                    Logger.debug(TAG, "originBitmap height：" + tmpBitmap.getHeight() + "\n width:" + tmpBitmap.getWidth());
                                    int exifOrientation = BitmapUtils.getExifOrientation(path);
                                    Bitmap rotatedBitmap = null;
                                    if (exifOrientation != 0)
                                        rotatedBitmap = BitmapUtils.rotateBitmap(tmpBitmap, exifOrientation);
                                    if (rotatedBitmap != null) tmpBitmap.recycle();
                                    currentBitmap = rotatedBitmap == null ? tmpBitmap : rotatedBitmap;
                                }
                            }
                            loadingDialog.cancelDialog();
                            if (!cropInProgress) {
                                return;
                            }
                            aCallback.onCropped(currentBitmap, true);
                            cropInProgress = false;
                        } else if (bitmap == finalFrame) {// 裁剪动画帧数达到上限,裁剪结束
                            loadingDialog.cancelDialog();
                            if (!cropInProgress) {
                                return;
                            }
                            try {
                                // The copy becomes the current image, so a later crop starts from
                                // the cropped result while the callback gets the emitted bitmap
                                // itself.
                                currentBitmap = Bitmap.createBitmap(bitmap);
                            } catch (OutOfMemoryError e) {
                                Logger.error(TAG, e);
                                currentBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                            }
                            aCallback.onCropped(bitmap, true);
                            cropInProgress = false;
                        } else {
                            if (!cropInProgress) {
                                return;
                            }
                            // Intermediate frames reach the callback only while the crop is still
                            // running.
                            aCallback.onCropped(bitmap, false);
                        }
                    }
                }, e -> {
                    // A failed frame, or no image to crop at all, ends the crop and closes the dialog.
                    loadingDialog.cancelDialog();
                    cropInProgress = false;
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cropInProgress = false;
    }

    /**
     * Crops synchronously on the calling thread using the view's current points.
     */
    public Bitmap getCroppedBitmap() {
        return mCropView.crop();
    }

    /**
     * Reports whether the user has moved the crop points.
     */
    public boolean isCropAdjusted() {
        return mCropView.isCropPointsChanged();
    }
}
