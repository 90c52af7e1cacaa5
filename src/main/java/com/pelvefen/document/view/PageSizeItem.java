package com.pelvefen.document.view;

/**
 * One row of a settings list: its text and its radio icon.
 */
public class PageSizeItem {
    private String title;
    private int icon;

    public PageSizeItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
