/*
 * Drives the search-options screen from a result list under Robolectric. A sale list is opened on
 * a condition, its options screen is started for a result, a new city is chosen and applied, and
 * the result is handed back so the list searches again. A second test checks how the options
 * panel's adapter splits a custom range with one open side. Sessions.syncConfig runs before each
 * test and Sessions.reset after it, so each test starts from the same loaded configuration.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.ItemListAdapter;
import com.zennotia.mobile.ui.SrchOptChildAlterAdapter;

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
public class SearchOptAlterActivityTest {
    /**
     * Robolectric's application, used as the context for every intent and for the Sessions setup
     * and teardown.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /**
     * Collects the hid of each row the adapter holds into a set, so comparisons ignore row order
     * and a repeated row counts once; an empty adapter gives an empty set.
     */
    private static Set<Long> hids(ItemListAdapter adapter) {
        Set<Long> hids = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            hids.add(adapter.getItem(i).getHid());
        }
        return hids;
    }

    @Test
    public void theOptionsScreenChangesTheSearchOfAResultList() {
        // A sale list ("S") opened on city 1 with two zipcodes, the condition the options screen
        // later replaces; the condition travels as a JSON string extra.
        Intent listed = new Intent(app, SellItemListActivity3.class).putExtra("objind", "S").putExtra("cond", "{\"city\":[\"1\"],\"zipcode\":[\"106\",\"110\"]}");
        SellItemListActivity3 list = Robolectric.buildActivity(SellItemListActivity3.class, listed).setup().get();
        ItemListAdapter rows = list.itemListView.getAdapter();
        // Waits until the first search has filled the list with exactly 2001 and 2002, so the
        // later check sees a change made by the options screen and not the first load.
        Sessions.waitFor(() -> hids(rows).equals(new HashSet<>(Arrays.asList(2001L, 2002L))));

        list.openSearchOptions();
        // This started-for-result intent is used twice: to build the options screen and as the
        // request when the result is delivered back.
        Intent alter = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchOptAlterActivity options = Robolectric.buildActivity(SearchOptAlterActivity.class, alter).setup().get();
        // The taps go by visible text in order: the group label, then a city in it, then the apply
        // button, whose tap ends the screen as the wait below checks.
        Sessions.click(options.getWindow().getDecorView(), "縣市");
        // the areas of 台北市 go with it
        Sessions.click(options.getWindow().getDecorView(), "新北市");
        Sessions.click(options.getWindow().getDecorView(), "套用");
        Sessions.waitFor(options::isFinishing);

        // Delivers the options screen's result intent to the list as RESULT_OK against the
        // original request, which is how the list receives the new condition.
        shadowOf(list).receiveResult(alter, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        // After the new search the rows are 2004 and 2005, and the stored condition holds only the
        // new city: the old city's zipcodes are dropped, not carried over.
        Sessions.waitFor(() -> hids(rows).equals(new HashSet<>(Arrays.asList(2004L, 2005L))));
        assertEquals("{\"city\":[\"2\"]}", list.condJson);
        // no keyword searched: no "為你整理出更多 … 的優質物件" over the results
        assertEquals("", rows.keyword);
    }

    /** A range of one's own with one side open keeps its number on that side. */
    @Test
    public void aOneSidedRangeOfOnesOwnKeepsItsNumberOnItsSide() {
        // An empty condition "{}" is enough, since the test only needs the screen built so that
        // its panel's adapter exists.
        Intent alter = new Intent(app, SearchOptAlterActivity.class).putExtra("objind", "S").putExtra("cond", "{}");
        SrchOptChildAlterAdapter choices = Robolectric.buildActivity(SearchOptAlterActivity.class, alter).setup().get().panel.adapter;
        // parseCustomVal returns a two-element low/high array with the empty string on the open
        // side: "~3000" gives ["", "3000"] and "1000~" gives ["1000", ""].
        assertArrayEquals(new String[]{"", "3000"}, choices.parseCustomVal("~3000"));
        assertArrayEquals(new String[]{"1000", ""}, choices.parseCustomVal("1000~"));
    }
}
