/*
 * Maps one line row for ORMLite and links both ways: up to its MrtOptionType and down to its
 * stations.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;

/**
 * One MRT line and its stations.
 */
public class MrtOptionLine {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String title;

    /**
     * foreignAutoRefresh makes ORMLite load the whole MrtOptionType when a line is read, not just
     * its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MrtOptionType mrtOptionType;

    /**
     * eager loads all stations with the line, ordered by the stations' sid column.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "sid")
    private ForeignCollection<MrtOptionStation> mrtOptionStations;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MrtOptionType getMrtOptionType() {
        return mrtOptionType;
    }

    public Collection<MrtOptionStation> getMrtOptionStations() {
        return mrtOptionStations;
    }
}
