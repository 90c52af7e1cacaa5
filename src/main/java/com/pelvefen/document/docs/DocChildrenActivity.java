/*
 * Shows the documents of one folder. The `Doc` from the "doc" intent extra sets the title and is
 * handed, with a "children" flag, to a hosted `DocsFragment` that a `DocListPresenter` is built
 * on. The fragment reports select-mode and list changes back through `SelectionListener`, and the
 * activity then switches its title bar between a normal set (PDF, share, edit, rename by tapping
 * the title) and an edit set (select all). An import button toggles a group of views that lead to
 * a file picker and the album screen, and a separate button opens the camera; a picked file is
 * converted on a worker thread and the list is reloaded on the main thread. Rating prompts and
 * keyboard hiding run after short delays.
 */
package com.pelvefen.document.docs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.async.AppInitializer;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.AlbumSelectActivity;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.RatingUtils;
import com.pelvefen.document.util.TimeUtils;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.EditDialog;
import com.pelvefen.document.view.LeDialog;
import com.pelvefen.document.view.LoadingDialog;
import com.pelvefen.document.word.DocumentConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.DaoException;

public class DocChildrenActivity extends BaseActivity implements DocsFragment.SelectionListener, RatingUtils.RatingCallback {

    /**
     * clickWord checks both entries by index, and the file picker opens only when both are
     * granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Request codes that the result callbacks branch on, so each value must stay distinct from the
     * others.
     */
    private static final int REQUEST_FOR_PDF_PREVIEW = 20;

    private static final int REQUEST_FOR_CAPTURE = 512;

    private static final int REQUEST_FOR_IMPORTED = 10086;

    /**
     * Used only as the permission request code; once permission is granted, the picker itself is
     * started with REQUEST_FOR_IMPORTED.
     */
    private static final int REQUEST_FOR_IMPORT_WORD = 10087;

    @BindView(R.id.main_word)
    ImageView mainWord;

    @BindView(R.id.main_album)
    ImageView mainAlbum;

    @BindView(R.id.doc_children_content)
    FrameLayout docChildrenContent;

    @BindView(R.id.doc_children_camera)
    ImageView mCameraView;

    @BindView(R.id.doc_children_import)
    ImageView mIvImport;

    @BindView(R.id.v_mask)
    View vMask;

    private Doc doc;

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a closed
     * activity in memory; a message with what == 1, sent after the rename dialog closes, hides the
     * soft keyboard.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<DocChildrenActivity> activityRef;

