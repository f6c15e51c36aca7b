/*
 * Holds the name, rank, rank type and zipcode of a listing's community as four strings, read only
 * through getters; no setter or constructor fills them here.
 */
package com.zennotia.mobile.data;

import java.io.Serializable;

/**
 * The community (building) of a listing in a result list, with its rank.
 */
public class ItemCommunity implements Serializable {

    private String name;

    private String rank;

    private String rankType;

    private String zipcode;

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getRankType() {
        return rankType;
    }

    public String getZipcode() {
        return zipcode;
    }
}
