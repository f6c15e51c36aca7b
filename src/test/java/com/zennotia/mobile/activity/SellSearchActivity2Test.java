/*
 * Checks that a saved sale search, handed to SellSearchActivity2 together with the search flag,
 * runs at once without the form being touched. The search then opens SellItemListActivity3 with
 * the stub server's result count. Config options are synced before each test and the session is
 * reset after.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.testing.Sessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SellSearchActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void aSavedSaleSearchRunsAgainInTheOlderForm() {
        // as the saved search's 重新搜尋 opens the form: the first city (台北市) with its three districts, its 1000-2000萬 choice
        SearchHistory saved = new Gson().fromJson(
                "{\"data\":\"{\\\"city_s\\\":[\\\"0\\\"],\\\"zipcode_s\\\":[\\\"0\\\",\\\"1\\\",\\\"2\\\"],\\\"listprice_l\\\":[\\\"1000,2000\\\"]}\"}", SearchHistory.class);
        Intent form = new Intent(app, SellSearchActivity2.class).putExtra("searchHistory", saved).putExtra("search", true);
        SellSearchActivity2 search = Robolectric.buildActivity(SellSearchActivity2.class, form).setup().get();
        // Peeking does not consume the started intent, so the wait can poll it;
        // getNextStartedActivity then takes it off the queue.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(SellItemListActivity3.class.getName(), found.getComponent().getClassName());
        // The seed holds one listing matching these filters, so numFound is 1.
        assertEquals(1L, (long) ((ItemSearchResult) found.getSerializableExtra("itemSearchResult")).getNumFound());
    }
}
