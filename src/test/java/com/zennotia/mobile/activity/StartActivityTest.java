/*
 * Routing tests of StartActivity. The launch helper builds the start screen, waits until it
 * finishes and returns the one intent it started. The tests cover the intro on a first run, the
 * main page afterwards, a redirect that needs a login first, the flushing of stored error logs,
 * push-token registration leading to the delete-account survey, and the rating prompt. StubServers
 * is started before each test to answer the network calls; Sessions.reset clears the stored member
 * after.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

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
        // StartActivity decides and starts its next screen before finishing, so waiting for
        // isFinishing guarantees the next started intent is already there.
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
        // Marking the intro as seen lets the redirect extra, not the intro, decide where the start
        // screen goes.
        new FcmTokenManager(app).setIntroStep("0");
        Intent redirect = new Intent(app, StartActivity.class).putExtra("redirect", "updateItemList").putExtra("objind", "R");
        Intent login = launch(redirect);
        assertEquals(MemLoginActivity.class.getName(), login.getComponent().getClassName());

        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        // putExtras copies the login intent's extras into a new start intent; with a member now
        // stored, the redirect leads to UpdateItemListActivity and objind "R" is passed on.
        Intent list = launch(new Intent(app, StartActivity.class).putExtras(login)); // the login's end
        assertEquals(UpdateItemListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("R", list.getStringExtra("objind"));
    }

    @Test
    public void storedErrorLogsAreSentAtTheStart() {
        NotifyManager notifyManager = new NotifyManager(app);
        notifyManager.saveLog("connerr", "item.favorite.add", "{\"sc\":500}");
        launch(new Intent(app, StartActivity.class));
        // The saved log is sent asynchronously during the start; the store is empty only after the
        // stub has taken it.
        Sessions.waitFor(() -> notifyManager.getLogs().isEmpty());
        assertTrue(notifyManager.getLogs().isEmpty());
    }

    @Test
    public void theFirstStartRegistersThePushTokenWhoseAnswerBringsTheDeleteAccountSurvey() {
        launch(new Intent(app, StartActivity.class));
        // The app state becomes "startUsed" once the push-token registration has been answered;
        // only then does DeleteAccountActivity show its survey dialog with the 請問刪除帳號的原因？
        // question.
        Sessions.waitFor(() -> "startUsed".equals(new FcmTokenManager(app).getAppState()));
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        Robolectric.buildActivity(DeleteAccountActivity.class, new Intent(app, DeleteAccountActivity.class)).setup();
        View survey = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Sessions.find(survey, "請問刪除帳號的原因？"));
    }

    /** The launcher's start up to the main page, with its calls (the home tab's ads last) answered. */
    private MainPageActivity start() {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, launch(new Intent(app, StartActivity.class))).setup().get();
        // Rendering frames and then waiting for the AsyncTask pool to have no active task makes
        // sure every call of the start, the home tab's ads last, has been answered before the page
        // is returned.
        Sessions.frames(1000);
        Sessions.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        return page;
    }

    @Test
    public void theMemberTheServerAsksForARatingIsAskedAtTheStartUntilHeAnswers() {
        new FcmTokenManager(app).setIntroStep("0");
        Sessions.storeMember(app, "wang@example.com", "fe5b0fb05dab26140d119a298156e7db"); // askRating in the seed
        MainPageActivity page = start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("喜歡這個 App 嗎？給我們一個評分吧！", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page for this app as an ACTION_VIEW intent.
        Sessions.press(ask, DialogInterface.BUTTON_POSITIVE); // 去評分
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zennotia.mobile", store.getDataString());
        // The answer is sent on the AsyncTask pool; waiting for it to drain records the answer
        // before the second start.
        Sessions.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);

        start();
        // The latest dialog is still the first one, so the second start showed no new rating
        // prompt once the member had answered.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
