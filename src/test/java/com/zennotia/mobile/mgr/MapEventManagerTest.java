/*
 * Checks that MapEventManager keeps the shown choice when its event is replaced, and turns the
 * event off once its end time has passed. After each save, a new manager is created so the
 * assertions see the stored state rather than one instance's fields. closeDatabase closes and
 * drops the database singleton between tests.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zennotia.mobile.data.MapEventData;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapEventManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * Builds an event with Gson from start time, end time and icon only; its other fields keep
     * their defaults.
     */
    private static MapEventData event(String start, String end, String icon) {
        return new Gson().fromJson(String.format("{\"startTime\":\"%s\",\"endTime\":\"%s\",\"icon\":\"%s\"}",
                start, end, icon), MapEventData.class);
    }

    @Test
    public void refreshedEventKeepsTheHideChoice() {
        // The window spans from long past to far ahead, so the event counts as current and enabled
        // but not yet shown.
        new MapEventManager(context).saveEvent(event("2000-01-01 00:00:00", "2999-01-01 00:00:00", "https://localhost/a.png"));
        MapEventManager manager = new MapEventManager(context);
        assertTrue(manager.hasEvent());
        assertTrue(manager.isEnabled());
        assertFalse(manager.isShown());

        manager.setShown(true, false); // the sheet opened by itself once
        // Saving a replacement event with a different icon keeps the shown flag set above and
        // switches to the new icon URL.
        new MapEventManager(context).saveEvent(event("2000-01-01 00:00:00", "2999-01-01 00:00:00", "https://localhost/b.png"));
        manager = new MapEventManager(context);
        assertTrue(manager.isShown());
        assertEquals("https://localhost/b.png", manager.getEventIconUrl());

        manager.setShown(false, false);
        assertFalse(new MapEventManager(context).isShown());
        // An end time that has already passed is expected to leave the event disabled for the next
        // manager.
        manager.saveEvent(event("2000-01-01 00:00:00", "2001-01-01 00:00:00", "https://localhost/b.png"));
        assertFalse(new MapEventManager(context).isEnabled());
    }
}
