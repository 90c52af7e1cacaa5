package com.pelvefen.document.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.pelvefen.document.LeApplication;

import java.util.List;

/**
 * Copies text to the system clipboard.
 */
public class ClipboardUtils {

    /**
     * The lines are joined with "\n". A null list copies nothing.
     */
    public static void copyToClipboard(List<String> lines) {
        if (lines == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) LeApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", TextUtils.join("\n", lines)));
        }
    }
}
