/*
 * A named folder of images: refreshPhotos rebuilds photos from fileNames as path + "/" + name,
 * replacing the earlier AlbumImage objects and their selection state.
 */
package com.pelvefen.document.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolder {
    public String name;
    public String path;
    public List<String> fileNames;
    public List<AlbumImage> photos;

    public AlbumFolder(String name, String path) {
        this.name = name;
        this.path = path;
        this.fileNames = new ArrayList<> ();
        this.photos = new ArrayList<> ();
    }

    public void refreshPhotos() {
        if(fileNames==null) {
            return;
        }
        if(photos!=null) {
            photos.clear();
            for (String fileName : fileNames) {
                photos.add(new AlbumImage(path + "/" + fileName));
            }
        }
    }
}
