/*
 * Robolectric tests of the application's start-up and of three app-wide behaviours. They check the
 * settings in place after onCreate, the launcher badge broadcast when any activity pauses, and the
 * rating dialog that a server broadcast brings up. The application object is TestMainApplication,
 * which gives each test fresh storage. tearDown also calls Sessions.reset on it after every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.data.NotifLog;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import badge.BadgeUtil;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void startsTheDatabaseTheApiSettingsAndTheActivityTracker() {
        assertNotNull(MainApplication.getDatabase());
        // The API's base URL comes from the app's base_url string resource.
        assertEquals(app.getString(R.string.base_url), ApiClient.configProvider.getBaseUrl());
        // With no member stored, the config provider returns no id.
        assertNull(ApiClient.configProvider.id());
        assertNotNull(app.activityTracker);

        // Storing a member changes the provider's id at once, with no restart.
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        assertEquals("1001", ApiClient.configProvider.id().identity);

        // setup() drives the activity through create, start and resume, so the tracker has seen it
        // by the next line.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertTrue(app.isMainPageAtRoot());
        // The main page is the first entry of activityStack.
        assertEquals(page, app.activityTracker.activityStack.get(0));
    }

    @Test
    public void pendingNotificationsBadgeTheLauncherWhenAScreenPauses() {
        NotifLog log = new NotifLog(22, System.currentTimeMillis());
        // The single stored log has status 0, and the badge checked below counts 1.
        log.setStatus(0);
        new NotifLogManager(app).insert(log);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The broadcast count before the pause marks where the pause's intents begin, so those
        // sent during setup are skipped.
        int before = shadowOf(app).getBroadcastIntents().size();
        screen.pause();

        // the pause's own badge (the service may broadcast others of its own later)
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(before);
        assertEquals(BadgeUtil.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
        // A default of -1 makes a missing extra fail the check.
        assertEquals(1, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void aRatingRequestFromTheServerAsksForARating() {
        StubServers.start();
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        app.sendBroadcast(new Intent("com.zennotia.acmn.net.brdcst.rating"));
        // The dialog can appear only after other queued work, so the test waits until one exists
        // instead of reading it at once.
        Sessions.waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog() != null);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must start an ACTION_VIEW for the app's store page, which is read
        // from the page's started activities.
        Sessions.press(rating, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
