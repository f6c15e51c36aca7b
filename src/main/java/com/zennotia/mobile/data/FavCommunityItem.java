/*
 * Carries a favourite community's display fields, all strings, and identifies itself to the
 * favourite rows through itemId and itemObjind.
 */
package com.zennotia.mobile.data;

/**
 * A favourite community; eid is its id.
 */
public class FavCommunityItem implements FavItemCompareBase {

    private String eid;

    private String city;

    private String zipcode;

    private String communityName;

    private String areaName;

    private String road;

    /**
     * age, households and rooms stay the strings sent, not numbers, so they are shown as received.
     */
    private String age;

    private String households;

    private String rooms;

    private String typecode;

    private String image;

    /**
     * Returns eid, so two communities count as the same favourite when their eids match.
     */
    @Override
    public String itemId() {
        return eid;
    }

    /**
     * Constant "community", the community sheet's objind, so FavSheet.getByObjind finds the
     * community tab.
     */
    @Override
    public String itemObjind() {
        return "community";
    }

    public String getEid() {
        return eid;
    }

    public String getCity() {
        return city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRoad() {
        return road;
    }

    public String getAge() {
        return age;
    }

    public String getHouseholds() {
        return households;
    }

    public String getRooms() {
        return rooms;
    }

    public String getTypecode() {
        return typecode;
    }

    public String getImage() {
        return image;
    }
}
