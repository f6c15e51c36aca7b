/*
 * Checks that RmsgManager stores its MQTT connection info encrypted in the Config table and reads
 * it back after its cache is reset. It also checks the broker address and sender test derived from
 * that info, and that clearing forgets it. closeDatabase resets the manager's cache and drops the
 * database singleton.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zennotia.mobile.data.Config;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RmsgManagerTest {
    /**
     * Connection info in the shape the manager parses: a broker host with an https scheme and a
     * port, plus checksum, username and client id.
     */
    private static final String INFO = "{\"mqttServer\":{\"host\":\"https://localhost\",\"port\":18883},"
            + "\"checksum\":\"c1\",\"username\":\"u1001\",\"clientId\":\"app_1001_ab\"}";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        new RmsgManager(context).resetCache();
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    @Test
    public void connectionInfoIsStoredEncryptedAndReadBack() throws Exception {
        RmsgManager manager = new RmsgManager(context);
        manager.saveRmsgInfo(INFO);
        String stored = AppDatabaseHelper.getInstance(context).getDao(Config.class)
                .queryBuilder().where().eq("key", "rmsgInfo").queryForFirst().getValue();
        assertFalse(stored.contains("app_1001_ab"));

        // Clearing the in-memory cache forces the next reads to decrypt the stored row.
        manager.resetCache();
        assertEquals("app_1001_ab", new RmsgManager(context).getCachedClientId());
        assertEquals("u1001", manager.getUsername());
        // The https host and port 18883 become an ssl URI: the scheme is swapped and the port
        // appended.
        assertEquals("ssl://localhost:18883", RmsgManager.getMqttServer(manager.loadRmsgInfo()));
        // messages from another device of the same member are the member's own
        assertTrue(manager.isSameSender("{\"fromId\":\"web_1001_x\"}"));
        // The member id 1002 differs from the stored client id's 1001, so this sender is someone
        // else even though its prefix and suffix match.
        assertFalse(manager.isSameSender("{\"fromId\":\"app_1002_ab\"}"));

        manager.clearRmsgInfo();
        assertNull(manager.getCachedClientId());
    }
}
