package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private static Intent view(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost" + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The system hands the link to the screen of the manifest's filter, which opens what it names. */
    private MainPageActivity openLink(String path) {
        Intent link = view(path);
        assertEquals(MainPageActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, link).setup().get();
        Sessions.waitFor(() -> page.adapter.isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return page;
    }

    private static Intent lastStarted(MainPageActivity page) {
        Intent last = null;
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void eachAppLinkOpensItsScreenAndABadIdOpensHome() {
        assertEquals(ItemMapSearchActivity.class.getName(),
                lastStarted(openLink("/applink/mapsearch/sell")).getComponent().getClassName());

        Intent item = lastStarted(openLink("/applink/item/sell?ehid=2001"));
        assertEquals(SellItemDetailActivity3.class.getName(), item.getComponent().getClassName());
        assertEquals("2001", item.getStringExtra("hid"));

        Intent chat = lastStarted(openLink("/applink/item/rent-chat?ehid=2001"));
        assertEquals(RentItemDetailActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(SellItemDetailActivity3.Func.chatroom, chat.getSerializableExtra("func"));

        assertEquals(1, openLink("/applink/favorite/list/sell").tabHost.getCurrentTabIndex());

        MainPageActivity home = openLink("/applink/item/sell?ehid=abc");
        assertEquals(0, home.tabHost.getCurrentTabIndex());
        assertNull(lastStarted(home));
    }

    @Test
    public void deepLinksToAListOrAListingReachTheirScreens() {
        assertEquals(SellItemListActivity3.class.getName(), app.getPackageManager()
                .resolveActivity(view("/sell/list?city=1"), 0).activityInfo.name);
        assertEquals(SellItemListActivity.class.getName(), app.getPackageManager()
                .resolveActivity(view("/rent_search/list?city=1"), 0).activityInfo.name);

        Intent link = view("/item/sell?ehid=2001");
        assertEquals(SellItemDetailActivity3.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SellItemDetailActivity3 detail = Robolectric.buildActivity(SellItemDetailActivity3.class, link).setup().get();
        Sessions.waitFor(() -> detail.getItem2() != null);
        assertEquals("2001", String.valueOf(detail.getItem2().getHid()));
    }
}
