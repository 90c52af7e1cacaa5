package com.pelvefen.document.OCR;

import android.util.Base64;

/**
 * Base64 without line breaks, the same encoding BitmapUtils.toBase64 gives a file's bytes.
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
