/*
 * Runs the camera screen and routes each captured photo according to the selected mode. The camera
 * fragment delivers raw bytes to pictureCallback, which shows a thumbnail, hides the other mode
 * tabs and hands the bytes to the presenter; the presenter reports the saved file path back
 * through showSavedPath. From there, OCR mode sends the path to an OcrTask, and translate mode
 * sends it to an OcrTranslator with the chosen language pair. Single mode wraps it in a Doc and
 * opens the cropper, while batch mode collects Docs in the docs list until they are saved to the
 * database or discarded. The fields currentMode, docs, doc and fromMain are shared by the click,
 * capture, result and back handlers, and onCreate must read the intent and bind views before the
 * presenter, fragment, mode tabs and language lists are set up.
 */
package com.pelvefen.document.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.OCR.OcrTask;
import com.pelvefen.document.OCR.TencentOcrResult;
import com.pelvefen.document.OCR.VideoActivity;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.album.RoundedCornersTransformation;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.cropper.CropperActivity;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.preview.PreviewOptions;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.translate.LanguageOption;
import com.pelvefen.document.translate.OcrTranslator;
import com.pelvefen.document.translate.PopupListView;
import com.pelvefen.document.translate.TranslatePair;
import com.pelvefen.document.translate.TranslateResultActivity;
import com.pelvefen.document.ui.PreviewActivity;
import com.pelvefen.document.util.DateUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.NetworkUtil;
import com.pelvefen.document.util.ToastParams;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LeDialog;
import com.pelvefen.document.view.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's PictureView; the presenter field is only filled through setPresenter,
 * and until then captured photos are logged and dropped.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        PictureContract.PictureView {

    private final String tag = getClass().getSimpleName();
    @BindView(R.id.from)
    ViewGroup from;
    @BindView(R.id.to)
    ViewGroup to;
    @BindView(R.id.take_picture)
    ImageView mTakePicView;
    @BindView(R.id.taken_pic)
    AppCompatImageView mTakenPicView;
    @BindView(R.id.ocr_view)
    TextView mOCRView;
    @BindView(R.id.single_view)
    TextView mSingleView;
    @BindView(R.id.batch_view)
    TextView mBatchView;
    @BindView(R.id.from_language_layout)
    RelativeLayout mFromLanguageLayout;
    @BindView(R.id.from_language_text)
    TextView mFromLanguageText;
    @BindView(R.id.from_language_down)
    ImageView mFromLanguageDown;
    @BindView(R.id.from_language_list)
    PopupListView mFromLanguageList;
    @BindView(R.id.to_language_text)
    TextView mToLanguageText;
    @BindView(R.id.to_language_down)
    ImageView mToLanguageDown;
    @BindView(R.id.to_language_list)
    PopupListView mToLanguageList;
    @BindView(R.id.to_language_layout)
    RelativeLayout mToLanguageLayout;
    @BindView(R.id.pic_number_view)
    TextView mNumberView;
    @BindView(R.id.close_iv)
    ImageView mCloseView;
    @BindView(R.id.light_setting)
    ImageView mLightView;
    @BindView(R.id.translate_view)
    TextView mTranslateView;
    @BindView(R.id.rl_translate_mode)
    RelativeLayout mTranslateLayout;
    @BindView(R.id.rl_ocr_layout)
    RelativeLayout mOcrLayout;
    @BindView(R.id.camera_save_doc)
    View mSaveView;
    @BindView(R.id.tv_ocr_tencent)
    TextView mOcrTencent;
    @BindView(R.id.tv_ocr_google)
    TextView mOcrGoogle;
    @BindView(R.id.ll_ocr_times)
    LinearLayout mOcrTimesLayout;
    @BindView(R.id.tv_ocr_times)
    TextView mOcrTimes;
    @BindView(R.id.tv_ocr_ad)
    TextView mOcrAd;
    private PictureContract.PictureCallback presenter;
    private Fragment cameraFragment;
    private int functionId;
    private boolean fromMain = false;
    /**
     * Holds the view id of the selected mode tab (single, batch, OCR or translate), and every mode
     * check in this class compares against those ids.
     */
    private int currentMode = R.id.single_view;
    /**
     * Holds the view id of the selected OCR engine label; only the Google id draws on the stored
     * usage count.
     */
    private int ocrEngine = R.id.tv_ocr_tencent;
    /**
     * for batch mode
     */
    ArrayList<Doc> docs = new ArrayList<>();
    /**
     * Document passed in the intent when the screen was not opened from main; its createTime and
     * folderName are copied to each new page. When opened from main it starts null, and saveDocs
     * fills it with the first saved page.
     */
    private Doc doc;
    /**
     * Receives the JPEG bytes from the camera fragment, which gets this object through
     * setPresenter in initCameraFragment.
     */
    private PhotoReceiver pictureCallback = new PhotoReceiver() {
        @Override
        public void receivePhoto(byte[] data) {
            Logger.debug(tag, "onPictureTaken " + data.length);
            ImageLoader.getInstance().load(CameraActivity.this, mTakenPicView, new ImageOptions.Builder().setImageBytes(data).build(), new RoundedCornersTransformation(10));
            hideModeViews();

            if (presenter == null) {
                Logger.debug(tag, "mPresenter is null");
            } else {
                long time = System.currentTimeMillis();
                String fileName;
                // Single and batch names carry the capture time so successive shots get distinct
                // names, while OCR captures all reuse one fixed name.
                if (isSingleMode()) {
                    fileName = "single_pic_" + time;
                } else if(currentMode == R.id.ocr_view){
                    fileName = "ocr_pic";
                }else {
                    fileName = "multiple_pic_" + time;
                }
                presenter.onPictureCaptured(data, fileName);
            }
        }
    };
    private OcrTask ocrHelper;
    private List<LanguageOption> languages;
    private LanguageOption fromLanguage;
    private LanguageOption toLanguage;
    private List<LanguageOption> toLanguages;
    private OcrTranslator translator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // readIntent runs first because setupModeViews needs functionId, and ButterKnife.bind must
        // run before any bound view is touched by the calls below.
        readIntent();
        ButterKnife.bind(this);

        new PicturePresenter(this);
        bindClicks();
        initCameraFragment();
        setupModeViews();
        initLanguages();
        Analytics.getInstance().track("cemera_page_show");
    }

    /**
     * Builds the language options from two parallel resource arrays: entry i pairs the display
     * name at index i with the code at index i, so the code array must be at least as long as the
     * name array.
     */
    private void initLanguages() {
        String[] languageArray = getResources().getStringArray(R.array.language_array);
        String[] languageShortening = getResources().getStringArray(R.array.language_shortening);
        languages = new ArrayList<>();
        for (int i = 0; i < languageArray.length; i++) {
            languages.add(new LanguageOption(i, languageArray[i], languageShortening[i]));
        }
        mFromLanguageList.setData(languages);
        // While the popup list is open, the header with the current name is hidden and the arrow
        // shown, and the reverse happens when it closes.
        mFromLanguageList.setOnVisibilityChangeListener(new PopupListView.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mFromLanguageLayout.setVisibility(View.GONE);
                    mFromLanguageDown.setVisibility(View.VISIBLE);
                } else {
                    mFromLanguageLayout.setVisibility(View.VISIBLE);
                    mFromLanguageDown.setVisibility(View.GONE);
                }
            }
        });

        // Picking a source language rebuilds the target list for that index and selects its first
        // entry, so the target shown always starts at the head of the new list.
        mFromLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fromLanguage = languages.get(position);
                mFromLanguageText.setText(languages.get(position).getName());
                mFromLanguageList.setVisibility(View.GONE);
                toLanguages = getTargetLanguages(position);
                mToLanguageList.setData(toLanguages);
                mToLanguageText.setText(toLanguages.get(0).getName());
                mToLanguageList.performItemClick(null, 0, 0);
                Logger.debug("onItemClick", position + " " + fromLanguage.getCode());
            }
        });
        // Index 1 is the default source; the loop below replaces it with the first entry whose
        // code equals the lowercased device language. These clicks run before the target list's
        // click listener is registered at 235, so they set fromLanguage and the target data but
        // not toLanguage.
        mFromLanguageList.performItemClick(null, 1, 0);
        toLanguages = getTargetLanguages(1);
        String systemLanguage = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(systemLanguage)) {
            for (int i = 0; i < languages.size(); i++) {
                if (systemLanguage.toLowerCase().equals(languages.get(i).getCode())) {
                    mFromLanguageList.performItemClick(null, i, 0);
                    toLanguages = getTargetLanguages(i);
                    break;
                }
            }
        }
        // Gives the target list the options for the final source index chosen above.
        mToLanguageList.setData(toLanguages);
        mToLanguageList.setOnVisibilityChangeListener(new PopupListView.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mToLanguageLayout.setVisibility(View.GONE);
                    mToLanguageDown.setVisibility(View.VISIBLE);
                } else {
                    mToLanguageLayout.setVisibility(View.VISIBLE);
                    mToLanguageDown.setVisibility(View.GONE);
                }
            }
        });

        mToLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toLanguage = toLanguages.get(position);
                mToLanguageText.setText(toLanguages.get(position).getName());
                mToLanguageList.setVisibility(View.GONE);
                Logger.debug("onItemClick", position + " " + toLanguage.getCode());
            }
        });
        // Now that the listener exists, selecting target 0 sets toLanguage; the two lines after it
        // refresh both header texts from each list's checked position.
        mToLanguageList.performItemClick(null, 0, 0);
        mFromLanguageText.setText(mFromLanguageList.getLanguage(mFromLanguageList.getCheckedItemPosition()).getName());
        mToLanguageText.setText(mToLanguageList.getLanguage(mToLanguageList.getCheckedItemPosition()).getName());
    }

    /**
     * Chooses the target languages by source index: 0 or 1 gives every language, 2 to 4 give the
     * first five, 5 gives the first two, and any other index gives an empty list. For example,
     * source index 3 yields languages 0 to 4. The sublists are views over languages, not copies.
     */
    private List<LanguageOption> getTargetLanguages(int position) {
        List<LanguageOption> list;
        switch (position) {
            case 0:
            case 1:
                list = languages.subList(0, languages.size());
                break;
            case 2:
            case 3:
            case 4:
                list = languages.subList(0, 5);
                break;
            case 5:
                list = languages.subList(0, 2);
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        return list;
    }

    /**
     * Starts with every tab enabled and both option rows hidden, then disables only the tab
     * matching functionId, the same way onClick marks the selected tab. 65537 selects single,
     * 65538 OCR with its engine row, and 65539 translate with its language row; any other id
     * leaves currentMode as it was.
     */
    private void setupModeViews() {
        mOCRView.setEnabled(true);
        mBatchView.setEnabled(true);
        mSingleView.setEnabled(true);
        mTranslateView.setEnabled(true);
        mOcrLayout.setVisibility(View.GONE);
        mTranslateLayout.setVisibility(View.GONE);
        switch (functionId) {
            case 65537:
                currentMode = R.id.single_view;
                mSingleView.setEnabled(false);
                break;
            case 65538:
                currentMode = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mOcrLayout.setVisibility(View.VISIBLE);
                break;
            case 65539:
                currentMode = R.id.translate_view;
                mTranslateView.setEnabled(false);
                mTranslateLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * setIntent makes readIntent see the new extras. Only the mode and document fields are
     * refreshed, so captured pages and language choices carry over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent();
        setupModeViews();
    }

    /**
     * Reuses a fragment already attached to camera_layout instead of adding a second one, and in
     * both cases sets the photo callback so captures reach this activity's pictureCallback.
     */
    private void initCameraFragment() {
        cameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_layout, cameraFragment)
                    .commit();
        }
        ((CameraControl) cameraFragment).setPresenter(pictureCallback);
    }

    /**
     * Without a function_id extra the screen opens in single mode (65537 in setupModeViews). The
     * doc extra is read only when the screen was not opened from main.
     */
    private void readIntent() {
        functionId = getIntent().getIntExtra("function_id", 65537);
        fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if (!fromMain) {
            doc = getIntent().getParcelableExtra("doc");
        }
    }

    /**
     * All views except the ad label share this activity's onClick switch.
     */
    private void bindClicks() {
        from.setOnClickListener(this);
        to.setOnClickListener(this);
        mTakePicView.setOnClickListener(this);
        mTakenPicView.setOnClickListener(this);
        mTranslateView.setOnClickListener(this);
        mOCRView.setOnClickListener(this);
        mSingleView.setOnClickListener(this);
        mBatchView.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mLightView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mOcrTencent.setOnClickListener(this);
        mOcrGoogle.setOnClickListener(this);
        // The ad label uses a throttled listener and opens VideoActivity with request 102; an OK
        // result adds one OCR use in onActivityResult.
        mOcrAd.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                VideoActivity.start(CameraActivity.this, 102);
            }
        });
    }

    /**
     * On a touch down outside an open language popup, the popup is closed and the event is
     * consumed, so the tap does not also reach the view beneath. The source list is checked first;
     * if both lists are open and the touch misses both, only the source list closes on that tap.
     * The edges of each popup count as inside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFromLanguageList.isListVisible()) {
                Rect outRect = new Rect();
                mFromLanguageList.getGlobalVisibleRect(outRect);
                if (!(outRect.top <= ev.getRawY() && outRect.bottom >= ev.getRawY()
                        && outRect.left <= ev.getRawX() && outRect.right >= ev.getRawX())) {
                    mFromLanguageList.setVisibility(View.GONE);
                    return true;
                }
            }
            if (mToLanguageList.isListVisible()) {
                Rect outRect = new Rect();
                mToLanguageList.getGlobalVisibleRect(outRect);
                if (!(outRect.top <= ev.getRawY() && outRect.bottom >= ev.getRawY()
                        && outRect.left <= ev.getRawX() && outRect.right >= ev.getRawX())) {
                    mToLanguageList.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates the OcrTask once and reuses it, only switching the engine flag on later calls.
     */
    private void recognizeText(String path, boolean useGoogle) {
        if (ocrHelper == null) {
            ocrHelper = new OcrTask(CameraActivity.this, OcrTask.modeCamera, useGoogle);
        } else {
            ocrHelper.setUseGoogle(useGoogle);
        }
        ocrHelper.recognize(path);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels any pending recognition and releases the translator so their work stops with the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ocrHelper != null) {
            ocrHelper.cancel();
        }
        if (translator != null) {
            translator.release();
        }
    }

    /**
     * With no pages, the screen closes without touching the database.
     */
    private void saveDocs() {
        Logger.debug(tag, "saveDoc");
        if (docs == null || docs.isEmpty()) {
            Logger.warn(tag, "saveDoc: docs is null or empty.");
            finish();
            return;
        }

        // A failed insert is reported, and the pages and the screen stay for another try.
        try {
            // Inserts every captured page in one transaction.
            LeApplication.getInstance().getDaoSession().getDocDao().insertInTx(docs);
        } catch (Exception e){
            Logger.debug(tag, e.toString());
            ToastUtils.showToast(this, R.string.save_fail);
            return;
        }

        // When opened from main, the first list entry, which is the newest page, becomes the
        // document passed on to DocChildrenActivity.
        if (doc == null) {
            doc = docs.get(0);
        }

        // Clearing the list and hiding the counter runs only after a successful insert.
        docs.clear();
        setCounterVisible(false);

        if (fromMain) {
            Intent intent = new Intent(this, DocChildrenActivity.class);
            intent.putExtra("show_rating", true);
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each mode tab sets currentMode, disables itself, re-enables the other three tabs, and
        // shows the engine row only for OCR and the language row only for translate.
        switch (v.getId()) {
            case R.id.from:
                mFromLanguageList.toggleVisibility();
                break;
            case R.id.to:
                mToLanguageList.toggleVisibility();
                break;
            case R.id.single_view:
                currentMode = R.id.single_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(false);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.ocr_view:
                currentMode = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.translate_view:
                currentMode = R.id.translate_view;
                mTranslateView.setEnabled(false);
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mTranslateLayout.setVisibility(View.VISIBLE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.batch_view:
                currentMode = R.id.batch_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(false);
                mSingleView.setEnabled(true);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            // The save button is hidden in single mode and shown in batch mode, while OCR and
            // translate leave it unchanged; translate shots are reported under the OCR label by
            // the else branch.
            case R.id.take_picture:
                ((CameraControl) cameraFragment).takePicture();
                if (currentMode == R.id.single_view){
                    mSaveView.setVisibility(View.GONE);
                    Analytics.getInstance().trackEvents("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.single)));
                }else if (currentMode == R.id.batch_view){
                    Analytics.getInstance().trackEvents("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.batch)));
                    mSaveView.setVisibility(View.VISIBLE);
                }else {
                    Analytics.getInstance().trackEvents("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.ocr)));
                }
                break;
            // Opens the batch preview; openPreview does nothing in single mode.
            case R.id.taken_pic:
                Analytics.getInstance().track("cemera_batch_photo");
                openPreview();
                break;
            case R.id.close_iv:
                Analytics.getInstance().track("cemera_page_back");
                onBackPressed();
                break;
            case R.id.camera_save_doc:
                saveDocs();
                Analytics.getInstance().track("cemera_batch_sure");
                break;
            case R.id.light_setting:
                Analytics.getInstance().track("cemera_page_flash");
                Logger.debug(tag, "set light");
                // The icon resource stored in the view's tag doubles as the flash state. With no
                // tag (first press) or the closed icon, flash turns on and the open icon is
                // stored; otherwise flash turns off.
                int flashMode = CameraView.FLASH_OFF;
                if (mLightView.getTag() == null || (mLightView.getTag() instanceof Integer
                        && (int) mLightView.getTag() == R.drawable.abc_ic_light_close)) {
                    mLightView.setTag(R.drawable.abc_ic_light);
                    mLightView.setImageResource(R.drawable.abc_ic_light);
                    flashMode = CameraView.FLASH_ON;
                } else {
                    mLightView.setTag(R.drawable.abc_ic_light_close);
                    mLightView.setImageResource(R.drawable.abc_ic_light_close);

                }
                ((CameraControl) cameraFragment).setFlash(flashMode);
                break;
            // Tencent recognition uses no counted uses, so the counter and ad label are hidden.
            case R.id.tv_ocr_tencent:
                ocrEngine = R.id.tv_ocr_tencent;
                mOcrTimesLayout.setVisibility(View.GONE);
                mOcrAd.setVisibility(View.GONE);
                mOcrTencent.setEnabled(false);
                mOcrGoogle.setEnabled(true);
                break;
            // Google recognition shows the remaining stored uses. The "+1" ad label appears only
            // while that count is above zero, matching the single use added per rewarded result.
            case R.id.tv_ocr_google:
                ocrEngine = R.id.tv_ocr_google;
                mOcrTimesLayout.setVisibility(View.VISIBLE);
                if (getOcrCount() > 0) {
                    mOcrAd.setVisibility(View.VISIBLE);
                } else {
                    mOcrAd.setVisibility(View.GONE);
                }
                mOcrTencent.setEnabled(true);
                mOcrGoogle.setEnabled(false);
                mOcrTimes.setText(String.valueOf(getOcrCount()));
                mOcrAd.setText(String.format(Locale.getDefault(), "+%d", 1));
                break;
            default:
                break;
        }
    }

    /**
     * Writes the new count to preferences first, then refreshes the label and the ad visibility
     * from the stored value.
     */
    private void updateOcrCount(int count) {
        onOcrCountChanged(count);
        mOcrTimes.setText(String.valueOf(getOcrCount()));
        if (getOcrCount() > 0) {
            mOcrAd.setVisibility(View.VISIBLE);
        } else {
            mOcrAd.setVisibility(View.GONE);
        }
    }

    private void onOcrCountChanged(int ocrCount) {
        AppPreferences.getInstance().putInt("ocr_count", ocrCount);
    }

    /**
     * Returns 0 until a count has ever been stored under the key.
     */
    private int getOcrCount(){
        return AppPreferences.getInstance().getInt("ocr_count", 0);
    }

    /**
     * After a capture, hides every tab except the current one so the mode cannot change
     * mid-session. OCR mode hides none, and batch mode falls into the last branch.
     */
    private void hideModeViews() {
        if (currentMode != R.id.ocr_view) {
            if (currentMode == R.id.single_view) {
                mBatchView.setVisibility(View.GONE);
                mOCRView.setVisibility(View.GONE);
                mTranslateView.setVisibility(View.GONE);
            } else if (currentMode == R.id.translate_view) {
                mBatchView.setVisibility(View.GONE);
                mSingleView.setVisibility(View.GONE);
                mOCRView.setVisibility(View.GONE);
            } else {
                mSingleView.setVisibility(View.GONE);
                mOCRView.setVisibility(View.GONE);
                mTranslateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the batch pages to PreviewActivity in mode 0, keeping records when opened from main.
     * Request 101 lets an OK result close this screen.
     */
    private void openPreview() {
        if (isSingleMode()) {
            return;
        }
        Analytics.getInstance().trackEvents("editor_page_show", new AnalyticsEvent("editor_page_show", 1));
        Intent intent = new Intent(this, PreviewActivity.class);
        PreviewOptions previewOptions = new PreviewOptions.Builder().setMode(0)
                .setDocs(docs)
                .setKeepRecords(fromMain)
                .build();
        intent.putExtra("TO_PREVIEW_OPTIONS", previewOptions);
        startActivityForResult(intent, 101);
    }

    private boolean isSingleMode() {
        return currentMode == R.id.single_view;
    }

    @Override
    public void setPresenter(PictureContract.PictureCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Captured once when the activity object is created, so every page of a new document shares
     * one createTime and one dated folder name.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Called with the presenter's saved file path; an empty path means the capture produced no
     * file and nothing further happens.
     */
    @Override
    public void showSavedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.debug(tag, "take pic failed");
            return;
        }

        // In OCR mode, a missing network shows a toast and records the failure under the event of
        // the selected engine.
        if (currentMode == R.id.ocr_view) {
            if (!NetworkUtil.isNetworkAvailable(CameraActivity.this)) {
                ToastUtils.showToast(CameraActivity.this, R.string.network_off, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                if (ocrEngine == R.id.tv_ocr_google) {
                    Analytics.getInstance().trackEvents("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "nonet"));
                } else {
                    Analytics.getInstance().trackEvents("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return", "nonet"));
                }
                return;
            }
            if (ocrEngine == R.id.tv_ocr_google) {
                // Google recognition needs at least one stored use, and one is deducted once
                // recognition starts; for example, a count of 3 becomes 2.
                if ("dev".equals("public_") || getOcrCount() > 0) {
                    recognizeText(path, true);
                    updateOcrCount(getOcrCount() - 1);
                } else {
                    ToastUtils.showToast(CameraActivity.this, R.string.not_enough_ocr_usage, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                }
            } else {
                recognizeText(path, false);
            }
            return;
        }

        // Translation needs a network connection and both languages; without them the photo is
        // dropped silently or with a toast.
        if (currentMode == R.id.translate_view) {
            if (!NetworkUtil.isNetworkAvailable(CameraActivity.this)) {
                ToastUtils.showToast(CameraActivity.this, R.string.network_off, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                return;
            }
            if (fromLanguage == null || toLanguage == null) {
                return;
            }
            Analytics.getInstance().trackEvents("cemera_translation_switch", new AnalyticsEvent("cemera_translation_switch", fromLanguage.getCode() + "-" + toLanguage.getCode()));
            if (translator == null) {
                translator = new OcrTranslator(CameraActivity.this);
            }
            translator.translate(path, fromLanguage.getCode(), toLanguage.getCode(), new OcrTranslator.TranslationCallback() {
                // The camera fragment shows a loading state between onStart and either result
                // callback.
                @Override
                public void onStart() {
                    ((CameraFragment) cameraFragment).startOcrLoading();
                }

                @Override
                public void onTranslated(ArrayList<TencentOcrResult> ocrResults, ArrayList<TencentOcrResult> translatedResults) {
                    ((CameraFragment) cameraFragment).stopOcrLoading();
                    // Opens the result screen only when both the recognized list and the
                    // translated list are non-empty; otherwise a failure toast is shown.
                    if (ocrResults != null && ocrResults.size() > 0 && translatedResults != null && translatedResults.size() > 0) {
                        Analytics.getInstance().trackEvents("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", true));
                        TranslateResultActivity.start(CameraActivity.this, new TranslatePair(fromLanguage, toLanguage), path, ocrResults, translatedResults);
                    } else {
                        ToastUtils.showToast(CameraActivity.this, getString(R.string.translate_fail), new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                        Analytics.getInstance().trackEvents("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", false));
                    }
                }

                @Override
                public void onEmptyResult(String message) {
                    Analytics.getInstance().trackEvents("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", false));
                    ToastUtils.showToast(CameraActivity.this, getString(R.string.translate_fail));
                    ((CameraFragment) cameraFragment).stopOcrLoading();
                }
            });
            return;
        }
        // Single and batch captures become Doc pages. A new document from main takes its time and
        // name from startTime, and any other page joins the intent's document.
        Doc doc = new Doc();
        doc.originPath = path;
        if (fromMain && this.doc == null) {
            doc.createTime = startTime;
            doc.folderName = "doc " + DateUtils.formatDate(startTime);
        } else {
            doc.createTime = this.doc.createTime;
            doc.folderName = this.doc.folderName;
        }
        // The capture time orders pages by when they were taken.
        doc.position = System.currentTimeMillis();
        Logger.debug(tag, "doc :" + doc.toString());

        // Single mode replaces the list with this one page and opens the cropper, while batch mode
        // prepends the page. For example, after three batch shots the counter reads 3 and
        // docs.get(0) is the third shot.
        if (isSingleMode()) {
            docs.clear();
            docs.add(0, doc);
            cropDoc(doc);
        } else {
            docs.add(0, doc);
        }
        mNumberView.setText(String.valueOf(docs.size()));
        if (!isSingleMode()) {
            setCounterVisible(true);
        }
    }

    /**
     * Opens the cropper with request 100, telling it whether this is single mode and whether the
     * screen came from main, and hides the batch counter while it is open.
     */
    private void cropDoc(Doc doc) {
        Analytics.getInstance().track("cemera_single_crop");
        mBatchView.setVisibility(View.GONE);
        Intent intent = new Intent(this, CropperActivity.class);
        intent.putExtra("single_mode", isSingleMode());
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        startActivityForResult(intent, 100);
        setCounterVisible(false);
    }

    /**
     * The thumbnail and the page count are always shown or hidden together.
     */
    private void setCounterVisible(boolean visible) {
        if (visible) {
            mTakenPicView.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.VISIBLE);
        } else {
            mTakenPicView.setVisibility(View.GONE);
            mNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the cropper (100) or the preview (101) closes this screen as well.
        if (requestCode == 100) {//from crop page
            Logger.debug(tag, "crop result, finish");
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 101) {
            Logger.debug(tag, "preview result, finish");
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // For any request, a result other than OK changes nothing further.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 102:
                // An OK result from the rewarded video (102) adds one OCR use; for example, 0
                // becomes 1 and the ad label appears.
                updateOcrCount(getOcrCount() + 1);
                break;
        }
    }

    /**
     * Single mode closes at once. Batch mode with unsaved pages asks through the save dialog
     * instead of leaving. Otherwise, when opened from main with a document set, the document's
     * page screen opens before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (isSingleMode()) {
            finish();
            return;
        } else if (docs != null && docs.size() > 0) {
            showSaveDialog();
            return;
        } else {
            if (fromMain && doc != null) {
                Intent intent = new Intent(this, DocChildrenActivity.class);
                intent.putExtra("show_rating", true);
                intent.putExtra("doc", doc);
                startActivity(intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Routes the back key through onBackPressed so the same save rules apply, and consumes the
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel deletes the captured image files and closes without a database insert. Save runs
     * saveDocs, which keeps the screen open if the insert fails; the name passed to
     * onPositiveClick is not used.
     */
    public void showSaveDialog() {
        LeDialog dialog = new LeDialog(this);
        dialog.setPositiveText(R.string.save);
        dialog.setNegativeText(R.string.cancel);
        dialog.setText(R.string.un_save_file);
        dialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
                deleteFiles();
                finish();
            }

            @Override
            public void onPositiveClick(String name) {
                saveDocs();
            }
        });
        dialog.show();
    }

    /**
     * Collects the non-empty origin paths of all captured pages and deletes them in one call; with
     * no pages, an empty list is passed.
     */
    private void deleteFiles() {
        Log.d(tag, "deleteFiles:" + docs.toString());
        ArrayList<String> files = new ArrayList<>();
        if (docs != null && docs.size() > 0) {
            for (Doc doc : docs) {
                if (!TextUtils.isEmpty(doc.originPath)) {
                    files.add(doc.originPath);
                }
            }
        }
        FileUtil.delete(files);
    }

}
