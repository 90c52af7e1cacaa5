/*
 * Shows the camera preview, takes a picture when asked, and passes the captured bytes to the
 * PhotoReceiver given through setPresenter. onCreateView binds the views, registers the camera
 * callback and creates the handler. onResume checks that a camera exists and that camera and
 * storage permissions are granted before it restarts the preview, and onPause stops the preview. A
 * successful picture briefly flashes a background view through the handler. Any camera failure or
 * error finishes the host activity; a Camera2 failure also saves a preference that makes the next
 * created view use only the legacy camera. startOcrLoading and stopOcrLoading run a repeating
 * sweep animation over the preview.
 */
package com.pelvefen.document.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.PermissionUtils;
import com.pelvefen.document.util.ToastUtils;

import java.lang.ref.WeakReference;

public class CameraFragment extends BaseFragment implements CameraControl {
    @BindView(R.id.camera)
    CameraView mCameraView;
    @BindView(R.id.take_pic_bg)
    View mBgView;
    @BindView(R.id.area_iv)
    View mFocusView;

    /**
     * This must be set through setPresenter before a picture arrives, because onPictureTaken calls
     * receivePhoto on it without checking for null.
     */
    protected PhotoReceiver presenter;

    @BindView(R.id.translate_loading)
    View mOcrLoadingView;

    /**
     * A value of zero means the sweep has not yet been measured. The first startOcrLoading call
     * sets it to 126 and records cameraHeight at the same time. Neither value is updated again, so
     * a later change in the preview's size does not affect the sweep.
     */
    int loadingOffset;
    int cameraHeight;

    AnimatorSet loadingAnimator;
    /**
     * onAnimationEnd restarts the set only while this flag is true.
     */
    private boolean loadingRunning;

    // Holds the fragment weakly so pending messages don't leak it
    private static class FragmentHandler extends Handler {
        /**
         * handleMessage checks for this message code.
         */
        public static int MSG_SHOW_BG = 2;
        private WeakReference<CameraFragment> fragmentRef;
        private FragmentHandler(CameraFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference can be cleared once the fragment has been collected, and in that
            // case the message is dropped.
            CameraFragment thisFragment = fragmentRef == null ? null : fragmentRef.get();
            if (thisFragment == null) {
                return;
            }

            if (msg.what == MSG_SHOW_BG) {
                thisFragment.flashBackground();
            }
        }
    }

    private FragmentHandler handler;

    private CameraView.Callback cameraListener = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Logger.debug(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Logger.debug(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data, int fromCapturePhotoType) {
            // A null picture shows a failure toast and runs the same stop() then start() sequence as
            // onResume. The presenter is never reached.
            if (data == null) {
                ToastUtils.showToast(getActivity(), R.string.photo_failure);
                cameraView.stop();
                cameraView.start();
                return;
            }

            // The handler was created on the main thread in onCreateView, so the flash runs after
            // this callback returns. The GONE call on the next line therefore takes effect first,
            // and flashBackground then shows the view again for 150 ms.
            handler.sendEmptyMessage(FragmentHandler.MSG_SHOW_BG);
            mBgView.setVisibility(View.GONE);
            Logger.debug(TAG, "onPictureTaken " + data.length);

            presenter.receivePhoto(data);
        }

        @Override
        public void onStartTake() {
            Logger.debug(TAG, "onStartTake");
        }

        @Override
        public void onCameraFailed() {
            // finishHostActivity runs before super.onCameraFailed().
            finishHostActivity();
            super.onCameraFailed();
        }

        @Override
        public void onCameraError(RuntimeException e) {
            Logger.error(TAG, e);
            // This callback can arrive after the fragment has detached, when getActivity() returns
            // null.
            if (getActivity() != null) getActivity().finish();
        }

        @Override
        public void onCamera2Failed() {
            // Remember to fall back to the legacy camera API next time
            AppPreferences.getInstance().putBoolean("use_camera1", true);
            if (getActivity() != null) getActivity().finish();
        }

        @Override
        public void onFocus(float x, float y) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initState();
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);
        setupCamera();
        // The handler is created here, before onResume starts the camera, so it already exists
        // when onPictureTaken uses it.
        handler = new FragmentHandler(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupCamera() {
        mCameraView.addCallback(cameraListener);
        mCameraView.setManualFocusable(true);
        // Reads the "use_camera1" flag that callback onCamera2Failed() stores. The default is false, and the
        // flag is read each time the view is created.
        mCameraView.setIsOnlyUseCamera1(AppPreferences.getInstance().getBoolean("use_camera1", false));
    }

    public void startOcrLoading() {
        mOcrLoadingView.setVisibility(View.VISIBLE);

        // Example: if the preview is 1000 pixels high, the sweep runs from translationY -126 to
        // 1126, starting and ending just outside the preview.
        if (loadingOffset == 0) {
            loadingOffset = 126;
            cameraHeight = mCameraView.getHeight();
        }

        startLoadingAnimation();
    }

    // Sweeps the loading view down and back up over the preview, repeating until stopped
    private void startLoadingAnimation() {
        loadingRunning = true;
        // This 1 ms rotation flips the view so that it faces the direction it is about to slide.
        // flipUp turns it back before the upward slide.
        ObjectAnimator flipDown = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 0f, 180f);
        flipDown.setDuration(1);

        ObjectAnimator slideDown = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY",
                -loadingOffset, cameraHeight + loadingOffset);
        slideDown.setDuration(1500);

