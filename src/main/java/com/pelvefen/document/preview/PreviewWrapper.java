/*
 * Holds the preview state of one document (selection flag, rotation, corner points, filter and a
 * path) and moves it between components as a Parcelable. filter is left out of the parcel, so a
 * copy rebuilt from a Parcel has a null filter.
 */
package com.pelvefen.document.preview;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.filter.FilterItem;

public class PreviewWrapper implements Parcelable {
    public Doc doc;
    public boolean selected = false;
    public FilterItem filter;
    public Point[] corners;
    public String path;
    private int rotation;

    public PreviewWrapper() {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Reads in exactly the order writeToParcel writes: doc, selected, rotation, corners, path.
     * Changing one side alone misreads every later field.
     */
    protected PreviewWrapper(Parcel in) {
        // Doc's class loader lets the framework find the Doc class while unparcelling.
        doc = in.readParcelable(Doc.class.getClassLoader());
        selected = in.readByte() != 0;
        rotation = in.readInt();
        // A null corners array survives the round trip as null.
        corners = in.createTypedArray(Point.CREATOR);
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(doc, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(rotation);
        dest.writeTypedArray(corners, flags);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewWrapper> CREATOR = new Creator<PreviewWrapper>() {
        @Override
        public PreviewWrapper createFromParcel(Parcel in) {
            return new PreviewWrapper(in);
        }

        @Override
        public PreviewWrapper[] newArray(int size) {
            return new PreviewWrapper[size];
        }
    };
}
