package com.pelvefen.document.album;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the picture files an album folder lists: jpg, jpeg, png and bmp, in any letter case.
 */
public class ImageFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp");
    }
}
