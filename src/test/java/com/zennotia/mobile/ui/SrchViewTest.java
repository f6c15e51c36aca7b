/*
 * Exercises the search form against three options seeded into the database before each test: a
 * single-choice city, a multiple-choice zipcode whose details carry the city value they belong to,
 * and a single-choice price. Each test reads the options loaded through SrchMgr, so the setup must
 * finish before any view is built, and the database helper singleton is closed and reset
 * afterwards. The tests cover reading a conditions JSON into a selection and a description,
 * toggling picks and dispatching them, and clearing the city from its list row.
 */
package com.zennotia.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.mgr.SrchMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import db.AppDatabaseHelper;

/** The search form's options: what a conditions JSON picks, how picks change, how they read. */
@RunWith(RobolectricTestRunner.class)
public class SrchViewTest {
    private Activity activity;
    private List<ItemSearchOption2> options;

    @Before
    public void storeOptions() throws Exception {
        // The static cache is cleared first so each test starts without options cached by an
        // earlier one.
        SrchMgr.optionCache.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dao<ItemSearchOption2, Integer> dao = AppDatabaseHelper.getInstance(activity).getDao(ItemSearchOption2.class);
        option(dao, "city", false, null, "台北市", "1", null, "新北市", "2", null);
        option(dao, "zipcode", true, "city", "中正區", "100", "1", "大安區", "106", "1", "板橋區", "220", "2");
        option(dao, "price", false, null, "不限", "", null, "500萬以下", "0,500", null, "500-1000萬", "500,1000", null);
        options = new SrchMgr(activity).getOptions("S");
    }

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(activity).closeIfOpen();
        // Resetting the singleton makes the next test's getInstance build a helper for its own
        // activity.
        AppDatabaseHelper.instance = null;
    }

    /**
     * Details come in triples of name, value and group, so their count must be a multiple of
     * three. The option's sort is the row count before its insert, giving city 0, zipcode 1 and
     * price 2, and detail sorts are 0, 3, 6.
     */
    private static void option(Dao<ItemSearchOption2, Integer> dao, String key, boolean multiple, String parent,
            String... details) throws Exception {
        ItemSearchOption2 option = new ItemSearchOption2("S", key, key);
        option.setMultiple(multiple);
        option.setParentOption(parent);
        option.setSort((int) dao.countOf());
        ForeignCollection<ItemSearchOptionDetail2> collection = dao.getEmptyForeignCollection("details");
        option.setDetails(collection);
        dao.create(option);
        for (int i = 0; i < details.length; i += 3) {
            ItemSearchOptionDetail2 detail = new ItemSearchOptionDetail2();
            detail.setName(details[i]);
            detail.setValue(details[i + 1]);
            detail.setGroupId(details[i + 2]);
            detail.setSort(i);
            option.addDetail(detail);
        }
    }

    /**
     * The listener hands out the seeded options and no histories, and appends every dispatched
     * selection to searched; the other callbacks do nothing.
     */
    private SrchView view(final List<Map<String, Set<String>>> searched) {
        return new SrchView(activity, new SrchView.SearchListener() {
            public List<ItemSearchOption2> getOptions() {
                return options;
            }

            public List<ItemSearchHist> loadHistories() {
                return new ArrayList<>();
            }

            public void onSelectionUpdated(Map<String, Set<String>> cond) {
                searched.add(cond);
            }

            public void onLandmarkChanged(String text) {
            }

            public void onKeywordChanged(String text) {
            }

            public void onSearchClicked() {
            }

            public void onHistoryClearRequested() {
            }

            public void onHistorySelected(ItemSearchHist hist) {
            }
        });
    }

    /**
     * Takes key and value pairs, splitting each value on '|', so "zipcode", "100|106" gives
     * zipcode mapped to {100, 106}.
     */
    private static Map<String, Set<String>> cond(String... pairs) {
        Map<String, Set<String>> cond = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            cond.put(pairs[i], new HashSet<>(Arrays.asList(pairs[i + 1].split("\\|"))));
        }
        return cond;
    }

    @Test
    public void conditionsPickTheirOptionsAndReadAsTheChoicesNamesWithRangesOfOnesOwn() {
        String json = "{\"city\":[\"1\"],\"zipcode\":[\"100\"],\"price\":[\"800,1200\"],\"page\":[\"1\"]}";
        // The expected map has no page key, since page is not a seeded option, and keeps 800,1200
        // though no price detail has that value.
        assertEquals(cond("city", "1", "zipcode", "100", "price", "800,1200"), SrchView.buildSelection(activity, options, json));
        assertEquals("台北市 中正區 800-1200萬", SrchView.buildDescription(activity, options, json));
        assertEquals("500萬以下", SrchView.buildDescription(activity, options, "{\"price\":[\"0,500\"]}"));
    }

    @Test
    public void aCityDropsTheAreasOfTheLastOneAndASingleChoiceReplacesWhileAMultipleOneToggles() {
        List<Map<String, Set<String>>> searched = new ArrayList<>();
        SrchView view = view(searched);
        view.applyQuery("{\"city\":[\"1\"],\"zipcode\":[\"100\"]}", false);
        ItemSearchOption2 city = options.get(0), zipcode = options.get(1), price = options.get(2);

        // Zipcode is multiple, so 106 joins 100; price is single, so 500,1000 then replaces 0,500.
        view.srchAdapter.togglePick(zipcode, "106");
        view.srchAdapter.togglePick(price, "0,500");
        view.srchAdapter.togglePick(price, "500,1000");
        view.dispatchSelection();
        assertEquals(cond("city", "1", "zipcode", "100|106", "price", "500,1000"), searched.get(0));

        // Toggling 100 again removes it, leaving 106; picking the empty price value (不限) drops
        // price; city 2 replaces 1, and 106, grouped under city 1, is dropped, leaving only city
        // 2.
        view.srchAdapter.togglePick(zipcode, "100");
        view.srchAdapter.togglePick(price, "");
        view.srchAdapter.togglePick(city, "2");
        view.dispatchSelection();
        assertEquals(cond("city", "2"), searched.get(1));
        assertFalse(view.currentSelection().containsKey("zipcode"));
    }

    /** 清除 on the city, as 不限, takes its areas with it. */
    @Test
    public void clearingTheCityClearsItsAreasToo() {
        SrchView view = view(new ArrayList<>());
        view.applyQuery("{\"city\":[\"1\"],\"zipcode\":[\"100\"],\"price\":[\"0,500\"]}", false);
        // The view is measured and laid out so the list binds its rows; before that,
        // findViewHolderForAdapterPosition finds no holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);

        SrchAdapter.OptionHolder city = (SrchAdapter.OptionHolder)
                view.rvList.findViewHolderForAdapterPosition(view.srchAdapter.flatPositionOf("city"));
        city.clearView.performClick();
        // Only price survives: city and its zipcode 100 are both gone.
        assertEquals(cond("price", "0,500"), view.currentSelection());
    }
}
