/*
 * Holds one search's state, and clone() is how a new search is derived from it. clone starts from
 * Object.clone, which copies every field by reference. It then swaps in a copy of condition from
 * copyCondition, so the copy can change its values on its own. Points are immutable, so both
 * copies can share them.
 */
package com.zennotia.mobile.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The body of every search task: the condition (option key to its values, plus page, offset,
 * sort ...), the id of this search and of the search before it (the server keeps them as the
 * search history unless historyDisable), and for the map search the zoom and the centre and
 * corners of the map. The points are kept as {@link Point}s, which go into an Intent as they are
 * and into the JSON as {latitude, longitude}, as a LatLng would.
 */
public class ItemSearchCondition implements Serializable, Cloneable {

    /**
     * Fixed so serialized conditions stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String uniqueId;

    private String prevUniqueId;

    private Map condition = new LinkedHashMap();

    private Boolean historyDisable;

    private Integer zoom;

    private Point latLngCenter;

    private Point latLngNe;

    private Point latLngSw;

    /**
     * A copy whose condition can be changed (another sort, another page) without touching this
     * one: the map and each collection of values are copied.
     */
    @Override
    public Object clone() {
        try {
            ItemSearchCondition copy = (ItemSearchCondition) super.clone();
            copy.condition = copyCondition(condition);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    private static Map copyCondition(Map source) {
        Map copy = new LinkedHashMap();
        // A null source yields an empty LinkedHashMap, so the copy never has a null condition even
        // when this one does.
        if (source == null) {
            return copy;
        }
        for (Object key : source.keySet()) {
            Object value = source.get(key);
            if (value instanceof Set) {
                // A LinkedHashSet keeps the values' order and an ArrayList keeps the list's, so a
                // copied condition iterates as the source did; any other value, such as a String
                // or a nested Map, is put in as it is and shared.
                value = new LinkedHashSet((Collection) value);
            } else if (value instanceof List) {
                value = new ArrayList((Collection) value);
            }
            copy.put(key, value);
        }
        return copy;
    }

    public Map getCondition() {
        return condition;
    }

    public void setCondition(Map condition) {
        this.condition = condition;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPrevUniqueId() {
        return prevUniqueId;
    }

    public void setPrevUniqueId(String prevUniqueId) {
        this.prevUniqueId = prevUniqueId;
    }

    public void setHistoryDisable(boolean historyDisable) {
        this.historyDisable = historyDisable;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setLatLngCenter(LatLng latLng) {
        this.latLngCenter = Point.of(latLng);
    }

    public void setLatLngNe(LatLng latLng) {
        this.latLngNe = Point.of(latLng);
    }

    public void setLatLngSw(LatLng latLng) {
        this.latLngSw = Point.of(latLng);
    }

    /**
     * Serializable because it is a field of a Serializable class; otherwise writing the condition
     * would throw NotSerializableException.
     */
    private static class Point implements Serializable {

        private final double latitude;

        private final double longitude;

        Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        static Point of(LatLng latLng) {
            // A null LatLng gives a null Point, so passing null to a setter clears that point.
            return latLng == null ? null : new Point(latLng.latitude, latLng.longitude);
        }
    }
}
