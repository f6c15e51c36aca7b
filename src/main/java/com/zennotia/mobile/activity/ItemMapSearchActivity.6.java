package com.zennotia.mobile.activity;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.mgr.MapAreaManager;
import com.zennotia.mobile.ui.LoadingImageView;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.zennotia.mobile.ui.ToolbarHelper;
import config.AppConstants;
import geo.OptionLookup;
import screen.ScreenTracker;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {
    /**
     * ARGB_4444 uses 16 bits per pixel.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    public ToolbarHelper toolbarHelper;
    public ItemMapSearchController searchController;
    public MapState mapState;
    public ItemMapSearchActivity activity;
    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ItemMapSearchActivity.class);
    public String pageName = AppConstants.DEFAULT_PAGE_NAME;
    public final boolean debugEnabled;
    public boolean paused;
    public final ScreenTracker screenTracker;

    // -- 地圖標籤（物件 / 地區 / 城市） ------------------------------------
    public enum MapIconType {
        item(R.drawable.material222), area(R.drawable.dropdown_arrow), city(R.drawable.dropdown_arrow);
        int pinImageId;

        MapIconType(int pinImageId) {
            this.pinImageId = pinImageId;
        }

        /**
         * Returns a new array on every call, so callers may modify it freely.
         */
        public static MapIconType[] allIcons() {
            return new MapIconType[]{item, area, city};
        }
    }

    public class ItemMapSearchController implements LocalMessageHub.LoginedHandler.LoginCallback {
        public MapSearchResult.Center center;
        public ArrayList<MapItem> items = new ArrayList<>();
        public ItemSearchCondition condition, committedCondition;
        public boolean isFromHome, lastHist;
        public List<RequestTask> pendingRequests = Collections.synchronizedList(new ArrayList<RequestTask>());
        public RequestTask currentRequest;
        public HintPanel bottomSheet;
        public LoadingImageView loadingView;
        public MapSearchFilterView filterView;
        public boolean filterBound;

        public boolean applySelection(String city, String zipcode, String zipcodeTitle) {
            // Parsing happens before the empty checks. An empty or non-numeric city throws, ends
            // in the catch, and returns false.
            try {
                String cityName = new OptionLookup().getCityName(Integer.parseInt(city));
                if (StringUtils.isEmpty(city) || StringUtils.isEmpty(cityName) || StringUtils.isEmpty(zipcode) || StringUtils.isEmpty(zipcodeTitle))
                    return false;
                if (condition == null)
                    return false;

                Map<String, Set<String>> map = condition.getCondition();
                if (map == null)
                    return false;

                String txCity = null;
                if (map.keySet().contains(MapSearchFilterView.FilterFunc.city.name())) {
                    Set<String> values = map.get(MapSearchFilterView.FilterFunc.city.name());
                    if (values != null && values.size() > 0)
                        txCity = values.iterator().next();
                }

                String txZipcode = null;
                if (map.keySet().contains(MapSearchFilterView.FilterFunc.zipcode.name())) {
                    Set<String> values = map.get(MapSearchFilterView.FilterFunc.zipcode.name());
                    if (values != null && values.size() > 0)
                        txZipcode = values.iterator().next();
                }

                // The selection is refused unless the current condition already holds a city
                // value.
                if (txCity == null)
                    return false;

                // Only on success do both condition and committedCondition become the filter
                // view's latest condition, and the search hint is shown. Any exception yields
                // false.
                if (filterView.selectArea(city, zipcode)) {
                    committedCondition = condition = filterView.getLastSearchCondition();
                    bottomSheet.showSearchHint(cityName, zipcodeTitle);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        public final synchronized void startPendingRequest() {
            if (pendingRequests == null || pendingRequests.isEmpty())
                return;

            // This takes the newest queued request but does not remove it from the list. Repeated
            // calls therefore start the same last entry again.
            RequestTask request = currentRequest = pendingRequests.get(pendingRequests.size() - 1);
            if (MapState.isSearchEnabled(getMapHolder(ItemMapSearchActivity.this))) {
                resetAdapter();
                if (isDialogAvailable(ItemMapSearchActivity.this)) {
                    sendQueryEvent(String.format("下載物件資料中（目前的zoom級 : %s）", condition.getZoom()));
                }
            } else {
                DetailViewHolder.showDownloadingStatus(getDetailHolder(ItemMapSearchActivity.this));
            }
            // The timeout is 4000 ms when isAdapterBActive() holds, otherwise 3000 ms.
            request.withTimeout(isAdapterBActive() ? 4000 : 3000).start();
        }

        /**
         * This runs only for a non-null input when hasMultipleZipcodes() holds. The zipcode set of
         * the current condition is overwritten in place with the input's zipcode before
         * applySelection runs.
         */
        public boolean applyZipcode(MapSearchResult.Center input) {
            if (input != null && hasMultipleZipcodes()) {
                String targetCity = String.valueOf(input.getCity().intValue());
                String targetZipcode = String.valueOf(input.getZipcode().intValue());
                String targetZipcodeTitle = input.getZipcodeTitle();
                if (condition != null) {
                    Map<String, Set<String>> map = condition.getCondition();
                    if (map != null) {
                        Set<String> values = map.get(MapSearchFilterView.FilterFunc.zipcode.name());
                        if (values != null) {
                            values.clear();
                            values.add(targetZipcode);
                        }
                    }
                }
                return applySelection(targetCity, targetZipcode, targetZipcodeTitle);
            }
            return false;
        }

        /**
         * Commits the working condition before redrawing, so committedCondition matches what is
         * shown.
         */
        public synchronized void refreshWithCommitted() {
            committedCondition = condition;
            showResults(true);
        }

        /**
         * Items are copied into a fresh list before being handed to the map holder. The city code
         * is passed only for a filtered search.
         */
        public synchronized void showResults(boolean isFilter) {
            List<MapItem> listOfSimpleItem = new ArrayList<>();
            List<MapItem> items = new MapAreaManager(getAppContext(ItemMapSearchActivity.this)).loadItems();

            listOfSimpleItem.addAll(items);
            bindFilterView(true);
            showFilterView();
            getMapHolder(ItemMapSearchActivity.this).showSearchResult(listOfSimpleItem, isFilter ? getCityCode() : null);
        }

        public synchronized void refreshResults() {
            showResults(false);
        }

        /**
         * Shows the visited items as a list, not on the map, and commits the current condition.
         */
        public synchronized void showListOnly() {
            List<MapItem> listOfSimpleItem = new ArrayList<>();
            List<MapItem> items = new MapAreaManager(getAppContext(ItemMapSearchActivity.this)).loadVisitedItems();
            listOfSimpleItem.addAll(items);
            committedCondition = condition;
            getMapHolder(ItemMapSearchActivity.this).showListResult(listOfSimpleItem);
        }

        /**
         * Returns null for a null condition, an empty map, or a missing or empty zipcode set.
         * Otherwise it returns the set's first element in its iteration order.
         */
        public final String firstZipcode(ItemSearchCondition condition) {
            if (condition == null)
                return null;

            Map<String, Set<String>> map = condition.getCondition();
            if (map == null || map.isEmpty())
                return null;

            Set<String> values = map.get(MapSearchFilterView.FilterFunc.zipcode.name());
            if (values == null || values.isEmpty())
                return null;

            return values.iterator().next();
        }

        public class HintPanel {
            public final Object lock = new Object();
            public final int anchorId, offsetPx;
            public RelativeLayout container;

            public HintPanel() {
                anchorId = R.id.mapLabel;
                offsetPx = dpToPx(91);
                container = findViewById(R.id.placard);
            }

            public static void toggleSheet(HintPanel panel, boolean visible) {
                panel.syncSheet(visible);
            }

            public static void fadeOutOf(HintPanel panel, View view) {
                panel.fadeOut(view);
            }

            public static Object lockOf(HintPanel panel) {
                return panel.lock;
            }

            public static RelativeLayout containerOf(HintPanel panel) {
                return panel.container;
            }

            public final void animateHeight(final View view, final boolean fadeIn) {
                // The view must be in the container before the height animator starts changing its
                // layout params.
                if (fadeIn) {
                    synchronized (lock) {
                        container.addView(view);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                // The height runs between 0 and offsetPx, which is 91 dp converted to pixels, in
                // either direction.
                ValueAnimator animator = (fadeIn) ? ValueAnimator.ofInt(0, offsetPx) : ValueAnimator.ofInt(offsetPx, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = val;
                        view.setLayoutParams(layoutParams);
                    }
                });
                animator.setDuration(250);
                animator.start();

                // The removal is delayed by the same 250 ms as the animation. This lets the height
                // collapse to 0 before the view leaves the container.
                if (!fadeIn) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            synchronized (lock) {
                                container.removeView(view);
                            }
                        }
                    }, 250);
                }
            }

            public final void placeView(View view, boolean goAbove) {
                placeViewAt(view, goAbove, -1);
            }

            /**
             * Width in dp comes from pos, but only when goAbove is false. pos 9–10 gives 300,
             * 11–15 gives 310, and anything else, including the -1 from placeView/placeNew, keeps
             * 285. For example, showHint with the "搜尋條件" label (4), a 3-character title and a
             * 4-character text passes 4 + 7 = 11, so the width is 310 dp.
             */
            public final void placeViewAt(View view, boolean goAbove, int pos) {
                int matchWidth = 285;
                if (!goAbove && pos > 0 && pos > 8) {
                    if (pos <= 10) {
                        matchWidth = 300;
                    } else if (pos <= 15) {
                        matchWidth = 310;
                    } else {
                        matchWidth = 285;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(matchWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // This runs before the new view is added to the container, because callers add it
                // later in fadeIn or animateHeight. So this finds the hint already shown, not the
                // new one.
                View child = findChild(true);
                // With goAbove, the new view gets no BELOW rule and stays at the top. The existing
                // hint is moved below the anchor instead.
                if (goAbove) {
                    if (child != null) {
                        RelativeLayout.LayoutParams expr = (RelativeLayout.LayoutParams) child.getLayoutParams();
                        expr.addRule(RelativeLayout.BELOW, anchorId);
                    }
                } else {
                    if (child != null) {
                        RelativeLayout.LayoutParams expr = (RelativeLayout.LayoutParams) child.getLayoutParams();
                        expr.addRule(RelativeLayout.BELOW, view.getId());
                    }
                    layoutParams.addRule(RelativeLayout.BELOW, anchorId);
                }
                layoutParams.setMargins(0, dpToPx(16), 0, 0);
                view.setLayoutParams(layoutParams);
            }

            public final void placeNew(View view) {
                placeNewAt(view, -1);
            }

            public final void placeNewAt(View view, int pos) {
                // The view needs an id here so that a later placeViewAt call can put the previous
                // hint BELOW it.
                view.setId(getAdapterIndex());
                placeViewAt(view, false, pos);
            }

            public final void fadeIn(final View view) {
                synchronized (lock) {
                    container.addView(view);
                }
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(333);
                view.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Visibility is switched on only as the fade starts, so the view does not
                    // flash at full opacity before the animation.
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * The full cycle is a 333 ms fade-in, fade-out starting 2000 ms after the call, and
             * removal when the 1000 ms fade-out ends.
             */
            public final synchronized void showTemporary(final View view) {
                fadeIn(view);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        fadeOut(view);
                    }
                }, 2000);
            }

            public final void fadeOut(final View view) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    // Removal happens only when the fade-out ends, and it is done under the same
                    // lock as the adds.
                    public void onAnimationEnd(Animation animation) {
                        synchronized (lock) {
                            container.removeView(view);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }

            /**
             * Locks both this panel and lock, the same object that guards every addView/removeView
             * on the container. With belowMe, it returns the first child whose id is not anchorId.
             * Otherwise it returns child 0. It returns null when there is no container or no
             * children.
             */
            public final synchronized View findChild(boolean belowMe) {
                synchronized (lock) {
                    if (container == null)
                        return null;

                    if (container.getChildCount() == 0)
                        return null;

                    if (belowMe) {
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View child = container.getChildAt(i);
                            if (child.getId() != anchorId)
                                return child;
                        }
                        return null;
                    }

                    return container.getChildAt(0);
                }
            }

            /**
             * Null or empty title and txt become "". If both are empty, nothing is shown.
             */
            public final void showHint(String title, String txt, boolean mapType) {
                title = StringUtils.isEmpty(title) ? "" : title;
                txt = StringUtils.isEmpty(txt) ? "" : txt;
                if (StringUtils.isEmpty(title) && StringUtils.isEmpty(txt))
                    return;

                View view = getLayoutInflater().inflate(R.layout.single_touch_view, null);
                TextView titleView = ((TextView) view.findViewById(R.id.placard_title));
                TextView subTitleView = (TextView) view.findViewById(R.id.placard_subtitle);
                TextView mainTextView = (TextView) view.findViewById(R.id.placard_message);
                titleView.setText(mapType ? "地圖" : "搜尋條件");
                // This is the length of the fixed label, 2 for "地圖" and 4 for "搜尋條件". It is added
                // to the text length to choose the hint width.
                int hitness = titleView.getText().toString().length();
                AndroidUtils.setViewBackground(titleView, ContextCompat.getDrawable(getAppContext(ItemMapSearchActivity.this), mapType ? R.drawable.calendar_header_arrow : R.drawable.calendar_header_arrow2));
                subTitleView.setText(mapType ? "已移動至 →" : "已切換至 →");

                mainTextView.setText(String.format("%s%s", title, txt));
                placeNewAt(view, hitness + (title.length() + txt.length()));
                showTemporary(view);
            }

            /**
             * This is a one-shot hint. The lastHist flag is cleared before the view is shown, so
             * later calls return early.
             */
            public void showStartHint() {
                if (!isLastHist(ItemMapSearchController.this))
                    return;
                setLastHist(ItemMapSearchController.this, false);

                View view = getLayoutInflater().inflate(R.layout.single_touch_view2, null);
                placeNew(view);
                showTemporary(view);
            }

            public void showMapHint(String title, String desc) {
                showHint(title, desc, true);
            }

            /**
             * Hiding collapses the mapLabel view only if it exists. Showing inflates and expands
             * it only if it is absent, so repeated calls do not stack labels.
             */
            public final void syncSheet(boolean visible) {
                View child = container.findViewById(R.id.mapLabel);
                boolean labelFound = (child != null);
                if (!visible) {
                    if (!labelFound) {
                        // skip
                    } else {
                        animateHeight(child, false);
                    }
                } else {
                    MapSearchFilterView filterView = getFilterView(ItemMapSearchController.this);
                    // When the filter view is not ready, the area is first set to "0" with no
                    // zipcode.
                    if (!filterView.isReady()) {
                        filterView.selectArea("0", null);
                    }
                    if (labelFound) {
                        // skip
                    } else {
                        child = getLayoutInflater().inflate(R.layout.badge_incentive, null);
                        placeView(child, true);
                        animateHeight(child, true);
                    }
                }
            }

            public void showSearchHint(String title, String desc) {
                showHint(title, desc, false);
            }
        }
    }

    public class MapState {

        public class LastQueryResult {
            public List<MapItem> items = new ArrayList<>();
            public MapSearchResult.Center center;
            public Float zoom;
            public boolean forceMove;

            /**
             * items is copied into this object's own list, so later changes to the caller's list
             * do not show here. A null items list throws.
             */
            public LastQueryResult(List<MapItem> items, MapSearchResult.Center center, float zoom, boolean forceMove) {
                this.items.addAll(items);
                this.center = center;
                this.zoom = zoom;
                this.forceMove = forceMove;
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

        public CameraPosition cameraPosition;
        public final Map<String, Bitmap> itemBitmaps = new HashMap<>(), areaBitmaps = new HashMap<>(), cityBitmaps = new HashMap<>(), clusterBitmaps = new HashMap<>();
        public Boolean pendingMove = Boolean.FALSE;
        public Map<Marker, Cluster<MapItem>> clusterByMarker = Collections.synchronizedMap(new HashMap<Marker, Cluster<MapItem>>());
        public Map<Marker, MapItem> itemByMarker = Collections.synchronizedMap(new HashMap<Marker, MapItem>());
        public int lastZoomLevel = -1;
        public boolean searchEnabled = false, autoCenter = true;
        public boolean active = true;

        public boolean restoreRequested = false, moving = false, forceUpdate, pendingRedraw = false, pendingLabels = false;
        public Location lastLocation;
        public LastQueryResult lastQuery;
        public SelectedMarkerData selectedMarker;
        public boolean clusterMode = false;
        public final LruCache<String, BitmapDescriptor> itemIconCache = new LruCache<>(1048576), areaIconCache = new LruCache<>(1048576), cityIconCache = new LruCache<>(1048576), cityIconCache2 = new LruCache<>(1048576);
        public final Object lock = new Object();
        public GoogleMap map;
        public SupportMapFragment mapFragment;
        public ClusterManager<MapItem> clusterManager;

        public MapState(SupportMapFragment mapFragment) {
            this.mapFragment = mapFragment;
            selectedMarker = new SelectedMarkerData();
            // Inside this callback, map is assigned before the camera move and cluster setup.
            // resetAdapter runs both before and after that setup.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                public void onMapReady(GoogleMap googleMap) {
                    resetAdapter();
                    map = googleMap;
                    // The starting camera uses the default position at zoom 11.
                    moveCamera2(getDefaultLatLngOf(ItemMapSearchActivity.this), 11f);

                    // pendingMove is true only when a map instance was actually delivered.
                    pendingMove = map != null;

                    initClusterManager();
                    initClusterRenderer();

                    active = true;
                    resetAdapter();
                    getBottomSheet(ItemMapSearchActivity.this).searchRefresh(false);
                }
            });
        }

        public static boolean canSearchOf(MapState state) {
            return state.canSearch();
        }

        public static boolean isCityZoomOf(MapState state, int zoom) {
            return state.isCityZoom(zoom);
        }

        /**
         * These static setters return the value they store, so they can be used inside
         * expressions.
         */
        public static boolean setClusterMode(MapState state, boolean value) {
            state.clusterMode = value;
            return value;
        }

        public static boolean isAreaZoomOf(MapState state, int zoom) {
            return state.isAreaZoom(zoom);
        }

        public static boolean isPendingLabels(MapState state) {
            return state.pendingLabels;
        }

        public static void clearMarkersOf(MapState state) {
            state.clearMarkers();
        }

        public static boolean isSearchEnabled(MapState state) {
            return state.searchEnabled;
        }

        public static boolean setSearchEnabled(MapState state, boolean value) {
            state.searchEnabled = value;
            return value;
        }

        public static void refreshMarkersOf(MapState state) {
            state.refreshMarkers();
        }

        public static Location getLastLocation(MapState state) {
            return state.lastLocation;
        }

        public static boolean isRestoreRequested(MapState state) {
            return state.restoreRequested;
        }

        public static boolean setRestoreRequested(MapState state, boolean value) {
            state.restoreRequested = value;
            return value;
        }

        public static boolean isPendingRedraw(MapState state) {
            return state.pendingRedraw;
        }

        public static boolean setPendingRedraw(MapState state, boolean value) {
            state.pendingRedraw = value;
            return value;
        }

        public static GoogleMap getMap(MapState state) {
            return state.map;
        }

        public static GoogleMap setMap(MapState state, GoogleMap value) {
            state.map = value;
            return value;
        }

        public static void moveCameraOf(MapState state, LatLng latLng, float zoom) {
            state.moveCamera2(latLng, zoom);
        }

        public static void initClusterManagerOf(MapState state) {
            state.initClusterManager();
        }

        public static void initClusterRendererOf(MapState state) {
            state.initClusterRenderer();
        }

        public static boolean setActive(MapState state, boolean value) {
            state.active = value;
            return value;
        }

        public static void updateVisibleRegionOf(MapState state) {
            state.updateVisibleRegion();
        }

        public static Boolean getPendingMove(MapState state) {
            return state.pendingMove;
        }

        public static Boolean setPendingMove(MapState state, Boolean value) {
            state.pendingMove = value;
            return value;
        }

        /**
         * Runs the runnable on the calling thread, with no posting or delay.
         */
        public static void runNow(Runnable runnable) {
            runnable.run();
        }

        public static Map getItemByMarker(MapState state) {
            return state.itemByMarker;
        }

        public static boolean setMoving(MapState state, boolean value) {
            state.moving = value;
            return value;
        }

        public static void updateMarkerOf(MapState state, Marker marker, String value) {
            state.updateMarker(marker, value);
        }

        public static boolean selectMarkerOf(MapState state, Marker marker, boolean value) {
            return state.selectMarker(marker, value);
        }

        public static boolean hasSameItemsOf(MapState state, List keys, List items) {
            return state.hasSameItems(keys, items);
        }

        public static BitmapDescriptor buildIconOf(MapState state, String key, MapIconType type, boolean value) {
            return state.buildIcon(key, type, value);
        }

        public static BitmapDescriptor getIconOf(MapState state, String key, MapIconType type) {
            return state.getIcon(key, type);
        }
    }
}
