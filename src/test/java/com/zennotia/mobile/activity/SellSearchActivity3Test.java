package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.ItemListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SellSearchActivity3Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private static List<Long> hids(ItemListAdapter adapter) {
        List<Long> hids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            hids.add(adapter.getItem(i).getHid());
        }
        return hids;
    }

    @Test
    public void aSaleSearchWithACityAndAPriceRangeListsItsListingsSortedAndPaged() {
        Intent form = new Intent(app, SellSearchActivity3.class).putExtra("data", "{\"city\":[\"1\"],\"price\":[\"1000,3000\"]}");
        SellSearchActivity3 search = Robolectric.buildActivity(SellSearchActivity3.class, form).setup().get();
        Sessions.click(search.getWindow().getDecorView(), "搜 尋");
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(SellItemListActivity3.class.getName(), found.getComponent().getClassName());
        assertEquals(2L, (long) ((ItemSearchResult) found.getSerializableExtra("itemSearchResult")).getNumFound());

        SellItemListActivity3 list = Robolectric.buildActivity(SellItemListActivity3.class, found).setup().get();
        ItemListAdapter rows = list.itemListView.getAdapter();
        list.sortBy("listprice", true);
        Sessions.waitFor(() -> hids(rows).equals(Arrays.asList(2003L, 2002L)));
        list.sortBy("listprice", false);
        Sessions.waitFor(() -> hids(rows).equals(Arrays.asList(2002L, 2003L)));

        list.loadFirstPage(); // the page after the last one: nothing more
        Sessions.waitFor(() -> "已載入完畢！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(2002L, 2003L), hids(rows));
    }
}
