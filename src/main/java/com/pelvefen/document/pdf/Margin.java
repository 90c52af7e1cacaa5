package com.pelvefen.document.pdf;

/**
 * A named page margin in millimetres, horizontal applied left and right, vertical top and bottom.
 */
public class Margin {
    public String key;
    public float horizontal;
    public float vertical;
    public boolean selected = false;
    public Margin(String key, float horizontal, float vertical) {
        this.key = key;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
