/*
 * Tests MapSearchFilterView against search options written directly into the database, with counts
 * coming from the stub server. setUp opens an activity for sale listings, sets a provider with no
 * member, and writes the city, zipcode and price options. It then clears SrchMgr's cache and only
 * after that builds the view. bind gives the view a callback that records the condition and values
 * it applies, so a test can tell whether a choice has been applied yet. The helpers find tabs by
 * title and grid cells among visible views only. After each test the database is closed and its
 * singleton dropped.
 */
package com.zennotia.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapSearchFilterViewTest {
    private Activity activity;
    private MapSearchFilterView view;
    private ItemSearchCondition applied;
    private Map<String, String> appliedValues;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // setup() takes the activity through create, start and resume; objind "S" matches the
        // options written below.
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("objind", "S")).setup().get();
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                // No member: the filter's count requests go without an identity.
                return null;
            }

            @Override
            public String getBaseUrl() {
                return activity.getString(R.string.base_url);
            }
        });
        // the search options as the start-up sync stores them: cities, their areas, prices by city
        option("city", false, new String[][]{{"台北市", "1", null}, {"新北市", "2", null}});
        // The third column is the group id, the city value a detail belongs to. Zipcodes 100 and
        // 106 belong to city 1 and 220 to city 2; the prices are split the same way.
        option("zipcode", true, new String[][]{{"中正區", "100", "1"}, {"大安區", "106", "1"}, {"板橋區", "220", "2"}});
        option("price", false, new String[][]{{"1000萬以下", "0,1000", "1"}, {"1000-3000萬", "1000,3000", "1"}, {"3000萬以上", "3000,", "1"},
                {"800萬以下", "0,800", "2"}, {"800萬以上", "800,", "2"}});
        // Cleared after the options are written and before the view is built.
        new SrchMgr(activity).clearCache();
        view = new MapSearchFilterView(activity);
        activity.setContentView(view);
    }

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(activity).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * dao.create comes first, so the option has its generated id when each detail is added through
     * its foreign collection. Cities pass a null group id.
     */
    private void option(String key, boolean multiple, String[][] details) throws Exception {
        Dao<ItemSearchOption2, Integer> dao = AppDatabaseHelper.getInstance(activity).getDao(ItemSearchOption2.class);
        ItemSearchOption2 option = new ItemSearchOption2("S", key, key);
        option.setMultiple(multiple);
        ForeignCollection<ItemSearchOptionDetail2> collection = dao.getEmptyForeignCollection("details");
        option.setDetails(collection);
        dao.create(option);
        for (String[] d : details) {
            ItemSearchOptionDetail2 detail = new ItemSearchOptionDetail2();
            detail.setName(d[0]);
            detail.setValue(d[1]);
            detail.setGroupId(d[2]);
            option.addDetail(detail);
        }
    }

    /**
     * Idles the main looper 50 ms and sleeps 20 ms per round for up to 20 s, then asserts, so a
     * timeout fails as "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The tab row's children are cast to TextView and matched on their title; an unknown title
     * fails the test.
     */
    private View tab(String title) {
        ViewGroup tabs = view.findViewById(R.id.filterTabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The grid cell of a choice among the shown blocks. */
    private View choice(String name) {
        List<View> found = cells(name);
        assertEquals(name, 1, found.size());
        return found.get(0);
    }

    private List<View> cells(String name) {
        List<View> found = new ArrayList<>();
        collect(view.findViewById(R.id.filterMenu), name, found);
        return found;
    }

    /**
     * Skips any subtree that is not VISIBLE. A grid's cells are built from its adapter, one per
     * item, rather than read from the grid's children.
     */
    private static void collect(View v, String name, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof GridView) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (cell instanceof TextView && ((TextView) cell).getText().toString().equals(name)) {
                    found.add(cell);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), name, found);
            }
        }
    }

    private String count() {
        return ((TextView) view.findViewById(R.id.filterCountText)).getText().toString();
    }

    private void bind(ItemSearchCondition condition) {
        // Only onConditionChanged records anything; the other callbacks are left empty.
        view.bindSearchFilter(condition, new MapSearchFilterView.FilterCallback() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void onLinkClick() {
            }

            @Override
            public void onTrackClick(String action, String label, String value) {
            }

            @Override
            public void onConditionChanged(ItemSearchCondition condition, Map<String, String> values) {
                applied = condition;
                appliedValues = values;
            }

            @Override
            public void onSheetExpand() {
            }
        }, true);
    }

    @Test
    public void choicesOfTheCitysPricesCountLiveAndApplyAsTheCondition() throws Exception {
        ItemSearchCondition condition = new ItemSearchCondition();
        // City 1 is chosen before binding, so the price tab shows that city's prices.
        condition.getCondition().put("city", new HashSet<>(Arrays.asList("1")));
        bind(condition);
        assertTrue(view.isReady());

        tab("價格").performClick();
        // the listings of 台北市 on sale
        waitFor(() -> count().equals("共 3 筆物件"));
        // Taipei's prices only
        assertTrue(cells("800萬以下").isEmpty());

        // Choosing a price only changes the live count: applied stays null until filterApply is
        // pressed.
        choice("1000-3000萬").performClick();
        waitFor(() -> count().equals("共 2 筆物件"));
        assertNull(applied);

        view.findViewById(R.id.filterApply).performClick();
        // Applying hands on the chosen detail's value, "1000,3000", both in the condition's price
        // set and as the price value; the menu then closes.
        assertEquals(new HashSet<>(Arrays.asList("1000,3000")), applied.getCondition().get("price"));
        assertEquals("1000,3000", appliedValues.get("price"));
        assertEquals(View.GONE, view.findViewById(R.id.filterMenu).getVisibility());
        // the condition applied is the one the filter keeps
        assertEquals(applied.getCondition().get("price"), view.getLastSearchCondition().getCondition().get("price"));
    }

    @Test
    public void countConditionDropsTheChoicesOfNothing() {
        ItemSearchCondition condition = new ItemSearchCondition();
        Map<String, Object> map = condition.getCondition();
        map.put("city", new HashSet<>(Arrays.asList("1")));
        map.put("zipcode", new HashSet<>(Arrays.asList("0")));
        map.put("room", new HashSet<String>());
        map.put("price", new HashSet<>(Arrays.asList("", "1000,3000")));

        // The zipcode holding only "0" and the empty room set are dropped, leaving only city and
        // price.
        ItemSearchCondition count = MapSearchFilterView.toCountCondition(condition);

        Map<String, Set<String>> kept = new LinkedHashMap<>(count.getCondition());
        assertEquals(new HashSet<>(Arrays.asList("city", "price")), kept.keySet());
        // the condition given is left as it was
        assertTrue(condition.getCondition().containsKey("room"));
        // A null condition gives null.
        assertNull(MapSearchFilterView.toCountCondition(null));
    }

    @Test
    public void areaChosenOnTheMapReplacesTheCityAndAreaOnce() {
        bind(new ItemSearchCondition());
        // The first call changes the area and returns true; the same city and area again returns
        // false. City "0" with a null area then returns true and leaves zipcode empty.
        assertTrue(view.selectArea("1", "106"));
        assertFalse(view.selectArea("1", "106"));
        assertEquals(new HashSet<>(Arrays.asList("106")), view.getLastSearchCondition().getCondition().get("zipcode"));
        assertTrue(view.selectArea("0", null));
        assertTrue(((Set<?>) view.getLastSearchCondition().getCondition().get("zipcode")).isEmpty());
    }
}
