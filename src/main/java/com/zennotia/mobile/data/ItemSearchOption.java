/*
 * Describes one search option row stored through ORMLite, with a key, a value, a sort number and a
 * multiple-choice flag, and owns a lazily loaded collection of ItemSearchOptionDetail rows. Each
 * detail links back to its option through the foreign field on the detail side, which
 * addItemSearchOptionDetail sets before adding the detail. The setters return this so calls can be
 * chained.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

public class ItemSearchOption implements Serializable {
    /**
     * Assigned by the database on insert, so it stays null on objects not yet created through a
     * DAO.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String objind;

    @DatabaseField
    private String keyName;

    @DatabaseField
    private String value;

    @DatabaseField
    private Integer sort;

    @DatabaseField
    private Boolean multiple;

    /**
     * Loaded lazily and ordered by the details' sort column; it is null on instances built with
     * either constructor until ORMLite fills it on a query or setItemSearchOptionDetails is
     * called.
     */
    @ForeignCollectionField(orderColumnName = "sort", eager = false)
    private ForeignCollection<ItemSearchOptionDetail> itemSearchOptionDetails;

    public ItemSearchOption() {
    }

    public ItemSearchOption(String objind, String keyName, String value) {
        super();
        this.setObjind(objind);
        this.setKeyName(keyName);
        this.setValue(value);
    }

    /**
     * Sets the back-reference first because adding to an ORMLite foreign collection inserts the
     * detail row, so the stored row must already point at this option; the collection must be
     * non-null here.
     */
    public ItemSearchOption addItemSearchOptionDetail(ItemSearchOptionDetail optionDetail) {
        optionDetail.setItemSearchOption(this);
        itemSearchOptionDetails.add(optionDetail);
        return this;
    }

    public ForeignCollection<ItemSearchOptionDetail> getAllItemSearchOptionDetails() {
        return itemSearchOptionDetails;
    }

    public Long getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public Boolean getMultiple() {
        return multiple;
    }

    public String getObjind() {
        return objind;
    }

    public Integer getSort() {
        return sort;
    }

    public String getValue() {
        return value;
    }

    public ItemSearchOption setId(Long id) {
        this.id = id;
        return this;
    }

    public ItemSearchOption setItemSearchOptionDetails(
            ForeignCollection<ItemSearchOptionDetail> itemSearchOptionDetails) {
        this.itemSearchOptionDetails = itemSearchOptionDetails;
        return this;
    }

    public ItemSearchOption setKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public ItemSearchOption setMultiple(Boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public ItemSearchOption setObjind(String objind) {
        this.objind = objind;
        return this;
    }

    public ItemSearchOption setSort(Integer sort) {
        this.sort = sort;
        return this;
    }

    public ItemSearchOption setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        String ret = "";
        ret = ret + "ItemSearchOption [id=" + id + ", objind=" + objind + ", keyName=" + keyName;
        ret = ret + ", name=" + value + ", sort=" + sort + ", multiple=" + multiple;
        ret = ret + ", itemSearchOptionDetails=" + itemSearchOptionDetails;
        ret = ret + "]";
        return ret;
    }

}
