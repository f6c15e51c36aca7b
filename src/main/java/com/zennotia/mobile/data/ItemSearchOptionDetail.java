/*
 * ORMLite row for one choice under an ItemSearchOption, with a display name, a value and a sort
 * number; its foreign field ties it to the parent's detail collection. The setters return this for
 * chaining.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ItemSearchOptionDetail implements Serializable {
    /**
     * Generated on insert, so it is null before the row is created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Stored as the parent's id column, and the parent's collection finds its details through this
     * column; foreignAutoRefresh makes ORMLite load the full parent whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ItemSearchOption itemSearchOption;

    @DatabaseField
    private String name;

    @DatabaseField
    private String value;

    @DatabaseField
    private Integer sort;

    public Long getId() {
        return id;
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

    public ItemSearchOptionDetail setId(Long id) {
        this.id = id;
        return this;
    }

    public ItemSearchOptionDetail setItemSearchOption(ItemSearchOption itemSearchOption) {
        this.itemSearchOption = itemSearchOption;
        return this;
    }

    public ItemSearchOptionDetail setName(String name) {
        this.name = name;
        return this;
    }

    public ItemSearchOptionDetail setSort(Integer sort) {
        this.sort = sort;
        return this;
    }

    public ItemSearchOptionDetail setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        String ret = "";
        ret = ret + "ItemSearchOptionDetail [id=" + id + ", name=" + name;
        ret = ret + ", value=" + value + ", sort=" + sort;
        ret = ret + "]";
        return ret;
    }

}
