/*
 * Generic row that Gson fills from a favourite detail reply using the sheet's reflectType, so T is
 * fixed by that type token.
 */
package com.zennotia.mobile.data;

import java.util.List;

/**
 * One row of a favourite list as favorite detail replies send it: the item (a FavSellItem,
 * FavRentItem, FavNcItem or FavCommunityItem, as the sheet's reflectType says), its tags, whether
 * the member asked for a reservation, and an item of the same kind recommended with it.
 */
public class FavItemBase<T extends FavItemCompareBase> {

    private T item;

    private List<String> tags;

    private Boolean advance;

    /**
     * Of the same type T as item, so a sell row can only carry a recommended sell listing.
     */
    private T recommendItem;

    /**
     * Delegates to the wrapped item, so it throws a NullPointerException when the row had no item.
     */
    public String itemId() {
        return item.itemId();
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Boolean getAdvance() {
        return advance;
    }

    public T getRecommendItem() {
        return recommendItem;
    }
}
