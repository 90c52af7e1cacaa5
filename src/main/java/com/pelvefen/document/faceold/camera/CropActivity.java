/*
 * Lets the user position a photo inside a fixed cover frame and then crops it. The image at the
 * path passed to start is shown in a zoomable view. crop cuts the cover's rectangle out of that
 * view, scales it to a square and saves it. In a two-face flow the first crop returns to the
 * caller asking for a second face, and the second crop starts detection; a single-face crop starts
 * detection directly. Face type 5 adds an age picker whose choice is passed to detection, and any
 * result that comes back is forwarded to the caller.
 */
package com.pelvefen.document.faceold.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.happylife.core.common.graphics.utils.bitmap.BitmapRecycler;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.faceold.base.TitlebarActivity;
import com.pelvefen.document.faceold.convert.FileUtils;
import com.pelvefen.document.faceold.convert.ImageLoader;
import com.pelvefen.document.faceold.face.FaceDetectActivity;
import com.pelvefen.document.faceold.face.bean.FaceAgeItem;
import com.pelvefen.document.faceold.face.decoration.SpacingItemDecoration;
import com.pelvefen.document.faceold.view.CoverView;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.Logger;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import uk.co.senab.photoview.PhotoView;

public class CropActivity extends TitlebarActivity implements FaceAgeAdapter.OnAgeClickListener {

    @BindView(R.id.photo_view)
    PhotoView mPhotoView;
    @BindView(R.id.cover_view)
    CoverView mCoverView;
    @BindView(R.id.iv_crop)
    View mCropView;
    @BindView(R.id.tv_choose_age)
    View mTvChooseAge;
    @BindView(R.id.ll_older)
    View mOlderLayout;
    @BindView(R.id.rv_age)
    RecyclerView mRvAge;

    @BindView(R.id.ll_gray)
    LinearLayout mGrayLayout;
    @BindView(R.id.et_gray_base)
    EditText mGrayBase;
    @BindView(R.id.et_gray_level)
    EditText mGrayLevel;

