package com.zennotia.mobile.data;

/**
 * A favourite listing for rent.
 */
public class FavRentItem extends Item implements FavItemCompareBase {

    @Override
    public String itemId() {
        return String.valueOf(getHid());
    }

    @Override
    public String itemObjind() {
        return "R";
    }
}
