/*
 * Checks how a runtime permission request travels and how its answer comes back. The camera screen
 * asks for camera and storage through a separate permission activity reached by an intent action,
 * and the answer reaches the camera either as a finish with a toast or as an opened camera. The
 * second test calls PermissionUtils directly. It checks that a callback which makes a new request
 * while it is being called gets the next dispatched answer, not the one in progress.
 */
package com.pelvefen.document.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.AppDriver;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.ui.PermissionRequestingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * The order matters: the assertion in permissionScreen compares the requested array element by
     * element.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void theCameraAsksThroughThePermissionScreenAndHearsTheAnswer() throws Exception {
        Activity home = AppDriver.launch();
        home.findViewById(R.id.main_camera).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivity();

        // The permissions are not granted yet, so starting the camera sends the request at once.
        CameraActivity denied = AppDriver.start(CameraActivity.class, toCamera);
        PermissionRequestingActivity screen = permissionScreen(denied);
        // Request code 1 with both answers denied, given by hand as the system would give it.
        screen.onRequestPermissionsResult(1, CAMERA_AND_STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        // A denial must finish both the permission screen and the camera, and show the
        // permission_deny toast.
        assertEquals(home.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // A second camera instance is built from the same intent and makes its own request.
        CameraActivity granted = AppDriver.start(CameraActivity.class, toCamera);
        screen = permissionScreen(granted);
        // The grant is made before the result is delivered, so any check of the permission state
        // after the callback sees it granted and the camera opens.
        shadowOf(screen.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        screen.onRequestPermissionsResult(1, CAMERA_AND_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(((CameraView) granted.findViewById(R.id.camera)).isCameraOpened());
        assertFalse(granted.isFinishing());
    }

    @Test
    public void aCallbackThatAsksAgainHearsTheSecondAnswer() throws Exception {
        FragmentActivity home = (FragmentActivity) AppDriver.launch();
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // A one-element array, so the lambda can write to it. The start value -1 equals
        // PERMISSION_DENIED, so only a granted answer changes the outcome.
        int[] second = {-1};
        // The outer callback asks again from inside its own call.
        PermissionUtils.requestPermissions(list, CAMERA_AND_STORAGE, (permissions, results) ->
                PermissionUtils.requestPermissions(list, CAMERA_AND_STORAGE, (again, answer) -> second[0] = answer[0]));
        // This denial answers the outer request. Had it also reached the inner callback, that
        // callback would be used up, and the grant below would leave second[0] at -1.
        PermissionUtils.dispatchPermissionResult(home, CAMERA_AND_STORAGE, new int[]{PackageManager.PERMISSION_DENIED, 0});
        PermissionUtils.dispatchPermissionResult(home, CAMERA_AND_STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, 0});
        assertEquals(PackageManager.PERMISSION_GRANTED, second[0]);
    }

    /** The request goes out by its action; the manifest routes it to the permission screen. */
    private static PermissionRequestingActivity permissionScreen(Activity camera) {
        // The intent carries only an action; resolveActivity checks that the manifest maps it to
        // PermissionRequestingActivity.
        Intent request = shadowOf(camera).getNextStartedActivity();
        assertEquals("com.pelvefen.document.action.PAGE_REQUEST_PERMISSIONS", request.getAction());
        assertEquals(PermissionRequestingActivity.class.getName(),
                camera.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        // setup runs create through resume, and the screen must then have asked for exactly the
        // camera and storage permissions.
        PermissionRequestingActivity screen = Robolectric.buildActivity(PermissionRequestingActivity.class, request).setup().get();
        assertArrayEquals(CAMERA_AND_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        return screen;
    }
}