    /**
     * getStringExtra returns null when the path extra is absent, so this empty default survives
     * only when there is no intent.
     */
    private String imagePath = "";
    /**
     * Total number of faces in this flow; with more than one, currentIndex (1 or 2) says which
     * face is being cropped.
     */
    public int faceNumber;
    private int currentIndex;
    private int faceType;
    private ArrayList<FaceAgeItem> faceAgeItems;
    private FaceAgeAdapter ageAdapter;
    /**
     * Age sent to detection and analytics; it is 40 when the picker is shown and otherwise left at
     * 0.
     */
    private int selectedAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_crop);
        ButterKnife.bind(this);

        readExtras();
        hideTitleBar();
        setupViews();

        Analytics.getInstance().track("older_adjust_show");
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra(getString(R.string.extra_key_path));
            faceType = intent.getIntExtra(getString(R.string.extra_key_face_type), 0);
            // Missing extras default to a single face at index 1 and to face type 0.
            currentIndex = intent.getIntExtra(getString(R.string.extra_key_current_index), 1);
            faceNumber = intent.getIntExtra(getString(R.string.extra_key_face_number), 1);
        }
    }

    private void hideTitleBar() {
        titleBar.setVisible(false);
    }

    private void setupViews() {

        mCoverView.setImage(R.drawable.cover_crop);

        mPhotoView.setMinimumScale(0.5f);

        // Sizes the photo area to the screen width at a 3:4 ratio using integer division; a 1080
        // px wide screen gives 1080 * 4 / 3 = 1440 px of height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPhotoView.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(this);
        layoutParams.height = layoutParams.width * 4 / 3;
        mPhotoView.setLayoutParams(layoutParams);

        ImageLoader.loadImage(this, mPhotoView, imagePath);


        // Face type 5 lets the user choose a target age
        if (faceType == 5) {
            mOlderLayout.setVisibility(View.VISIBLE);
            mCropView.setVisibility(View.GONE);

            faceAgeItems = new ArrayList<>();
            // Five ages from 20 to 60, with 40 marked chosen to match the selectedAge set below.
            faceAgeItems.add(new FaceAgeItem(20, false));
            faceAgeItems.add(new FaceAgeItem(30, false));
            faceAgeItems.add(new FaceAgeItem(40, true));
            faceAgeItems.add(new FaceAgeItem(50, false));
            faceAgeItems.add(new FaceAgeItem(60, false));

            ageAdapter = new FaceAgeAdapter(this, faceAgeItems, this);
            mRvAge.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRvAge.addItemDecoration(new SpacingItemDecoration());
            mRvAge.setAdapter(ageAdapter);
            selectedAge = 40;
        } else {
            mOlderLayout.setVisibility(View.GONE);
            mCropView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean useStatusBar() {
        return false;
    }

    public static void start(Activity activity, int faceType, String path,
                             int faceNumber, int currentIndex, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_path), path);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), faceType);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_current_index), currentIndex);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_number), faceNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The crop button and the choose-age button both run this same crop.
     */
    @OnClick({R.id.iv_crop, R.id.tv_choose_age})
    public void crop() {
        // The tapped button is disabled so a second tap cannot start another crop. onResume, or a
        // failed crop, enables it again.
        if (faceType == 5) {
            mTvChooseAge.setEnabled(false);
        } else {
            mCropView.setEnabled(false);
        }
        Bitmap bitmap;
        Bitmap cropped;
        try {
            bitmap = BitmapRecycler.captureView(mPhotoView);
        } catch (OutOfMemoryError exception) {
            Logger.error("CropActivity", exception);
            (faceType == 5 ? mTvChooseAge : mCropView).setEnabled(true);
            return;
        }
        // The cover rectangle is truncated to whole pixels. createBitmap rejects an area that
        // reaches outside the source bitmap, so this rectangle must fit inside the captured image.
        int width = (int) mCoverView.getRectF().width();
        int height = (int) mCoverView.getRectF().height();
        int startX = (int) mCoverView.getRectF().left;
        int startY = (int) mCoverView.getRectF().top;

        try {
            cropped = Bitmap.createBitmap(bitmap, startX, startY, width, height);
        } catch (OutOfMemoryError exception) {
            Logger.error("CropActivity", exception);
            (faceType == 5 ? mTvChooseAge : mCropView).setEnabled(true);
            System.gc();
            return;
        }
        // The full capture is released once the cropped copy exists; each later step likewise
        // recycles its source only after scaling succeeds.
        BitmapRecycler.recycle(bitmap);

        if (faceNumber > 1) {
            if (currentIndex == 1) {
                Bitmap scaledBitmap;
                try {
                    // The crop is resized to a 142 dp square whatever its shape, so a 300 by 400
                    // crop is scaled unevenly. Passing false turns filtering off.
                    scaledBitmap = Bitmap.createScaledBitmap(cropped, DensityUtil.dpToPx(142), DensityUtil.dpToPx(142), false);
                } catch (OutOfMemoryError exception) {
                    Logger.error("CropActivity", exception);
                    (faceType == 5 ? mTvChooseAge : mCropView).setEnabled(true);
                    System.gc();
                    return;
                }
                BitmapRecycler.recycle(cropped);
                // First of two faces: it is saved as the primary image, and the caller gets
                // RESULT_OK with the choose-second flag set to true.
                FileUtils.saveBitmapToPrimary(this, scaledBitmap);

                Intent firstIntent = new Intent();
                firstIntent.putExtra(getString(R.string.extra_key_choose_second), true);
                setResult(RESULT_OK, firstIntent);
                finish();
            } else if(currentIndex == 2) {
                Bitmap scaledBitmap;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(cropped, DensityUtil.dpToPx(142), DensityUtil.dpToPx(142), false);
                } catch (OutOfMemoryError exception) {
                    Logger.error("CropActivity", exception);
                    (faceType == 5 ? mTvChooseAge : mCropView).setEnabled(true);
                    System.gc();
                    return;
                }
                BitmapRecycler.recycle(cropped);
                // Second face: it is saved as the secondary image before detection starts.
                FileUtils.saveBitmapToSecondary(this, scaledBitmap);
                startDetection();
            }
        } else {
            Bitmap scaledBitmap;
            try {
                // A single face is kept larger, as a 250 dp square, and the confirm event records
                // selectedAge, which is 0 unless the age picker is in use.
                scaledBitmap = Bitmap.createScaledBitmap(cropped, DensityUtil.dpToPx(250), DensityUtil.dpToPx(250), false);
            } catch (OutOfMemoryError exception) {
                Logger.error("CropActivity", exception);
                (faceType == 5 ? mTvChooseAge : mCropView).setEnabled(true);
                System.gc();
                return;
            }
            BitmapRecycler.recycle(cropped);
            FileUtils.saveBitmapToPrimary(this, scaledBitmap);
            Analytics.getInstance().trackEvents("older_adjust_sure", new AnalyticsEvent("older_adjust_sure", selectedAge));
            startDetection();
        }
    }

    private void startDetection() {
        // Request code 102 tags the detection result; only face type 5 sends the chosen age.
        if (faceType == 5) {
            FaceDetectActivity.startWithAge(this, faceType, selectedAge, 102);
        } else {
            FaceDetectActivity.start(this, faceType, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result comes back, for any request code, is passed straight to this activity's
        // caller, and the crop screen then closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onAgeClick(@NotNull View view, @NotNull FaceAgeItem age, int position) {
        // Tapping the age that is already chosen does nothing; otherwise only the item at position
        // is marked chosen and the whole list is redrawn.
        if (selectedAge == age.getAge()) {
            return;
        }
        selectedAge = age.getAge();
        for (int i = 0; i < faceAgeItems.size(); i++) {
            faceAgeItems.get(i).setChoose(i == position);
        }
        ageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCropView != null) {
            mCropView.setEnabled(true);
        }
        if (mTvChooseAge != null) {
            mTvChooseAge.setEnabled(true);
        }
    }
}
