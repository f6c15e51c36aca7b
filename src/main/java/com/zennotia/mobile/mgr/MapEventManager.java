/*
 * Keeps the single stored map event row in eventData and answers whether the event is in its
 * active period and whether its sheet is hidden. loadEvent reads the first row once, and every
 * other method goes through it, so the table is read only while nothing is cached. Times are
 * compared as "yyyy-MM-dd HH:mm:ss" strings in UTC, whose fixed-width fields make string order
 * match time order. saveEvent replaces the table's contents with a new row and keeps any hide
 * time. setNotShow writes a new hide-until time to the table and to the cached row.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zennotia.mobile.data.MapEventData;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.synovel.TimestampFormatter;
import org.apache.commons.lang3.StringUtils;

public class MapEventManager extends BaseDbManager {
    public final Logger logger = LoggerFactory.getLogger(MapEventManager.class);
    public MapEventData eventData;

    public MapEventManager(Context context){ super(context); }


    /**
     * A failed query or an empty table leaves eventData null, so the next call queries again; a
     * loaded row is not reread except through saveEvent.
     */
    public final boolean loadEvent(){
        if(eventData == null)
            try {
                eventData = (MapEventData) getDbHelper().getDao(MapEventData.class).queryBuilder().queryForFirst();
            } catch (Exception e) {
            }

        return eventData != null;
    }

    public String getIcon(){
        if(!loadEvent()) return null;
        return eventData.getIcon();
    }

    public boolean hasEvent(){
        return loadEvent();
    }

    public String getEventIconUrl(){
        return getIcon();
    }

    /**
     * The event's sheet is offered while the event is in its period.
     */
    public boolean isEnabled(){
        return isInEventPeriod();
    }

    /**
     * The sheet counts as shown while the not-show time set by setShown or setDoNotShow lasts.
     */
    public boolean isShown(){
        return isNotShowPeriod();
    }

    public boolean isNotShowPeriod(){
        if(!loadEvent()) return false;

        String notShowTimeStr = eventData.getNotShowTime();
        // With no hide time stored, the sheet is not hidden.
        if(StringUtils.isEmpty(notShowTimeStr)) return false;

        Date currentDate = new Date();
        String current = TimestampFormatter.formatUtc("yyyy-MM-dd HH:mm:ss", currentDate);

        // True while now is at or before the stored time, which setNotShow wrote as now plus the
        // hide length.
        return current.compareTo(notShowTimeStr) <= 0;
    }

    public boolean isInEventPeriod(){
        if(!loadEvent()) return false;

        String start = eventData.getStartTime();
        String end = eventData.getEndTime();

        Date currentDate = new Date();
        String current = TimestampFormatter.formatUtc("yyyy-MM-dd HH:mm:ss", currentDate);

        String dateStartStr = StringUtils.isNotEmpty(start) ? start : null;
        // Empty bounds become null, and a missing start or end makes the event count as outside
        // its period.
        String dateEndStr = StringUtils.isNotEmpty(end) ? end : null;

        if(dateStartStr != null && dateEndStr != null) {
            //format convert
            try {
                // Both bounds are rewritten in the same pattern as current, so the string
                // comparison below orders them by time. If either fails to parse, both become null
                // and the result is false.
                dateStartStr = TimestampFormatter.parseAndFormat("yyyy-MM-dd HH:mm:ss", dateStartStr);
                dateEndStr = TimestampFormatter.parseAndFormat("yyyy-MM-dd HH:mm:ss", dateEndStr);
            } catch (Exception e) {
                dateStartStr = dateEndStr = null;
            }
        }

        // Both ends of the period are inclusive.
        return dateStartStr != null && dateEndStr != null
                && current.compareTo(dateStartStr) >= 0
                && current.compareTo(dateEndStr) <= 0;
    }

    public void saveEvent(MapEventData data){
        try {
            // Loading first puts the old row, if there is one, in eventData so its hide time can
            // be carried over.
            loadEvent();

            Dao dao = getDbHelper().getDao(MapEventData.class);

            try {
                if(eventData != null) {
                    String notShowTimeStr = eventData.getNotShowTime();
                    // A hide time that is already set survives the event being replaced by new
                    // data.
                    if (StringUtils.isNotEmpty(notShowTimeStr))
                        data.setNotShowTime(notShowTimeStr);
                }
            } catch (Exception ex) { }

            // Deleting every row before the insert keeps the table to one row, which is the row
            // loadEvent reads first.
            DeleteBuilder db = dao.deleteBuilder();//clear table content
            db.delete();

            dao.create(data);

            // Set only after create succeeds; on any failure the old cached row stays.
            eventData = data;
        } catch (Exception ex) { }
    }


    public void setShown(boolean set, boolean siteContact){
        setNotShow(set, siteContact);
    }

    public void setDoNotShow(boolean set, boolean longHide, boolean siteContact){
        setNotShow(set, longHide, siteContact);
    }

    public void setNotShow(boolean set, boolean siteContact){
        setNotShow(set, false, siteContact);
    }
    public void setNotShow(boolean set, boolean longHide, boolean siteContact){
        // With no stored event, nothing is written.
        if(!loadEvent()) return;

        try {
            String timeStr = "";
            int interval = 1;
            // The hide length in days is 1, or 10000 when longHide is set.
            if (longHide) interval = 10000;

            // When set is false, timeStr stays empty, which clears the hide.
            if (set)
                timeStr = TimestampFormatter.formatUtc("yyyy-MM-dd HH:mm:ss", DateUtils.addDays(new Date(), interval));

            int offset = 30;
            // The offset in milliseconds for siteContact is 30, or 4 hours (1000*60*60*4 =
            // 14,400,000) when longHide is set.
            if (longHide) offset = 1000 * 60 * 60 * 4;
            // siteContact replaces the day-based time. With set true it hides until now plus 30
            // ms, or now plus 4 hours when longHide is set. With set false it clears the hide. For
            // example, set and siteContact without longHide give a hide that lapses after 30 ms.
            if (siteContact)
                if(set) timeStr = TimestampFormatter.formatUtc("yyyy-MM-dd HH:mm:ss",
                        DateUtils.addMilliseconds(new Date(), offset));
                else timeStr = "";


            // The update has no where clause, so it sets notShowTime on every row of the table.
            getDbHelper().getDao(MapEventData.class).updateBuilder().updateColumnValue("notShowTime", timeStr).update();

            // The cached row is changed after the database write, so isNotShowPeriod sees the new
            // time without a reload; if the write throws, the cache keeps the old time.
            eventData.setNotShowTime(timeStr);
        } catch (Exception ex) { }
    }
}
