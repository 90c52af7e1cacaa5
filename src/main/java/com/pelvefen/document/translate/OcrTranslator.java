package com.pelvefen.document.translate;

import android.content.Context;

import com.pelvefen.document.OCR.OcrRecognizer;
import com.pelvefen.document.OCR.TencentOcrResult;
import com.pelvefen.document.R;

import java.util.ArrayList;

/**
 * Translates the text of a photo: recognizes its blocks, sends them to TencentTranslator in one
 * text joined by "@", and puts the i-th translated line on the i-th block's box.
 */
public class OcrTranslator {
    private Context context;

    public OcrTranslator(Context context) {
        this.context = context;
    }

    /**
     * onStart runs at once. A photo without text, a timeout or a refused translation ends in
     * onEmptyResult; otherwise onTranslated gets the blocks and their translations, paired by index.
     */
    public void translate(String imagePath, final String source, final String target, final TranslationCallback callback) {
        callback.onStart();
        OcrRecognizer.recognize(imagePath, (path, result) -> {
            if (result == null || result.size() == 0) {
                callback.onEmptyResult(context.getString(R.string.ocr_detect_failed));
                return;
            }
            final ArrayList<TencentOcrResult> ocrResults = new ArrayList<>(result);
            // "@" separates the blocks, so one inside a block would shift every later line.
            StringBuilder text = new StringBuilder();
            for (TencentOcrResult block : ocrResults) {
                if (text.length() > 0) {
                    text.append("@");
                }
                text.append(block.getText().replace("@", " "));
            }
            TencentTranslator.translate(text.toString(), source, target, (requestText, lines) -> {
                if (lines == null) {
                    callback.onEmptyResult(context.getString(R.string.translate_fail));
                    return;
                }
                ArrayList<TencentOcrResult> translated = new ArrayList<>();
                for (int i = 0; i < lines.size() && i < ocrResults.size(); i++) {
                    TencentOcrResult block = ocrResults.get(i);
                    translated.add(new TencentOcrResult(block.getX(), block.getY(), block.getWidth(), block.getHeight(), lines.get(i)));
                }
                callback.onTranslated(ocrResults, translated);
            });
        });
    }

    /**
     * Drops the results of a recognition or translation still running.
     */
    public void release() {
        OcrRecognizer.stop();
        TencentTranslator.cancel();
    }

    public interface TranslationCallback {
        void onStart();

        void onTranslated(ArrayList<TencentOcrResult> ocrResults, ArrayList<TencentOcrResult> translatedResults);

        void onEmptyResult(String msg);
    }
}
