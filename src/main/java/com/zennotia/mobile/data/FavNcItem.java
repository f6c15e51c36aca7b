/*
 * Exposes a project as a favourite, using hid as id and "nc", the nc sheet's objind, as kind.
 */
package com.zennotia.mobile.data;

/**
 * A favourite new-construction project.
 */
public class FavNcItem extends NcItem implements FavItemCompareBase {

    @Override
    public String itemId() {
        return hid;
    }

    @Override
    public String itemObjind() {
        return "nc";
    }
}