        ObjectAnimator flipUp = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 180f, 0f);
        flipUp.setDuration(1);

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY",
                cameraHeight + loadingOffset, -loadingOffset);
        slideUp.setDuration(1500);

        // A run that was not stopped is cancelled without restarting, and a new set replaces it.
        if (loadingAnimator != null) {
            // The old listener's onAnimationEnd would run on cancel while loadingRunning is true
            // and restart the old set. Removing that listener first stops this from happening.
            loadingAnimator.removeAllListeners();
            loadingAnimator.cancel();
        }
        loadingAnimator = new AnimatorSet();
        // One cycle is a 1 ms flip, a 1500 ms slide down, a 1 ms flip back and a 1500 ms slide up,
        // about 3 seconds in all.
        loadingAnimator.playSequentially(flipDown, slideDown, flipUp, slideUp);
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (loadingRunning) loadingAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        loadingAnimator.start();
    }

    public void stopOcrLoading() {
        if (loadingAnimator != null) {
            // The flag is cleared before cancel(), because cancel() also fires onAnimationEnd,
            // which would otherwise start the set again.
            loadingRunning = false;
            loadingAnimator.cancel();
            loadingAnimator = null;
        }

        // The loading view is hidden even when no animation was running.
        mOcrLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");

        // Without a camera the fragment cannot work, so it shows a toast and closes the host.
        if (!PermissionUtils.isCameraAvailable()) {
            ToastUtils.showToast(getActivity(), R.string.permission_deny);
            finishHostActivity();
            return;
        }

        // Both permissions are requested together if either one is missing. The camera starts only
        // from the result callback.
        if ((!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA))
                || (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            PermissionUtils.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (permissions, grantResults) -> onPermissionResult(permissions, grantResults));

        } else {
            // Calling stop() before start() restarts the camera whether or not it was already
            // open.
            mCameraView.stop();
            mCameraView.start();
        }
    }

    private void onPermissionResult(String[] permissions, int[] grantResults) {
        boolean success = grantResults != null && grantResults.length > 0;

        // A null or empty grantResults (an interrupted request) counts as a refusal.
        if (success) {
            // A single entry that is not granted makes the whole request count as refused.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }
        }

        if (success) {
            mCameraView.stop();
            mCameraView.start();

        } else {
            finishHostActivity();
        }
    }

    @Override
    public void onPause() {
        // Runs stop() before super.onPause.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void setFlash(int flash) {
        mCameraView.setFlash(flash);
    }

    public void flashBackground() {
        mBgView.setVisibility(View.VISIBLE);
        // The hide is posted on the same handler, so onDestroyView's removeCallbacksAndMessages
        // also drops it before the view is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBgView.setVisibility(View.GONE);
            }
        }, 150);
    }

    @Override
    public void setPresenter(PhotoReceiver presenter) {
        this.presenter = presenter;
    }

    @Override
    public void takePicture() {
        // A request made before the camera has opened is silently ignored.
        if(mCameraView != null && mCameraView.isCameraOpened()) {
            mCameraView.setAutoFocus(true);
            mCameraView.takePicture();
        }
    }

    @Override
    public void onDestroyView() {
        if(null != handler) {
            // Passing null removes every pending message and posted runnable, including a pending
            // flash and its hide.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    private void initState() {

    }

}
