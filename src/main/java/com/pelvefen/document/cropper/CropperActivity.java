/*
 * Hosts the crop screen for one Doc passed in the launching intent: it reads the doc and two mode
 * flags, hands them to a CropperFragment in a Bundle, and wires the title bar, menu and back key
 * to that fragment. Next and the crop menu item both call cropAndSaveDoc. Back from the title bar,
 * home or the hardware key opens a save dialog unless a crop is running; saving confirms the crop,
 * while cancelling deletes the original image and closes.
 */
package com.pelvefen.document.cropper;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.view.LeDialog;

public class CropperActivity extends BaseActivity {

    private CropperFragment cropperFragment;

    private boolean singleMode;

    private boolean fromMain;

    private Doc doc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        setTitle(R.string.crop);
        readIntent();
        // Without a doc or an original image path there is nothing to crop, so the activity closes
        // before any title bar or fragment is set up.
        if (doc == null || TextUtils.isEmpty(doc.originPath)) {
            finish();
            return;
        }
        initTitleBar();
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // created and added only when none is found, avoiding two croppers in the same container.
        cropperFragment = (CropperFragment) getSupportFragmentManager()
                .findFragmentById(R.id.filter_content);
        if (null == cropperFragment) {
            cropperFragment = new CropperFragment();
            // Argument keys mirror the intent extra keys read in readIntent.
            Bundle args = new Bundle();
            args.putParcelable("doc", doc);
            args.putBoolean("single_mode", singleMode);
            args.putBoolean("from_main", fromMain);
            cropperFragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.filter_content, cropperFragment)
                    .commit();
        }

    }


    /**
     * Builds the title bar: a back action and a clickable Next label.
     */
    private void initTitleBar() {
        addTitleAction(R.drawable.abc_ic_back, new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.getInstance().track("cemera_single_cropback");
                CropperActivity.this.onBackRequested();
            }
        });

        TextView textView = new TextView(this);
        textView.setText(R.string.next);
        textView.setClickable(true);
        // The first state spec matches the pressed state; the second, {0}, acts as a catch-all, so
        // every other state gets the normal colour.
        textView.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{0}}, new int[]{getResources().getColor(R.color.color_next_press), getResources().getColor(R.color.color_next)}));
        textView.setTextSize(20.0f);
        textView.setPadding(0, 0, DensityUtil.dpToPx(14.0f), 0);
        addTitleView(textView, new View.OnClickListener() {
            public void onClick(View v) {
                CropperActivity.this.onNextClicked(v);
            }
        });
    }

    private void onNextClicked(View v) {
        if (null != cropperFragment) {
            cropperFragment.cropAndSaveDoc(doc);
            // The event value is 1 when the fragment reports the crop area was adjusted and 0
            // otherwise, and it is logged after cropAndSaveDoc is called.
            Analytics.getInstance().trackEvents("cemera_single_cropnext", new AnalyticsEvent("cemera_single_cropnext", cropperFragment.isCropAdjusted()?1:0));
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Missing extras default to single mode on and from_main off; a missing doc leaves the
        // field null, which onCreate treats as a reason to finish.
        singleMode = intent.getBooleanExtra("single_mode", true);
        fromMain = intent.getBooleanExtra("from_main", false);
        doc = intent.getParcelableExtra("doc");
    }

    public boolean onPrepareOptionsMenu(Menu menu){
        // Clearing first stops repeated prepare calls from adding the crop item more than once.
        menu.clear();
        MenuItem menuItem = menu.add(1, R.id.menu_corp_ok, 1, getString(R.string.crop));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackRequested();
                break;

            case R.id.menu_corp_ok:
                if(null != cropperFragment){
                    cropperFragment.cropAndSaveDoc(doc);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onRestart() {
        super.onRestart();
        cropperFragment.restoreOriginalBitmap();
    }

    private void onBackRequested() {
        // While the fragment reports a crop in progress, back requests are ignored, so the dialog
        // cannot open mid-crop.
        if (cropperFragment.cropInProgress) {
            return;
        }
        if (doc != null) {
            showSaveDialog();
        }
    }

    public void showSaveDialog() {
        LeDialog leDialog = new LeDialog(this);
        leDialog.setPositiveText(R.string.save);
        leDialog.setNegativeText(R.string.cancel);
        leDialog.setText(R.string.un_save_file);
        leDialog.setListener(new LeDialog.DialogListener() {
            public void onPositiveClick(String text) {
                cropperFragment.confirmCrop();
            }

            public void onNegativeClick() {
                // The original image is deleted before finishing, so discarding the crop also
                // removes the source file from storage.
                deleteOriginFile();
                finish();
            }
        });
        leDialog.show();
    }

    // Removes the original image file of the document
    private void deleteOriginFile() {
        FileUtil.deleteFile(doc.originPath);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key. The event is consumed, so the screen stays under the save dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
