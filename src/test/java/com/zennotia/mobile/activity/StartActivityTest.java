package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.NotifyManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private Intent launch(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Sessions.waitFor(start::isFinishing);
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheIntroThenTheLauncherOpensTheMainPageAlsoAfterALogin() {
        Intent first = launch(new Intent(app, StartActivity.class));
        assertEquals(IntroActivity.class.getName(), first.getComponent().getClassName());

        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS); // a login first logs out, which clears the member's data
        Intent next = launch(new Intent(app, StartActivity.class));
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void redirectToTheUpdateListLogsInFirstWhenNoMemberIsStored() {
        new FcmTokenManager(app).setIntroStep("0");
        Intent redirect = new Intent(app, StartActivity.class).putExtra("redirect", "updateItemList").putExtra("objind", "R");
        assertEquals(MemLoginActivity.class.getName(), launch(redirect).getComponent().getClassName());

        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        Intent list = launch(redirect);
        assertEquals(UpdateItemListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("R", list.getStringExtra("objind"));
    }

    @Test
    public void storedErrorLogsAreSentAtTheStart() {
        NotifyManager notifyManager = new NotifyManager(app);
        notifyManager.saveLog("connerr", "item.favorite.add", "{\"sc\":500}");
        launch(new Intent(app, StartActivity.class));
        Sessions.waitFor(() -> notifyManager.getLogs().isEmpty());
        assertTrue(notifyManager.getLogs().isEmpty());
    }
}
