/*
 * Maps one MRT system row for ORMLite, keyed by id, with its city as an int code and its lines
 * loaded eagerly.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;

/**
 * An MRT system of one city, with its lines (search by MRT station, SearchOptionActivity).
 */
public class MrtOptionType {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String title;

    @DatabaseField
    private int cityCode;

    /**
     * eager loads every line with the system, ordered by the lines' id column; each line then
     * loads its own stations.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private ForeignCollection<MrtOptionLine> mrtOptionLines;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCityCode() {
        return cityCode;
    }

    public Collection<MrtOptionLine> getMrtOptionLines() {
        return mrtOptionLines;
    }
}
