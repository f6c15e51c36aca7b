package com.zennotia.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCallAppNativeBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    @Test
    public void loginTokenOfThePageLogsTheMemberIn() throws Exception {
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

        // what the site's page calls after its login: CallAppNative.run(json)
        new WebCallAppNativeBridge(context).run("{\"task\":\"login\",\"params\":{\"token\":\"t-1001-welcome\"}}");

        // the member waits for the app to log in as it (the web page's sync dialog)
        MemberManager.WaitLoginStore store = new MemberManager(context).newWaitLoginStore();
        Member member = null;
        for (int i = 0; i < 300 && member == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            member = store.loadWaitLoginMember();
        }
        assertNotNull(member);
        assertEquals(Long.valueOf(1001), member.getId());
    }
}
