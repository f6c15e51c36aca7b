/*
 * Checks that NotifyManager keeps connection errors as logs and sends them to the stub server when
 * refresh runs, emptying its log list once they are accepted. The anonymous ApiClient config
 * points at the base_url resource, and closeDatabase drops the database singleton so logs cannot
 * carry into other tests.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    @Test
    public void connectionErrorsAreKeptUntilTheServerTakesThem() throws Exception {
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
        NotifyManager manager = new NotifyManager(context);
        // One error carries an HTTP status and one has none; both are kept, so a null status is
        // accepted.
        manager.handleConnectionError("sellItem.search.new", "500", "Internal Server Error");
        manager.handleConnectionError("app.config.data", null, "timeout");
        assertEquals(2, manager.getLogs().size());

        manager.refresh(); // an activity started
        // Polls until the logs are gone, for up to about 15 seconds, idling the main looper so the
        // upload's callback can run and clear them.
        for (int i = 0; i < 300 && !manager.getLogs().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.getLogs().isEmpty());
    }
}
