/*
 * Adds a city and a map title to MapItem, each with a getter and setter, so the pin's values can
 * be set after construction.
 */
package com.zennotia.mobile.data;

/**
 * The pin of a city on the map search, at the city's centre.
 */
public class MapCityItem extends MapItem {

    private String city;

    private String mapTitle;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }
}
