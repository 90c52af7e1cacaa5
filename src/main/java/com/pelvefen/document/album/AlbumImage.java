/*
 * One album photo given by its file path, with its selection flag and selection order number.
 */
package com.pelvefen.document.album;

public class AlbumImage {
    public String path;
    public boolean selected = false;
    public int selectOrder = 0;

    public AlbumImage(String path) {
        this.path = path;
    }
}
