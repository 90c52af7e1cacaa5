/*
 * Runs the live camera screen: a CameraView preview under a cover image, with buttons to take a
 * picture, switch between the front and back cameras, and pick from the album. onResume checks
 * that a camera is available and that permissions are granted, then restarts the preview; onPause
 * and onStop stop it. During a capture the camera callback first fires onStartTake, which plays a
 * black fade over the preview. It then fires onPictureTaken, which hides that overlay and hands
 * the bytes to the presenter given through setPresenter. Camera failures and errors end the host
 * activity.
 */
package com.pelvefen.document.faceold.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.faceold.base.BaseFragment;
import com.pelvefen.document.faceold.convert.ImagePicker;
import com.pelvefen.document.faceold.view.CoverView;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.PermissionUtils;
import com.pelvefen.document.util.ToastUtils;

public class CameraFragment extends BaseFragment implements CameraViewContract {
    /**
     * Set through setPresenter, and it must be in place before the first picture arrives, because
     * onPictureTaken calls it without a null check.
     */
    protected CameraPresenter presenter;
    @BindView(R.id.camera)
    CameraView mCameraView;
    @BindView(R.id.cover_view)
    CoverView mCoverView;
    @BindView(R.id.v_black)
    View mBlackView;

    /**
     * Assigned only when the host context is a CameraActivity; otherwise it stays null.
     */
    private CameraActivity cameraActivity;
    private ValueAnimator blackFadeAnimator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            cameraActivity = (CameraActivity) context;
        }
    }

    @OnClick(R.id.iv_take_picture)
    public void takePicture() {
        Logger.debug("CameraFragment", "takePicture");
        // Capturing is skipped while the camera is closed, so taps during start-up or after a stop
        // do nothing. Autofocus is switched on before each capture.
        if (mCameraView != null && mCameraView.isCameraOpened()) {
            Analytics.getInstance().track("older_photo_take");
            mCameraView.setAutoFocus(true);
            mCameraView.takePicture();
        }
    }

    @OnClick(R.id.iv_change_camera)
    public void changeCamera() {
        if (mCameraView != null && mCameraView.isCameraOpened()) {
            // Any facing other than back is treated as front, so each tap flips to the opposite
            // camera.
            if (mCameraView.getFacing() == CameraView.FACING_BACK) {
                mCameraView.setFacing(CameraView.FACING_FRONT);
            } else {
                mCameraView.setFacing(CameraView.FACING_BACK);
            }
        }
    }

    @OnClick(R.id.iv_album)
    public void openAlbum() {
        Activity activity = getAttachedActivity();
        if (activity != null) {
            // Request code 100 tags the album pick result; nothing happens when the fragment is
            // not attached to an activity.
            ImagePicker.startPick(activity, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_camera, container, false);
        ButterKnife.bind(this, view);

        setupCamera();
        setupCover();

        return view;
    }

    private void setupCamera() {
        mCameraView.addCallback(cameraListener);
        mCameraView.setMaxPictureSize(false);
        mCameraView.setManualFocusable(true);
    }

    private void setupCover() {
        mCoverView.setImage(R.drawable.old_cover_pic);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("CameraFragment", "onResume");
        // Without a usable camera the screen cannot work, so it shows the denial toast and closes
        // before asking for any permission.
        if (!PermissionUtils.isCameraAvailable()) {
            ToastUtils.showToast(getActivity(), R.string.permission_deny);
            finishActivity();
            return;
        }

        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)
                && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Stopping first makes the start a fresh open even if the camera was still running.
            mCameraView.stop();
            mCameraView.start();
        } else {
            PermissionUtils.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (permissions, grantResults) -> {
                        // Restart the camera only if every permission was granted
                        boolean granted = true;
                        // A null or empty result array leaves granted true, so the camera
                        // restarts; any single denial closes the screen.
                        if (grantResults != null) {
                            for (int grantResult : grantResults) {
                                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    break;
                                }
                            }
                        }
                        if (granted) {
                            mCameraView.stop();
                            mCameraView.start();
                        } else {
                            finishActivity();
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        // The camera is stopped here and again in onStop, so both lifecycle exits release it.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        mCameraView.stop();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling fires onAnimationCancel, which hides the black overlay, before the reference
        // is dropped.
        if (blackFadeAnimator != null) {
            blackFadeAnimator.cancel();
            blackFadeAnimator = null;
        }
    }

    private CameraView.Callback cameraListener = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Logger.debug("CameraFragment", "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Logger.debug("CameraFragment", "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data, int type) {
            // A null capture counts as failed: the preview is restarted and the presenter is not
            // called.
            if (data == null) {
                cameraView.stop();
                cameraView.start();
                return;
            }

            // The fade may still be running when the picture arrives; hiding the overlay here
            // keeps the preview visible.
            if (mBlackView.getVisibility() == View.VISIBLE) {
                Logger.debug("CameraFragment", "mBlackView setInvisible");
                mBlackView.setVisibility(View.GONE);
            }

            Logger.debug("CameraFragment", "onPictureTaken " + data.length);
            presenter.onPictureTaken(data, type);
        }

        @Override
        public void onStartTake() {
            Logger.debug("CameraFragment", "onStartTake");
            startBlackFade();
        }

        @Override
        public void onCameraFailed() {
            finishActivity();
            super.onCameraFailed();
        }

        @Override
        public void onCameraError(RuntimeException e) {
            Logger.error("CameraFragment", e);
            if(getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onFocus(float x, float y) {

        }

        @Override
        public void onCamera2Failed() {
            // Camera2 failure also closes the host activity; the null check covers callbacks that
            // arrive after the fragment is detached.
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void setPresenter(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called from onStartTake as a shutter effect. The animator runs from 0 to 1 and alpha is set
     * to 1 minus that value, so the black view starts fully opaque and fades out; at a value of
     * 0.25 the alpha is 0.75. The view is shown when the animation starts and hidden when it ends
     * or is cancelled.
     */
    public void startBlackFade() {
        blackFadeAnimator = ValueAnimator.ofFloat(0f, 1);
        blackFadeAnimator.addUpdateListener(animator -> {
            float value = (float) animator.getAnimatedValue();
            mBlackView.setAlpha(1 - value);
        });
        blackFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug("CameraFragment", "onAnimationStart");
                mBlackView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("CameraFragment", "onAnimationEnd");
                mBlackView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mBlackView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        Logger.debug("CameraFragment", "MODE:" + DensityUtil.getDeviceModel());

        // One device model gets a 100 ms fade; every other model gets 300 ms.
        if ("SM-J7108".equals(DensityUtil.getDeviceModel())) {
            blackFadeAnimator.setDuration(100);
        } else {
            blackFadeAnimator.setDuration(300);
        }
        blackFadeAnimator.start();
    }
}
