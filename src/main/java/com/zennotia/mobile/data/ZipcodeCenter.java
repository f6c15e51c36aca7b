/*
 * An ORMLite row with a generated id and an indexed zipcode, so lookups by zipcode avoid a full
 * table scan. lat and lng are boxed Doubles and may be null.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * The map centre of an area (table "zipcodecenter", from zipcodeCenterList of app.config.data).
 */
public class ZipcodeCenter {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(index = true)
    private String zipcode;

    @DatabaseField
    private Double lat;

    @DatabaseField
    private Double lng;

    public String getZipcode() {
        return zipcode;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
