/*
 * Home screen that lists documents through a DocsFragment driven by a DocListPresenter, with top
 * buttons for camera, import, settings and more. The import button toggles a panel of album, word
 * and mask views. Choosing a document goes through a storage permission check, the system content
 * picker, an import on a worker thread and a list refresh on the main thread. Intents are handled
 * in two steps: handleIntent acts at once and sets intentPending, then onResume passes the extras
 * to PushManager. The activity also follows the fragment's select mode, swapping the title-bar
 * action and hiding the top buttons.
 */
package com.pelvefen.document.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.adx.custom.utils.RateUtil;
import com.cpaleadtrackingsdk.CPAleadTrack;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.async.AppInitializer;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocListPresenter;
import com.pelvefen.document.docs.DocsFragment;
import com.pelvefen.document.push2.PushManager;
import com.pelvefen.document.oldify.OldDialogActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.RatingUtils;
import com.pelvefen.document.util.TimeUtils;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LoadingDialog;
import com.pelvefen.document.word.DocumentConverter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MainActivity extends BaseActivity implements DocsFragment.SelectionListener, RatingUtils.RatingCallback {

    /**
     * Static, so any code in the process can read it. It is true only between an instance's
     * onResume and onPause.
     */
    public static boolean isForeground = false;
    /**
     * Both entries must be granted before the document picker opens; clickWord checks them by
     * index.
     */
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private DocsFragment docsFragment;

    @BindView(R.id.iv_bridge)
    ImageView ivBridge;
    @BindView(R.id.main_camera)
    ImageView mainCamera;
    @BindView(R.id.main_import)
    ImageView mainImport;
    @BindView(R.id.main_settings)
    ImageView mainSettings;
    @BindView(R.id.main_album)
    ImageView mainAlbum;
    @BindView(R.id.main_word)
    ImageView mainWord;
    @BindView(R.id.v_mask)
    View vMask;
    @BindView(R.id.main_content)
    FrameLayout mainContent;

    /**
     * Views hidden while the document list is in select mode. initMainButtons fills this list
     * after binding.
     */
    private List<View> topButtons = new ArrayList<>();
    /**
     * Views shown or hidden together by the import toggle. Through its binding, a click on vMask
     * also runs clickImport.
     */
    private List<View> importOptions = new ArrayList<>();
    /**
     * Tracks whether the import panel is open. clickImport flips it after updating the views, and
     * back press uses it to collapse the panel.
     */
    private boolean importExpanded = false;
    /**
     * Import job for a picker result. It is kept so onDestroy can cancel it, and it is cleared on
     * the main thread once the import reports back.
     */
    private Runnable pendingImportTask;
    private LoadingDialog loadingDialog;
    /**
     * Set each time an intent is handled. The next onResume consumes it and forwards the intent
     * extras to PushManager once.
     */
    private boolean intentPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RateUtil.show(this, 2);
        CPAleadTrack.track(this);
        // Binding must come before initMainButtons and initImportOptions, because both read the
        // bound view fields.
        ButterKnife.bind(this);
        initMainButtons();
        initImportOptions();
        setHomeAsUpEnabled(false);
        setTitle(getResources().getString(R.string.app_name));
        setTitleFontSize(26);
        setTitleBold(true);
        // Reuses a fragment restored after recreation instead of adding a second one to
        // R.id.main_content.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, docsFragment).commit();
        }
        // The presenter is not stored in this activity. It is created on every onCreate, whether
        // the fragment is new or restored.
        new DocListPresenter(docsFragment);
        docsFragment.addSelectionListener(this);

        Analytics.getInstance().track("main_page_show");
        // handleIntent runs now, but push handling waits for onResume. A recreated screen has
        // handled its intent already.
        if (savedInstanceState == null) {
            intentPending = true;
            handleIntent(getIntent());
        }
    }

    private void initImportOptions() {
        importOptions.add(mainAlbum);
        importOptions.add(mainWord);
        importOptions.add(vMask);
    }

    private void initMainButtons() {
        topButtons.add(ivBridge);
        topButtons.add(mainCamera);
        topButtons.add(mainImport);
        topButtons.add(mainSettings);
    }

    private void showPromptIfNeeded() {

        // Called from every onResume. The checks run 1200 ms later on the main thread and are
        // skipped if the activity is finishing or destroyed by then.
        AppInitializer.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    // The install-age trigger takes priority. It applies when
                    // TimeUtils.isOverOneDay accepts the stored install_time (default 0) and the
                    // first-open flag is still true. Otherwise a stored preview or share flag
                    // selects the second trigger, and with neither set no dialog is requested.
                    if (TimeUtils.isOverOneDay(AppPreferences.getInstance().getLong("install_time", 0L))
                            && AppPreferences.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                        RatingUtils.showRatingDialog(MainActivity.this, RatingUtils.RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS, MainActivity.this);
                    } else if (AppPreferences.getInstance().getBoolean("is_previewd", false)
                            || AppPreferences.getInstance().getBoolean("is_shared", false)) {
                        RatingUtils.showRatingDialog(MainActivity.this, RatingUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, MainActivity.this);
                    }
                }
            }
        }, 1200);
    }

    @OnClick
    //main_camera
    void clickCamera() {
        Analytics.getInstance().track("main_camera_click");
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", true);
        // Request code 513 is shared with clickAlbum, and onActivityResult here takes no action
        // for it.
        startActivityForResult(intent, 513);
    }

    @OnClick
    void clickWord() {

        // Both storage permissions are needed. If either is missing the request is made, and the
        // picker opens later from onRequestPermissionsResult under code 10087.
        if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, storagePermissions, 10087);
            return;
        }
        openDocumentPicker();

    }

    private void openDocumentPicker() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // onActivityResult matches code 10086 to start an import of the picked content.
        startActivityForResult(intent, 10086);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the picker only when every returned result is granted. An empty result array opens
        // nothing.
        if (requestCode == 10087 && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            openDocumentPicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 10086 && data != null) {
                showLoading();
                // Only one task object exists at a time. The main-thread callback sets it back to
                // null after the import finishes.
                if (pendingImportTask == null) {
                    pendingImportTask = new Runnable() {
                        @Override
                        public void run() {

                            // Runs on the worker thread. The result callback posts all view and
                            // toast work back to the main thread.
                            DocumentConverter.Companion.importDocument(MainActivity.this, data, mainContent, null, new Function1<List<Doc>, Unit>() {
                                @Override
                                public Unit invoke(final List<Doc> docs) {

                                    AppInitializer.postToMain(new Runnable() {
                                        @Override
                                        public void run() {

                                            // A non-empty list counts as success. The list
                                            // reloads, and clickImport flips the import panel,
                                            // closing it when it was open.
                                            if (docs != null && docs.size() > 0) {
                                                if (docsFragment != null) {
                                                    docsFragment.loadDocs();
                                                }
                                                ToastUtils.showToast(MainActivity.this, getString(R.string.toast_import_doc_success));
                                                clickImport();
                                            } else {
                                                ToastUtils.showToast(MainActivity.this, getString(R.string.toast_import_doc_failed));
                                            }
                                            // Cleared before hiding the dialog on both outcomes,
                                            // so the next picker result builds a new task.
                                            pendingImportTask = null;
                                            hideLoading();
                                        }
                                    });
                                    // The Kotlin Function1 signature requires a Unit return, and
                                    // null is returned from this Java side.
                                    return null;
                                }
                            });

                        }
                    };
                }
                AppInitializer.postToWorker(pendingImportTask);
            }
        }
    }

    @OnClick
    //main_album
    void clickAlbum() {
        Analytics.getInstance().track("main_local_click");
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", true);
        startActivityForResult(intent, 513);
    }

    @OnClick
    //main_import
    void clickImport() {
        // The views change first and importExpanded flips after, so the flag always matches the
        // panel as it is now shown.
        if (importExpanded) {
            collapseImportOptions();
        } else {
            expandImportOptions();
        }

        importExpanded = !importExpanded;
    }

    private void collapseImportOptions() {
        for (View view : importOptions) {
            view.setVisibility(View.GONE);
        }
        mainImport.setImageResource(R.drawable.icon_import);
    }

    private void expandImportOptions() {
        for (View view : importOptions) {
            view.setVisibility(View.VISIBLE);
        }
        mainImport.setImageResource(R.drawable.icon_cancel_import);
    }

    @OnClick
    void clickSettings() {
        Analytics.getInstance().track("main_settings_click");
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @OnClick
    void clickOld() {
        Analytics.getInstance().track("main_older_click");
        startActivity(new Intent(this, OldDialogActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, then closes an open import panel, and only then falls
        // through to the default behaviour.
        if (docsFragment != null && docsFragment.getSelectMode()) {
            docsFragment.setSelectMode(false);
            return;
        }

        if (importExpanded) {
            clickImport();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResume reads getIntent().getExtras() for
        // push handling.
        setIntent(intent);
        intentPending = true;
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            // An isCharge extra sends the whole task to the background before any function id is
            // processed.
            boolean isCharge = intent.getBooleanExtra("isCharge", false);
            Logger.log(TAG, "isCharge: " + isCharge);
            if (isCharge) {
                moveTaskToBack(true);
            }
            int functionId = intent.getIntExtra("function_id", -1);
            // -1 is the default when no function_id extra is present. Any other id opens
            // CameraActivity with that id, and two specific ids also record a notification click
            // event.
            if (functionId != -1) {
                Intent startIntent = new Intent(this, CameraActivity.class);
                startIntent.putExtra("orgin_from_main", true);
                startIntent.putExtra("function_id", functionId);
                startActivity(startIntent);

                switch (functionId) {
                    case 65537:
                        Analytics.getInstance().track("notification_pdf_click");
                        break;
                    case 65538:
                        Analytics.getInstance().track("notification_ocr_click");
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Cleared before handling, so push extras are passed on once per handled intent rather
        // than on every resume.
        if (intentPending) {
            intentPending = false;
            PushManager.getInstance().handleMessage(this, getIntent().getExtras());
        }
        showPromptIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the selection listener that onCreate added, then cancels the import task if one
        // is still set.
        docsFragment.removeSelectionListener(this);
        if (pendingImportTask != null) {
            AppInitializer.cancel(pendingImportTask);
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Rebuilds the title-bar action for the new mode, then hides the top buttons while
        // selecting and shows them otherwise.
        refreshActionButton();
        for (View view : topButtons) {
            view.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        // With a null or empty list the title bar stays cleared, so neither the edit action nor
        // the select-all action is offered.
        clearTitleBar();
        if (docs != null && !docs.isEmpty()) {
            refreshActionButton();
        }
    }

    private void refreshActionButton() {
        // Clears first so only one action exists: select-all in select mode, edit otherwise.
        clearTitleBar();
        if (docsFragment != null) {
            if (docsFragment.getSelectMode()) {
                addTitleButton(R.drawable.abc_ic_multiselect, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectAllClick(v);
                    }
                });
            } else {
                addTitleButton(R.drawable.abc_ic_edit2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditClick(v);
                    }
                });
            }
        }
    }

    private void onSelectAllClick(View v) {
        if (docsFragment != null) {
            docsFragment.selectAll();
        }
    }

    private void onEditClick(View v) {
        if (docsFragment != null) {
            docsFragment.setSelectMode(true);
            Analytics.getInstance().track("main_docedit_click");
        }
    }

    @Override
    public void onRatingDialogDismissed() {
        // Hides the keyboard 50 ms after the rating dialog closes.
        AppInitializer.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 50);
    }
    private void showLoading() {
        // One LoadingDialog is created lazily and reused for later imports. Before the first show,
        // hideLoading does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
        }
    }
}
