/*
 * Captures a face photo through a camera fragment, saves it, and passes its path to a crop screen,
 * over one or two capture stages. pictureCallback is set as the fragment's presenter, and each
 * picture goes through processPicture, which mirrors and rotates type-1 pictures before saving,
 * and then cropPicture. The crop result in onActivityResult moves the shared stage field between 1
 * and 2 or finishes the screen. Back in stage 2 replays the preview by detaching and reattaching
 * the fragment, then returns to stage 1.
 */
package com.pelvefen.document.faceold.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.happylife.lib.core.common.util.bitmap.BitmapRecycler;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.faceold.base.TitlebarActivity;
import com.pelvefen.document.faceold.convert.FileUtils;
import com.pelvefen.document.faceold.convert.ImagePicker;
import com.pelvefen.document.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CameraActivity extends TitlebarActivity {

    //人脸类型
    public int faceType;
    //人脸编号
    public int faceNumber;
    //当前阶段
    public int stage = 1;
    /**
     * The camera fragment in camera_layout; restorePreview detaches and reattaches this same
     * instance.
     */
    private Fragment fragment;
    /**
     * Created on the first restorePreview and reused on later back presses.
     */
    private Animator animator;

    private final String logTag = getClass().getSimpleName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel because cancelling still fires onAnimationEnd, which
        // would commit fragment transactions and reset the stage on a destroyed activity.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    public static void start(Activity activity, int faceType, int faceNumber, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // These extra keys must match the ones readExtras reads.
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), faceType);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_number), faceNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_camera);
        readExtras();
        ButterKnife.bind(this);
        setupTitleBar();
        attachCameraFragment();
        Analytics.getInstance().track("older_page_show");
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give face type 0, for which setStage sets no title, and face number
            // 1.
            faceType = intent.getIntExtra(getString(R.string.extra_key_face_type), 0);
            faceNumber = intent.getIntExtra(getString(R.string.extra_key_face_number), 1);
        }
        setStage(1);
    }


    private void setupTitleBar() {
        titleBar.showBack(false);
        titleBar.setTitleSize(18);
        titleBar.refresh();
    }

    @Override
    public boolean useStatusBar() {
        return false;
    }

    private void attachCameraFragment() {
        // A fragment restored after recreation is reused so a second one isn't added. The
        // presenter is set again either way because pictureCallback belongs to this activity
        // instance.
        fragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        if (fragment == null) {
            fragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.camera_layout, fragment).commit();
        }

        if (fragment instanceof CameraViewContract) {
            ((CameraViewContract) fragment).setPresenter(pictureCallback);
        }
    }

    private CameraPresenter pictureCallback = new CameraPresenter() {
        @Override
        public void onPictureTaken(byte[] data, int type) {
            Logger.log(logTag, "onPictureTaken " + data.length);
            processPicture(data, type);
        }
    };

    private void processPicture(byte[] data, int type) {
        String path = "";
        // Type 1 pictures are decoded, mirrored and rotated before saving. Any other type is saved
        // as the raw bytes.
        if (type == 1) {
            int imageOrientation = 0;
            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(data);
                // A failed EXIF read is only logged and leaves the orientation at 0, so the
                // picture is mirrored but not rotated.
                imageOrientation = BitmapRecycler.getExifOrientation(bais);
                Logger.log(logTag, "getExifOrientation:" + imageOrientation);
            } catch (Exception e) {
                Logger.logThrowable(logTag, e);
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Matrix matrix = new Matrix();
            //反转图片
            matrix.preScale(-1, 1);
            // The mirror is applied first and the rotation after it. For an orientation of 90 the
            // mirrored image is turned by -90 degrees.
            if (imageOrientation != 0) {
                matrix.postRotate(-imageOrientation);
            }

            Bitmap mirrorBitmap = null;
            // Running out of memory here or in createBitmap drops the picture: nothing is saved
            // and the crop screen is not opened.
            try {
                mirrorBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                Logger.logThrowable(logTag, e);
                System.gc();
                return;
            }

            Bitmap resultBitmap = null;
            try {
                resultBitmap = Bitmap.createBitmap(mirrorBitmap, 0, 0, mirrorBitmap.getWidth(),
                        mirrorBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Logger.logThrowable(logTag, e);
                BitmapRecycler.recycle(mirrorBitmap);
                System.gc();
                return;
            }

            // The decoded source is recycled once the transformed copy exists; only resultBitmap
            // is saved.
            BitmapRecycler.recycle(mirrorBitmap);
            // Stage 1 writes the primary file and stage 2 the secondary. Any other stage saves
            // nothing and passes an empty path on.
            if (stage == 1) {
                FileUtils.saveBitmapToPrimary(this, resultBitmap);
                path = FileUtils.getPrimaryPath(this);
            } else if (stage == 2) {
                FileUtils.saveBitmapToSecondary(this, resultBitmap);
                path = FileUtils.getSecondaryPath(this);
            }
        } else {
            if (stage == 1) {
                FileUtils.saveBytesToPrimary(this, data);
                path = FileUtils.getPrimaryPath(this);
            } else if (stage == 2) {
                FileUtils.saveBytesToSecondary(this, data);
                path = FileUtils.getSecondaryPath(this);
            }
        }
        cropPicture(path);
    }

    private void cropPicture(String path) {
        // Request code 101 is matched in onActivityResult; the stage tells the crop screen which
        // capture this is.
        CropActivity.start(this, faceType, path, faceNumber, stage, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // choose_second moves to stage 2. choose_first returns to stage 1, or finishes for
            // face type 6. With neither flag the screen finishes, and for face type 6 the result
            // also carries close_artist_select. Results other than RESULT_OK are ignored.
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getBooleanExtra(getString(R.string.extra_key_choose_second), false)) {
                        setStage(2);
                    } else if (data != null && data.getBooleanExtra(getString(R.string.extra_key_choose_first), false)) {
                        if (faceType == 6) {
                            finish();
                        } else {
                            setStage(1);
                        }
                    } else {
                        if (faceType == 6) {
                            //添加标记
                            Intent result = data != null ? data : new Intent();
                            result.putExtra(getString(R.string.extra_key_close_artist_select), true);
                            finishWithIntent(result);
                        } else {
                            finish();
                        }
                    }
                }
                break;
            // For a gallery pick, the chosen image's path goes straight to the crop screen. Only
            // the presence of data is checked, not resultCode.
            case 100:
                if (data != null) {
                    String path = ImagePicker.getPath(this, data);
                    cropPicture(path);
                    Logger.log(logTag, "选中的相册图片：" + path);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (stage == 2) {
            restorePreview();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * finish并传递数据
     */
    public void finishWithIntent(Intent data) {
        // A null intent keeps the current one, so the launch intent with its face extras is
        // returned.
        if (data != null) {
            setIntent(data);
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish path reports RESULT_OK with the current intent, which finishWithIntent may
        // have replaced.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * 恢复摄像头预览
     */
    private void restorePreview() {
        // The 0-to-1 animator is only a 300 ms timer. The fragment is detached at its start and
        // reattached at its end, which tears down and rebuilds the fragment's view before stage 1
        // is set.
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 1);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getSupportFragmentManager().beginTransaction().detach(fragment).commit();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getSupportFragmentManager().beginTransaction().attach(fragment).commit();
                    setStage(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(300);
        }
        animator.start();
    }

    private void setStage(int stage) {
        this.stage = stage;

        // Only stage 1 sets a title, and only for face types 1, 2, 4, 5 and 6; stage 2 leaves the
        // current title.
        if (this.stage == 1) {
            switch (faceType) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                    setTitle(R.string.the_first_player);
                    break;
                default:
                    break;
            }
        } else if (this.stage == 2) {
            switch (faceType) {
                default:
                    break;
            }
        }
    }
}
