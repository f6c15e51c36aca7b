/*
 * Every call builds a new SrchMgr on the application context, and none is kept in a field. Cities
 * are addressed in two ways: by position, which is turned into a city id through the order of
 * getCityNames' keys, or by id in getCityTitle. Zipcodes map to district names per city, and
 * lookupZipcode goes the other way. The remaining methods are aliases that return another method's
 * result unchanged.
 */
package geo;

import app.core.MainApplication;

import com.zennotia.mobile.mgr.SrchMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Names of the cities and their districts, as the stored search options hold them (the city
 * option's choices in their order, the zipcode option's choices grouped by city). The older
 * search screens address a city by its position in that order.
 */
public class OptionLookup {

    public SrchMgr srchMgr() {
        return new SrchMgr(MainApplication.getAppContext());
    }

    public String[] getCities() {
        return srchMgr().getCityNames().values().toArray(new String[0]);
    }

    public String[] getCityNames() {
        return getCities();
    }

    public String getCityName(Integer index) {
        // An index outside 0 to the city count minus one throws ArrayIndexOutOfBoundsException,
        // and a null Integer throws on unboxing.
        return getCities()[index];
    }

    /**
     * The name of the city of this id (its choice's value); id 0, the default city that the map
     * shows with none chosen, is named as the first city, where the server puts its centre.
     */
    public String getCityTitle(Integer cityId) {
        Map<String, String> names = srchMgr().getCityNames();
        // Example: with cities keyed "3" then "5", id 0 gives the name for "3", id 5 the name for
        // "5", and an unknown id gives null. With an empty map, id 0 falls through to get and also
        // gives null.
        return cityId == 0 && !names.isEmpty() ? names.values().iterator().next() : names.get(String.valueOf(cityId));
    }

    /** Zipcode to district name of the city at this position, in the options' order. */
    public Map<String, String> getDistricts(Integer index) {
        // A map's keys and values iterate in the same order, so position i here names the same
        // city as getCities()[i] when both calls see the same options.
        List<String> ids = new ArrayList<>(srchMgr().getCityNames().keySet());
        return srchMgr().getZipcodeNames(ids.get(index));
    }

    public Map<String, String> getDistrictMap(Integer index) {
        return getDistricts(index);
    }

    public Map<String, String> getZipcodeMap(Integer index) {
        return getDistricts(index);
    }

    public String[] getDistrictNames(Integer index) {
        return getDistricts(index).values().toArray(new String[0]);
    }

    public String[] getZipcodes(Integer index) {
        return getDistricts(index).keySet().toArray(new String[0]);
    }

    /** {city name, district name} of a zipcode, or null when it is not known. */
    public String[] lookupZipcode(String zipcode) {
        List<String> names = srchMgr().findLocationNames(zipcode);
        // A null list from findLocationNames passes through as null; otherwise the names keep the
        // list's order.
        return names == null ? null : names.toArray(new String[0]);
    }

    public String[] getCityAndArea(String zipcode) {
        return lookupZipcode(zipcode);
    }

    public String[] getCityAndAreaTitles(String zipcode) {
        return lookupZipcode(zipcode);
    }
}
