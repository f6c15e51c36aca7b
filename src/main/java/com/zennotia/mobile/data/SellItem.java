/*
 * Extends Item with one extra reply field, which is kept as a String with no parsing.
 */
package com.zennotia.mobile.data;

/**
 * A listing for sale, as the item detail reply sends it.
 */
public class SellItem extends Item {

    /** Says whether the total size includes the parking spaces. */
    private String itemSizeIncludeParkings;

    public String getItemSizeIncludeParkings() {
        return itemSizeIncludeParkings;
    }
}
