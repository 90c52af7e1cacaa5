/*
 * Holds one document record (id, folder name, times, image paths, filter type, points and a child
 * count) and lets it travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor are a pair that must handle the same fields in the same order, with a
 * presence byte ahead of the optional id. DocList updates childrenCount when it groups records.
 */
package com.pelvefen.document.comom;

import android.os.Parcel;
import android.os.Parcelable;

public class Doc implements Parcelable {
    /**
     * Rebuilds a Doc through the protected Parcel constructor; Android needs this field to read
     * the doc extra that CropperActivity takes from its intent.
     */
    public static final Parcelable.Creator<Doc>CREATOR = new Parcelable.Creator<Doc>() {
        public Doc createFromParcel( Parcel parcel) {
            return new Doc(parcel);
        }

        public Doc[] newArray(int size) {
            return new Doc[size];
        }


    };
    /**
     * Boxed so it can be null, which a parcel carries as a lone 0 flag byte.
     */
    public Long id;


    public String folderName;

    public long createTime;

    public long position;

    public String originPath;

    public String cropPath;

    public int filterType;

    public String points;

    public String tempPath;

    /**
     * Only the Parcel constructor sets this, so it starts at 0 otherwise.
     */
    public int childrenCount;

    /**
     * Defaults filterType to 1; every other field keeps its Java default of null or 0.
     */
    public Doc(){
       this.filterType = 1;
    }

    /**
     * Must read fields in the same order writeToParcel writes them, or every later field is
     * misread; the parcelled int replaces the early filterType of 1.
     */
    protected Doc(Parcel parcel) {
        filterType = 1;
        if(parcel.readByte() == 0){
           this.id = null;
        }else{
           this.id = parcel.readLong();
        }

        this.folderName = parcel.readString();
        this.createTime = parcel.readLong();
        this.position = parcel.readLong();
        this.originPath = parcel.readString();
        this.cropPath = parcel.readString();
        this.filterType = parcel.readInt();
        this.points = parcel.readString();
        this.tempPath = parcel.readString();
        this.childrenCount = parcel.readInt();

    }

    /**
     * Leaves points, tempPath and childrenCount at null or 0; the filterType argument replaces the
     * default 1.
     */
    public Doc(Long id, String folderName, long createTime, long position, String originPath, String cropPath, int filterType) {
        this.filterType = 1;
        this.id = id;
        this.folderName = folderName;
        this.createTime = createTime;
        this.position = position;
        this.originPath = originPath;
        this.cropPath = cropPath;
        this.filterType = filterType;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // For example, id 42 is written as byte 1 then long 42, while a null id is byte 0 alone,
        // matching the check in the Parcel constructor.
        if(this.id == null){
           dest.writeByte((byte)0);
        }else{
           dest.writeByte((byte)1);
           dest.writeLong(this.id);
        }

        dest.writeString(this.folderName);
        dest.writeLong(this.createTime);
        dest.writeLong(this.position);
        dest.writeString(this.originPath);
        dest.writeString(this.cropPath);
        dest.writeInt(this.filterType);
        dest.writeString(this.points);
        dest.writeString(this.tempPath);
        dest.writeInt(this.childrenCount);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position){
        this.position = position;
    }

    public String getOriginPath(){
        return this.originPath;
    }

    public void setOriginPath(String originPath){
        this.originPath = originPath;
    }

    public String getCropPath(){
        return this.cropPath;
    }

    public void setCropPath(String cropPath){
        this.cropPath = cropPath;
    }

    public int getFilterType(){
        return this.filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String toString() {
        return "Doc{id=" + this.id + ", folderName='" + this.folderName + '\'' + ", createTime=" + this.createTime + ", position=" + this.position + ", originPath='" + this.originPath + '\'' + ", cropPath='" + this.cropPath + '\'' + ", filterType=" + this.filterType + ", points='" + this.points + '\'' + ", tempPath='" + this.tempPath + '\'' + ", childrenCount=" + this.childrenCount + '}';
    }


}
