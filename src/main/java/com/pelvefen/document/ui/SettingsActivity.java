/*
 * Each switch starts from the value stored in AppPreferences and writes its new value back on
 * every change. The notification switch also shows or cancels the app's notification through
 * LeApplication. The page size and margin rows open dialogs built from the PdfManager arrays,
 * where each entry's selected flag decides which row is marked.
 */
package com.pelvefen.document.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        addTitleAction(R.drawable.abc_ic_back, v -> finish());
        setTitle(R.string.settings);

        CompoundButton notificationSwitch = findViewById(R.id.settings_notification);
        // The notification switch reads as off until a value has been stored.
        notificationSwitch.setChecked(AppPreferences.getInstance().getBoolean("notification_bar", false));
        notificationSwitch.setOnCheckedChangeListener((button, checked) -> onNotificationBarChanged(checked));

        // Read by the crop screen, where it defaults to on.
        CompoundButton smartCropSwitch = findViewById(R.id.settings_smart_crop);
        smartCropSwitch.setChecked(AppPreferences.getInstance().getBoolean("open_smart_crop", true));
        smartCropSwitch.setOnCheckedChangeListener((button, checked) ->
                AppPreferences.getInstance().putBoolean("open_smart_crop", checked));

        findViewById(R.id.settings_page_size).setOnClickListener(v -> showPageSizes());
        findViewById(R.id.settings_margin).setOnClickListener(v -> showMargins());
    }

    private void onNotificationBarChanged(boolean checked) {
        // The value is stored before the notification is shown or cancelled, so the stored setting
        // matches the switch even if that call fails.
        AppPreferences.getInstance().putBoolean("notification_bar", checked);
        if (checked) {
            LeApplication.getInstance().showConstantNotification();
        } else {
            LeApplication.getInstance().cancelNotification();
        }
    }

    /**
     * One row per PdfManager.PAGE_SIZES entry, in its order, as PageSizeAdapter expects. The
     * adapter stores the tapped size in PdfManager.
     */
    private void showPageSizes() {
        List<PageSizeItem> items = new ArrayList<>();
        for (PaperSize size : PdfManager.PAGE_SIZES) {
            // Each row's radio icon follows its entry's own selected flag, so the marked rows are
            // whatever PdfManager holds at the moment the dialog opens.
            items.add(new PageSizeItem(size.describe(), radioIcon(size.selected)));
        }
        LeRecyclerView list = new LeRecyclerView(this);
        // No listener yet, because the dialog it must dismiss is only created below; it is
        // attached once the dialog exists.
        PageSizeAdapter adapter = new PageSizeAdapter(items, null);
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_page_size)
                .setView(list)
                .create();
        adapter.setListener(position -> dialog.dismiss());
        dialog.show();
    }

    private void showMargins() {
        String[] names = new String[PdfManager.MARGINS.length];
        // Stays 0 when no margin is flagged, so the first row is preselected; if several are
        // flagged, the last one wins.
        int checked = 0;
        for (int i = 0; i < names.length; i++) {
            Margin margin = PdfManager.MARGINS[i];
            names[i] = margin.key;
            if (margin.selected) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_margin)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // which indexes the same MARGINS order used to fill names, e.g. tapping the
                    // third row stores MARGINS[2].
                    PdfManager.setMargin(PdfManager.MARGINS[which]);
                    dialog.dismiss();
                })
                .show();
    }

    private static int radioIcon(boolean selected) {
        return selected ? android.R.drawable.radiobutton_on_background
                : android.R.drawable.radiobutton_off_background;
    }
}
