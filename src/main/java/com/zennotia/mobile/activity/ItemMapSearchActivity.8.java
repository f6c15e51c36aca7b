package com.zennotia.mobile.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Handler;
import androidx.collection.LruCache;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.core.EventNames;
import helper.ActivityHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 地圖找物件 Activity（Google Maps 版）
 */
public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {

    public final Logger log = LoggerFactory.getLogger(ItemMapSearchActivity.class);
    public String logTag = EventNames.sellMapListTab;
    public Context appContext;
    public ToolbarHelper headerBar;

    public final boolean active;
    public boolean bottomActive;

    public final int requestCode;

    public MapState mapHolder;
    public DetailViewHolder detailHolder;
    public BottomSheetPanel sortHolder;
    public ItemMapSearchController bottomSheet;
    public String lastSearchKey;
    public final String searchTag;
    public final Object lock;
    public boolean cameraReady;
    public boolean firstLoad;

    public String pageTitle;
    public long lastBackTime;
    public ItemMapSearchActivity activityRef;
    public final ActivityHelper activityHelper;

    // Map state
    public class MapState {
        // ==== Google Map ====
        public GoogleMap map;
        public ClusterManager<MapItem> clusterManager;
        public CameraPosition cameraPosition;

        // ==== 狀態 ==========
        public int lastZoomLevel = -1;
        public boolean searchEnabled = false;
        public boolean restoreRequested = false;
        public boolean pendingRedraw = false;
        public boolean pendingLabels = false;

        // ==== Icons / bitmaps（共用 cache）====
        public final LruCache<String, BitmapDescriptor> itemIconCache = new LruCache<>(1024 * 1024 * 1);
        public final LruCache<String, BitmapDescriptor> itemClusterIconCache = new LruCache<>(1024 * 1024 * 1);
        public final LruCache<String, BitmapDescriptor> areaIconCache = new LruCache<>(1024 * 1024 * 1);
        public final LruCache<String, BitmapDescriptor> cityIconCache = new LruCache<>(1024 * 1024 * 1);
        /**
         * These maps keep every composed icon bitmap for reuse and are never cleared here.
         */
        public final Map<String, Bitmap> itemBitmaps = new HashMap<>();
        public final Map<String, Bitmap> itemClusterBitmaps = new HashMap<>();
        public final Map<String, Bitmap> areaBitmaps = new HashMap<>();
        public final Map<String, Bitmap> cityBitmaps = new HashMap<>();

        public Boolean pendingMove = Boolean.FALSE;
        public LastQueryResult lastQuery;

        // map markers
        public Map<Marker, Cluster<MapItem>> clusterByMarker = Collections.synchronizedMap(new HashMap<Marker, Cluster<MapItem>>());
        public Map<Marker, MapItem> itemByMarker = Collections.synchronizedMap(new HashMap<Marker, MapItem>());
        public final Object clusterLock = new Object();

        public final void createClusterManager() {
            // The cluster manager is created first because the renderer takes it as a constructor
            // argument.
            clusterManager = new ItemClusterManager(ItemMapSearchActivity.this.getContext(), map);
            ItemClusterRenderer renderer = new ItemClusterRenderer(ItemMapSearchActivity.this.getContext(), map, clusterManager);
            clusterManager.setRenderer(renderer);
            map.setOnCameraIdleListener(clusterManager);
        }

        public class ItemClusterManager extends ClusterManager<MapItem> {
            public ItemClusterManager(Context context, GoogleMap map) {
                super(context, map);
            }

            @Override
            public void onCameraIdle() {
                // The base behaviour runs first, then onCameraIdle2.
                super.onCameraIdle();
                MapState.this.onCameraIdle2();
            }
        }

        public final void setupMap() {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setOnMarkerClickListener(new MarkerClickListener());

            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (!DetailViewHolder.isLoaded(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this))) {
                        ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).expandSheet();
                    }
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on the map expands the detail sheet only when it is already expanded.
                    if (ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isExpanded()) {
                        ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).expandSheet();
                    }
                }
            });

            if (isAdapterYActive()) {
                map.setMyLocationEnabled(true);
            }

            UiSettings settings = map.getUiSettings();
            // 地圖控制項
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setMapToolbarEnabled(false);
            map.setMinZoomPreference(11f);
        }

        public final Bitmap drawableToBitmap(Drawable drawable, int scale) {
            if (drawable == null) return null;

            Bitmap bitmap = null;
            // Only vector drawables are rasterized; any other drawable yields null. The intrinsic
            // size is multiplied by scale, so a 24x24 vector at scale 2 becomes 48x48.
            if (drawable instanceof VectorDrawableCompat) {
                VectorDrawableCompat sd = (VectorDrawableCompat) drawable;
                bitmap = Bitmap.createBitmap(
                        sd.getIntrinsicWidth() * scale,
                        sd.getIntrinsicHeight() * scale,
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                sd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                sd.draw(canvas);
            } else if (drawable instanceof VectorDrawable) {
                VectorDrawable vd = (VectorDrawable) drawable;
                bitmap = Bitmap.createBitmap(
                        vd.getIntrinsicWidth() * scale,
                        vd.getIntrinsicHeight() * scale,
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                vd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vd.draw(canvas);
            }
            return bitmap;
        }

        public final BitmapDescriptor getIconById(int id, MapIconType iconType) {
            return getIconByKey(String.valueOf(id), iconType);
        }

        public final BitmapDescriptor getIconByKey(String key, MapIconType iconType) {
            return loadIcon(key, iconType, false);
        }

        // 轉換成icon加上數字
        public final BitmapDescriptor loadIcon(String key, MapIconType iconType, boolean sourceFromCluster) {
            String newKey = key;
            Bitmap bitmap = null;
            BitmapDescriptor descriptor = null;
            switch (iconType) {
                // Area and city keys are used unchanged, so the lookup key and the stored key are
                // the same. Only item keys are rewritten before lookup.
                case area:
                    if (areaIconCache.get(key) != null)
                        return areaIconCache.get(key);

                    if (areaBitmaps.get(key) != null)
                        bitmap = areaBitmaps.get(key);
                    break;
                case city:
                    if (cityIconCache.get(key) != null)
                        return cityIconCache.get(key);

                    if (cityBitmaps.get(key) != null)
                        bitmap = cityBitmaps.get(key);
                    break;
                case item:
                    newKey = String.format("%s 筆", key);
                    if (sourceFromCluster) {
                        if (itemClusterIconCache.get(newKey) != null)
                            return itemClusterIconCache.get(newKey);

                        if (itemClusterBitmaps.get(newKey) != null)
                            bitmap = itemClusterBitmaps.get(newKey);
                    } else {
                        if (itemIconCache.get(newKey) != null)
                            return itemIconCache.get(newKey);

                        if (itemBitmaps.get(newKey) != null)
                            bitmap = itemBitmaps.get(newKey);
                    }
                    break;
                default:
                    break;
            }

            if (bitmap == null) {
                float scale = getResources().getDisplayMetrics().density;
                boolean isCity = iconType == MapIconType.city;
                boolean isArea = iconType == MapIconType.area;
                boolean isCityOrArea = isCity || isArea;

                Drawable drawable = null;
                Bitmap pinBitmap = null;
                if (!isCityOrArea) {
                    // Cluster pins use their own pin resource rather than the type's pinImageId.
                    // They are cached separately, so a cluster and a single item with the same
                    // count never share an icon.
                    int pinId = sourceFromCluster ? 2131230905 : iconType.pinImageId;
                    pinBitmap = BitmapFactory.decodeResource(getResources(), pinId);
                } else {
                    drawable = ContextCompat.getDrawable(ItemMapSearchActivity.getAppContext(ItemMapSearchActivity.this), iconType.pinImageId);
                    if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
                        pinBitmap = drawableToBitmap(drawable, 1);
                    } else if (drawable instanceof BitmapDrawable) {
                        Bitmap original = ((BitmapDrawable) drawable).getBitmap();
                        pinBitmap = original.copy(original.getConfig(), true);
                    }
                }

                bitmap = pinBitmap.copy(ItemMapSearchActivity.getBitmapConfig(), true);
                Canvas pinCanvas = new Canvas(bitmap);
                Bitmap newBitmap = Bitmap.createBitmap(
                        pinCanvas.getWidth(),
                        pinCanvas.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

                Canvas canvas = new Canvas(newBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                // Item keys always gain the " 筆" suffix, so a non-empty count is at least three
                // characters and never reaches the 18 or 16 sizes. For example, "5 筆" (3 chars)
                // gets 14 * density, which is 28px at density 2, and "12 筆" (4 chars) gets 12 *
                // density.
                int len = newKey.length();

                // area: 以逗號分成兩行
                String[] strItem = null;
                // Area keys must hold two parts joined by a comma, since both halves are read. The
                // longer half picks the font size for both lines.
                if (isArea) {
                    strItem = newKey.split(",");
                    int len1 = strItem[0].length();
                    int len2 = strItem[1].length();
                    len = len2 > len1 ? len2 : len1;
                }

                // 依字數決定字體大小
                if (len <= 1) {
                    paint.setTextSize((int) (18 * scale));
                } else if (len <= 2) {
                    paint.setTextSize((int) (16 * scale));
                } else if (len <= 3) {
                    paint.setTextSize((int) (14 * scale));
                } else {
                    paint.setTextSize((int) (12 * scale));
                }
                paint.setTextAlign(Paint.Align.CENTER);
                int xPos = (pinCanvas.getWidth() / 2);
                // Ascent is negative, so a negative sum pushes the baseline below centre by a
                // sixth of the text height. For example, height 100, ascent -28 and descent 7 give
                // 50 + 3.5, which truncates to 53.
                int yPos = (int) ((pinCanvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 6));

                // icon0: 畫圖示在畫布上
                canvas.drawBitmap(bitmap, 0, 0, paint);

                // icon0: 寫字在畫布上
                if (isArea) {
                    // Area labels are split around the baseline at ±8 * density. At density 2 the
                    // first line sits 16px above and the second 16px below.
                    float offset = scale * 8;
                    canvas.drawText(strItem[0], xPos, yPos - offset, paint);
                    canvas.drawText(strItem[1], xPos, yPos - (0 - offset), paint);
                } else {
                    float yOffset = isCity ? 0 - scale * 0 : 0 * scale;
                    canvas.drawText(newKey, xPos, yPos - yOffset, paint);
                }

                // 暫存 bitmap
                switch (iconType) {
                    case area:
                        areaBitmaps.put(newKey, newBitmap);
                        break;
                    case city:
                        cityBitmaps.put(newKey, newBitmap);
                        break;
                    case item:
                        if (sourceFromCluster) {
                            itemClusterBitmaps.put(newKey, newBitmap);
                        } else {
                            itemBitmaps.put(newKey, newBitmap);
                        }
                        break;
                    default:
                        break;
                }

                // bitmap recycle
                pinBitmap.recycle();
                bitmap.recycle();

                // 臨時bitmap
                bitmap = newBitmap;
            }

            BitmapDescriptor icon = null;
            try {
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                switch (iconType) {
                    case area:
                        areaIconCache.put(newKey, descriptor);
                        break;
                    case city:
                        cityIconCache.put(newKey, descriptor);
                        break;
                    case item:
                        if (sourceFromCluster) {
                            itemClusterIconCache.put(newKey, descriptor);
                        } else {
                            itemIconCache.put(newKey, descriptor);
                        }
                        break;
                    // If creating the descriptor throws, null is returned and no descriptor is
                    // cached. The composed bitmap is already in its bitmap map by then, so the
                    // next call for the same key skips drawing and retries only the descriptor.
                    default:
                        break;
                }
                icon = descriptor;
            } catch (Exception e) {
                icon = null;
            }

            return icon;
        }

        /**
         * Returns -1 when no camera position has been recorded, which isZoomReadyInt treats as not
         * ready.
         */
        public final int currentZoomLevel() {
            return (cameraPosition != null) ? roundZoom(cameraPosition.e) : -1;
        }

        public final float currentZoom() {
            return (cameraPosition != null) ? cameraPosition.e : -1;
        }

        public final boolean isMidZoom(int zoomLevel) {
            // Mid zoom covers levels 12 and 13. Level 14 and up counts as ready.
            return zoomLevel >= 12 && zoomLevel < 14;
        }

        public final boolean isZoomReadyF(float zoom) {
            return isZoomReadyInt(roundZoom(zoom));
        }

        public final boolean isZoomReadyInt(int zoom) {
            return zoom >= 14;
        }

        public final boolean isZoomReady() {
            int currentZoom = currentZoomLevel();
            return isZoomReadyInt(currentZoom);
        }

        public final float effectiveZoom() {
            float z = lastZoomLevel;
            // A non-zero zoom from the last query takes precedence over lastZoomLevel. A zoom of 0
            // counts as unset.
            if (lastQuery != null && lastQuery.zoom != null && lastQuery.zoom != 0) {
                z = lastQuery.zoom;
            }
            return z;
        }

        public final boolean isValidLatLng(LatLng latlng) {
            if (latlng == null) return false;
            // A component whose floor is 0, meaning any value in [0, 1), is treated as an unset
            // position. For example, 0.5 is rejected while -0.5 (floor -1) passes.
            if (Math.floor(latlng.c) == 0 || Math.floor(latlng.e) == 0)
                return false;
            return true;
        }

        public final boolean isValidCamera(CameraPosition cameraPosition) {
            if (cameraPosition == null || cameraPosition.c == null)
                return false;

            return isValidLatLng(cameraPosition.c);
        }

        /**
         * 判斷地圖是否有意義的移動
         */
        public final boolean isDiffCameraPosition(CameraPosition newCameraPosition) {
            boolean result = false;
            LatLng latLng = null;
            LatLng nLatLng = null;

            // old / new 的 cameraPosition 是否有效
            if (isValidCamera(cameraPosition) && isValidCamera(newCameraPosition)) {
                latLng = cameraPosition.c;
                if (latLng != null) {
                    nLatLng = newCameraPosition.c;
                }

                result = (latLng != null && nLatLng != null) && isCameraMoveSignificant(
                        latLng,
                        nLatLng,
                        cameraPosition.e,       // oldZoom
                        newCameraPosition.e     // newZoom
                );
            }

            if (isAdapterBActive() && latLng != null && nLatLng != null) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("calculateDistance(latLng, nlatlng): >>>%s<<<", distanceInKm(latLng, nLatLng)));
            }

            if (isAdapterBActive()) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>isDiffCameraPosition: >>>%s<<<\n%s\n%s",
                                result, cameraPosition, newCameraPosition));
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>isDiffCameraPosition: >>>%s<<<\n%s\n%s\n%s",
                                result,
                                Math.abs((latLng == null ? 0 : latLng.c) - (nLatLng == null ? 0 : nLatLng.c)),
                                Math.abs((latLng == null ? 0 : latLng.e) - (nLatLng == null ? 0 : nLatLng.e)),
                                0.0000000001
                        ));
            }

            return result;
        }

        /**
         * 判斷相機移動是否需要重新查詢
         */
        public final boolean isCameraMoveSignificant(LatLng oldLatLng, LatLng newLatLng,
                                                     float oldZoom, float newZoom) {
            if (oldLatLng == null || newLatLng == null) return false;

            int newZoomLevel = roundZoom(newZoom);
            int oldZoomLevel = roundZoom(oldZoom);

            // 從低於 14 放大到 14 以上，需要重整
            if (oldZoomLevel < 14 && newZoomLevel >= 14) return true;

            // 無上次的 zoom 層級，或縮小到比上次查詢還小，需要重整
            int maxZoomLevel = roundZoom(effectiveZoom());
            // -1 is the unset value of lastZoomLevel, meaning no zoom has been recorded yet.
            // Zooming out below the last queried level also forces a refresh, because the earlier
            // result no longer covers the view.
            if (maxZoomLevel == -1 || newZoomLevel < maxZoomLevel) {
                return true;
            }

            boolean isSameZoom = (oldZoomLevel == newZoomLevel);
            double epsilon;

            switch (newZoomLevel) {
                case 11:
                case 12:
                case 13:
                    epsilon = 0.005;
                    break;
                case 14:
                case 15:
                    epsilon = 0.003;
                    break;
                case 16:
                case 17:
                    epsilon = 0.001;
                    break;
                case 18:
                    epsilon = 0.0009;
                    break;
                case 19:
                    epsilon = 0.0004;
                    break;
                case 20:
                    epsilon = 0.00025;
                    break;
                case 21:
                    epsilon = 0.0001;
                    break;
                default:
                    epsilon = 0.007;
                    break;
            }

            // zoom 層級不同時放寬門檻
            epsilon *= isSameZoom ? 1 : 1.5;

            boolean hasMoved =
                    Math.abs(oldLatLng.c - newLatLng.c) >= epsilon
                            || Math.abs(oldLatLng.e - newLatLng.e) >= epsilon;

            if (isAdapterBActive()) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>result: %s, epsilon * 1000: >>>%s<<<", hasMoved, 1000 * epsilon));
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>相差, lat: >>>%s<<<, lng: %s, epsilon: %s",
                                Math.abs(oldLatLng.c - newLatLng.c), Math.abs(oldLatLng.e - newLatLng.e), epsilon));
            }

            return hasMoved;
        }

        public final void runDelayed(Runnable block, long delay) {
            // When the detail sheet is expanded, the block runs at once on the calling thread and
            // the delay is ignored. The no-arg Handler binds to the calling thread's Looper, so
            // the delayed path needs a thread that has one.
            if (ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isExpanded()) {
                block.run();
            } else {
                new Handler().postDelayed(() -> postOnMain(block), delay);
            }
        }

        public final void resetClusterItems(List<MapItem> listOfOBOMapItem) {
            // The whole reset runs under clusterLock, so it cannot interleave with any other block
            // that locks on clusterLock.
            synchronized (clusterLock) {
                clusterManager.clearItems();
                refreshClusters();
                clusterManager.addItems(listOfOBOMapItem);
                refreshClusters();
            }
        }

        public void onLocationUpdated(LatLng userLatLng) {
            boolean isDefaultLatLng = userLatLng == null;

            if (isAdapterYActive()) {
                map.setMyLocationEnabled(true);
            }

            float oldZoom = currentZoom();
            float newZoom = oldZoom;

            // With a restore pending, a missing location falls back to zoom 12. Otherwise the
            // current zoom is kept if it is already at 14 or more, and raised to 14 if not.
            if (restoreRequested) {
                newZoom = isDefaultLatLng ? 12f : isZoomReadyF(oldZoom) ? oldZoom : 14f;
            } else if (!isZoomReadyF(oldZoom)) {
                // 其他狀況下要是目前 zoom 不夠要 force reload
                restoreRequested = true;
                newZoom = 14f;
            }

            setPadingMap();

            // With no location and no restore pending, the camera is not moved at all. Both redraw
            // flags are still cleared below.
            if (restoreRequested && isDefaultLatLng) {
                ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
                moveCamera2(ItemMapSearchActivity.getDefaultLatLngOf(ItemMapSearchActivity.this), newZoom);
            } else if (!isDefaultLatLng) {
                ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
                moveCamera2(userLatLng, newZoom);
            }

            pendingLabels = false;
            pendingRedraw = false;
        }

        /**
         * 透過 markers 反查 下面 items 的 hids
         */
        public final List<String> getHidsForMarker(Marker marker) {
            List<String> strings = new ArrayList<>();

            // Cluster markers are checked before single-item markers. An unknown marker yields an
            // empty list.
            if (clusterByMarker.containsKey(marker)) {
                List<String> temp = new ArrayList<>();
                for (MapItem item : clusterByMarker.get(marker).getItems()) {
                    temp.add(String.valueOf(item.getHid()));
                }
                strings.addAll(temp);
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("\t\tdpm==>hashMapOfCluster.get(marker).getItems(): >>>%s<<<", temp));
            } else if (itemByMarker.containsKey(marker)) {
                String tempSimpleMapItem = String.valueOf(itemByMarker.get(marker).getHid());
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("\t\tdpm==>hashMapOfSimpleItem.get(marker): >>>%s<<<", tempSimpleMapItem));

                strings.add(tempSimpleMapItem);
            } else {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("\t\tdpm==>not exixsts, marker: >>>%s<<<", marker));
            }

            return strings;
        }

        public void fetchItemsForMarker(Marker marker) {
            List<String> strings = new ArrayList<>();

            if (clusterByMarker.containsKey(marker)) {
                for (MapItem item : clusterByMarker.get(marker).getItems()) {
                    strings.add(item.getHid().toString());
                }
            } else {
                // The marker must be present in one of the two maps; markers not in the cluster
                // map are assumed to be single items.
                strings.add(itemByMarker.get(marker).getHid().toString());
            }

            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).fetchItemsByIds(strings, marker);
        }

        /**
         * 判斷是否有跟之前的資料內相同
         */
        public final boolean isSameItems(List<String> previousItemIds, List<MapItem> newItems) {
            // A null or empty list on either side counts as different, even when both are empty.
            if (previousItemIds == null || previousItemIds.isEmpty() || newItems == null || newItems.isEmpty())
                return false;

            // 雙方數量不同, 一定不同
            if (previousItemIds.size() != newItems.size())
                return false;

            // Despite its name, this list holds the hids of newItems. It is compared against
            // previousItemIds.
            List<String> previousIds = new ArrayList<>();
            for (MapItem item : newItems) {
                previousIds.add(String.valueOf(item.getHid()));
            }

            return isSameHids(previousItemIds, previousIds);
        }

        /**
         * 判斷是否有跟之前的資料內相同
         */
        public final boolean isSameHids(List<String> previousItemHids2, List<String> hids2) {
            if (previousItemHids2 == null || previousItemHids2.isEmpty() || hids2 == null || hids2.isEmpty())
                return false;

            // 雙方數量不同, 一定不同
            if (previousItemHids2.size() != hids2.size())
                return false;

            // Both lists are sorted in place, so the caller's lists are reordered as a side
            // effect. Sorting makes the comparison ignore order while still counting duplicates,
            // so ["1","1","2"] does not match ["1","2","2"].
            Collections.sort(previousItemHids2);
            Collections.sort(hids2);
            for (int i = 0; i < previousItemHids2.size(); i++) {
                if (!previousItemHids2.get(i).equals(hids2.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 依第一個標記判斷是否為區域或城市
         */
        public final boolean isAllAreaOrCity() {
            // Only the first value is inspected, and the map gives no ordering guarantee. An empty
            // map reports true.
            Iterator<MapItem> iterator = itemByMarker.values().iterator();
            if (iterator.hasNext()) {
                MapItem item = iterator.next();
                if (!(item instanceof MapAreaItem) && !(item instanceof MapCityItem)) {
                    return false;
                }
            }
            return true;
        }

        public class LastQueryResult {
            // 暫存 listOfSimpleItem
            public List<MapItem> items;
            public MapSearchResult.Center center;
            public Float zoom;
            public boolean forceMove;

            public LastQueryResult(List<MapItem> listOfSimpleItem, MapSearchResult.Center center,
                                   float zoom, boolean isForceMove) {
                // The list is copied, so later changes to the caller's list do not affect the
                // stored result; the items themselves are shared. A null list is not accepted,
                // because addAll throws on it. The zoom is boxed from a float, so it is never null
                // when set through this constructor.
                this.items = new ArrayList<>();
                this.items.addAll(listOfSimpleItem);
                this.center = center;
                this.zoom = zoom;
                this.forceMove = isForceMove;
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
    }

    public enum MapIconType {
        /**
         * Area and city share the same pin resource; only the label layout differs between them.
         */
        item(2131230906), area(2131231723), city(2131231723);

        int pinImageId;

        MapIconType(int pinImageId) { // 建構子
            this.pinImageId = pinImageId;
        }

        /**
         * A new array is returned on every call, so callers may modify it freely.
         */
        public static MapIconType[] allIcons() {
            return new MapIconType[]{item, area, city};
        }
    }

    // Bit圖片質量
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;

}
