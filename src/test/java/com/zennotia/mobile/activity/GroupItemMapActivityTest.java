/*
 * Follows a rent search into its map. A saved search, replayed through the rent search form,
 * produces the result list, and the list's menu button opens the rent map. The map must place the
 * expected listings either as single markers, kept in markerItems (marker to item), or as
 * clusters, kept in clusterItems (marker to Cluster). After zooming out, a marker click opens a
 * bottom sheet whose list must match that marker's listings, sort by rent and open a tapped
 * listing's detail. setUp syncs config before any activity runs, and tearDown resets the session.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.testing.Sessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupItemMapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /**
     * Collects hids as strings in a TreeSet, so duplicates fold together and two sets compare
     * regardless of order.
     */
    private static Set<String> hids(Iterable<Item> items) {
        Set<String> hids = new TreeSet<>();
        for (Item item : items) {
            hids.add(String.valueOf(item.getHid()));
        }
        return hids;
    }

    @Test
    public void aRentResultListsMapButtonShowsItsListingsAndAMarkerListsThemToOpen() {
        // a rent search in 台北市, as the saved search's 重新搜尋 runs it, lists its listings
        SearchHistory saved = new Gson().fromJson("{\"data\":\"{\\\"city_s\\\":[\\\"0\\\"],\\\"zipcode_s\\\":[]}\"}", SearchHistory.class);
        Intent form = new Intent(app, RentSearchActivity2.class).putExtra("searchHistory", saved).putExtra("search", true);
        RentSearchActivity2 search = Robolectric.buildActivity(RentSearchActivity2.class, form).setup().get();
        // The form starts the list asynchronously, hence the wait for a queued intent.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        RentItemListActivity list = Robolectric.buildActivity(RentItemListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();

        // the list's map button
        list.findViewById(R.id.btn_menu).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(RentGroupItemMapActivity.class.getName(), opened.getComponent().getClassName());
        RentGroupItemMapActivity map = Robolectric.buildActivity(RentGroupItemMapActivity.class, opened).setup().get();
        // Depending on zoom, listings land as single markers or as clusters, so either map being
        // non-empty means placement has happened.
        Sessions.waitFor(() -> !map.markerItems.isEmpty() || !map.clusterItems.isEmpty());
        Set<String> shown = hids(map.markerItems.values());
        for (Cluster<Item> cluster : map.clusterItems.values()) {
            shown.addAll(hids(cluster.getItems()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("3001", "3002", "3003")), shown);

        // zoomed out, the listings near each other gather on one marker
        map.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition.Builder().target(map.map.getCameraPosition().target).zoom(11f).build()));
        Sessions.waitFor(() -> !map.clusterItems.isEmpty());
        // a marker's listings in the sheet, and one opened
        Marker marker = map.clusterItems.isEmpty() ? map.markerItems.keySet().iterator().next() : map.clusterItems.keySet().iterator().next();
        Set<String> onMarker = map.clusterItems.containsKey(marker)
                ? hids(map.clusterItems.get(marker).getItems()) : hids(Arrays.asList(map.markerItems.get(marker)));
        // The marker click listener is called directly, as the map would call it on a tap.
        map.new MarkerClickListener().onMarkerClick(marker);
        Sessions.waitFor(() -> map.bottomSheetDialog != null && map.bottomSheetDialog.isShowing());
        ListView sheet = map.bottomSheetDialog.findViewById(R.id.itemList);
        Set<String> listed = new TreeSet<>();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            listed.add(String.valueOf(((Item) sheet.getAdapter().getItem(i)).getHid()));
        }
        assertEquals(onMarker, listed);
        // the sheet's 租金 sort orders its listings by rent, low to high
        map.bottomSheetDialog.findViewById(R.id.sortByPrice).performClick();
        List<Double> rents = new ArrayList<>();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            rents.add(((Item) sheet.getAdapter().getItem(i)).rentalraw);
        }
        List<Double> sorted = new ArrayList<>(rents);
        Collections.sort(sorted);
        assertEquals(sorted, rents);
        // Row 0 is clicked with no view. Since sorting can change which listing comes first, the
        // detail's hid is only checked to be among the listed ones.
        sheet.performItemClick(null, 0, 0);
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(RentItemDetailActivity3.class.getName(), detail.getComponent().getClassName());
        assertTrue(listed.contains(detail.getStringExtra("hid")));
    }
}
