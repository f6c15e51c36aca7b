/*
 * An ORMLite-mapped school row keyed by id and linked to its SchoolOptionType. The foreign field
 * is auto-refreshed, so the type's own fields are loaded along with the school.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * One school, with its area and position.
 */
public class SchoolOption {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String zipcode;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SchoolOptionType schoolOptionType;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public SchoolOptionType getSchoolOptionType() {
        return schoolOptionType;
    }

    /** "lat,lng", as the search condition takes a position. */
    public String latlngAsStr() {
        // Joins the two doubles with Java's default double-to-string, so 25.03 and 121.5 give
        // "25.03,121.5".
        return lat + "," + lng;
    }
}
