/*
 * Checks the intel screen's three tabs after the member runs a sell search built from a data
 * extra, with city 1 and a price range. IntelActivity.pages holds one ItemListView per tab. hids
 * flattens a page's date-grouped rows into a set of listing ids. Each tab loads asynchronously, so
 * every check waits for its page.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.ItemListView;
import com.zennotia.mobile.ui.SearchResultAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IntelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private static Set<Long> hids(ItemListView page) {
        Set<Long> hids = new HashSet<>();
        // headersByDate groups rows under date headers, and every sub item is cast to ItemViewItem
        // to read its hid.
        for (SearchResultAdapter.DateHeaderItem group : page.adapter.headersByDate.values()) {
            for (Object row : group.getSubItems()) {
                hids.add(((SearchResultAdapter.ItemViewItem) row).item.getHid());
            }
        }
        return hids;
    }

    @Test
    public void theTabsListTheSavedSearchsListingsItsPriceCutsAndNothingNewer() {
        Intent form = new Intent(app, SellSearchActivity3.class).putExtra("data", "{\"city\":[\"1\"],\"price\":[\"1000,4000\"]}");
        SellSearchActivity3 search = Robolectric.buildActivity(SellSearchActivity3.class, form).setup().get();
        Sessions.click(search.getWindow().getDecorView(), "搜 尋");
        // Only the queued start of the result list is awaited; that list is never opened, and the
        // intel screen is built next.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        IntelActivity intel = Robolectric.buildActivity(IntelActivity.class).setup().get();
        // the tabs in order: 降價物件, 新屋快報, 好屋推薦
        Sessions.waitFor(() -> hids(intel.pages.get(2)).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList(2001L, 2002L, 2003L)), hids(intel.pages.get(2)));
        Sessions.waitFor(() -> hids(intel.pages.get(0)).size() == 1);
        assertEquals(new HashSet<>(Arrays.asList(2001L)), hids(intel.pages.get(0)));
        // its card adds the unit to the price
        Sessions.waitFor(() -> Sessions.find(intel.pages.get(0), "3,680萬") != null);
        // Tab 1 has nothing to list, which shows as its empty view becoming visible.
        Sessions.waitFor(() -> intel.pages.get(1).emptyView.getVisibility() == View.VISIBLE);
    }
}
