/*
 * Checks the nearby-search maps for sale and rent. The expected set is computed straight from the
 * stub server's seed: listed listings of one kind within 3 km of a fixed point. That set is
 * compared with the hids the map holds on single markers and inside clusters. The tests start from
 * the search form's first tile, open the map from the intent it starts, and for rent follow a
 * marker into its list sheet and on to a detail page. A test with location switched off checks
 * that the settings offer appears instead. setUp syncs the config, stores a member and grants
 * location permissions, and tearDown resets the session.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.clustering.Cluster;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.testing.Sessions;

import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SellLocationGroupItemMapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Sessions.syncConfig(app);
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        // the device's location allowed
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** The seed's listed sale or rent listings within the nearby search's 3 km of the device. */
    private static Set<String> listedNearby(String objind) {
        // Reads the seed file from a path relative to the working directory. It keeps listings of
        // the given objind with status "L" within 3000 metres of 25.0301, 121.5352. A TreeSet is
        // used so the result compares directly with shownOnMap. A read failure fails the test as
        // an AssertionError.
        Set<String> hids = new TreeSet<>();
        try (FileReader reader = new FileReader("stubs/server/seed.json")) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("listings")) {
                JsonObject l = e.getAsJsonObject();
                float[] metres = new float[1];
                Location.distanceBetween(25.0301, 121.5352, l.get("lat").getAsDouble(), l.get("lng").getAsDouble(), metres);
                if (l.get("objind").getAsString().equals(objind) && l.get("status").getAsString().equals("L") && metres[0] <= 3000) {
                    hids.add(l.get("hid").getAsString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return hids;
    }

    /**
     * Unions the hids of single-item markers and of every item inside a cluster marker, as
     * strings, so one set covers both ways a listing can be drawn.
     */
    private static Set<String> shownOnMap(SellLocationGroupItemMapActivity map) {
        Set<String> hids = new TreeSet<>();
        for (Item item : map.markerItems.values()) {
            hids.add(String.valueOf(item.getHid()));
        }
        for (Cluster<Item> cluster : map.markerClusters.values()) {
            for (Item item : cluster.getItems()) {
                hids.add(String.valueOf(item.getHid()));
            }
        }
        return hids;
    }

    private static SellLocationGroupItemMapActivity open(Class<? extends SellLocationGroupItemMapActivity> screen, Intent intent) {
        // locate is applied to the built activity before setup() drives its lifecycle. The wait
        // then holds until at least one listing is on the map.
        ActivityController<? extends SellLocationGroupItemMapActivity> controller = Robolectric.buildActivity(screen, intent);
        ItemMapSearchActivityTest.locate(controller.get());
        controller.setup();
        Sessions.waitFor(() -> !shownOnMap(controller.get()).isEmpty());
        return controller.get();
    }

    @Test
    public void nearbySaleSearchOfTheOlderFormShowsTheListingsAroundTheDevice() {
        SellSearchActivity2 form = Robolectric.buildActivity(SellSearchActivity2.class).setup().get();
        ItemMapSearchActivityTest.locate(form);
        // the form's 附近買屋 tile
        form.mExpandableHeightGridView.performItemClick(null, 0, 0);
        Sessions.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent nearby = shadowOf(form).getNextStartedActivity();
        assertEquals(SellLocationGroupItemMapActivity.class.getName(), nearby.getComponent().getClassName());
        // The "total" extra carries the count as a string, so it is compared with the expected
        // set's size converted to text.
        assertEquals(String.valueOf(listedNearby("S").size()), nearby.getStringExtra("total"));
        assertEquals(listedNearby("S"), shownOnMap(open(SellLocationGroupItemMapActivity.class, nearby)));
    }

    @Test
    public void nearbyRentSearchShowsTheListingsAroundTheDeviceAndAMarkerListsThemToOpen() {
        RentSearchActivity2 form = Robolectric.buildActivity(RentSearchActivity2.class).setup().get();
        // the device is in Taipei's 大安區
        ItemMapSearchActivityTest.locate(form);
        // the form's 附近租屋 tile
        form.mExpandableHeightGridView.performItemClick(null, 0, 0);
        Sessions.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent nearby = shadowOf(form).getNextStartedActivity();
        assertEquals(RentLocationGroupItemMapActivity.class.getName(), nearby.getComponent().getClassName());

        SellLocationGroupItemMapActivity map = open(RentLocationGroupItemMapActivity.class, nearby);
        assertFalse(listedNearby("R").isEmpty());
        assertEquals(listedNearby("R"), shownOnMap(map));

        // a marker's listings in the sheet, and one opened
        Marker marker = map.markerItems.isEmpty() ? map.markerClusters.keySet().iterator().next() : map.markerItems.keySet().iterator().next();
        Set<String> onMarker = new TreeSet<>();
        if (map.markerItems.containsKey(marker)) {
            onMarker.add(String.valueOf(map.markerItems.get(marker).getHid()));
        } else {
            for (Item item : map.markerClusters.get(marker).getItems()) {
                onMarker.add(String.valueOf(item.getHid()));
            }
        }
        // The inner click listener is called directly, as the map would call it, and it opens the
        // sort sheet listing that marker's items.
        map.new MarkerClickListener().onMarkerClick(marker);
        Sessions.waitFor(() -> map.sortSheet != null && map.sortSheet.isShowing());
        ListView list = map.sortSheet.findViewById(R.id.itemListView);
        Set<String> listed = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(String.valueOf(((Item) list.getAdapter().getItem(i)).getHid()));
        }
        assertEquals(onMarker, listed);
        // The first row of the sheet opens a rent detail page whose hid extra must be one of the
        // marker's listings.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(RentItemDetailActivity3.class.getName(), detail.getComponent().getClassName());
        assertTrue(listed.contains(detail.getStringExtra("hid")));
    }

    @Test
    public void withTheDevicesLocationOffTheRentTileOffersTheLocationSettings() {
        RentSearchActivity2 form = Robolectric.buildActivity(RentSearchActivity2.class).setup().get();
        // Location is switched off on the form's own LocationManager before the tile is tapped, so
        // the tap produces the offer dialog instead of a search.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        form.mExpandableHeightGridView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.open_detecte_lct), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.frames(20);
        // The dialog's positive button starts the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
    }
}
