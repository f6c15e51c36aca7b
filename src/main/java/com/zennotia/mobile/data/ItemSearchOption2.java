/*
 * A second form of the search option, persisted through ORMLite with indexed lookup columns and
 * also passed between Android components as a Parcelable. The database side stores every field and
 * owns the ordered detail collection. The Parcel side writes objind, keyName, value, multiple,
 * maxSelect and parentOption in a fixed order, and the Parcel constructor reads them back in that
 * same order. Fields left out of the parcel (id, sort and details) come back null after a round
 * trip.
 */
package com.zennotia.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ItemSearchOption2 implements Serializable, Parcelable {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(index = true)
    private String objind;

    @DatabaseField(index = true)
    private String keyName;

    @DatabaseField
    private String value;

    /** 顯示順序. */
    @DatabaseField(index = true)
    private Integer sort;

    @DatabaseField
    private Boolean multiple;

    @DatabaseField
    private Integer maxSelect;

    /**
     * Package-private, unlike the other fields, so code in this package can read it directly; it
     * is indexed for lookups by parent.
     */
    @DatabaseField(index = true)
    String parentOption;

    /**
     * Lazy and ordered by the detail sort column; it is null until ORMLite fills it or setDetails
     * is called, and addDetail needs it non-null.
     */
    @ForeignCollectionField(orderColumnName = "sort", eager = false)
    private ForeignCollection<ItemSearchOptionDetail2> details;

    public ItemSearchOption2() {
    }

    public ItemSearchOption2(String objind, String keyName, String value) {
        super();
        this.objind = objind;
        this.keyName = keyName;
        this.value = value;
    }

    /**
     * Links the detail to this option first, since adding to the foreign collection inserts the
     * detail row with whatever parent it holds at that moment.
     */
    public void addDetail(ItemSearchOptionDetail2 optionDetail) {
        optionDetail.setItemSearchOption(this);
        details.add(optionDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ForeignCollection<ItemSearchOptionDetail2> getDetails() {
        return details;
    }

    public Long getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public Integer getMaxSelect() {
        return maxSelect;
    }

    public Boolean getMultiple() {
        return multiple;
    }

    public String getObjind() {
        return objind;
    }

    public String getParentOption() {
        return parentOption;
    }

    public Integer getSort() {
        return sort;
    }

    public String getValue() {
        return value;
    }

    public void setDetails(ForeignCollection<ItemSearchOptionDetail2> details) {
        this.details = details;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setMaxSelect(Integer maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setMultiple(Boolean multiple) {
        this.multiple = multiple;
    }

    public void setObjind(String objind) {
        this.objind = objind;
    }

    public void setParentOption(String parentOption) {
        this.parentOption = parentOption;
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
        dest.writeString(this.objind);
        dest.writeString(this.keyName);
        dest.writeString(this.value);
        // Encodes the nullable Boolean in one byte: 0 for null, 1 for true, 2 for false.
        dest.writeByte((byte) (this.multiple == null ? 0 : this.multiple ? 1 : 2));

        // A presence byte comes before the int because writeInt cannot carry null; the reader
        // checks that byte before it reads the int.
        if (this.maxSelect == null)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.maxSelect);
        }

        dest.writeString(this.parentOption);
    }

    public ItemSearchOption2(Parcel in) {
        this.objind = in.readString();
        this.keyName = in.readString();
        this.value = in.readString();
        byte tmpMultiple = in.readByte();
        // Decodes 0 as null, 1 as true and any other byte as false, so the 2 written for false
        // reads back as false.
        this.multiple = tmpMultiple == 0 ? null : tmpMultiple == 1;

        if (in.readByte() == 0)
            this.maxSelect = null;
        else
            this.maxSelect = in.readInt();

        this.parentOption = in.readString();

    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size with null elements.
     */
    public static final Parcelable.Creator<ItemSearchOption2> CREATOR = new Parcelable.Creator<ItemSearchOption2>() {
        @Override
        public ItemSearchOption2 createFromParcel(Parcel source) {
            return new ItemSearchOption2(source);
        }

        @Override
        public ItemSearchOption2[] newArray(int size) {
            return new ItemSearchOption2[size];
        }
    };
}
