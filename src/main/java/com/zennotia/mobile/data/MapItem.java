package com.zennotia.mobile.data;

/**
 * A marker of the map search: a listing (hid, lat, lng), or a city or area pin.
 */
public class MapItem extends Item {
}
