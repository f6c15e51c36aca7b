/*
 * Exposes a listing as a favourite: the numeric hid becomes the string id, and the kind is "S".
 */
package com.zennotia.mobile.data;

/**
 * A favourite listing for sale.
 */
public class FavSellItem extends Item implements FavItemCompareBase {

    @Override
    public String itemId() {
        return String.valueOf(getHid());
    }

    @Override
    public String itemObjind() {
        return "S";
    }
}
