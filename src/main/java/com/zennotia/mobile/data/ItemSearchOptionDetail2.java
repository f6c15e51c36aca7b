/*
 * ORMLite row for one choice under an ItemSearchOption2, which adds an indexed groupId and can
 * also be passed as a Parcelable. Only name, value and groupId cross a Parcel, and they are
 * written and read in that same order. As a result id, sort and the parent option are null in an
 * unparcelled copy and have to be reloaded from the database if they are needed.
 */
package com.zennotia.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ItemSearchOptionDetail2 implements Serializable, Parcelable {

    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Holds the parent's id in the table; with foreignAutoRefresh the parent is queried and filled
     * in whenever this row is loaded, and ItemSearchOption2.addDetail sets it before insertion.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ItemSearchOption2 itemSearchOption;

    @DatabaseField(index = true)
    private String name;

    @DatabaseField
    private String value;

    @DatabaseField(index = true)
    private Integer sort;

    @DatabaseField(index = true)
    private String groupId;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public ItemSearchOption2 getItemSearchOption() {
        return itemSearchOption;
    }

    public String getName() {
        return name;
    }

    public Integer getSort() {
        return sort;
    }

    public String getValue() {
        return value;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setItemSearchOption(ItemSearchOption2 itemSearchOption) {
        this.itemSearchOption = itemSearchOption;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.groupId);

    }

    public ItemSearchOptionDetail2() {
    }

    public ItemSearchOptionDetail2(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.groupId = in.readString();
    }

    /**
     * Static factory that Android uses to rebuild instances and arrays from a Parcel, delegating
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<ItemSearchOptionDetail2> CREATOR = new Parcelable.Creator<ItemSearchOptionDetail2>() {
        @Override
        public ItemSearchOptionDetail2 createFromParcel(Parcel source) {
            return new ItemSearchOptionDetail2(source);
        }

        @Override
        public ItemSearchOptionDetail2[] newArray(int size) {
            return new ItemSearchOptionDetail2[size];
        }
    };
}