        private ActivityHandler(DocChildrenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocChildrenActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone, finishing or destroyed are dropped.
            if (activity == null || activity.isFinishedOrDestroyed()) {
                return;
            }
            if (msg.what == 1) {
                activity.hideKeyboard();
            }
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy after its pending messages are removed, so
     * callers test it for null first.
     */
    private ActivityHandler handler;

    private DocsFragment docsFragment;

    /**
     * Read from the "show_rating" extra; when true, onResume tries the after-capture rating prompt
     * instead of the general ones.
     */
    private boolean showRating;

    /**
     * Views shown or hidden together by the import toggle; initMaskViews fills it once, after
     * binding.
     */
    private List<View> maskViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_children);
        ButterKnife.bind(this);
        // Extras must be read before the title and the fragment arguments use doc.
        readIntentExtras();
        initMaskViews();
        addTitleAction(R.drawable.abc_ic_back, this::onBackClick);
        setTitle(doc == null ? "" : doc.getFolderName());
        handler = new ActivityHandler(this);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // created and added only when none is found in the container.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            Bundle args = new Bundle();
            args.putBoolean("children", true);
            args.putParcelable("doc", doc);
            docsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.doc_children_content, docsFragment).commit();
        }
        // A presenter is built for whichever fragment instance was found, whether new or restored.
        new DocListPresenter(docsFragment);
        docsFragment.addSelectionListener(this);
        Analytics.getInstance().track("doc_page_show");
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Must run after ButterKnife.bind, otherwise null views would be added to the list.
     */
    private void initMaskViews() {
        maskViews.add(vMask);
        maskViews.add(mainWord);
        maskViews.add(mainAlbum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPromptsIfNeeded();
    }

    /**
     * Two exclusive paths. If the caller asked for a rating and the one-time
     * "showed_rating_after_capture" flag is unset, the prompt is tried after 1000 ms, and the flag
     * is set only when showRatingDialog returns non-null. Otherwise, after 1200 ms, the
     * install-age rule is tried first and the previewed-or-shared rule second. Each delayed run
     * returns early if the activity is finishing or destroyed.
     */
    private void showPromptsIfNeeded() {
        if (showRating && !AppPreferences.getInstance().getBoolean("showed_rating_after_capture", false)) {
            AppInitializer.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (RatingUtils.showRatingDialog(DocChildrenActivity.this, RatingUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, DocChildrenActivity.this) != null) {
                        AppPreferences.getInstance().putBoolean("showed_rating_after_capture", true);
                    }
                }
            }, 1000);
            // Skips the second path so that only one prompt is scheduled per resume.
            return;
        }
        AppInitializer.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The install-time trigger takes precedence over the preview/share trigger when
                // both conditions hold.
                if (TimeUtils.isMoreThanOneDay(AppPreferences.getInstance().getLong("install_time", 0L))
                        && AppPreferences.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                    RatingUtils.showRatingDialog(DocChildrenActivity.this, RatingUtils.RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS, DocChildrenActivity.this);
                } else if (AppPreferences.getInstance().getBoolean("is_previewd", false)
                        || AppPreferences.getInstance().getBoolean("is_shared", false)) {
                    RatingUtils.showRatingDialog(DocChildrenActivity.this, RatingUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, DocChildrenActivity.this);
                }
            }
        }, 1200);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // doc stays null when the extra is absent; the title and dialog code later guard
            // against that case.
            doc = intent.getParcelableExtra("doc");
            showRating = intent.getBooleanExtra("show_rating", false);
        }
    }

    @OnClick({R.id.main_word})
    void clickWord() {
        // The picker opens at once only when both permissions are already granted; otherwise the
        // system dialog is shown and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_FOR_IMPORT_WORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FOR_IMPORT_WORD) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // does nothing; a single denied entry also stops before the picker opens.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                openFilePicker();
            }
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FOR_IMPORTED);
    }

    /**
     * Changes only the in-memory doc name and the title; an empty name or a null doc is ignored,
     * and unlike the rename dialog nothing is written to the database.
     */
    public void renameDoc(String newName) {
        if (!TextUtils.isEmpty(newName) && doc != null) {
            doc.setFolderName(newName);
            setTitle(newName);
        }
    }

    /**
     * 点击相机
     */
    @OnClick({R.id.doc_children_camera})
    void clickCamera() {
        Analytics.getInstance().track("doc_camera_click");
        // Passes the current doc and marks the launch as not coming from main.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        startActivityForResult(intent, REQUEST_FOR_CAPTURE);
    }

    /**
     * 点击导入
     */
    @OnClick({R.id.v_mask, R.id.doc_children_import})
    void clickImport() {
        // Bound to both the mask and the import button, so a tap on the mask collapses the menu
        // just as the button does; importExpanded flips only after the views have changed.
        if (importExpanded) {
            hideMaskViews();
        } else {
            showMaskViews();
        }
        importExpanded = !importExpanded;
    }

    private void hideMaskViews() {
        for (View view : maskViews) {
            view.setVisibility(View.GONE);
        }
        // The icon follows the state: the import icon when collapsed, the cancel icon when
        // expanded.
        mIvImport.setImageResource(R.drawable.icon_import);
    }

    private void showMaskViews() {
        for (View view : maskViews) {
            view.setVisibility(View.VISIBLE);
        }
        mIvImport.setImageResource(R.drawable.icon_cancel_import);
    }

    @OnClick({R.id.main_album})
    void clickAlbum() {
        Analytics.getInstance().track("doc_local_click");
        // Launched with startActivity, not for a result, so album picks never reach
        // onActivityResult here.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, then collapses the import menu, and only after both
        // leaves the screen.
        if (docsFragment != null && docsFragment.getSelectMode()) {
            docsFragment.setSelectMode(false);
        } else if (importExpanded) {
            clickImport();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that the fragment keeps no reference to this activity.
        if (docsFragment != null) {
            docsFragment.removeSelectionListener(this);
        }
        if (handler != null) {
            // A null token removes every pending message and callback, including the delayed
            // keyboard message from the rename dialog.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // A still-queued import is cancelled through AppInitializer, and hideLoading closes any
        // loading dialog before the window goes away.
        if (importTask != null) {
            AppInitializer.cancel(importTask);
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // The camera and import buttons are hidden in select mode so that only selection actions
        // are offered.
        mCameraView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        mIvImport.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        refreshToolbar();
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        clearTitleBar();
        // A null or empty list leaves the title bar cleared; otherwise the toolbar for the current
        // mode is rebuilt.
        if (docs == null || docs.isEmpty()) {
            clearTitleBar();
        } else {
            refreshToolbar();
        }
    }

    private void showRenameDialog() {
        // Auto-dismiss is off so the dialog stays open after an empty or invalid name and the user
        // can correct it; it closes only through the negative button or a successful save.
        final EditDialog dialog = new EditDialog(this);
        dialog.setAutoDismiss(false);
        dialog.setText(doc == null ? "" : doc.folderName);
        dialog.setPositiveText(R.string.save);
        dialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showLongToast(DocChildrenActivity.this, R.string.doc_name_empty);
                    return;
                }
                Logger.d(TAG, "change folder name:" + content);
                if (!FileUtil.isValidFileName(content)) {
                    ToastUtils.showToast(DocChildrenActivity.this, R.string.not_available_filename);
                    return;
                }
                // The new name goes to the folder doc and to every child doc from the fragment,
                // and all the children are written together with updateInTx.
                doc.setFolderName(content);
                List<Doc> docs = docsFragment.getChildDocs();
                for (Doc doc : docs) {
                    doc.folderName = content;
                }
                // Failures are only logged; the title update, dismiss and tracking below run
                // either way.
                try {
                    LeApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
                } catch (DaoException e) {
                    Logger.e(TAG, "db do not contains this data", e);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                getTitleBar().setTitle(content);
                dialog.dismiss();
                Analytics.getInstance().track("doc_name_sure");
            }
        });
        // On dismiss, a what == 1 message reaches the handler 50 ms later to hide the keyboard.
        dialog.setOnDismissListener(dialogInterface -> onRenameDialogDismiss(dialog));
        dialog.show();
    }

    private void onRenameDialogDismiss(EditDialog dialog) {
        Logger.d(TAG, "showing:" + dialog.isShowing());
        Logger.d(TAG, "onDismiss");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    /**
     * Chooses the toolbar by the fragment's select mode; both select-mode changes and list changes
     * call it.
     */
    private void refreshToolbar() {
        if (docsFragment != null && docsFragment.getSelectMode()) {
            setupEditToolbar();
        } else {
            setupNormalToolbar();
        }
    }

    /**
     * Builds the normal bar: the back action, the folder name at size 20 with a write icon that
     * opens renaming, then clearTitleBar followed by the PDF, share and edit buttons. The title
     * view is enabled again because setupEditToolbar disables it.
     */
    private void setupNormalToolbar() {
        setupBackButton();
        setTitle(doc == null ? "" : doc.getFolderName());
        setTitleFontSize(20);
        setupTitleClick();
        clearTitleBar();
        addTitleButton(R.drawable.abc_ic_pdf, this::onPdfClick);
        addTitleButton(R.drawable.abc_ic_share, this::onShareClick);
        addTitleButton(R.drawable.abc_ic_edit2, this::onEditClick);
        getTitleBar().getTitleView().setEnabled(true);
    }

    private void onPdfClick(@SuppressWarnings("unused") View v) {
        docsFragment.exportPdf();
        Analytics.getInstance().track("doc_pdf_preview");
    }

    private void onShareClick(@SuppressWarnings("unused") View v) {
        docsFragment.shareDocs();
    }

    private void onEditClick(@SuppressWarnings("unused") View v) {
        if (docsFragment != null) {
            Analytics.getInstance().track("doc_edit_click");
            docsFragment.setSelectMode(true);
        }
    }

    private void setupTitleClick() {
        TextView titleView = getTitleBar().getTitleView();
        // The drawable needs explicit bounds because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws nothing without them.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_write);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, drawable, null);
        titleView.setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(@SuppressWarnings("unused") View v) {
        // Keeps renaming out of select mode even though the click listener stays attached.
        if (docsFragment.getSelectMode()) {
            return;
        }
        Logger.d(TAG, "click title,change title");
        showRenameDialog();
        Analytics.getInstance().track("doc_name_click");
    }

    private void setupEditToolbar() {
        // The title is disabled and its write icon removed so it neither looks nor acts tappable
        // while selecting; the only button left is select-all.
        getTitleBar().getTitleView().setEnabled(false);
        setupBackButton();
        setTitle(R.string.doc_edit);
        getTitleBar().getTitleView().setCompoundDrawables(null, null, null, null);
        clearTitleBar();
        addTitleButton(R.drawable.abc_ic_multiselect, this::onMultiselectClick);
    }

    private void onMultiselectClick(@SuppressWarnings("unused") View v) {
        if (docsFragment != null) {
            docsFragment.selectAll();
        }
    }

    private void setupBackButton() {
        addTitleAction(R.drawable.abc_ic_back, this::onBackButtonClick);
    }

    private void onBackButtonClick(@SuppressWarnings("unused") View v) {
        // The same two-step behaviour as the hardware back key, without the import-menu step,
        // tracked under separate events.
        if (docsFragment != null && docsFragment.getSelectMode()) {
            docsFragment.setSelectMode(false);
            Analytics.getInstance().track("doc_edit_back");
        } else {
            Analytics.getInstance().track("doc_page_back");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_IMPORTED:
                // Only a non-null result intent starts an import; the result code is not checked.
                if (data != null) {
                    showLoading();
                    // The runnable is posted to a worker thread; the converter's callback returns
                    // to the main thread with postToMain before it touches views, the fragment or
                    // importTask.
                    if (importTask == null) {
                        importTask = new Runnable() {
                            @Override
                            public void run() {
                                DocumentConverter.Companion.importDocument(DocChildrenActivity.this, data, docChildrenContent, doc, new Function1<List<Doc>, Unit>() {
                                    @Override
                                    public Unit invoke(final List<Doc> newDocs) {
                                        AppInitializer.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A non-empty list counts as success: the fragment
                                                // reloads and clickImport toggles the import menu. A
                                                // null or empty list shows the failure toast, and in
                                                // both cases the task is cleared and loading hidden.
                                                if (newDocs != null && newDocs.size() > 0) {
                                                    if (docsFragment != null) {
                                                        docsFragment.loadDocs();
                                                    }
                                                    ToastUtils.showToast(DocChildrenActivity.this, getString(R.string.toast_import_doc_success));
                                                    clickImport();
                                                } else {
                                                    ToastUtils.showToast(DocChildrenActivity.this, getString(R.string.toast_import_doc_failed));
                                                }
                                                importTask = null;
                                                hideLoading();
                                            }
                                        });
                                        // The Kotlin Function1 is typed to return Unit, and Java
                                        // code returns null for it.
                                        return null;
                                    }
                                });
                            }
                        };
                    }
                    AppInitializer.postToWorker(importTask);
                }
                break;
            case REQUEST_FOR_PDF_PREVIEW:
                // A preview that returns RESULT_OK with "pre_delete_doc" set also closes this
                // screen.
                if (resultCode == RESULT_OK && data.getBooleanExtra("pre_delete_doc", false)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRatingDialogDismissed() {
        AppInitializer.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after the rating dialog closes.
                hideKeyboard();
            }
        }, 50);
    }

    //showing loading dialog;
    private LoadingDialog loadingDialog;

    /**
     * One LoadingDialog is created lazily and reused across imports.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created, which is why onDestroy can call it
     * unconditionally.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
        }
    }

    /**
     * Set while an import is queued or running and cleared when the converter answers; onDestroy
     * cancels it if it is still set.
     */
    private Runnable importTask;

    /**
     * True while the mask views are shown; clickImport flips it and onBackPressed reads it.
     */
    private boolean importExpanded = false;

}
