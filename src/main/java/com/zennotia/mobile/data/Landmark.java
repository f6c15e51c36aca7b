/*
 * Represents a named place with its city, area, type, item count, zip code and search value. It
 * can travel between Android components as a Parcelable or be duplicated through clone.
 * writeToParcel and the Parcel constructor must list the fields in the same order, since a Parcel
 * holds no field names and a mismatch shifts every later read. Fields are protected so subclasses
 * can reach them directly.
 */
package com.zennotia.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Landmark implements Parcelable, Cloneable {
    protected String name;
    protected String cityId;
    protected String cityName;
    protected String areaName;
    protected String type;
    protected Integer itemsCount;

    protected String zipcode;
    protected String searchValue;
    protected String typeName;

    public Landmark() {
        // default constructor
    }

    /**
     * Runs the no-argument constructor first and then sets only the name; all other fields stay
     * null.
     */
    public Landmark(String name) {
        this();
        this.setName(name);
    }

    /**
     * Object.clone copies each field reference, so the copy shares the same String and Integer
     * objects, which are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAreaName() {
        return this.areaName;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public Integer getItemsCount() {
        return this.itemsCount;
    }

    public String getName() {
        return this.name;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public String getType() {
        return this.type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setItemsCount(Integer itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.areaName);
        dest.writeString(this.type);

        // writeInt takes a primitive, so a flag byte records null first; the constructor reads
        // that flag to decide whether an int follows.
        if (this.itemsCount == null)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.itemsCount);
        }

        // zipcode is also written behind a flag byte, and the constructor reads that byte before
        // the string; dropping the byte on only one side would misalign searchValue and typeName.
        if (this.zipcode == null)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeString(this.zipcode);
        }

        dest.writeString(this.searchValue);
        dest.writeString(this.typeName);

    }

    public Landmark(Parcel in) {
        this.name = in.readString();
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.areaName = in.readString();
        this.type = in.readString();

        if (in.readByte() == 0)
            this.itemsCount = null;
        else
            this.itemsCount = in.readInt();

        if (in.readByte() == 0)
            this.zipcode = null;
        else
            this.zipcode = in.readString();

        this.searchValue = in.readString();
        this.typeName = in.readString();
    }

    /**
     * Android reads this static field by name to create Landmarks from a Parcel; newArray supplies
     * arrays of the requested size with null elements.
     */
    public static final Parcelable.Creator<Landmark> CREATOR = new Parcelable.Creator<Landmark>() {
        @Override
        public Landmark createFromParcel(Parcel source) {
            return new Landmark(source);
        }

        @Override
        public Landmark[] newArray(int size) {
            return new Landmark[size];
        }
    };
}
