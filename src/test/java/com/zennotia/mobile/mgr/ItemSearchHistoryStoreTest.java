/*
 * Checks that ItemSearchHistoryStore keeps only the last saved search condition for each search
 * code, and that its range check rejects a start above the end. The first test saves two sell
 * conditions and one rent condition on one activity and reads them back. One read goes through a
 * store built without a code, showing that lookup follows the key passed to loadSearchCondition,
 * not the store's own code.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zennotia.mobile.data.ItemSearchOptonInputRange;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemSearchHistoryStoreTest {

    @Test
    public void lastConditionIsKeptPerSearchCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ItemSearchHistoryStore sell = new ItemSearchHistoryStore("S");
        ItemSearchHistoryStore rent = new ItemSearchHistoryStore("R");
        Map<String, List<String>> older = new HashMap<>();
        older.put("city", Arrays.asList("2"));
        Map<String, List<String>> latest = new HashMap<>();
        latest.put("city", Arrays.asList("1"));
        latest.put("room", Arrays.asList("2", "3"));
        ItemSearchOptonInputRange price = new ItemSearchOptonInputRange("price");
        price.setStartValue("100");
        price.setEndValue("500");

        // The older sell condition has no ranges and option 3. The later save is expected to
        // replace it entirely, ranges and option title included.
        sell.saveSearchCondition(activity, sell.searchCode, older, null, "3", "Keelung");
        sell.saveSearchCondition(activity, sell.searchCode, latest, Arrays.asList(price), "7", "Taipei");
        // Null ranges, option id and title: loading this back gives an empty range list and no
        // latestOptId key.
        rent.saveSearchCondition(activity, rent.searchCode, older, null, null, null);

        // A store created without a code still finds the sell data under the sellSearchCode key.
        Map<String, Object> loaded = new ItemSearchHistoryStore().loadSearchCondition(activity, "sellSearchCode");
        assertEquals(latest, loaded.get("latestConditionData"));
        // The loaded map holds Object values, so the range list needs an unchecked cast.
        List<ItemSearchOptonInputRange> ranges = (List<ItemSearchOptonInputRange>) loaded.get("latestInputRangeData");
        assertEquals("500", ranges.get(0).getEndValue());
        assertEquals("7", loaded.get("latestOptId"));
        assertEquals("Taipei", loaded.get("latestOptTitle"));

        Map<String, Object> rentLoaded = rent.loadSearchCondition(activity, "rentSearchCode");
        assertEquals(older, rentLoaded.get("latestConditionData"));
        assertEquals(Collections.emptyList(), rentLoaded.get("latestInputRangeData"));
        assertFalse(rentLoaded.containsKey("latestOptId"));
        // A key that was never saved yields an empty map rather than null.
        assertTrue(sell.loadSearchCondition(activity, "otherSearchCode").isEmpty());
    }

    @Test
    public void rangeIsValidUnlessItsStartPassesItsEnd() {
        ItemSearchHistoryStore store = new ItemSearchHistoryStore();
        // An empty start passes, equal values pass, and only a start above the end fails. Ten
        // against five failing shows the values are compared as numbers, because as plain strings
        // "10" sorts before "5" and would pass.
        assertTrue(store.isRangeValid("", "5"));
        assertTrue(store.isRangeValid("5", "5"));
        assertFalse(store.isRangeValid("10", "5"));
    }
}
