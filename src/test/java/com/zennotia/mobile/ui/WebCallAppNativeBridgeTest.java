/*
 * Checks that a login message from a web page, run through WebCallAppNativeBridge against the stub
 * servers, ends with the member of the token it carried stored as the one waiting for the app's
 * login. The result is polled with Sessions.waitFor, not read at once, because the store may be
 * filled only after run returns.
 */
package com.zennotia.mobile.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCallAppNativeBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Sessions.reset(context);
    }

    @Test
    public void loginTokenOfThePageLogsTheMemberIn() {
        StubServers.start();
        // what the site's page calls after its login: CallAppNative.run(json)
        new WebCallAppNativeBridge(context).run("{\"task\":\"login\",\"params\":{\"token\":\"t-1001-welcome\"}}");

        // the member waits for the app to log in as it (the web page's sync dialog)
        MemberManager.WaitLoginStore store = new MemberManager(context).newWaitLoginStore();
        Sessions.waitFor(() -> store.loadWaitLoginMember() != null);
        // The token t-1001-welcome is expected to resolve to member id 1001.
        assertEquals(Long.valueOf(1001), store.loadWaitLoginMember().getId());
    }
}
