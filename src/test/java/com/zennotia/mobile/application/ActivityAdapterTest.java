/*
 * Tests ActivityAdapter, the helper MainPageActivity holds as adapter: its guard against double
 * taps, logging in from an app-link token before its function runs, opening a site address in its
 * own screen, building page addresses and parsing encoded ids. Each test builds its own page, and
 * Sessions.reset clears the member afterwards.
 */
package com.zennotia.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.QuotActivity;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void aSecondTapWithinHalfASecondIsIgnored() {
        ActivityAdapter adapter = Robolectric.buildActivity(MainPageActivity.class).setup().get().adapter;
        // The first tap passes and a second one straight after is refused and counts as repeated;
        // after 600 ms of looper time, past the half-second window, the tap is no longer repeated
        // and is allowed again.
        assertTrue(adapter.isTapAllowed(true));
        assertFalse(adapter.isTapAllowed(true));
        assertTrue(adapter.isRepeatedTap());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(adapter.isRepeatedTap());
        assertTrue(adapter.isTapAllowed(false));
    }

    @Test
    public void anAppLinkTokenLogsInBeforeItsFunctionRuns() {
        StubServers.start();
        HashMap<String, Object> params = new HashMap<>();
        // The token logs in member 1001 before the home function runs, so the page stays on tab 0.
        params.put("loginToken", "t-1001-welcome");
        Intent intent = new Intent(app, MainPageActivity.class).putExtra("act", "home").putExtra("params", params);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        Sessions.waitFor(() -> new MemberManager(app).getMember() != null);
        assertEquals(1001L, new MemberManager(app).getMember().getId().longValue());
        assertEquals(0, page.tabHost.getCurrentTabIndex());
    }

    @Test
    public void aSitePageWithAScreenOfItsOwnOpensInIt() {
        // "quot/list" opens QuotActivity, with the site address built from web_url passed as loc.
        Intent intent = new Intent(app, MainPageActivity.class).putExtra("redirectUrl", "quot/list");
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(QuotActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(app.getString(R.string.web_url) + "/quot/list", opened.getStringExtra("loc"));
    }

    @Test
    public void pageKeysBecomeSiteAddressesAndEncodedIdsNumbers() {
        ActivityAdapter adapter = Robolectric.buildActivity(MainPageActivity.class).setup().get().adapter;
        // A LinkedHashMap keeps the insertion order, so ehid comes before name in the expected
        // query.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ehid", "e2001");
        params.put("name", "森林 花園");
        params.put("from", null); // left out
        // The null value is dropped, and the name is form-encoded as UTF-8 with its space turned
        // into "+".
        assertEquals(app.getString(R.string.web_url) + "/community_info?ehid=e2001&name=%E6%A3%AE%E6%9E%97+%E8%8A%B1%E5%9C%92",
                adapter.getPageUrlWithParams("community_info", params));
        // A full address is returned as it is when there are no params.
        assertEquals("https://example.org/a?b=1", adapter.getPageUrlWithParams("https://example.org/a?b=1", null));

        // The leading "e" is stripped, so "e2001" becomes "2001" and parses to 2001; "abc" has no
        // number and throws NumberFormatException.
        assertEquals("2001", ActivityAdapter.toHid("e2001"));
        assertEquals(2001, ActivityAdapter.parseInteger("e2001"));
        try {
            ActivityAdapter.parseInteger("abc");
            throw new AssertionError("no number in abc");
        } catch (NumberFormatException expected) {
        }
    }
}
