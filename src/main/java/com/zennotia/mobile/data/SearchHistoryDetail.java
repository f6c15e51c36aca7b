/*
 * A mutable holder for one condition line of a saved search: the condition's key, a title, a
 * description text, a sort value and an ItemSearchOptonInputRange. Every field is set and read
 * through plain accessors, and no field is checked or derived here.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

/**
 * One condition of a saved search as the history screens show it.
 */
public class SearchHistoryDetail implements Serializable {

    private String keyName;

    private String title;

    private String desc;

    private String sort;

    private ItemSearchOptonInputRange itemSearchOptonInputRange;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public ItemSearchOptonInputRange getItemSearchOptonInputRange() {
        return itemSearchOptonInputRange;
    }

    public void setItemSearchOptonInputRange(ItemSearchOptonInputRange itemSearchOptonInputRange) {
        this.itemSearchOptonInputRange = itemSearchOptonInputRange;
    }
}
