/*
 * Drives ItemActionManager's take-off, put-back, delete and re-sort calls as a stored agent
 * member, and checks each effect by listing the agent's sale items through a raw RequestTask.
 * setUp stores the agent's session before creating the manager, because hids reads the member id
 * through the manager. tearDown resets the session. hids and done both block in Sessions.waitFor
 * until their callback writes, so each step ends before the next begins. The order of steps
 * matters, since every step changes the server's lists.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.testing.Sessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An agent's listing actions (jobs 41 and 42) through ItemActionManager and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionManagerTest {
    private Activity screen;
    private ItemActionManager mgr;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).create().get();
        Sessions.storeMember(screen, Sessions.AGENT, Sessions.AGENT_PASS);
        mgr = new ItemActionManager(screen);
    }

    @After
    public void tearDown() {
        Sessions.reset(screen);
    }

    /** The hids of the agent's sale listings of one list type (1 stock, 2 live, 3 closed), in the order given. */
    private List<Long> hids(int listType, List<String> sort) {
        // Only page 1 of up to 50 rows is read, so a listing past that point would look absent.
        // src 2, accType 1 and objind "S" are sent as they stand.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mgr.getCurrentMember().getId().toString());
        map.put("listType", listType);
        map.put("pageNum", 1);
        map.put("pageOffset", 50);
        map.put("src", 2);
        map.put("accType", 1);
        map.put("objind", "S");
        // The sort key is sent only when one is given; otherwise the request carries none.
        if (sort != null) {
            map.put("sort", sort);
        }
        // A one-slot array lets the anonymous callback hand back the body. Null means still
        // waiting, and a failure writes an empty string.
        final String[] json = new String[1];
        new RequestTask(new RequestTask.ContextCallback(screen) {
            @Override
            public void onRequestSuccess(ApiResult result) {
                json[0] = result.getJsonData();
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                json[0] = "";
            }
        }, ApiUrls.PUB_ITEM_LIST, map).execute();
        Sessions.waitFor(() -> json[0] != null);
        List<Long> hids = new ArrayList<>();
        // After a failure, the empty string parses to a JSON null, and getAsJsonObject throws here
        // instead of returning an empty list.
        JsonArray items = JsonParser.parseString(json[0]).getAsJsonObject().getAsJsonArray("items");
        for (JsonElement e : items) {
            hids.add(e.getAsJsonObject().get("hid").getAsLong());
        }
        return hids;
    }

    /**
     * Runs an action that reports an error string into msg, then waits until msg leaves the
     * "pending" marker. A null error counts as done, so a caller's assertNull checks for success.
     */
    private String done(java.util.function.Consumer<String[]> action) {
        final String[] msg = {"pending"};
        action.accept(msg);
        Sessions.waitFor(() -> !"pending".equals(msg[0]));
        return msg[0];
    }

    @Test
    public void takesOffPutsBackDeletesAndReorders() {
        // re-sorting puts the listing at the top of the update-time order (first: the server's
        // times are to the second, and putting a listing back on sale re-sorts it too)
        assertNull(done(m -> mgr.updateSortHids("S", Arrays.asList(2008L), null, err -> m[0] = err)));
        assertEquals(Long.valueOf(2008L), hids(2, Arrays.asList("sorttime", "desc")).get(0));

        // Listing 2001 must be live before it is taken off; otherwise the checks that follow would
        // prove nothing.
        assertEquals(true, hids(2, null).contains(2001L));

        assertNull(done(m -> mgr.takeOffItem(2001L, err -> m[0] = err)));
        assertEquals(false, hids(2, null).contains(2001L));
        // A taken-off listing is expected to leave list type 2 and show up under list type 3.
        assertEquals(true, hids(3, null).contains(2001L));

        // Putting 2001 back on sale returns it to the live list.
        assertNull(done(m -> mgr.putOnSale(2001L, err -> m[0] = err)));
        assertEquals(true, hids(2, null).contains(2001L));

        // Deleting 2002 is expected to remove it from the live list.
        assertNull(done(m -> mgr.deleteItem(2002L, err -> m[0] = err)));
        assertEquals(false, hids(2, null).contains(2002L));
    }
}
