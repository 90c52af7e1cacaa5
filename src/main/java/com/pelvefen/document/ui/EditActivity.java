package com.pelvefen.document.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.cropper.CropperFragment;
import com.pelvefen.document.filter.FilterFragment;
import com.pelvefen.document.filter.FilterItem;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.FileUtil;

import java.io.File;

/**
 * Page editor opened from the preview with one page ("preview_wrapper"): crop and turn it
 * (CropperFragment and its rotate button) and pick a filter (FilterFragment). The page first shows as
 * it is (EditFragment). Each step is kept in a temporary image that the next tool starts from, and
 * ok returns that image as "temp_path".
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Implemented by the tools the editor shows, which it tells about changes to the page.
     */
    public interface EditPageCallback {
        void onPreviewChanged(PreviewWrapper previewWrapper);

        void onFilterChanged(FilterItem filterItem);

        /**
         * The page's image is now the file at path.
         */
        void onOriginalPath(String path);
    }

    private PreviewWrapper previewWrapper;
    private Fragment currentFragment;
    private View filterView;
    private int doneButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        previewWrapper = getIntent().getParcelableExtra("preview_wrapper");
        if (previewWrapper == null || previewWrapper.doc == null) {
            finish();
            return;
        }
        addTitleAction(R.drawable.abc_ic_back, this);
        doneButtonId = addTitleButton(R.drawable.selector_ic_ok, this);
        setTitle("");
        filterView = findViewById(R.id.filter_view);
        findViewById(R.id.edit_crop).setOnClickListener(this);
        findViewById(R.id.edit_filter).setOnClickListener(this);

        currentFragment = getSupportFragmentManager().findFragmentById(R.id.edit_content);
        if (currentFragment == null) {
            EditFragment editFragment = new EditFragment();
            Bundle args = new Bundle();
            args.putParcelable("preview_wrapper", previewWrapper);
            editFragment.setArguments(args);
            showFragment(editFragment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == doneButtonId) {
            saveEdit();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.edit_crop) {
            if (!(currentFragment instanceof CropperFragment)) {
                keepCurrentImage();
                showCropper();
            }
        } else if (id == R.id.edit_filter) {
            if (!(currentFragment instanceof FilterFragment)) {
                keepCurrentImage();
                showFilter();
            }
        }
    }

    private void showCropper() {
        CropperFragment cropperFragment = new CropperFragment();
        Bundle args = new Bundle();
        args.putBoolean("ORIGIN_FROM", true);
        args.putParcelable("preview_wrapper", previewWrapper);
        cropperFragment.setArguments(args);
        filterView.setVisibility(View.GONE);
        showFragment(cropperFragment);
    }

    private void showFilter() {
        // The filter draws the page in the activity's GL view, under its palette.
        filterView.setVisibility(View.VISIBLE);
        showFragment(FilterFragment.newInstance(previewWrapper, null));
    }

    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.edit_content, fragment).commitNow();
    }

    /**
     * Keeps what the crop or filter tool shows (the cropped, turned or filtered page) as the page's
     * image. The page as first shown needs nothing kept.
     */
    private void keepCurrentImage() {
        Bitmap bitmap = null;
        if (currentFragment instanceof CropperFragment) {
            CropperFragment cropperFragment = (CropperFragment) currentFragment;
            bitmap = cropperFragment.getCroppedBitmap();
            int angle = cropperFragment.mCropView.getRotateAngle();
            if (bitmap != null && angle != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, angle);
            }
        } else if (currentFragment instanceof FilterFragment) {
            bitmap = ((FilterFragment) currentFragment).getFilteredBitmap();
        }
        if (bitmap != null) {
            saveTempImage(bitmap);
        }
    }

    private void saveTempImage(Bitmap bitmap) {
        File file = new File(FileUtil.getCropDir(), "temp_" + System.currentTimeMillis() + ".jpg");
        FileUtil.saveBitmap(file, bitmap);
        previewWrapper.doc.tempPath = file.getAbsolutePath();
    }

    private void saveEdit() {
        keepCurrentImage();
        Intent data = new Intent();
        data.putExtra("temp_path", previewWrapper.doc.tempPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
