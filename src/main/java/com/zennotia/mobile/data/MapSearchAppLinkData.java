/*
 * Passes its path to AppLinkData and adds nothing further.
 */
package com.zennotia.mobile.data;

/**
 * A link to the map search.
 */
public class MapSearchAppLinkData extends AppLinkData {

    public MapSearchAppLinkData(String path) {
        super(path);
    }
}
