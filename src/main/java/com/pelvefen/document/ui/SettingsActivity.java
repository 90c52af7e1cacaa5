package com.pelvefen.document.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.pdf.Margin;
import com.pelvefen.document.pdf.PaperSize;
import com.pelvefen.document.pdf.PdfManager;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.view.LeRecyclerView;
import com.pelvefen.document.view.PageSizeAdapter;
import com.pelvefen.document.view.PageSizeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: the shortcut notification, smart crop, and the PDF page size and margin. Each choice
 * is stored at once.
 */
public class SettingsActivity extends BaseActivity {

    private final List<PageSizeItem> pageSizeItems = new ArrayList<>();
    private PageSizeAdapter pageSizeAdapter;
    private LinearLayout marginList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        addTitleAction(R.drawable.abc_ic_back, v -> finish());
        setTitle(R.string.settings);

        CompoundButton notificationSwitch = findViewById(R.id.settings_notification_bar);
        notificationSwitch.setChecked(AppPreferences.getInstance().getBoolean("notification_bar", false));
        notificationSwitch.setOnCheckedChangeListener((button, checked) -> onNotificationBarChanged(checked));

        // Read by the crop screen, where it defaults to on.
        CompoundButton smartCropSwitch = findViewById(R.id.settings_smart_crop);
        smartCropSwitch.setChecked(AppPreferences.getInstance().getBoolean("open_smart_crop", true));
        smartCropSwitch.setOnCheckedChangeListener((button, checked) ->
                AppPreferences.getInstance().putBoolean("open_smart_crop", checked));

        // PageSizeAdapter stores the tapped size in PdfManager; the rows are then redrawn.
        LeRecyclerView pageSizeList = findViewById(R.id.settings_page_size);
        pageSizeList.setNestedScrollingEnabled(false);
        fillPageSizes();
        pageSizeAdapter = new PageSizeAdapter(pageSizeItems, null);
        pageSizeAdapter.setListener(position -> {
            fillPageSizes();
            pageSizeAdapter.notifyDataSetChanged();
        });
        pageSizeList.setAdapter(pageSizeAdapter);

        marginList = findViewById(R.id.settings_margin);
        showMargins();
    }

    private void onNotificationBarChanged(boolean checked) {
        AppPreferences.getInstance().putBoolean("notification_bar", checked);
        if (checked) {
            LeApplication.getInstance().showConstantNotification();
        } else {
            LeApplication.getInstance().cancelNotification();
        }
    }

    /**
     * One row per PdfManager.PAGE_SIZES entry, in its order, as PageSizeAdapter expects.
     */
    private void fillPageSizes() {
        pageSizeItems.clear();
        for (PaperSize size : PdfManager.PAGE_SIZES) {
            pageSizeItems.add(new PageSizeItem(size.describe(), radioIcon(size.selected)));
        }
    }

    private void showMargins() {
        marginList.removeAllViews();
        for (Margin margin : PdfManager.MARGINS) {
            View row = getLayoutInflater().inflate(R.layout.page_size_item, marginList, false);
            ((TextView) row.findViewById(R.id.item_text)).setText(margin.key);
            ((ImageView) row.findViewById(R.id.item_radio)).setImageResource(radioIcon(margin.selected));
            row.setOnClickListener(v -> {
                PdfManager.setMargin(margin);
                showMargins();
            });
            marginList.addView(row);
        }
    }

    private static int radioIcon(boolean selected) {
        return selected ? android.R.drawable.radiobutton_on_background
                : android.R.drawable.radiobutton_off_background;
    }
}
