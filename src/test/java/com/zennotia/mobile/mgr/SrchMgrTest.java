/*
 * Checks SrchMgr's search history, which keeps the three newest distinct searches for each listing
 * kind. It also checks search conditions, each of which links to the last saved condition of its
 * kind. saveHistory and saveCondition write on another thread, so the helpers poll the row count
 * or getPrevUniqueId until the write lands. closeDatabase closes and drops the database singleton
 * between tests.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchHist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrchMgrTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SrchMgr manager = new SrchMgr(context);

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * Counts history rows of every kind together, not just one kind.
     */
    private long stored() throws Exception {
        return AppDatabaseHelper.getInstance(context).getDao(ItemSearchHist.class).countOf();
    }

    /** saveHistory writes on its own thread: wait for the row, so each search gets a later time. */
    private void search(String objind, String data) throws Exception {
        long before = stored();
        manager.saveHistory(objind, data);
        // Waits up to about 2 seconds for the row count to change.
        for (int i = 0; i < 200 && stored() == before; i++) {
            Thread.sleep(10);
        }
        // The extra pause keeps the next search's time later than this one, so the newest-first
        // order is settled.
        Thread.sleep(5);
    }

    private static List<String> data(List<ItemSearchHist> hists) {
        List<String> data = new ArrayList<>();
        for (ItemSearchHist hist : hists) {
            data.add(hist.getData());
        }
        return data;
    }

    @Test
    public void historyKeepsTheThreeNewestDistinctSearchesOfEachKind() throws Exception {
        // Kind S gets cities 1, 2, 3, 1 again and 4. The repeated 1 is not kept twice, and keeping
        // the three newest drops 2, leaving 4, 1 and 3.
        search("S", "{\"city\":[\"1\"]}");
        search("S", "{\"city\":[\"2\"]}");
        search("S", "{\"city\":[\"3\"]}");
        search("S", "{\"city\":[\"1\"]}");
        search("S", "{\"city\":[\"4\"]}");
        search("R", "{\"city\":[\"9\"]}");

        assertEquals(Arrays.asList("{\"city\":[\"4\"]}", "{\"city\":[\"1\"]}", "{\"city\":[\"3\"]}"),
                data(manager.getRecentHistory("S")));
        assertEquals(4, stored()); // the older searches of "S" are gone, "R" keeps its own
        assertEquals(Arrays.asList("{\"city\":[\"9\"]}"), data(manager.getHistory("R")));

        manager.clearHistory("S");
        assertEquals(0, manager.getRecentHistory("S").size());
        // Clearing S leaves only R's single row.
        assertEquals(1, stored());
    }

    @Test
    public void eachConditionLinksToTheLastSavedOneOfItsKind() throws Exception {
        ItemSearchCondition first = manager.createCondition("S", new HashMap<>());
        assertNull(first.getPrevUniqueId());
        manager.saveCondition("S", first);
        // Waits up to about 2 seconds for the saved condition to become the previous one for kind
        // S.
        for (int i = 0; i < 200 && manager.getPrevUniqueId("S") == null; i++) {
            Thread.sleep(10);
        }

        ItemSearchCondition second = manager.createCondition("S", new HashMap<>());
        // The second condition points back to the first, while R has nothing saved and so gets no
        // link.
        assertEquals(first.getUniqueId(), second.getPrevUniqueId());
        assertNotEquals(first.getUniqueId(), second.getUniqueId());
        assertNull(manager.createCondition("R", new HashMap<>()).getPrevUniqueId());
    }
}
