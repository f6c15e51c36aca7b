/*
 * Maps the campaign row for ORMLite: a start time, an end time, an icon and notShowTime, all
 * strings. Only notShowTime has a setter, so it is the one value this class lets code change after
 * the row is read.
 */
package com.zennotia.mobile.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * The map campaign (mapCampaign of app.config.data), kept as the one row of table "mapeventdata".
 * Times are "yyyy-MM-dd HH:mm:ss".
 */
public class MapEventData {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String startTime;

    @DatabaseField
    private String endTime;

    @DatabaseField
    private String icon;

    @DatabaseField
    private String notShowTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getNotShowTime() {
        return notShowTime;
    }

    public void setNotShowTime(String notShowTime) {
        this.notShowTime = notShowTime;
    }
}
