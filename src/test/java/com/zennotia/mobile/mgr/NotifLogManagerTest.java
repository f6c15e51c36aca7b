/*
 * Checks how NotifLogManager counts unread notification logs. Chat messages are saved from JSON
 * and other kinds are inserted directly. The test then checks the badge count, per-kind stats,
 * per-room counts and message ids, and the effect of deleting one room. The manager works over the
 * shared database, which closeDatabase closes and drops after each test.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zennotia.mobile.data.NotifLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifLogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotifLogManager manager = new NotifLogManager(context);

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * Inserts a log of the given type stamped with the current time. Status 0 leaves it unread and
     * 1 marks it read.
     */
    private void log(int type, int status) {
        NotifLog log = new NotifLog(type, System.currentTimeMillis());
        log.setStatus(status);
        manager.insert(log);
    }

    /**
     * Chat JSON with room id, message id and a fixed creation time, which saveFromJson needs for
     * the message to be kept.
     */
    private static String chat(long room, long msg) {
        return String.format("{\"chatroomId\":%d,\"msgId\":%d,\"createTime\":\"2024-01-01 08:00:00\"}", room, msg);
    }

    @Test
    public void unreadLogsAreCountedByKindWithEachChatMessageOnce() {
        // Rooms 5 and 6 end up with messages 11, 12 and 13 once each. The repeat of 11 and the
        // untimed message are not kept, which gives 3 chat unread and per-room counts of 2 and 1.
        manager.saveFromJson(chat(5, 11));
        manager.saveFromJson(chat(5, 11)); // delivered again by push and by MQTT
        manager.saveFromJson(chat(5, 12));
        manager.saveFromJson(chat(6, 13));
        manager.saveFromJson("{\"chatroomId\":6,\"msgId\":14}"); // no time: dropped
        log(6, 0);
        log(15, 0);
        log(16, 1); // read
        log(17, 0);
        log(22, 0);
        log(2, 0);

        // the launcher badge counts chat, reservation, recommendation and quotation logs
        assertEquals(7, manager.countPending());
        NotifLogManager.NotifStats stats = manager.getStats();
        assertEquals(3, stats.getChatUnread());
        assertEquals(1, stats.getReservationUnread());
        assertEquals(2, stats.getIntelUnread());
        assertEquals(0, stats.getNewItemUnread());
        assertEquals(1, stats.getMenuUnread());
        Map<Long, Integer> perRoom = new LinkedHashMap<>();
        perRoom.put(5L, 2);
        perRoom.put(6L, 1);
        assertEquals(perRoom, manager.countByGroup());
        // Message ids come back as strings, in the order they were saved.
        assertEquals(Arrays.asList("11", "12"), manager.getMsgIdsByGroup(5L));

        manager.deleteByGroupId(5L); // the room was opened
        // Removing room 5's two messages takes the count from 7 to 5 and chat unread from 3 to 1.
        assertEquals(5, manager.countPending());
        assertEquals(1, manager.getStats().getChatUnread());
    }
}
