/*
 * Each method forwards its argument unchanged to the matching FileUtil method, so both classes
 * give the same results.
 */
package com.pelvefen.document.util;

import com.pelvefen.document.comom.Doc;

/**
 * Another name for FileUtil.
 */
public class FileUtils {

    public static String getFilePath(Doc doc) {
        return FileUtil.getFilePath(doc);
    }

    public static void deleteFile(String path) {
        FileUtil.deleteFile(path);
    }

    public static boolean isAvailableFileName(String name) {
        return FileUtil.isValidFileName(name);
    }
}
