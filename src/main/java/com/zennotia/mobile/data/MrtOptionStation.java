/*
 * Maps one station row for ORMLite, keyed by sid, with its line loaded through foreignAutoRefresh.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * One MRT station, with its position.
 */
public class MrtOptionStation {

    @DatabaseField(id = true)
    private long sid;

    @DatabaseField
    private String station;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MrtOptionLine mrtOptionLine;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    public long getSid() {
        return sid;
    }

    public String getStation() {
        return station;
    }

    public MrtOptionLine getMrtOptionLine() {
        return mrtOptionLine;
    }

    /** "lat,lng", as the search condition takes a position. */
    public String latlngAsStr() {
        // Plain double concatenation: lat 25.05 and lng 121.52 give "25.05,121.52";
        // Double.toString sets no fixed precision.
        return lat + "," + lng;
    }
}
