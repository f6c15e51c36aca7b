/*
 * Holds a project's display values, all as strings, read through getters only; it is Serializable
 * so it can go through Java serialization whole.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

/**
 * A new-construction project (favourites, share).
 */
public class NcItem implements Serializable {

    /**
     * Protected and without a getter here, so only this package and subclasses read hid directly.
     */
    protected String hid;

    private String hname;

    private String image;

    private String cityArea;

    /**
     * rooms, sizes, units and price are text as received, not numbers.
     */
    private String rooms;

    private String totalSize;

    private String totalUnits;

    private String unitPrice;

    public String getHname() {
        return hname;
    }

    public String getImage() {
        return image;
    }

    public String getCityArea() {
        return cityArea;
    }

    public String getRooms() {
        return rooms;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public String getTotalUnits() {
        return totalUnits;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
