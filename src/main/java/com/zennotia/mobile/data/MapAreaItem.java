/*
 * Adds two titles to MapItem, plus a setter for the zipcode it inherits.
 */
package com.zennotia.mobile.data;

/**
 * The pin of an area (zipcode) on the map search, at the area's centre.
 */
public class MapAreaItem extends MapItem {

    private String mapTitle;

    private String mapCityTitle;

    public void setZipcode(String zipcode) {
        // zipcode is not declared here; it is the field inherited through MapItem.
        this.zipcode = zipcode;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }

    public String getMapCityTitle() {
        return mapCityTitle;
    }

    public void setMapCityTitle(String mapCityTitle) {
        this.mapCityTitle = mapCityTitle;
    }
}
