/*
 * Checks how links from a browser are routed into the app. Each test builds the intent a browser
 * would send and confirms which activity the manifest resolves it to. It then builds that activity
 * with the intent, waits for its work against StubServers, and inspects the screen or the activity
 * it started. The cases are app-link paths on the main page, direct list and listing links, a link
 * carrying a login token, a guest's chat link, and an install code that logs a member in on first
 * start. setUp logs a member in, and tearDown clears both the realtime login cache and the
 * session.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zennotia.mobile.activity.fragment.FavFragmentView;
import com.zennotia.mobile.activity.fragment.MainMenuFragment;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.FavTabSheetBasicInfo;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.ItemListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PlayStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
        // Most tests run as this logged-in member; the tests that need a guest undo this first.
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
    }

    @After
    public void tearDown() {
        new RmsgManager(app).resetCache(); // the member's realtime login, which the next test's member must not inherit
        Sessions.reset(app);
    }

    /**
     * A filter must list every category the intent carries, so with BROWSABLE added only filters
     * open to browser links can match.
     */
    private static Intent view(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost" + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The system hands the link to the screen of the manifest's filter, which opens what it names. */
    private MainPageActivity openLink(String path) {
        Intent link = view(path);
        // Resolution is checked first, so a changed manifest filter fails here instead of the test
        // quietly building the activity by its class.
        assertEquals(MainPageActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, link).setup().get();
        // The adapter going idle marks its loading as done, and the extra three seconds of looper
        // time let any delayed posts run before started activities are read.
        Sessions.waitFor(() -> page.adapter.isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return page;
    }

    private static Intent lastStarted(MainPageActivity page) {
        Intent last = null;
        // Drains the queue of started intents and keeps the last one, which the tests treat as the
        // linked screen; null when nothing was started.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void eachAppLinkOpensItsScreenAndABadIdOpensHome() {
        assertEquals(ItemMapSearchActivity.class.getName(),
                lastStarted(openLink("/applink/mapsearch/sell")).getComponent().getClassName());

        // The link's ehid becomes the detail screen's hid extra, still as the string 2001.
        Intent item = lastStarted(openLink("/applink/item/sell?ehid=2001"));
        assertEquals(SellItemDetailActivity3.class.getName(), item.getComponent().getClassName());
        assertEquals("2001", item.getStringExtra("hid"));

        // The chat suffix opens the rent detail screen with its chatroom function instead of a
        // separate chat screen.
        Intent chat = lastStarted(openLink("/applink/item/rent-chat?ehid=2001"));
        assertEquals(RentItemDetailActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(SellItemDetailActivity3.Func.chatroom, chat.getSerializableExtra("func"));

        // The favorite link only switches the main page to tab 1 and starts no screen.
        assertEquals(1, openLink("/applink/favorite/list/sell").tabHost.getCurrentTabIndex());

        // An ehid that is not a number leaves the page on its home tab and starts nothing.
        MainPageActivity home = openLink("/applink/item/sell?ehid=abc");
        assertEquals(0, home.tabHost.getCurrentTabIndex());
        assertNull(lastStarted(home));
    }

    /**
     * The ids are sorted, so the comparison does not depend on the order the rows arrive in.
     */
    private static List<Long> hids(List<Item> items) {
        List<Long> hids = new ArrayList<>();
        for (Item item : items) {
            hids.add(item.getHid());
        }
        Collections.sort(hids);
        return hids;
    }

    @Test
    public void deepLinksToAListOrAListingReachTheirScreens() {
        // city=2 is expected to give exactly two sell listings, 2004 and 2005.
        Intent list = view("/sell/list?city=2");
        assertEquals(SellItemListActivity3.class.getName(), app.getPackageManager()
                .resolveActivity(list, 0).activityInfo.name);
        SellItemListActivity3 found = Robolectric.buildActivity(SellItemListActivity3.class, list).setup().get();
        ItemListAdapter rows = found.itemListView.getAdapter();
        Sessions.waitFor(() -> rows.getCount() == 2);
        assertEquals(Arrays.asList(2004L, 2005L), hids(Arrays.asList(rows.getItem(0), rows.getItem(1))));

        // The rent_search path resolves to a different list screen, which keeps its rows in items.
        Intent legacy = view("/rent_search/list?city=2");
        assertEquals(SellItemListActivity.class.getName(), app.getPackageManager()
                .resolveActivity(legacy, 0).activityInfo.name);
        SellItemListActivity rents = Robolectric.buildActivity(SellItemListActivity.class, legacy).setup().get();
        Sessions.waitFor(() -> rents.items.size() == 2);
        assertEquals(Arrays.asList(3004L, 3005L), hids(rents.items));

        Intent link = view("/item/sell?ehid=2001");
        assertEquals(SellItemDetailActivity3.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SellItemDetailActivity3 detail = Robolectric.buildActivity(SellItemDetailActivity3.class, link).setup().get();
        Sessions.waitFor(() -> detail.getDetailItem() != null);
        assertEquals("2001", String.valueOf(detail.getDetailItem().getHid()));
        // the listing's share carries a link that opens it again
        detail.shareItems(Arrays.asList(detail.getDetailItem()), ActivityAdapter.ShareFrom.itemDetail);
        // The share goes out as a chooser, so the real send intent sits in EXTRA_INTENT, and its
        // text holds the link after any words before it.
        String shared = ((Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        Intent again = new Intent(Intent.ACTION_VIEW, Uri.parse(shared.substring(shared.indexOf("https://"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SellItemDetailActivity3.class.getName(), app.getPackageManager().resolveActivity(again, 0).activityInfo.name);
    }

    @Test
    public void aLinkWithALoginTokenLogsItsMemberInFirst() {
        // This undoes setUp's login, so the token is the only way the member can be logged in.
        Sessions.reset(app); // no one logged in on this phone
        Intent chat = lastStarted(openLink("/applink/item/sell-chat?ehid=2001&loginToken=t-1001-welcome"));
        assertEquals(SellItemDetailActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(SellItemDetailActivity3.Func.chatroom, chat.getSerializableExtra("func"));
        // The token names the member that setUp used, so that member is logged in again by the
        // link alone.
        assertEquals(Sessions.AMY, new MemberManager(app).getMember().getEmail());
    }

    /** A guest's chat link opens the listing and asks to log in, as the listing's chat button does. */
    @Test
    public void aGuestsChatLinkKeepsTheListingAndAsksToLogIn() {
        // Clearing the member data leaves a guest to open the link.
        new MemberManager(app).clearAllMemberData(); // a guest
        Intent chat = lastStarted(openLink("/applink/item/rent-chat?ehid=3001"));
        // The chat intent that the main page started is built directly, as the system would start
        // it.
        RentItemDetailActivity3 detail = Robolectric.buildActivity(RentItemDetailActivity3.class, chat).setup().get();
        // Both conditions must hold: the listing has loaded and a dialog is showing, meaning the
        // page asks for a login instead of opening the chat.
        Sessions.waitFor(() -> detail.getDetailItem() != null && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("登入會員後即可使用聊聊",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Finishing would mean the guest was taken away from the listing.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aFirstInstallFromAnInstallCodeLinkLogsItsMemberInOnItsFavoritesSheet() {
        new MemberManager(app).clearAllMemberData(); // a new install: no one logged in yet
        // An install referrer carrying the install code, which StartActivity is expected to pick
        // up on this first start.
        PlayStore.recordInstall(app, "installCode=i-1001-fav");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup().get();
        Sessions.waitFor(start::isFinishing);
        // Each screen in the chain is built from the intent the previous one started: start, then
        // intro, then main page.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Skipping the first intro page leads straight to the main page.
        intro.pages.get(0).skipView.performClick();
        MainPageActivity guest = Robolectric.buildActivity(MainPageActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        // logged in, the page built for the guest is built again for the member, on the link
        Sessions.waitFor(guest::isFinishing);
        assertEquals(Sessions.AMY, new MemberManager(app).getMember().getEmail());
        // The member's page is built from the intent the guest page started before it finished.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, lastStarted(guest)).setup().get();
        FavFragmentView fav = (FavFragmentView) page.tabHost.getFragment(1);
        // Tab 1 with a sheet chosen shows that the link's favorites target was applied to the
        // member's page.
        Sessions.waitFor(() -> page.tabHost.getCurrentTabIndex() == 1 && fav.currentSheet != null);
        assertEquals(FavTabSheetBasicInfo.FavSheet.sell, fav.currentSheet.getFavSheet());
        assertEquals(View.VISIBLE, ((MainMenuFragment) page.tabHost.getFragment(0)).menuButton.getVisibility()); // the member's header
        // The member's page starts no further screen, so the link is acted on only once.
        assertNull(lastStarted(page));
    }
}
