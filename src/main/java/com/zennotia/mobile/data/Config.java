/*
 * Keeps server-sent settings as plain key/value strings, one row per key. Callers look a setting
 * up by one of the constant key names and get the stored string back unchanged.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * One key/value row of table "config". The IMG_* keys are also the names under which the server
 * sends them in configData of app.config.data (DataSyncManager).
 */
public class Config {

    public static final String IMG_MAX_WIDTH = "imgMaxWidth";
    public static final String IMG_MAX_HEIGHT = "imgMaxHeight";
    public static final String IMG_COMP_QUALITY = "imgCompQuality";
    public static final String IMG_MAX_SIZE = "imgMaxSize";
    public static final String IMG_AVATOR_MAX_WIDTH = "imgAvatorMaxWidth";
    public static final String IMG_AVATOR_MAX_HEIGHT = "imgAvatorMaxHeight";
    public static final String IMG_UPLOAD_URL = "imgUploadUrl";
    public static final String RESV_FORM_DATA = "resvFormData";

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Being unique, inserting a second row with an existing key fails rather than adding a
     * duplicate, so a changed setting has to replace its row.
     */
    @DatabaseField(unique = true)
    private String key;

    @DatabaseField
    private String value;

    /**
     * No-argument constructor ORMLite needs to build the rows it reads.
     */
    public Config() {
    }

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
