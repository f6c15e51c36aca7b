package com.zennotia.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.mgr.MapAreaManager;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.core.EventNames;
import app.synovel.SpannedTextFormatter;
import androidx.collection.LruCache;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {
    public ToolbarHelper toolbarHelper;
    public ItemMapSearchActivity activity;
    public String eventName = EventNames.DEFAULT_NAME;
    public final int requestCode;
    public String label;
    public final Object lock;
    public final boolean enabled;
    public boolean locationReady;
    public boolean cameraReady;
    public long lastBackTime;
    public final SpannedTextFormatter handler;

    public enum MapIconType {
        item(R.drawable.ic_map_pin),
        area(R.drawable.ic_area_pin),
        city(R.drawable.ic_area_pin);

        int pinImageId;

        MapIconType(int pinImageId) {
            this.pinImageId = pinImageId;
        }

        public static MapIconType[] allIcons() {
            return new MapIconType[]{item, area, city};
        }
    }

    public class MapState {
        public LastQueryResult lastQuery;
        public GoogleMap map;
        public ClusterManager<MapItem> clusterManager;
        public CameraPosition cameraPosition;
        public Location lastLocation;
        public boolean forceUpdate;
        public final LruCache<String, BitmapDescriptor> itemIconCache = new LruCache<>(1024 * 1024);
        public final LruCache<String, BitmapDescriptor> areaIconCache = new LruCache<>(1024 * 1024);
        public final LruCache<String, BitmapDescriptor> cityIconCache2 = new LruCache<>(1024 * 1024);
        public final Map<String, Bitmap> itemBitmaps = new HashMap<>();
        public final Map<String, Bitmap> areaBitmaps = new HashMap<>();
        public final Map<String, Bitmap> cityBitmaps = new HashMap<>();
        public final Map<String, Bitmap> clusterBitmaps = new HashMap<>();
        public Map<Marker, Cluster<MapItem>> clusterByMarker = Collections.synchronizedMap(new HashMap<>());
        public Map<Marker, MapItem> itemByMarker = Collections.synchronizedMap(new HashMap<>());
        public int lastZoomLevel = -1;
        public boolean searchEnabled = false;
        public boolean autoCenter = true;
        public boolean active = true;
        public boolean moving = false;
        public boolean pendingRedraw = false;
        public boolean pendingLabels = false;
        public boolean clusterMode = false;
        public SelectedMarkerData queryState;

        public class LastQueryResult {
            public List<MapItem> items;
            public MapSearchResult.Center center;
            public Float zoom;
            public boolean forceMove;

            /**
             * The items are copied, so later changes to the caller's list do not reach the saved
             * result.
             */
            public LastQueryResult(List<MapItem> list, MapSearchResult.Center c, float f, boolean d) {
                items = new ArrayList<>();
                items.addAll(list);
                center = c;
                zoom = f;
                forceMove = d;
            }

            @Override
            public String toString() {
                return "LastQueryResult{" +
                        "listOfSimpleItem.size=" + (items == null ? 0 : items.size()) +
                        ", center=" + center +
                        ", zoom=" + zoom +
                        ", isForceMove=" + forceMove +
                        '}';
            }
        }

        public static BitmapDescriptor clusterIconFor(ItemMapSearchActivity.MapState state, int size, MapIconType type) {
            return state.getClusterIcon(size, type);
        }

        public static Map getClusterByMarker(ItemMapSearchActivity.MapState state) {
            return state.clusterByMarker;
        }

        public static boolean isAutoCenter(ItemMapSearchActivity.MapState state) {
            return state.autoCenter;
        }

        public void showSearchResult(List<MapItem> list, String name) {
            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).hideSheet();

            refreshMarkers(list);
            if (name != null) {

                if (ItemMapSearchActivity.isDialogAvailable(ItemMapSearchActivity.this)) {
                    ItemMapSearchActivity.this.sendQueryEvent("目前的zoom級 : 12");
                }

                MapAreaManager am = new MapAreaManager(ItemMapSearchActivity.getAppContext(ItemMapSearchActivity.this));
                Item item = am.findItem(name);
                if (item == null) {
                    item = am.getDefaultItem();
                }

                LatLng latLng = item.getPosition();
                // An unknown name falls back to the default item, always at zoom 12.
                moveCamera2(latLng, 12f);
                showLoadingDelayed();
            }
            ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
        }

        public void showListResult(List<MapItem> list) {
            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).hideSheet();

            showLoadingDelayed();
            refreshMarkers(list);
            ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
        }

        public void applyQueryResult(List<MapItem> list, MapSearchResult.Center center, float zoom, boolean move) {
            try {
                lastQuery = new LastQueryResult(list, center, zoom, move);
                refreshMarkers(list);
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).log("listOfSimpleItem + " + list.size());
                if (!list.isEmpty()) {
                    // Math.floor makes any target whose latitude and longitude both lie in [0, 1),
                    // such as (0.4, 0.9), count as the unset origin in the check below. A null
                    // cameraPosition leaves current null.
                    LatLng current = cameraPosition == null ? null : cameraPosition.target;
                    // the camera is only moved when forced, unknown or still at (0, 0)
                    if (move || cameraPosition == null
                            || (current != null && Math.floor(current.latitude) == 0.0 && Math.floor(current.longitude) == 0.0)) {
                        // A forced move while the detail sheet rests on a loaded, restored
                        // selection goes straight to the given center and zoom. It returns early,
                        // so the bottom sheet is not updated and no loading is shown. The finally
                        // block still clears dialogs. center must be non-null on this path.
                        if (move && ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isAtRestingState()
                                && queryState != null && queryState.lastQueryResult != null
                                && DetailViewHolder.isLoaded(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this))) {
                            moveCamera2(new LatLng(center.getLat(), center.getLng()), zoom);
                            return;
                        }

                        // Negative values of z are sentinels handled below. With auto zoom, -4
                        // clears first-load and zooms to 14. -9, or a pending clusterMode, also
                        // zooms to 14 and resets clusterMode. -3 and special zooms fall through to
                        // the fallback below. Without auto zoom, -2 becomes zoom 12.
                        int z = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).computeZoomLevel();
                        boolean moved = true;
                        if (isAutoZoom()) {
                            if (!isSpecialZoom(z) && z != -3 && z != -9 && !clusterMode) {
                                if (z == -4) {
                                    ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                                }
                                moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), z != -4 ? z : 14.0F);
                            } else if (z == -9 || clusterMode) {
                                clusterMode = false;
                                moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), 14.0F);
                            } else {
                                moved = false;
                            }
                        } else if (!isCompatibleZoom(z) && z != -1) {
                            moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), z == -2 ? 12.0F : z);
                        } else {
                            moved = false;
                        }

                        // Fallback when no branch above moved the camera. For z other than -1 and
                        // -3, z is the zoom and the target comes from center or the item average.
                        // For -1 and -3, the current camera is kept when there is one.
                        if (!moved) {
                            boolean hasCamera = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition != null;
                            if (z != -1 && z != -3) {
                                zoom = z;
                            } else if (hasCamera) {
                                zoom = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition.zoom;
                            }

                            LatLng target;
                            if (z != -1 && z != -3) {
                                target = center == null ? averageLatLng(list) : center.getLatLng();
                            } else if (hasCamera) {
                                target = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition.target;
                            } else {
                                // This needs a non-null center. Otherwise the exception goes to
                                // the catch below, which only logs it, and the remaining steps are
                                // skipped.
                                target = center.getLatLng();
                            }
                            moveCamera2(target, zoom);
                        }

                        if (center != null) {
                            ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).updateCenter(center);
                        }
                        showLoadingDelayed();
                    }

                    // Runs for every non-empty result, even when the camera was left in place.
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).onMapMoved();
                } else {
                    // An empty result only acts while search is not enabled. It restores when
                    // there is no condition yet and otherwise goes to the default location.
                    if (!ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).searchEnabled) {
                        if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                            triggerRestore();
                        } else {
                            moveToDefaultLocation();
                        }
                    }
                }
            } catch (Exception e) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).log(String.format("e.getMessage(): >>>%s<<<", e.getMessage()));
            } finally {
                ItemMapSearchActivity.this.clearDialogs();
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).log(String.format("dismissProg: >>>%s<<<", "下載物件資料中"));
            }
        }

        public void applyQueryResultInteger(List<MapItem> list, MapSearchResult.Center center, Integer zoom, boolean move) {
            // zoom must be non-null, since intValue() is called on it.
            applyQueryResult(list, center, zoom.intValue(), move);
        }

        public void onLocationChanged(Location location) {
            // The flag makes updateLocation act once. Later updateLocation calls only store the
            // location.
            forceUpdate = true;
            updateLocation(location);
        }

        public void updateLocation(Location s1) {
            lastLocation = s1;
            if (forceUpdate) {
                forceUpdate = false;
                if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).initCondition(s1);
                }

                if (s1 != null) {
                    moveToLocation(new LatLng(s1.getLatitude(), s1.getLongitude()));
                } else {
                    // A null location is passed on as null.
                    moveToLocation(null);
                }
            }
        }

        public void onUserGesture() {
            pendingRedraw = true;
        }

        public void focusOnItem(Marker marker) {
            // Zoom is read at call time, so the saved camera keeps it even if the map zooms before
            // the delayed move. queryState must be non-null when the runnable runs.
            float zoom = cameraPosition.zoom;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    LatLng position = marker.getPosition();
                    ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                    ItemMapSearchActivity.setLocationReady(ItemMapSearchActivity.this, true);
                    MapState.getMap(MapState.this).moveCamera(CameraUpdateFactory.newLatLng(position));
                    int peekHeight = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).getPeekHeight();
                    Projection projection = MapState.getMap(MapState.this).getProjection();
                    Point point = projection.toScreenLocation(marker.getPosition());

                    if (point.y > peekHeight) {
                        // Both branches give 2 * y - peekHeight. For example, y = 800 with peek
                        // 500 gives 1100, and y = 300 gives 100. The marker's vertical offset from
                        // the peek line is doubled.
                        point.y += Math.abs(point.y - peekHeight);
                    } else {
                        point.y -= Math.abs(point.y - peekHeight);
                    }

                    ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                    ItemMapSearchActivity.setLocationReady(ItemMapSearchActivity.this, true);
                    position = projection.fromScreenLocation(point);
                    MapState.getMap(MapState.this).moveCamera(CameraUpdateFactory.newLatLng(position));
                    queryState.setCameraPosition(new CameraPosition.Builder().target(position).zoom(zoom).build());
                }
            };
            // Waits for the detail holder's own delay plus 100 ms.
            long delay = DetailViewHolder.getDelayMs(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this)) + 100L;
            new Handler().postDelayed(() -> postDelayedRunnable(r, delay), delay);
        }

        public void onCameraIdle() {
            pendingLabels = false;
            pendingRedraw = false;
            if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                // While there is still no condition, every idle camera re-runs the null-location
                // path.
                onLocationChanged(null);
            }
        }

        public void onCameraStart() {
            showLoadingDelayed();
            pendingLabels = true;
        }

        /**
         * Plain arithmetic mean. For example, (25.0, 121.5) and (25.2, 121.7) give (25.1, 121.6).
         * An empty list falls back to the current or default position.
         */
        public final LatLng averageLatLng(List<MapItem> list) {
            if (list.isEmpty()) {
                return ItemMapSearchActivity.getCurrentOrDefaultLatLngOf(ItemMapSearchActivity.this);
            }
            double lt = 0, lg = 0;
            for (MapItem item : list) {
                lt += item.getLat();
                lg += item.getLng();
            }
            double total = list.size();
            return new LatLng(lt / total, lg / total);
        }

        /**
         * Returns false for a null marker, for reselecting the same marker or the same key set,
         * and for a marker without keys. A deselect returns true. queryState must be non-null.
         */
        public final synchronized boolean selectCluster(Marker marker, boolean select) {
            if (marker == null) {
                return false;
            }

            MapIconType icon = MapIconType.item;
            SelectedMarkerData data = queryState;
            Marker markerPrv = data.marker;
            List<String> hids = data.hids;
            if (markerPrv != null) {
                // Markers are compared through toString(), not by identity.
                if (select && (markerPrv.toString().equals(marker.toString())
                        || hids != null && !hids.isEmpty() && isSameKeySet(hids, getClusterKeys(marker)))) {
                    return false;
                }
                // The previous selection's markers get plain cluster icons sized by the old key
                // count before the selection state is cleared below.
                for (Marker marker1 : findMarkersByHids(hids)) {
                    marker1.setIcon(getClusterIcon(hids.size(), icon));
                }
            }

            synchronized (ItemMapSearchActivity.getLock(ItemMapSearchActivity.this)) {
                queryState.clearHids().marker = null;

                if (select) {
                    List<String> selectHids = getClusterKeys(marker);
                    if (!selectHids.isEmpty()) {
                        try {
                            // The condition is cloned, so later edits in the bottom sheet do not
                            // change the saved selection.
                            queryState.setMarker(marker).addHids(selectHids)
                                    .setCameraPosition(cameraPosition)
                                    .setSearchCondition((ItemSearchCondition) ItemMapSearchController
                                            .getCondition(ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this)).clone());
                            if (lastQuery != null) {
                                queryState.setLastQueryResult(lastQuery);
                            }
                        } catch (Exception ignored) {
                            // the marker is still highlighted when the state copy fails
                        }
                        marker.setIcon(getLabelIcon(String.valueOf(selectHids.size()), icon, true));
                        return true;
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Haversine distance on a sphere of radius 6371 km. One degree of latitude along a
         * meridian gives about 111.19 km.
         */
        public final double distanceInKm(LatLng a, LatLng b) {
            double R = 6371;
            double lat1 = a.latitude, lon1 = a.longitude;
            double lat2 = b.latitude, lon2 = b.longitude;
            double φ1 = Math.toRadians(lat1), λ1 = Math.toRadians(lon1);
            double φ2 = Math.toRadians(lat2), λ2 = Math.toRadians(lon2);

            double Δφ = φ2 - φ1;
            double Δλ = λ2 - λ1;

            double h = Math.sin(Δφ / 2) * Math.sin(Δφ / 2) + Math.cos(φ1) * Math.cos(φ2) *
                    Math.sin(Δλ / 2) * Math.sin(Δλ / 2);

            double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
            return R * c;
        }

        public final void moveCamera(LatLng l, float zoom) {
            // Any highlighted selection is dropped before the move.
            ItemMapSearchActivity.clearHids(ItemMapSearchActivity.this);
            moveCamera2(l, zoom);
            if (!searchEnabled) {
                showLoadingDelayed();
                ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).onMapMoved();
            }
            ItemMapSearchActivity.this.clearDialogs();
        }

        public final void refreshClusters() {
            // With no markers at all, the banner keeps its current visibility.
            if (clusterByMarker.isEmpty() && itemByMarker.isEmpty()) {
                return;
            }
            boolean inside = false;
            Projection projection = map.getProjection();
            LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
            for (Marker m : clusterByMarker.keySet()) {
                if (bounds.contains(m.getPosition())) {
                    inside = true;
                    break;
                }
            }

            if (!inside) {
                for (Marker m : itemByMarker.keySet()) {
                    if (bounds.contains(m.getPosition())) {
                        inside = true;
                        break;
                    }
                }
            }

            // The banner is shown only when no cluster or item marker lies inside the visible
            // bounds.
            ItemMapSearchController.BottomSheetBanner.setSheetVisible(
                    ItemMapSearchController.getBannerSheet(ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this)), !inside);
        }

        public final synchronized void clearClusters() {
            clusterManager.cluster();
        }

        public final int roundZoom(float f) {
            return Math.round(f);
        }

        /**
         * Only the first element decides the kind of result. Item results at an in-range zoom keep
         * the current markers. City or area results, an unknown camera and an out-of-range zoom
         * trigger a full redraw.
         */
        public final synchronized void refreshMarkers(List<MapItem> list) {
            boolean dismissProgDialog = false;
            boolean redraw = true;

            try {
                dismissProgDialog = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).cancelSearchTask();
                if (list != null && !list.isEmpty()) {
                    CameraPosition position = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition;
                    Object first = list.get(0);
                    if (position != null
                            && !ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).isZoomOutOfRange(position.zoom)
                            && !(first instanceof MapCityItem)) {
                        redraw = first instanceof MapAreaItem;
                    }
                }
            } catch (Throwable e) {
                // On an exception, dialogs are cleared only if a search task was cancelled, and
                // the exception is rethrown.
                if (dismissProgDialog) {
                    ItemMapSearchActivity.this.clearDialogs();
                }
                throw e;
            }

            if (!redraw) {
                ItemMapSearchActivity.this.clearDialogs();
                return;
            }
            if (dismissProgDialog) {
                ItemMapSearchActivity.this.clearDialogs();
            }

            // Both lookup maps are emptied before the cluster manager, so no stale marker is found
            // while new ones are pending.
            clusterByMarker.clear();
            itemByMarker.clear();
            clusterManager.clearItems();
            clearClusters();
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. Markers are applied 100 ms later.
            new Handler().postDelayed(() -> applyMarkers(list), 100L);
        }

        public final void setMarkerSnippet(Marker m, String json) {
        }

        public final void restoreState() {
            if (queryState == null) {
                return;
            }

            ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).cancelSearchTask();
            ItemSearchCondition condition = queryState.searchCondition;
            LastQueryResult q = queryState.lastQueryResult;
            // Nothing is restored when neither a condition nor a query result was saved.
            if (condition != null || q != null) {
                CameraPosition cameraPosition = queryState.cameraPosition;
                ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                // Without a saved result, the camera is forgotten and the saved condition is
                // searched again.
                if (q == null) {
                    ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition = null;
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).searchCondition(condition);
                } else {
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).loadItems(true, q.center, q.items);
                    // This overwrites the saved query's own center with the saved camera target.
                    // The camera position must be non-null here.
                    MapSearchResult.Center c = q.center;
                    c.setLat(cameraPosition.target.latitude);
                    c.setLng(cameraPosition.target.longitude);
                    ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).applyQueryResult(q.items, c, cameraPosition.zoom, true);
                }
            }
        }

        public void fillSearchCondition(ItemSearchCondition c) {
            if (c == null) {
                return;
            }

            // Set first, so an invalid center still leaves zoom 12 but no center or bounds.
            c.setZoom(12);

            CameraPosition cameraPosition = map.getCameraPosition();
            LatLng center = cameraPosition.target;
            if (!isValidCenter(center)) {
                return;
            }

            c.setLatLngCenter(center);

            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            c.setLatLngNe(latLngBounds.northeast);
            c.setLatLngSw(latLngBounds.southwest);
            // The rounded camera zoom is used only once search is enabled, for example 13.6
            // becomes 14. Otherwise it stays 12.
            c.setZoom(searchEnabled ? Math.round(cameraPosition.zoom) : 12);
        }

        public final List<Marker> findMarkersByHids(List<String> hids) {
            List<Marker> keys = new ArrayList<>();
            if (hids != null && !hids.isEmpty()) {
                Iterator<Marker> markerIt;
                Marker marker;
                // One key looks up single item markers by hid. More keys look up cluster markers
                // whose items match the whole key list.
                if (hids.size() == 1) {
                    String k = hids.get(0);
                    markerIt = itemByMarker.keySet().iterator();

                    while (markerIt.hasNext()) {
                        marker = markerIt.next();
                        if (String.valueOf((itemByMarker.get(marker)).getHid()).equals(k)) {
                            keys.add(marker);
                        }
                    }
                } else {
                    markerIt = clusterByMarker.keySet().iterator();

                    while (markerIt.hasNext()) {
                        marker = markerIt.next();
                        Cluster<MapItem> cluster = clusterByMarker.get(marker);
                        // The cluster's items are copied into a list before matching.
                        List<MapItem> items = new ArrayList<>();
                        items.addAll(cluster.getItems());
                        if (!matchesKeys(hids, items)) {
                            continue;
                        }
                        keys.add(marker);
                    }
                }
            }

            return keys;
        }

        public void showLoadingDelayed() {
            // Once the runnable below has run, searchEnabled stays true and later calls do
            // nothing.
            if (searchEnabled) {
                return;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        ItemMapSearchActivity.this.findViewById(R.id.map_loading).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        // the loading view may not be available
                    }
                    MapState.setSearchEnabled(MapState.this, true);
                    ItemMapSearchActivity.getSortHolder(ItemMapSearchActivity.this).showMapButton();
                    ItemMapSearchActivity.this.clearDialogs();
                }
            };

            // Polls every second for up to 5 seconds and runs the runnable on a tick where the
            // filter is ready.
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long s) {
                    if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isFilterReady()) {
                        r.run();
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }
}
