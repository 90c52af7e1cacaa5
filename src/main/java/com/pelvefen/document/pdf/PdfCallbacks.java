/*
 * Groups two callbacks: one receives the prepared page jobs, and the other receives a final
 * success flag and a message.
 */
package com.pelvefen.document.pdf;

import java.util.List;

public interface PdfCallbacks {
    interface PagesCallback {
        void onPagesReady(List<PdfJob> jobs);
    }

    interface ResultCallback {
        void onFinished(boolean success, String message);
    }
}
