/*
 * Follows FcmTokenManager through registering a push token, reusing the kept token and uploading
 * an empty one, all against the stub server. setUp starts the stubs and builds an activity whose
 * base_url feeds an anonymous ApiClient. The shared callback stores each result, and await polls
 * for it and then clears it, so each request must be followed by exactly one await. closeDatabase
 * resets the static token, MemberManager's cached token fields and the database singleton.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenManagerTest {
    private Activity activity;
    /**
     * Token and error message from the last callback. await sets this back to null after reading
     * it.
     */
    private String[] result;

    @Before
    public void setUp() {
        StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return null;
            }

            @Override
            public String getBaseUrl() {
                return activity.getString(R.string.base_url);
            }
        });
    }

    @After
    public void closeDatabase() {
        FcmTokenManager.currentToken = null;
        MemberManager.localFcmTokenLoaded = false;
        MemberManager.localFcmToken = null;
        MemberManager.delActQuestions = null;
        AppDatabaseHelper.getInstance(activity).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    private final FcmTokenManager.TokenCallback callback = new FcmTokenManager.TokenCallback() {
        @Override
        public void onResult(String token, String errMsg) {
            result = new String[]{token, errMsg};
        }
    };

    /**
     * Polls for up to about 15 seconds. It returns null if nothing arrived, which makes the
     * caller's indexing throw.
     */
    private String[] await() throws Exception {
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] r = result;
        // Cleared here so the next await cannot read the previous call's result.
        result = null;
        return r;
    }

    @Test
    public void pushTokenIsRegisteredKeptAndDroppedWhenRefused() throws Exception {
        FcmTokenManager manager = new FcmTokenManager(activity);
        manager.refreshToken(callback);
        String[] registered = await();
        assertNull(registered[1]);
        // A successful registration is expected to move the app state to startUsed and to keep the
        // same token in MemberManager.
        assertEquals("startUsed", manager.getAppState());
        assertEquals(registered[0], new MemberManager(activity).getLocalFcmToken());
        // Longer than two characters means more than an empty JSON array or object came back for
        // delActQuestions.
        assertTrue(manager.getConfigValue("delActQuestions").length() > 2);

        // the kept token is sent again without asking Firebase
        manager.refreshToken(callback);
        assertEquals(registered[0], await()[0]);

        // An empty token is refused. The callback carries an error, the state falls back to
        // initApp, and the locally kept token becomes empty.
        manager.uploadToken("", callback);
        assertNotNull(await()[1]);
        assertEquals("initApp", manager.getAppState());
        assertEquals("", new MemberManager(activity).getLocalFcmToken());
    }
}
