/*
 * Reuses the sale favourite unchanged except for its kind, which becomes "R".
 */
package com.zennotia.mobile.data;

/**
 * A favourite listing for rent. The rent sheet binds its rows through the sale row's type, so it
 * is one.
 */
public class FavRentItem extends FavSellItem {

    @Override
    public String itemObjind() {
        return "R";
    }
}
