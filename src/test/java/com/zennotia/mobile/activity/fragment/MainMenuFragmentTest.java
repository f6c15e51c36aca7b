/*
 * Checks the home grid of the main page for a guest, an agent and a buyer, and how the reservation
 * and recommendation badges clear. StubServers start before each test and Sessions.reset wipes the
 * session after it. open builds MainPageActivity and waits until its adapter is idle, and started
 * reads the class of the next started activity. The tiles depend on the stored member, so each
 * test stores its member before open. The last test pushes notifications, opens the screen a badge
 * leads to, and waits until the system notifications and NotifLogManager's unread counts are both
 * gone before rebuilding the page.
 */
package com.zennotia.mobile.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.zennotia.mobile.activity.ChatListActivity2;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.ItemAdvActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.MemLoginActivity;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.mgr.NotifLogManager;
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

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {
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
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Until the adapter is idle, the grid may not yet match the stored member.
        Sessions.waitFor(() -> page.adapter.isIdle());
        return page;
    }

    private String started(MainPageActivity page) {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aGuestsGridOpensTheSearchesAndAsksToLogInForReservations() {
        MainPageActivity page = open();
        View home = page.tabHost.getFragment(0).getView();
        // A guest gets no agent tiles.
        assertNull(Sessions.find(home, "成效追蹤"));

        Sessions.click(home, "租屋搜尋");
        assertEquals(RentSearchActivity2.class.getName(), started(page));

        Sessions.click(home, "我的預約");
        // Reservations need a login, so a guest gets a prompt whose positive button opens the
        // login screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        Sessions.press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MemLoginActivity.class.getName(), started(page));
    }

    @Test
    public void anAgentsGridHasTheAgentTiles() {
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        MainPageActivity page = open();
        View home = page.tabHost.getFragment(0).getView();
        assertNotNull(Sessions.find(home, "預約客戶"));
        assertNotNull(Sessions.find(home, "客需配案"));

        Sessions.click(home, "成效追蹤");
        assertEquals("com.zennotia.mobile.activity.ItemEffectActivity", started(page));
        Sessions.click(home, "互動訊息");
        assertEquals(ChatListActivity2.class.getName(), started(page));
    }

    @Test
    public void aBuyersGridOffersPublishingAndLeadsAnUnverifiedPhoneToItsVerification() {
        // A member whose phone is not yet verified, as the act extra checked below shows.
        Sessions.storeMember(app, "mei@example.com", "fe5b0fb05dab26140d119a298156e7db");
        MainPageActivity page = open();
        View home = page.tabHost.getFragment(0).getView();
        assertNotNull(Sessions.find(home, "刊登服務"));
        assertNull(Sessions.find(home, "成效追蹤"));

        Sessions.click(home, "我的預約");
        Sessions.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // For this member the prompt's positive button starts a screen with act "member/verify"
        // instead of the login screen.
        assertEquals("member/verify", shadowOf(page).getNextStartedActivity().getStringExtra("act"));
    }

    @Test
    public void theReservationListAndEachRecommendationTabClearTheirBadgesAndNotifications() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A type 6 push linking to advance/list makes one unread reservation, shown as "1" on the
        // order tile.
        Sessions.push(app, 6, "預約看屋", "{\"href\":\"advance/list\"}");
        MainPageActivity page = open();
        MainMenuFragment home = (MainMenuFragment) page.tabHost.getFragment(0);
        assertEquals("1", home.orderItem.badge.getText().toString());
        Sessions.click(home.getView(), "預約客戶");
        // Building the reservation screen from the started intent is what clears that notification
        // and the unread count.
        Robolectric.buildActivity(ItemAdvActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Sessions.waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty()
                && new NotifLogManager(app).getStats().getReservationUnread() == 0);

        // Three pushes of types 15, 16 and 17 show as "1" on the match tile, while the order badge
        // stays hidden.
        for (int type = 15; type <= 17; type++) {
            Sessions.push(app, type, "好屋來找你", "{}");
        }
        page = open();
        home = (MainMenuFragment) page.tabHost.getFragment(0);
        assertNotEquals(View.VISIBLE, home.orderItem.badge.getVisibility());
        assertEquals("1", home.matchItem.badge.getText().toString());
        Sessions.click(home.getView(), "好屋來找你");
        // it opens on the price cuts; then the new listings and the recommended
        IntelActivity intel = Robolectric.buildActivity(IntelActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The screen opens on tab 0, so selecting tabs 1 and 2 visits all three, which clears the
        // intel notifications and count.
        intel.tabLayout.getTabAt(1).select();
        intel.tabLayout.getTabAt(2).select();
        Sessions.waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty()
                && new NotifLogManager(app).getStats().getIntelUnread() == 0);
        page = open();
        assertNotEquals(View.VISIBLE, ((MainMenuFragment) page.tabHost.getFragment(0)).matchItem.badge.getVisibility());
    }
}
