/*
 * Runs DataSyncManager's start-up config fetch against the stub server and checks what it leaves
 * in the database and caches. setUp starts the stubs and points ApiClient at the base_url resource
 * with no identity, so the fetch is anonymous. sync waits for the callback while draining the main
 * looper. closeDatabase clears the static config, the search cache and the database singleton, so
 * the next test starts again from version "0".
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.CityCenter;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the callback's single error string. The field stays null until the callback runs, and
     * a one-element array holding null means success.
     */
    private String[] done;

    @Before
    public void setUp() {
        StubServers.start();
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return null;
            }

            @Override
            public String getBaseUrl() {
                return context.getString(R.string.base_url);
            }
        });
    }

    @After
    public void closeDatabase() {
        // configValues is static, so without this reset the fetched config would carry over into
        // the next test.
        DataSyncManager.configValues = null;
        new SrchMgr(context).clearCache();
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        // Dropping the singleton makes the next getInstance open the database afresh.
        AppDatabaseHelper.instance = null;
    }

    private void sync(DataSyncManager manager) throws Exception {
        done = null;
        manager.fetchConfigData(new DataSyncManager.DataCallback() {
            @Override
            public void onData(String err) {
                done = new String[]{err};
            }
        });
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, and idles the main looper
        // each round so callbacks posted there can run. If time runs out, done stays null and the
        // next line fails with a NullPointerException.
        for (int i = 0; i < 300 && done == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, done[0]);
    }

    @Test
    public void startUpDataIsStoredAndKeptWhileItsVersionHolds() throws Exception {
        DataSyncManager manager = new DataSyncManager(context);
        assertEquals("0", manager.getDataVersion());

        // The first sync must move the version away from "0" and fill the sell options, city names
        // and city centers.
        sync(manager);
        String version = manager.getDataVersion();
        assertNotEquals("0", version);
        assertTrue(new SrchMgr(context).hasSellOptions());
        assertFalse(new SrchMgr(context).getCityNames().isEmpty());
        assertTrue(manager.getConfigValues().getUploadUrl().startsWith("https://"));
        // The city centers are counted here so the second sync can be shown to neither drop nor
        // duplicate them.
        long centers = AppDatabaseHelper.getInstance(context).getDao(CityCenter.class).countOf();
        assertTrue(centers > 0);

        sync(manager); // the same version: nothing new comes, nothing is lost
        assertEquals(version, manager.getDataVersion());
        assertEquals(centers, AppDatabaseHelper.getInstance(context).getDao(CityCenter.class).countOf());
    }
}
