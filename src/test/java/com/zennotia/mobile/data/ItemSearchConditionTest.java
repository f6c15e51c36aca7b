/*
 * Plain JUnit checks of ItemSearchCondition: that clone gives a copy whose condition map and sets
 * can change without touching the first, and which JSON body Gson makes from it.
 */
package com.zennotia.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ItemSearchConditionTest {

    /** A list screen clones the search for another sort or page; the first search stays as it was. */
    @Test
    public void cloneCopiesTheCondition() {
        ItemSearchCondition cond = new ItemSearchCondition();
        cond.setUniqueId("u1");
        Map<String, Set<String>> map = new LinkedHashMap<>();
        map.put("city", new LinkedHashSet<>(Arrays.asList("1")));
        cond.setCondition(map);

        ItemSearchCondition copy = (ItemSearchCondition) cond.clone();
        // Adds a key, a second city and a new id on the copy only; the original keeps no page, one
        // city and "u1", so clone copies the map and the sets inside it.
        copy.getCondition().put("page", Arrays.asList("2"));
        ((Set<String>) copy.getCondition().get("city")).add("2");
        copy.setUniqueId("u2");

        assertFalse(cond.getCondition().containsKey("page"));
        assertEquals(1, ((Set<?>) cond.getCondition().get("city")).size());
        assertEquals("u1", cond.getUniqueId());
        assertTrue(copy.getCondition().containsKey("page"));
    }

    /** The body the search tasks send. */
    @Test
    public void serializesAsTheSearchBody() {
        ItemSearchCondition cond = new ItemSearchCondition();
        cond.setUniqueId("abc");
        cond.setPrevUniqueId("prev");
        cond.setHistoryDisable(true);
        cond.getCondition().put("zipcode", new LinkedHashSet<>(Arrays.asList("100", "103")));
        // A plain number beside the sets, serialized as a number and not an array.
        cond.getCondition().put("sortList", 1);
        // Only the northeast corner is set; LatLng is written with latitude and longitude fields.
        cond.setLatLngNe(new LatLng(25.1, 121.6));

        JsonObject json = new Gson().toJsonTree(cond).getAsJsonObject();
        assertEquals("abc", json.get("uniqueId").getAsString());
        assertEquals("prev", json.get("prevUniqueId").getAsString());
        assertTrue(json.get("historyDisable").getAsBoolean());
        assertEquals("103", json.getAsJsonObject("condition").getAsJsonArray("zipcode").get(1).getAsString());
        assertEquals(1, json.getAsJsonObject("condition").get("sortList").getAsInt());
        assertEquals(121.6, json.getAsJsonObject("latLngNe").get("longitude").getAsDouble(), 0);
        // No zoom was set, and no zoom key appears in the body.
        assertFalse(json.has("zoom"));
    }
}
