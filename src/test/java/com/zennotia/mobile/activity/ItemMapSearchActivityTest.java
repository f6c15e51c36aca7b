/*
 * Robolectric tests for ItemMapSearchActivity running against stub servers: which listings the map
 * draws, the filter panel and its live count, a marker's sheet and its sorting, city pins when
 * zoomed out, the empty state, the camera-move rule, and the static intent helpers. setUp grants
 * location permission and runs the configuration sync, waiting until SrchMgr reports stored sell
 * options. Expected results come independently from the stub seed file through listedInside and
 * are compared with shownOnMap, which collects hids from both the single-item markers and the
 * clusters of mapHolder. open splits the activity lifecycle so locate can plant a last known
 * position after create. The local waitFor advances the main looper in 100 ms steps so the
 * screen's timers and posted work run, failing after 20 seconds of wall time.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.clustering.Cluster;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.MapEventManager;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import java.io.FileReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ItemMapSearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by the helpers, so every test has to call open before using shownOnMap
     * or bounds.
     */
    private ItemMapSearchActivity activity;

    @Before
    public void setUp() {
        StubServers.start();
        // the device's location allowed
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the search options and map centres, as the main page's start-up sync stores them
        final String[] synced = new String[1];
        // The wait below checks the stored sell options, not the callback's value.
        new DataSyncManager(app).fetchConfigData(err -> synced[0] = err == null ? "" : err);
        waitFor(() -> new SrchMgr(app).hasSellOptions());
    }

    /** The map's count and list requests end within the test: a late answer would redraw its sheet in the next test's start. */
    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** The seed's listed sale listings inside the bounds, by hid. */
    private static Set<String> listedInside(LatLngBounds bounds, String minPrice, String maxPrice) {
        // A TreeSet keeps the hids sorted, so a failed equality check prints both sides in the
        // same order.
        Set<String> hids = new TreeSet<>();
        JsonObject seed;
        // The seed is read relative to the working directory; an IOException becomes an
        // AssertionError and fails the test instead of being declared.
        try (FileReader reader = new FileReader("stubs/server/seed.json")) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        for (JsonElement e : seed.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            double price = l.get("price").getAsDouble();
            // A listing counts only if it is a sale (objind "S"), has status "L", lies inside the
            // bounds and has a price inside the inclusive range; a null bound puts no limit on
            // that side. With "1400" and "2600", 2003's price of 1480 counts, while a listing at
            // 2700 would not.
            if (l.get("objind").getAsString().equals("S") && l.get("status").getAsString().equals("L")
                    && bounds.contains(new LatLng(l.get("lat").getAsDouble(), l.get("lng").getAsDouble()))
                    && (minPrice == null || price >= Double.parseDouble(minPrice))
                    && (maxPrice == null || price <= Double.parseDouble(maxPrice))) {
                hids.add(l.get("hid").getAsString());
            }
        }
        return hids;
    }

    /** The listings the map shows, on their own markers or in clusters. */
    private Set<String> shownOnMap() {
        Set<String> hids = new TreeSet<>();
        // Single markers and clusters are kept in separate maps, so both have to be walked; hids
        // are turned into strings to match the seed's string hids.
        for (MapItem item : activity.mapHolder.itemByMarker.values()) {
            hids.add(String.valueOf(item.getHid()));
        }
        for (Cluster<MapItem> cluster : activity.mapHolder.clusterByMarker.values()) {
            for (MapItem item : cluster.getItems()) {
                hids.add(String.valueOf(item.getHid()));
            }
        }
        return hids;
    }

    /** Runs the screen, its clock going on (its timers and delayed steps), until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, while the looper advances by virtual time, so a
        // condition that never holds fails after twenty real seconds whatever the screen's clock
        // shows.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advancing the looper 100 ms per round fires delayed posts and timers, and the short
            // sleep gives background threads, such as stub server answers, time to finish.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private LatLngBounds bounds() {
        // The visible region comes from the map's projection, so it follows every camera move the
        // tests make.
        return activity.mapHolder.map.getProjection().getVisibleRegion().latLngBounds;
    }

    /** The device is in Taipei's 大安區, as the screen's location service knows. */
    static void locate(Context screen) {
        // The same point, (25.0301, 121.5352), serves as "here" in the camera tests; stamping the
        // current time keeps the fix from looking stale.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0301);
        here.setLongitude(121.5352);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the fix is stored on the LocationManager of the given
        // context, which is the screen under test.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The main page's tile of that name, as the main page starts its screen. */
    private static Intent homeTile(String tile) {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> page.adapter.isIdle());
        // The tile is clicked inside the first tab's fragment view, and the intent returned is the
        // one the main page started in response.
        Sessions.click(page.tabHost.getFragment(0).getView(), tile);
        return shadowOf(page).getNextStartedActivity();
    }

    private void open() {
        Intent intent = homeTile("地圖找屋");
        assertEquals(ItemMapSearchActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
    }

    private void open(Intent intent) {
        // Only create runs before locate, so the fake position is in place before start,
        // postCreate and resume.
        ActivityController<ItemMapSearchActivity> controller = Robolectric.buildActivity(ItemMapSearchActivity.class, intent).create();
        activity = controller.get();
        locate(activity);
        // postCreate receives null because there is no saved state to restore.
        controller.start().postCreate(null).resume().visible();
        // the map has loaded: its first listings are in
        waitFor(() -> View.VISIBLE == activity.findViewById(R.id.map_loading).getVisibility());
    }

    /** A price range, with the live count of what it finds, applied. */
    private void filterByPrice() {
        // Opens the price block, waits for its options to load, and picks one. The count text
        // beginning with "共" shows that the live count answer has arrived before apply is pressed.
        View filter = activity.findViewById(R.id.mapSearchFilterView);
        Sessions.click(filter, "價格");
        waitFor(() -> Sessions.find(filter, "1000-2000萬") != null);
        Sessions.click(filter, "1000-2000萬");
        TextView count = filter.findViewById(R.id.filterCountText);
        waitFor(() -> count.getText().toString().startsWith("共"));
        Sessions.click(filter, "套用");
        // Requiring a non-empty map prevents an empty map from trivially matching an empty
        // expected set while results are still loading.
        waitFor(() -> !shownOnMap().isEmpty() && shownOnMap().equals(listedInside(bounds(), "1000", "2000")));
    }

    @Test
    public void fromTheSaleFormsTileTheMapHandsItsFilterBackToTheForm() throws Exception {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        // A member is stored first, and the form is built from the intent the main page's "買屋搜尋"
        // tile started.
        SellSearchActivity3 form = Robolectric.buildActivity(SellSearchActivity3.class, homeTile("買屋搜尋")).setup().get();
        // the form's 地圖找屋 tile
        ((GridView) form.findViewById(form.gridViewId)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(4, asked.requestCode);
        open(asked.intent);
        waitFor(() -> !shownOnMap().isEmpty());
        filterByPrice();
        Thread.sleep(150); // the screen ignores a back press within 100 ms of its start
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The map's result code and intent are fed back to the form exactly as the framework would
        // deliver them.
        shadowOf(form).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // the form takes the condition as its newest search
        waitFor(() -> !new SrchMgr(app).queryHistory("S", 1).isEmpty()
                && new SrchMgr(app).queryHistory("S", 1).get(0).getData().contains("1000,2000"));
    }

    @Test
    public void mapTileShowsTheListingsInViewWhichAFilterNarrowsAndAMarkerListsThemToOpen() throws Exception {
        open();
        waitFor(() -> !shownOnMap().isEmpty());
        // Before any filter, every listed sale in view is drawn, either on its own marker or
        // inside a cluster.
        assertEquals(listedInside(bounds(), null, null), shownOnMap());
        // no type chosen: the house-type block shows each layout once, those of 不限
        View filter = activity.findViewById(R.id.mapSearchFilterView);
        Sessions.click(filter, "型態");
        // The layout grid is found by going two parents up from its "格局" label and then searching
        // that block for the grid.
        GridView layouts = (GridView) ((View) Sessions.find(filter, "格局").getParent().getParent()).findViewById(R.id.gridView);
        assertEquals(4, layouts.getAdapter().getCount());

        filterByPrice();

        // a marker's listings in the sheet, and one of them opened
        Marker marker = activity.mapHolder.itemByMarker.keySet().iterator().next();
        // The listener is called directly instead of simulating a tap on the map.
        activity.mapHolder.new MarkerClickListener().onMarkerClick(marker);
        ListView list = activity.findViewById(R.id.id_boothsales_map_item_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String hid = String.valueOf(activity.mapHolder.itemByMarker.get(marker).getHid());
        // The marker holds a single listing, so the sheet's count reads one.
        assertEquals("共 1 筆", ((TextView) activity.findViewById(R.id.id_boothsales_map_page_count)).getText().toString());
        // the list's sorts sit over it
        Sessions.click(activity.findViewById(R.id.id_sheet), "總價");
        assertEquals("總價由低到高排序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the row's price: its number, then the unit (not "1480" over ",萬")
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.itemPriceText)).getText().toString().matches("[0-9]+萬"));
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SellItemDetailActivity3.class.getName(), detail.getComponent().getClassName());
        // The detail intent's extras are checked as text to contain the hid of the marker that was
        // tapped.
        assertTrue(detail.getExtras().toString().contains(hid));
    }

    @Test
    public void zoomedOutTheMapShowsEachCitysPinByName() {
        open();
        waitFor(() -> !shownOnMap().isEmpty());
        // Zoom 11 around "here" is far enough out for the map to draw city pins.
        activity.mapHolder.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(25.0301, 121.5352)).zoom(11f).build()));
        // the default city's pin too (city 0, where the map goes with none chosen)
        waitFor(() -> activity.mapHolder.itemByMarker.values().stream().anyMatch(i -> i instanceof MapCityItem));
        // The cast also checks that every single-item marker is now a MapCityItem; any other kind
        // fails with ClassCastException.
        for (MapItem city : activity.mapHolder.itemByMarker.values()) {
            assertNotNull(((MapCityItem) city).getMapTitle());
        }
    }

    @Test
    public void aResultListsMapButtonWithAHouseTypeOpensTheMapWithItsResults() {
        // The search form starts with a condition given as a JSON "data" extra: city 1, zipcode
        // 106, typecode 2.
        Intent form = new Intent(app, SellSearchActivity3.class).putExtra("data", "{\"city\":[\"1\"],\"zipcode\":[\"106\"],\"typecode\":[\"2\"]}");
        SellSearchActivity3 search = Robolectric.buildActivity(SellSearchActivity3.class, form).setup().get();
        Sessions.click(search.getWindow().getDecorView(), "搜 尋");
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        // The result list is built from the intent the form started for a result, and its menu
        // button is what starts the map for a result.
        SellItemListActivity3 list = Robolectric.buildActivity(SellItemListActivity3.class, shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        list.findViewById(R.id.btn_menu).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        open(asked.intent);
        // the map opens on the list's results: the elevator buildings (type 2) in view, not the old flat 2003
        waitFor(() -> shownOnMap().contains("2001"));
        assertFalse(shownOnMap().contains("2003"));
        View filter = activity.findViewById(R.id.mapSearchFilterView);
        Sessions.click(filter, "型態");
        // With a house type chosen, the type block offers room counts such as "2房".
        assertNotNull(Sessions.find(filter, "2房"));
    }

    @Test
    public void aTypedPriceRangeCountsAndNarrowsTheMap() {
        open();
        waitFor(() -> !shownOnMap().isEmpty());
        View filter = activity.findViewById(R.id.mapSearchFilterView);
        Sessions.click(filter, "價格");
        waitFor(() -> Sessions.find(filter, "1000-2000萬") != null);
        // 1400 to 2600 (萬) typed key by key into the price block's fields
        for (int id : new int[]{R.id.minInput, R.id.maxInput}) {
            // shown returns only a visible copy of the field; if none is visible it returns null
            // and requestFocus throws.
            android.widget.EditText input = shown(filter, id);
            // the field the user taps takes the focus (it has a width, under the block's title)
            assertTrue(input.requestFocus());
            // Each character is appended separately with 150 ms of looper time in between, so
            // per-keystroke handlers and any delayed count request run the way they would for real
            // typing.
            for (char c : (id == R.id.minInput ? "1400" : "2600").toCharArray()) {
                input.append(String.valueOf(c));
                ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        TextView count = filter.findViewById(R.id.filterCountText);
        // 2003 (1,480萬) in view
        waitFor(() -> count.getText().toString().equals("共 1 筆物件"));
        Sessions.click(filter, "套用");
        waitFor(() -> shownOnMap().contains("2003") && shownOnMap().equals(listedInside(bounds(), "1400", "2600")));
    }

    /** The view of that id among the shown ones. */
    private static <T extends View> T shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aRunningMapCampaignOpensItsFoodMapByItselfOnceThenFromItsButton() {
        // the map campaign of the start-up sync, running now
        new DataSyncManager(app).handleMapCampaign(JsonParser.parseString(
                "{\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2999-01-01 00:00:00\",\"icon\":\"\"}").getAsJsonObject());
        open();
        // sortHolder is the BottomSheetPanel that hosts the campaign's web view; it opens by
        // itself on the first visit.
        ItemMapSearchActivity.BottomSheetPanel campaign = activity.sortHolder;
        waitFor(() -> campaign.sheetDialog.isShowing());
        assertTrue(shadowOf(campaign.webView).getLastLoadedUrl().endsWith("/foodmap_url"));
        // MapEventManager records that the campaign has been shown, which is what keeps it from
        // opening on its own a second time.
        assertTrue(new MapEventManager(app).isShown());

        campaign.sheetDialog.dismiss();
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // After dismissal the floating button stays visible and reopens the sheet, this time
        // loading the URL ending in "_with_hash".
        fab.performClick();
        assertTrue(campaign.sheetDialog.isShowing());
        assertTrue(shadowOf(campaign.webView).getLastLoadedUrl().endsWith("/foodmap_url_with_hash"));
    }

    @Test
    public void noListingInViewShowsTheEmptyState() throws Exception {
        open();
        waitFor(() -> !shownOnMap().isEmpty());
        // the map moved where nothing is listed
        activity.mapHolder.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(23.5, 121.0)).zoom(15f).build()));
        ViewGroup placard = activity.findViewById(R.id.placard);
        waitFor(() -> placard.findViewById(R.id.mapLabel) != null && shownOnMap().isEmpty());
        assertTrue(shownOnMap().isEmpty());
        // Checking the seed as well shows the empty state comes from there being no listings in
        // view, not from a failed load.
        assertTrue(listedInside(bounds(), null, null).isEmpty());
    }

    @Test
    public void aMoveSearchesAgainPastTheZoomsStepOrIntoTheListingsZoomOrOutOfTheSearchedZoom() {
        open();
        ItemMapSearchActivity.MapState map = activity.mapHolder;
        LatLng here = new LatLng(25.0301, 121.5352);
        // the step a pan must pass shrinks as the zoom grows: 0.003 degrees at 14, 0.001 at 17
        assertFalse(map.isCameraMoveSignificant(here, new LatLng(25.0321, 121.5352), 14f, 14f));
        assertTrue(map.isCameraMoveSignificant(here, new LatLng(25.0341, 121.5352), 14f, 14f));
        assertTrue(map.isCameraMoveSignificant(here, new LatLng(25.0321, 121.5352), 17f, 17f));
        assertFalse(map.isCameraMoveSignificant(here, here, 15f, 15f));
        // into the listings' zoom, and out of the zoom the map last searched at, always
        assertTrue(map.isCameraMoveSignificant(here, here, 13f, 14f));
        assertTrue(map.isCameraMoveSignificant(here, here, 15f, map.roundZoom(map.effectiveZoom()) - 1f));
    }

    @Test
    public void intentCarriesTheConditionWithoutKeywordAndLandmarkOrTheNewestHistory() {
        ItemSearchCondition condition = new ItemSearchCondition();
        Map<String, Object> map = condition.getCondition();
        map.put("keyword", new HashSet<>(Arrays.asList("森林")));
        map.put("landmark", new HashSet<>(Arrays.asList("community:1:森林花園:")));
        // The zipcode set holds a blank entry and "106"; after the round trip only "106" remains,
        // and keyword and landmark are dropped.
        map.put("zipcode", new HashSet<>(Arrays.asList("", "106")));
        Intent intent = ItemMapSearchActivity.buildConditionIntent(app, condition, false);
        ItemSearchCondition carried = ItemMapSearchActivity.extractCondition(intent);
        assertEquals(new HashSet<>(Arrays.asList("zipcode")), new HashSet<>(carried.getCondition().keySet()));
        assertEquals(new HashSet<>(Arrays.asList("106")), carried.getCondition().get("zipcode"));
        assertFalse(intent.getBooleanExtra("lastHist", true));
        // the caller's condition is left as it was
        assertTrue(map.containsKey("keyword"));

        new SrchMgr(app).saveHistory("S", "{\"city\":[\"1\"],\"price\":[\"1000,3000\"]}");
        waitFor(() -> !new SrchMgr(app).queryHistory("S", 1).isEmpty());
        // With true, the default intent is built from the newest sale history entry and marked
        // with lastHist.
        Intent fromHistory = ItemMapSearchActivity.buildDefaultIntent(app, true);
        assertTrue(fromHistory.getBooleanExtra("lastHist", false));
        assertEquals(new HashSet<>(Arrays.asList("1000,3000")), ItemMapSearchActivity.extractCondition(fromHistory).getCondition().get("price"));
        assertNotNull(fromHistory.getStringExtra("objind"));
    }
}
