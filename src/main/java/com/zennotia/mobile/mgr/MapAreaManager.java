/*
 * Builds and caches map pins from the zipcode-centre and city-centre tables, and gives each pin a
 * title from OptionLookup. getAreas and getCities query the database only while their list is
 * empty. The first call runs the query, and later calls return the same list object until
 * clearAreas or clearCities empties it. The find and default lookups scan the city list and load
 * it if needed, and the two load methods hand out copies typed as MapItem. Any exception during
 * loading is swallowed, and the list keeps whatever rows were added before it.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zennotia.mobile.data.CityCenter;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.ZipcodeCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import geo.OptionLookup;
import org.apache.commons.lang3.StringUtils;

public class MapAreaManager extends BaseDbManager {
    public final Logger logger = LoggerFactory.getLogger(MapAreaManager.class);

    public MapAreaManager(Context context) {
        super(context);
        // Each wrapper locks on every single call such as add, clear or isEmpty; the caches live
        // as long as this manager.
        this.cities = Collections.synchronizedList(new ArrayList<MapCityItem>());
        this.areas = Collections.synchronizedList(new ArrayList<MapAreaItem>());
    }

    /**
     * Both lists are public, and getAreas and getCities return them as they are, so callers see
     * the shared cache and can change it.
     */
    public List<MapCityItem> cities;
    public List<MapAreaItem> areas;

    public void clearCities(){
        cities.clear();
    }

    public void clearAreas(){
        areas.clear();
    }

    public List<MapAreaItem> getAreas(){
        try {
            // If the table holds no usable rows, the list stays empty and every call queries
            // again.
            if(areas.isEmpty()) {
                final Dao areaCenterDao = getDbHelper().getDao(ZipcodeCenter.class);
                OptionLookup lookup = new OptionLookup();

                List<ZipcodeCenter> areaCenters = areaCenterDao.queryForAll();
                for (ZipcodeCenter areaCenter : areaCenters) {

                    String zipcode = areaCenter.getZipcode();
                    // Index 0 is the city title and index 1 the area title. A zipcode whose lookup
                    // gives an empty or literal "null" title for either is left out.
                    String[] values = lookup.getCityAndAreaTitles(zipcode);
                    String cityTitle = values[0];
                    String areaTitle = values[1];

                    MapAreaItem item = new MapAreaItem();

                    if(!StringUtils.isEmpty(cityTitle) && !StringUtils.isEmpty(areaTitle)
                            && !"null".equals(cityTitle)
                            && !"null".equals(areaTitle)) {

                        item.setMapCityTitle(cityTitle);
                        item.setMapTitle(areaTitle);
                        item.setLat(areaCenter.getLat());
                        item.setLng(areaCenter.getLng());
                        item.setZipcode(zipcode);

                        areas.add(item);
                    }
                }
            }
        }catch (Exception e){
        }

        // If a failure stops the loop after some rows were added, the list is no longer empty, so
        // later calls return the partial list without retrying.
        return areas;
    }

    /**
     * Returns the first loaded city whose id equals cityid, or null when none does.
     */
    public MapCityItem findCity(String cityid){
        for(MapCityItem c : getCities()){
            if(c.getCity().equals(cityid)) return c;
        }
        return null;
    }
    /**
     * The map search names the city to centre on; an unknown one gives null.
     */
    public MapCityItem findItem(String cityid){
        return findCity(cityid);
    }

    public List<MapCityItem> getCities(){
        try {
            if(cities.isEmpty()) {
                final Dao cityCenterDao = getDbHelper().getDao(CityCenter.class);
                OptionLookup lookup = new OptionLookup();

                List<CityCenter> cityCenters = cityCenterDao.queryForAll();
                for (CityCenter cityCenter : cityCenters) {
                    String cityId = cityCenter.getCityId();
                    // Integer.valueOf throws on a city id that is not numeric; the catch below
                    // then ends the load and keeps the cities added so far.
                    String cityTitle = lookup.getCityTitle(Integer.valueOf(cityId));

                    MapCityItem item = new MapCityItem();
                    item.setMapTitle(cityTitle);
                    item.setLat(cityCenter.getLat());
                    item.setLng(cityCenter.getLng());
                    item.setCity(cityId);

                    cities.add(item);
                }
            }
        }catch (Exception e){
        }

        return cities;
    }

    /** The pins of the map search's area zoom: the centre of each area. */
    public List<MapItem> loadItems(){
        // Returns a new list, so callers can add or remove pins without touching the cache; the
        // items themselves are shared.
        return new ArrayList<MapItem>(getAreas());
    }

    /** The pins of its city zoom: the centre of each city. */
    public List<MapItem> loadVisitedItems(){
        return new ArrayList<MapItem>(getCities());
    }

    public MapCityItem getDefaultItem(){
        return getDefaultCity();
    }

    public MapCityItem getDefaultCity(){
        for(MapCityItem c : getCities()){
            // The city whose id is "0" is the default; the result is null when no such row was
            // loaded.
            if(c.getCity().equals("0")) return c;
        }
        return null;
    }
}
