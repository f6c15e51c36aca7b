/*
 * Holds the map search reply: a list of listing markers as Data, a Center to move the map to, an
 * optional zoom, and gaDataLayer as a map of string keys to any value. Center can be replaced with
 * setCenter, and its position can be changed with setLat and setLng. getLatLng reads whatever lat
 * and lng hold at that moment.
 */
package com.zennotia.mobile.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

/**
 * The reply of the map search: the markers, where to move the map, and the zoom.
 */
public class MapSearchResult {

    private List<Data> markerList;

    private Center center;

    /**
     * Integer, so null means the reply gave no zoom.
     */
    private Integer zoom;

    private HashMap<String,Object> gaDataLayer;

    public List<Data> getMarkerList() {
        return markerList;
    }

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public Integer getZoom() {
        return zoom;
    }

    public HashMap<String,Object> getGaDataLayer() {
        return gaDataLayer;
    }

    /**
     * Where the map is to go: the city and area found, and their centre.
     */
    public static class Center {

        private Integer city;

        private String cityTitle;

        private Integer zipcode;

        private String zipcodeTitle;

        /**
         * Primitive doubles, so a centre whose position is never set reads as 0.0, 0.0.
         */
        private double lat;

        private double lng;

        public LatLng getLatLng() {
            // Builds a new LatLng on each call; the LatLng constructor clamps latitude to -90..90
            // and wraps longitude, so lng 190 comes out as -170.
            return new LatLng(lat, lng);
        }

        public Integer getCity() {
            return city;
        }

        public String getCityTitle() {
            return cityTitle;
        }

        public Integer getZipcode() {
            return zipcode;
        }

        public String getZipcodeTitle() {
            return zipcodeTitle;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * One listing marker.
     */
    public static class Data {

        private String hid;

        private double lat;

        private double lng;

        public String getHid() {
            return hid;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
