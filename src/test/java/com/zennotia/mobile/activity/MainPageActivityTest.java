/*
 * Robolectric tests for MainPageActivity covering its four tabs and back handling, how favorites
 * and the menus behave for a guest versus a member, pushes that set a badge or choose a tab, and a
 * guest logging in from the home tab. Each test gets a page through open, which waits until the
 * page's adapter is idle, so started intents, menus and dialogs are settled before they are
 * checked. Members are stored beforehand with Sessions.storeMember, and pushes go through
 * Sessions.push, whose notification intents are then handed to the page. setUp starts the stub
 * servers and tearDown clears session state.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zennotia.mobile.activity.fragment.FavFragmentView;
import com.zennotia.mobile.activity.fragment.MainMenuFragment;
import com.zennotia.mobile.activity.fragment.MenuFragment;
import com.zennotia.mobile.activity.fragment.SearchHistoryFragment;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.FavTabSheetBasicInfo;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.BadgeIconView;
import com.zennotia.mobile.ui.NavigationMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
    /**
     * The Robolectric application, used for stored members, pushes and MemberManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private MainPageActivity open() {
        // setup runs create through resume; the wait that follows covers the work the page starts
        // afterwards.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> page.adapter.isIdle());
        return page;
    }

    @Test
    public void fourTabsBackLeadsHomeThenToTheExitDialog() {
        MainPageActivity page = open();
        assertEquals(4, page.tabHost.getTabWidget().getTabCount());
        assertTrue(page.tabHost.getFragment(0) instanceof MainMenuFragment);
        assertTrue(page.tabHost.getFragment(1) instanceof FavFragmentView);
        assertTrue(page.tabHost.getFragment(2) instanceof SearchHistoryFragment);
        assertTrue(page.tabHost.getFragment(3) instanceof MenuFragment);

        // From tab 3, the first back press returns to tab 0 instead of leaving the page.
        page.selectTab(3);
        assertEquals(3, page.tabHost.getCurrentTabIndex());
        page.onBackPressed();
        assertEquals(0, page.tabHost.getCurrentTabIndex());

        // A back press on tab 0 opens the exit dialog, and only its positive button finishes the
        // page.
        page.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) exit.findViewById(android.R.id.message)).getText().toString().startsWith("是否要離開"));
        Sessions.press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void favoritesAskAGuestToLogInAndOpenForAMember() {
        // The intro is marked as seen before the guest's page is built.
        new MemberManager(app).markIntroSeen();
        MainPageActivity guest = open();
        guest.selectFavTab();
        // A guest stays on tab 0, and login starts for a result under REQUEST_LOGIN so the page
        // can act on the outcome.
        assertEquals(0, guest.tabHost.getCurrentTabIndex());
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(MemLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ActivityAdapter.REQUEST_LOGIN, login.requestCode);

        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        MainPageActivity member = open();
        member.selectFavTab();
        // The same call takes a stored member to tab 1.
        assertEquals(1, member.tabHost.getCurrentTabIndex());
    }

    /** The host delivers a push to the app's service; the intent of the notification it posts. */
    private Intent push(int type, String value) {
        // Sessions.push returns the posted notification; its content intent's saved Intent is what
        // a tap would deliver to the page.
        return shadowOf(Sessions.push(app, type, "訊息" + type, value).contentIntent).getSavedIntent();
    }

    @Test
    public void aPendingPushShowsItsBadgeAndTheFavoritesPushOpensTheFavoritesTab() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        // The type 6 notification is posted but never opened, so it stays unread and shows up as
        // the reservations badge.
        push(6, "{\"href\":\"adv\"}"); // a reservation, not read yet
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class,
                push(21, "{\"action\":\"favorite_list_sell\"}")).setup().get();
        Sessions.waitFor(() -> page.adapter.isIdle());

        BadgeIconView reservations = ((MainMenuFragment) page.tabHost.getFragment(0)).orderItem;
        assertEquals(View.VISIBLE, reservations.badge.getVisibility());
        assertEquals("1", reservations.badge.getText().toString());
        assertEquals(1, page.tabHost.getCurrentTabIndex());
    }

    @Test
    public void publisherMenuOpensTheListingScreensAndAsksForAVerifiedPhone() {
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        MainPageActivity page = open();
        // The left menu holds the publishing items; the agent's items open their screens directly.
        NavigationMenu menu = (NavigationMenu) page.getLeftMenu();

        Sessions.click(menu, "出租物件刊登");
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(Post2Activity.class.getName(), post.getComponent().getClassName());
        assertEquals("R", post.getStringExtra("objind"));
        Sessions.click(menu, "報價單");
        assertEquals(QuotActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Sessions.click(page.getRightMenu(), "客戶經營 NEW");
        // The right menu's label carries " NEW", while the web page it opens is titled without it.
        assertEquals("客戶經營", WvActivityTest.title(Robolectric.buildActivity(WvActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get()));

        // this agent's phone is verified: the menu opens
        page.toggleLeftMenu();
        // Toggling does not open the menu at once, so its state is read only after the adapter has
        // gone idle.
        Sessions.waitFor(() -> page.adapter.isIdle());
        assertTrue(menu.isMenuShowing());

        // his sub-account's is not: the menu stays shut and the verification opens
        Sessions.storeMember(app, "agent.lee@example.com", Sessions.AGENT_PASS);
        MainPageActivity other = open();
        other.toggleLeftMenu();
        Sessions.waitFor(() -> other.adapter.isIdle());
        assertFalse(((NavigationMenu) other.getLeftMenu()).isMenuShowing());
        Intent verify = shadowOf(other).getNextStartedActivity();
        // Instead of opening the menu, the page starts the verification page, named by its "act"
        // extra.
        assertEquals("member/verify", verify.getStringExtra("act"));
    }

    @Test
    public void aGuestsMenuButtonAsksToLogIn() {
        MainPageActivity page = open();
        page.findViewById(com.zennotia.mobile.R.id.head_navbar_menu).performClick();
        // The toast appears asynchronously, so the test waits for one before comparing its text.
        Sessions.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("請先登入會員", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberMenuOpensMyPageAndLogsOut() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        MainPageActivity page = open();
        NavigationMenu menu = (NavigationMenu) page.getRightMenu();
        // The agent button opens the right menu; picking an item from it closes the menu again.
        page.findViewById(com.zennotia.mobile.R.id.head_navbar_agent).performClick();
        assertTrue(menu.isMenuShowing());

        Sessions.click(menu, "我的樂屋");
        assertFalse(menu.isMenuShowing());
        assertEquals(MyZennotiaActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Sessions.click(menu, "登出");
        // Logout asks first; only the positive button clears the member and finishes the page.
        Sessions.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Sessions.waitFor(() -> new MemberManager(app).getMember() == null && page.isFinishing());
        // After logout the app restarts at StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rating dialogs on screen (the server asks 王先生 on each answer to the home tab's ads). */
    private static long ratingAsks() {
        // The wait until the AsyncTask pool has no running tasks lets server answers that are
        // still in flight open their dialogs before the count is taken.
        Sessions.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Counts only dialogs still showing whose message starts with "喜歡這個 App", so dismissed or
        // other alerts are not counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("喜歡這個 App")).count();
    }

    @Test
    public void aGuestWhoLogsInFromTheHomeTabComesBackToAPageBuiltForTheMember() {
        new MemberManager(app).markIntroSeen();
        // The controller is kept so the page's lifecycle can be driven by hand while the login
        // screen covers it.
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
        Sessions.waitFor(() -> main.get().adapter.isIdle());
        main.get().findViewById(com.zennotia.mobile.R.id.head_navbar_account).performClick();
        MemLoginActivity login = Robolectric.buildActivity(MemLoginActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Pausing and stopping the page follows what the device does once the login screen is on
        // top.
        main.pause().stop();
        login.loginView.emailInput.setText("wang@example.com");
        login.loginView.passwordInput.setText("wang12345");
        login.loginView.loginButton.performClick();
        Sessions.waitFor(() -> login.isFinishing());

        // back on the main page, which is built anew for the member
        main.restart().resume();
        assertTrue(main.get().isFinishing());
        ActivityController<MainPageActivity> page = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The old page is destroyed only after the new one exists, as happens on a device.
        main.pause().stop().destroy();
        Sessions.waitFor(() -> page.get().adapter.isIdle());
        assertTrue(page.get().findViewById(com.zennotia.mobile.R.id.head_navbar_agent).isShown());
        // the server's ask for a rating, answered by neither page yet: one dialog, also back on the home tab
        assertEquals(1, ratingAsks());
        page.pause().resume();
        // Pausing and resuming the new page must not add a second rating dialog.
        assertEquals(1, ratingAsks());

        // the favorites push reaches the favorites tab on screen, which opens on its sheet
        page.newIntent(push(21, "{\"action\":\"favorite_list_rent\"}"));
        FavFragmentView fav = (FavFragmentView) page.get().tabHost.getFragment(1);
        Sessions.waitFor(() -> fav.isAdded() && fav.currentSheet != null && fav.currentSheet.getFavSheet() == FavTabSheetBasicInfo.FavSheet.rent);
    }
}
