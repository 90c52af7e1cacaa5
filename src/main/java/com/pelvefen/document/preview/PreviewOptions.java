/*
 * Bundles what a preview needs (the documents, a starting index, a mode and whether database
 * records are kept) and passes it between components as a Parcelable. The Builder fills a new
 * instance field by field.
 */
package com.pelvefen.document.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvefen.document.comom.Doc;

import java.util.List;

public class PreviewOptions implements Parcelable {
    public int index;
    public int mode;
    public List<Doc> docs;
    public boolean keepRecords;

    public PreviewOptions() {
    }

    /**
     * Must read in the same order writeToParcel writes: keepRecords as a byte, mode, docs, index.
     * Changing one side alone misreads every later field.
     */
    protected PreviewOptions(Parcel in) {
        keepRecords = in.readByte() != 0;
        mode = in.readInt();
        // A null list written by writeTypedList comes back as null here.
        docs = in.createTypedArrayList(Doc.CREATOR);
        index = in.readInt();
    }

    public static final Creator<PreviewOptions> CREATOR = new Creator<PreviewOptions>() {
        @Override
        public PreviewOptions createFromParcel(Parcel in) {
            return new PreviewOptions(in);
        }

        @Override
        public PreviewOptions[] newArray(int size) {
            return new PreviewOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The boolean travels as a byte, 1 for true; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (keepRecords ? 1 : 0));
        parcel.writeInt(mode);
        parcel.writeTypedList(docs);
        parcel.writeInt(index);
    }

    public static class Builder {
        int mode;
        int index;
        List<Doc> docs;
        boolean keepRecords;

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDocs(List<Doc> docs) {
            this.docs = docs;
            return this;
        }

        public Builder setKeepRecords(boolean keepRecords) {
            this.keepRecords = keepRecords;
            return this;
        }

        /**
         * Unset fields keep Java defaults: mode 0, index 0, docs null, keepRecords false. docs is
         * passed on as the same list reference, not a copy.
         */
        public PreviewOptions build() {
            PreviewOptions options = new PreviewOptions();
            options.mode = mode;
            options.docs = docs;
            options.index = index;
            options.keepRecords = keepRecords;
            return options;
        }
    }
}
