package com.zennotia.mobile.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import androidx.collection.LruCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMapSearchActivity
        extends BaseActivity2
        implements IActivityInfoProvider {
    public Context appContext;
    public DetailViewHolder detailHolder;
    public long lastBackTime;

    public class MapState {

        public GoogleMap map;
        public ClusterManager<MapItem> clusterManager;

        public CameraPosition cameraPosition;
        public Location lastLocation;
        public boolean forceUpdate;
        /**
         * This uses the default entry size of 1, so each cache holds up to 1,048,576 entries
         * rather than that many bytes.
         */
        public final LruCache<String, BitmapDescriptor> itemIconCache = new LruCache<>(1024 * 1024);
        public final LruCache<String, BitmapDescriptor> areaIconCache = new LruCache<>(1024 * 1024);
        public final LruCache<String, BitmapDescriptor> cityIconCache = new LruCache<>(1024 * 1024);
        public final LruCache<String, BitmapDescriptor> cityIconCache2 = new LruCache<>(1024 * 1024);

        public final Map<String, Bitmap> itemBitmaps = new HashMap<>();
        public final Map<String, Bitmap> areaBitmaps = new HashMap<>();
        public final Map<String, Bitmap> cityBitmaps = new HashMap<>();
        public final Map<String, Bitmap> clusterBitmaps = new HashMap<>();

        public boolean searchEnabled = false;
        public boolean autoCenter = true;
        // 首次 camera idle 時為 true
        public boolean active = true;
        public boolean restoreRequested = false;
        public boolean moving = false;
        public boolean pendingRedraw = false;
        public boolean pendingLabels = false;
        public boolean clusterMode = false;

        public class SelectedMarkerData {

            public Marker marker;
            public List<String> hids = Collections.synchronizedList(new ArrayList<>());
            public ItemSearchCondition searchCondition;
            public CameraPosition cameraPosition;
            public LastQueryResult lastQueryResult;

            /**
             * This appends without removing duplicates. Call clearHids first to replace the list.
             */
            public SelectedMarkerData addHids(List<String> hd) {
                hids.addAll(hd);
                return this;
            }

            public SelectedMarkerData clearHids() {
                hids.clear();
                return this;
            }

            /**
             * The stored position is rebuilt from the given one, so null input throws.
             */
            public SelectedMarkerData setCameraPosition(CameraPosition cp) {
                cameraPosition = new CameraPosition.Builder(cp).build();
                return this;
            }

            public SelectedMarkerData setSearchCondition(ItemSearchCondition sc) {
                searchCondition = sc;
                return this;
            }

            /**
             * This stores a new result with its own item list, so later changes to the source list
             * do not show here.
             */
            public SelectedMarkerData setLastQueryResult(LastQueryResult lqr) {
                lastQueryResult = new LastQueryResult(
                    lqr.listOfSimpleItem, lqr.center, lqr.zoom, lqr.isForceMove);
                return this;
            }

            public SelectedMarkerData setMarker(Marker mk) {
                marker = mk;
                return this;
            }

            @Override
            public String toString() {
                return "SelectedMarkerData{" +
                        "marker=" + marker +
                        ", hids=" + hids +
                        ", cameraPosition=" + cameraPosition +
                        ", itemSearchCondition=" + searchCondition +
                        ", lastQueryResult=" + lastQueryResult +
                        '}';
            }
        }

        public SelectedMarkerData queryState;

        public Boolean pendingMove = false;

        public Map<Marker, Cluster<MapItem>> clusterByMarker =
            Collections.synchronizedMap(new HashMap<Marker, Cluster<MapItem>>());
        public Map<Marker, MapItem> itemByMarker =
            Collections.synchronizedMap(new HashMap<Marker, MapItem>());

        /**
         * -1 means no zoom has been recorded yet.
         */
        public int lastZoomLevel = -1;

        /**
         * A null center is ignored. The rounded zoom is stored before the move, and the
         * bottom-sheet condition is committed after it.
         */
        public final void moveCamera2(LatLng center, float zoom) {
            if (center == null) return;
            lastZoomLevel = roundZoom(zoom);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(center)
                .zoom(zoom)
                .build()));
            getBottomSheet(ItemMapSearchActivity.this).commitCondition();
        }

        public final void moveToDefaultLocation() {
            // Zoom 14 is the lowest level at which a camera idle runs a search.
            moveCamera(getCurrentOrDefaultLatLngOf(ItemMapSearchActivity.this), 14.0F);
        }

        /**
         * The flag is set before the click, so the camera idle that follows treats the restore as
         * a move.
         */
        public final void triggerRestore() {
            getMapHolder(ItemMapSearchActivity.this).restoreRequested = true;
            clearDialogs();
            getSortHolder(ItemMapSearchActivity.this).mapButton.performClick();
        }

        /**
         * The first idle after start only clears `active` and may request a restore, without
         * loading anything. The next idle before first load only resets the detail state. Real
         * handling starts after that.
         */
        public void onCameraIdle2() {
            MapState ms = getMapHolder(ItemMapSearchActivity.this);
            if (active) {
                active = false;
                // 初次becomeActive
                if (getBottomSheet(ItemMapSearchActivity.this).isConditionNull() && !ms.searchEnabled) {
                    if (getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                        triggerRestore();
                    }
                }
                return;
            }
            CameraPosition nextPosition = map.getCameraPosition();
            if (isLocationReady(ItemMapSearchActivity.this)) setLocationReady(ItemMapSearchActivity.this, false);
            if (!getFirstLoad(ItemMapSearchActivity.this)) {
                DetailViewHolder.setLoaded(getDetailHolder(ItemMapSearchActivity.this), false);
                setFirstLoad(ItemMapSearchActivity.this, true);
                return;
            }
            // The previous rounded zoom is read here, before `cameraPosition` is replaced. The
            // zoom bands below use it to load only when the camera enters a band, not on every pan
            // inside it.
            int previous = cameraPosition == null
                ? -1 : ms.roundZoom(cameraPosition.zoom);
            boolean zoomChanged = ms.isZoomChanged(nextPosition.zoom);
            if (!zoomChanged) {
                ItemMapSearchController.BannerManager.setVisible(
                        ItemMapSearchController.getBannerManager(getBottomSheet(ItemMapSearchActivity.this)),
                        false);
            }
            setMarkerSnippet(
                    queryState.marker,
                    "mSelectedMarker(onCameraIdle)"
            );
            // This must be computed before `restoreRequested` and `moving` are cleared below and
            // before `cameraPosition` is overwritten. A restore counts as a move if the camera
            // moved or a marker is still pending.
            boolean isCameraMoved = moving
                    || ((restoreRequested)
                            && (hasCameraMoved(nextPosition) || isMarkerPending()))
                    || (searchEnabled && hasCameraMoved(nextPosition));
            if (restoreRequested) restoreRequested = false;
            if (moving) moving = false;
            cameraPosition = nextPosition;
            int nextZoom = ms.roundZoom(nextPosition.zoom);
            // zoom 11 至 13 時，結束後顯示目前的 zoom 級
            boolean zoomShown = false;
            try {
                // With several zipcodes the zoom bands are skipped, so the code falls through to
                // the search or refresh below.
                if (getBottomSheet(ItemMapSearchActivity.this).hasMultipleZipcodes()) {
                    // 直接進入下方的搜尋或刷新
                } else if (nextZoom == 11) {
                    zoomShown = true;
                    if (previous != 11) {
                        getBottomSheet(ItemMapSearchActivity.this).loadAreaItems();
                    }
                    return;
                } else if (nextZoom >= 12 && nextZoom < 14) {
                    zoomShown = true;
                    if (!(previous >= 12 && previous < 14)) {
                        if (ms.searchEnabled) {
                            getBottomSheet(ItemMapSearchActivity.this).loadVisibleItems();
                        } else {
                            getBottomSheet(ItemMapSearchActivity.this).loadAllItems();
                        }
                    }
                    return;
                }
            } finally {
                if (zoomShown && isDialogAvailable(ItemMapSearchActivity.this)) {
                    sendQueryEvent("目前的zoom級 : " + ms.roundZoom(nextZoom));
                }
            }
            // Only a moved camera at zoom 14 or above runs a search. Any other case, including
            // zoom below 11, only re-clusters the current items.
            if (isCameraMoved && nextZoom >= 14) {
                getBottomSheet(ItemMapSearchActivity.this).searchDefault();
            } else {
                ms.refreshClusters();
                if (isDialogAvailable(ItemMapSearchActivity.this))
                    sendQueryEvent("目前的zoom級 : " + ms.roundZoom(nextPosition.zoom));
                setFirstLoad(ItemMapSearchActivity.this, true);
            }
        }

        public void clearLastLocation() {
            lastLocation = null;
        }

        public void clearCaches() {
            try {
                map.clear();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).logError(e.getMessage());
            }
            // Each clear has its own try, so one failure is logged and the remaining maps, caches
            // and bitmaps are still cleared.
            Map<?, ?>[] maps = {
                clusterByMarker,
                itemByMarker
            };
            for (Map<?, ?> map : Arrays.asList(maps)) {
                try {
                    map.clear();
                } catch (Exception e) {
                    getLog(ItemMapSearchActivity.this).logError(e.getMessage());
                }
            }
            LruCache lruCaches[] = {
                itemIconCache,
                areaIconCache,
                cityIconCache,
                cityIconCache2
            };
            for (LruCache lru : Arrays.asList(lruCaches)) {
                try {
                    lru.evictAll();
                } catch (Exception e) {
                    getLog(ItemMapSearchActivity.this).logError(e.getMessage());
                }
            }
            try {
                clusterManager.clearItems();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).logError(e.getMessage());
            }
            Map<String, Bitmap> bitmaps[] = new Map[] {
                itemBitmaps, areaBitmaps, cityBitmaps, clusterBitmaps
            };
            Bitmap bitmap;
            // Bitmaps are recycled before their map is cleared, so no held reference stays usable.
            for (Map<String, Bitmap> bitmapMap : Arrays.asList(bitmaps)) {
                try {
                    for (String key : bitmapMap.keySet()) {
                        bitmap = bitmapMap.get(key);
                        bitmap.recycle();
                    }
                    bitmapMap.clear();
                } catch (Exception e) {
                    getLog(ItemMapSearchActivity.this).logError(e.getMessage());
                }
            }
        }

        public void refreshSelectedMarker() {
            if (queryState.marker != null) {
                selectCluster(queryState.marker, false);
            }
        }

        public class ItemClusterManager extends ClusterManager<MapItem> {

            public ItemClusterManager(Context context, GoogleMap map) {
                super(context, map);
            }

            @Override
            public void onCameraIdle() {
                // The clustering library handles idle first, then the screen logic runs.
                super.onCameraIdle();
                onCameraIdle2();
            }
        }

        public class ItemClusterRenderer extends DefaultClusterRenderer<MapItem> {

            public ItemClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
                super(context, map, clusterManager);
            }

            @Override
            public void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
                MapIconType type = getIconTypeForClusterOf(ItemMapSearchActivity.this, cluster);
                BitmapDescriptor bitmap = null;
                // This runs once. Only an item cluster matching the selected hids gets the
                // highlighted cached icon. Every other case falls back to the plain icon keyed by
                // cluster size.
                do {
                    switch (type) {
                    case item:
                        List<String> hids = queryState.hids;
                        MapItem items[] = new MapItem[0];
                        if (hids == null || hids.isEmpty()) break;
                        if (!MapState.matchesHids(MapState.this, hids,
                                Arrays.asList(cluster.getItems().toArray(items)))) {
                            break;
                        }
                        bitmap = MapState.getCachedIcon(MapState.this, String.valueOf(cluster.getSize()), type, true);
                        break;
                    }
                    if (bitmap == null) {
                        bitmap = MapState.getIconFor(MapState.this, cluster.getSize(), type);
                    }
                } while (false);
                if (bitmap != null) markerOptions.icon(bitmap);
            }

            @Override
            public void onClusterRendered(Cluster<MapItem> cluster, Marker marker) {
                // This records the marker so clicks can find its cluster. It is emptied by
                // clearCaches.
                MapState.getClusterItemsByKey(MapState.this).put(marker, cluster);
            }

            @Override
            public boolean shouldRenderAsCluster(Cluster cluster) {
                return (MapState.isAutoCenter(MapState.this)
                        && getIconTypeForClusterOf(ItemMapSearchActivity.this, cluster) == MapIconType.item
                        && cluster.getSize() > 1
                );
            }

            @Override
            public void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
                // Items share the key "1". An area key joins city and area titles with a comma,
                // and a city key is its title.
                String iconName = "1";
                BitmapDescriptor descriptor = null;
                MapIconType type = getIconTypeForItemOf(ItemMapSearchActivity.this, item);
                switch (type) {
                case item:
                    List<String> hids = queryState.hids;
                    if (hids == null || hids.isEmpty()) break;
                    MapItem items[] = {item};
                    if (!MapState.matchesHids(MapState.this, hids, Arrays.asList(items))) break;
                    // A single item matching the selected hids gets the highlighted variant.
                    descriptor = MapState.getCachedIcon(MapState.this, iconName, type, true);
                    break;
                case area:
                    MapAreaItem a = (MapAreaItem) item;
                    iconName = String.format("%s,%s", a.getMapCityTitle(), a.getMapTitle());
                    break;
                case city:
                    MapCityItem c = (MapCityItem) item;
                    iconName = c.getMapTitle();
                    break;
                }
                if (descriptor == null) {
                    descriptor = MapState.getIconForKey(MapState.this, iconName, type);
                }
                if (descriptor != null) markerOptions.icon(descriptor);
            }

            @Override
            public void onClusterItemRendered(MapItem item, Marker marker) {
                // This records the marker so clicks can find its item and icon type. It is emptied
                // by clearCaches.
                MapState.getItemByMarker(MapState.this).put(marker, item);
            }
        }

        public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

            @Override
            public boolean onMarkerClick(Marker marker) {
                MapState ms = MapState.this;
                MapIconType type = MapIconType.item;
                // A marker with no entry here, such as a cluster marker, is handled as an item.
                if (MapState.getItemByMarker(ms).containsKey(marker)) {
                    type = getIconTypeForItemOf(ItemMapSearchActivity.this,
                            (MapItem) MapState.getItemByMarker(ms).get(marker));
                }
                switch (type) {
                case area:
                case city:
                    // Only an area click turns auto-center on, which lets item markers cluster
                    // again.
                    if (type == MapIconType.area) MapState.setAutoCenter(ms, true);
                    Item mi = (MapItem) MapState.getItemByMarker(ms).get(marker);
                    // Area clicks land at zoom 14, where a camera idle searches. City clicks land
                    // at 12, inside the band that loads all or visible items.
                    int zoom = (type == MapIconType.area) ? 14 : 12;
                    if (mi != null) MapState.moveCameraTo(ms, mi.getPosition(), zoom);
                    break;
                default:
                    MapState.logMarkerChange(ms, ms.queryState.marker, "before mSelectedMarker(onMarkerClick)");
                    MapState.logMarkerChange(ms, marker, "new Marker(onMarkerClick)");
                    // The running search is cancelled before the selection changes.
                    getBottomSheet(ItemMapSearchActivity.this).cancelSearchTask();
                    boolean needRefresh = MapState.selectMarker(ms, marker, true);
                    if (needRefresh) {
                        // Click tracking runs only for object code "S", compared without regard to
                        // case.
                        if ("S".equalsIgnoreCase(getObjectCode(ItemMapSearchActivity.this))) {
                            createClickTracker().track(null);
                        }
                        ms.applySelectedMarker(marker);
                    }
                    break;
                }
                // Returning true consumes the click, so the map does not run its own marker
                // behaviour.
                return true;
            }
        }

        public class LastQueryResult {
            public List<MapItem> listOfSimpleItem = new ArrayList<>();
            public MapSearchResult.Center center;
            public Float zoom;
            public boolean isForceMove;

            public LastQueryResult(List<MapItem> listOfSimpleItem,
                                   MapSearchResult.Center center,
                                   float zoom,
                                   boolean isForceMove) {
                // The given list is copied, not kept. A null list throws.
                this.listOfSimpleItem.addAll(listOfSimpleItem);
                this.center = center;
                this.zoom = zoom;
                this.isForceMove = isForceMove;
            }

            @Override
            public String toString() {
                return "LastQueryResult{" +
                        "listOfSimpleItem.size=" + (listOfSimpleItem == null ? 0 : listOfSimpleItem.size()) +
                        ", center=" + center +
                        ", zoom=" + zoom +
                        ", isForceMove=" + isForceMove +
                        '}';
            }
        }
    }

    public enum MapIconType {
        /**
         * Area and city share the label drawable. Only item uses the pin.
         */
        item(R.drawable.ic_pin),
        area(R.drawable.ic_label),
        city(R.drawable.ic_label),;
        int pinImageId;

        MapIconType(int pinImageId) {
            this.pinImageId = pinImageId;
        }

        /**
         * This returns a new array on each call, so callers may change it.
         */
        public static MapIconType[] allIcons() {
            return new MapIconType[] {
                item, area, city
            };
        }
    }
}
