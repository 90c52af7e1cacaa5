/*
 * Keeps compressed JPEG copies of pictures on disk, named by a content hash, with one subfolder
 * per quality type under a cache root. ensureDirectories must run before files are written,
 * because createDir makes only one folder level with mkdir. getCachedPath returns a path only when
 * that file already exists, while buildPath gives the same path without checking.
 */
package com.pelvefen.document.pdf;

import com.pelvefen.document.util.FileUtil;

import java.io.File;

public class CompressedImageCache {
    private static final String rootDir = FileUtil.getPdfCacheDir();

    private static final String mediumDir = rootDir + "/medium";
    private static final String ordinaryDir = rootDir + "/ordinary";

    public static void ensureDirectories() {
        createDir(rootDir);
        createDir(mediumDir);
        createDir(ordinaryDir);
    }

    private static void createDir(String dir) {
        File file = new File(dir);
        if(!file.exists()) {
            file.mkdir();
        }
    }

    public static String getCachedPath(String md5, int type) {
        String cachedPath = buildPath(md5, type);
        File file = new File(cachedPath);
        if(file.exists()) {
            return file.getPath();
        } else {
            return null;
        }
    }

    /**
     * Type 0 maps to the medium folder, and any other value, such as 1, maps to the ordinary
     * folder.
     */
    public static String buildPath(String md5, int type) {
        if(type == 0) {
            return mediumDir + "/" + md5 + ".jpg";
        } else {
            return ordinaryDir + "/" + md5 + ".jpg";
        }
    }
}
