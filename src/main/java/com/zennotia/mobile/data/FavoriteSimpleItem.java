/*
 * Maps a device-side favourite to a database row keyed by the listing's hid. The class has only
 * setters, so the code here can fill a row but reads no field back.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A favourite kept on the device (table "favoritesimpleitem"); the id is the item's hid. The table
 * was dropped at version 18 when favourites moved to the server.
 */
public class FavoriteSimpleItem {

    /**
     * With id = true the value is supplied, not generated, so saving two favourites with the same
     * hid targets one row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String objind;

    @DatabaseField
    private String address;

    @DatabaseField
    private String cover;

    @DatabaseField
    private String floor;

    @DatabaseField
    private String hname;

    @DatabaseField
    private String layout;

    /**
     * Price, floor and sizes are stored as display strings, not numbers, so any ordering on them
     * is textual.
     */
    @DatabaseField
    private String price;

    @DatabaseField
    private String status;

    @DatabaseField
    private String totalSize;

    @DatabaseField
    private String typecodeName;

    @DatabaseField
    private String usecodeName;

    /**
     * addTime and fromType have no setters, so they stay 0 and null unless ORMLite sets them when
     * reading.
     */
    @DatabaseField
    private long addTime;

    @DatabaseField
    private String fromType;

    public void setId(long id) {
        this.id = id;
    }

    public void setObjind(String objind) {
        this.objind = objind;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setTypecodeName(String typecodeName) {
        this.typecodeName = typecodeName;
    }

    public void setUsecodeName(String usecodeName) {
        this.usecodeName = usecodeName;
    }
}
