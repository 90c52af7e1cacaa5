package com.pelvefen.document.OCR;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognized text block with its first rectangle, in pixels of the source image. Parcelable so
 * lists of it travel as Intent extras.
 */
public class TencentOcrResult implements Parcelable {
    private int x;
    private int y;
    private int width;
    private int height;
    private String text;

    public TencentOcrResult(int x, int y, int width, int height, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    protected TencentOcrResult(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TencentOcrResult> CREATOR = new Creator<TencentOcrResult>() {
        @Override
        public TencentOcrResult createFromParcel(Parcel in) {
            return new TencentOcrResult(in);
        }

        @Override
        public TencentOcrResult[] newArray(int size) {
            return new TencentOcrResult[size];
        }
    };
}
