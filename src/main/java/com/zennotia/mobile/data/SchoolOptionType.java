/*
 * An ORMLite row for one school category, holding a title and its schools, which come from a
 * foreign collection of SchoolOption rows.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;

/**
 * A kind of school (search by school, SearchOptionActivity), with its schools.
 */
public class SchoolOptionType {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String title;

    /**
     * eager loads every school of the type as soon as the type is queried, sorted by their id
     * column.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private ForeignCollection<SchoolOption> schoolOptions;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Collection<SchoolOption> getSchoolOptions() {
        return schoolOptions;
    }
}
