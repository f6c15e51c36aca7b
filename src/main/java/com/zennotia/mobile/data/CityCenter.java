/*
 * Holds one city's map centre as a database row found through the indexed cityId. The coordinates
 * are boxed Doubles, so a row without them returns null rather than 0.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * The map centre of a city (table "citycenter", from cityCenterList of app.config.data).
 */
public class CityCenter {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(index = true)
    private String cityId;

    @DatabaseField
    private Double lat;

    @DatabaseField
    private Double lng;

    public String getCityId() {
        return cityId;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
