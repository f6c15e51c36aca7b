/*
 * Maps one saved search row for ORMLite, with objind and ts indexed for lookups by kind and by
 * time.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * One saved search in table "itemsearchhist": the condition as JSON in data, kept per objind
 * ("S", "R", or "s_ldmk"/"r_ldmk" for landmark searches), ts the time it was saved. desc and ldmk
 * are not stored: the screens fill them from data.
 */
public class ItemSearchHist {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(index = true)
    private String objind;

    @DatabaseField
    private String data;

    @DatabaseField(index = true)
    private Long ts;

    private String desc;

    private Landmark ldmk;

    /**
     * ORMLite builds rows read from the table through this no-argument constructor.
     */
    public ItemSearchHist() {
    }

    /**
     * Sets only the id; every other column stays null.
     */
    public ItemSearchHist(long id) {
        this.id = id;
    }

    public ItemSearchHist(String objind, String data) {
        this.objind = objind;
        this.data = data;
        // Stamped with the current time in milliseconds since the epoch when the object is made,
        // not when it is saved.
        this.ts = System.currentTimeMillis();
    }

    public Long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Landmark getLdmk() {
        return ldmk;
    }

    public void setLdmk(Landmark ldmk) {
        this.ldmk = ldmk;
    }
}
