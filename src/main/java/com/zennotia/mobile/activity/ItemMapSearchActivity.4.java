package com.zennotia.mobile.activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import app.core.EventNames;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.mgr.MapEventManager;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.LoadingImageView;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.google.gson.reflect.TypeToken;
import app.synovel.ActivityWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {

    public final String mSearchTag;

    public class DetailViewHolder implements LocalMessageHub.LoginedHandler.LoginCallback {
    }

    public class BottomSheetPanel {
        public LocationController mLocationController;
        public ActivityWebView webView;
        public View mapButton;
        public View fab;
        public BottomSheetDialog sheetDialog;
        public ViewGroup sheetContainer;
        public View footerView;
        public BottomSheetBehavior sheetBehavior;

        public BottomSheetPanel() {
            mapButton = findViewById(R.id.btnMmap);
            fab = findViewById(R.id.fab);
            getController(ItemMapSearchActivity.this).isConditionNull();

            final MapEventManager eventMgr = new MapEventManager(getActivityRef(ItemMapSearchActivity.this));
            // When the event is disabled, sheetDialog, sheetContainer and footerView stay null.
            // updateVisibility checks sheetDialog for that reason.
            if (eventMgr.isEnabled()) {
                sheetDialog = new BottomSheetDialog(getAppContext(ItemMapSearchActivity.this));
                View bsView = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_map, null);
                sheetContainer = bsView.findViewById(R.id.sheetContainer);
                footerView = bsView.findViewById(R.id.bottomBar);

                sheetDialog.setContentView(bsView);
                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                // Set after setContentView because bsView was inflated with a null root and has no
                // layout params until the dialog attaches it.
                bsView.getLayoutParams().height =
                        getDetailHolder(ItemMapSearchActivity.this).percentOfScreenHeight(1, 1) - dpToPx(82.0f);
                sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setDraggable(false);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A manual open loads the "foodmap_url_with_hash" page without the footer.
                        // The automatic open in showSheet loads "foodmap_url" with the footer.
                        loadFoodmap(false);
                        hideFooter();
                        sheetDialog.show();
                    }
                });

                final CheckBox checkBox = bsView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking calls setDoNotShow; unchecking resets the shown flag to false.
                        if (isChecked) {
                            eventMgr.setDoNotShow(isChecked, true, getTrackingSource());
                        } else {
                            eventMgr.setShown(isChecked, getTrackingSource());
                        }
                    }
                });
            }

            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller is created and wired once, on the first tap, then reused.
                    // Every callback clears dialogs before forwarding to the map holder.
                    if (mLocationController == null) {
                        mLocationController = ItemMapSearchActivity.this.new LocationController();
                        LocationCallback cb = new LocationCallback() {
                            @Override
                            public void onLocateStart() {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).onUserGesture();
                            }
                            @Override
                            public void onLocateFinish() {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).onCameraIdle();
                            }
                            @Override
                            public void onLocationReceived(Location location) {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).updateLocation(location);
                            }
                            @Override
                            public void onLocationAvailable(Location location) {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).onLocationChanged(location);
                            }
                            @Override
                            public void onWaitStart() {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).onCameraStart();
                            }
                            @Override
                            public void onProviderLost() {
                                clearDialogs();
                                getMapHolder(ItemMapSearchActivity.this).clearLastLocation();
                            }
                        };
                        mLocationController.setActivity(getActivityRef(ItemMapSearchActivity.this));
                        mLocationController.setCallback(cb);
                    }
                    // Handed to the activity on every tap, not only the first.
                    ItemMapSearchActivity.this.setLocationController(mLocationController);
                }
            });
        }

        public final void createWebView() {
            // Each load builds a fresh web view, so the previous one is removed first to keep at
            // most one in the container.
            removeWebView();
            ActivityWebView.WebViewListener listener = new ActivityWebView.WebViewListener() {
                @Override
                public void onBack() {}
                @Override
                public void onTelCall(String tel) {}
                @Override
                public void onTitleChanged(String title) {}
                @Override
                public void onReload() {}
                @Override
                public void onClose() {
                    if (sheetDialog != null) {
                        sheetDialog.cancel();
                    }
                }
                @Override
                public void onPageError(int errorCode, String description, String failingUrl) {
                    clearDialogs();
                }
                @Override
                public void onPageFinished(String url) {}
            };
            webView = new ActivityWebView(getActivityRef(ItemMapSearchActivity.this), listener, null);
            sheetContainer.addView(webView);
        }

        public void updateVisibility() {
            if (sheetDialog == null) return;
            MapEventManager eventMgr = new MapEventManager(getActivityRef(ItemMapSearchActivity.this));
            if (eventMgr.isEnabled()) showFab();
            else hideFab();
        }

        public void hideFab() {
            fab.setVisibility(View.GONE);
        }

        public void loadFoodmap(boolean f) {
            createWebView();
            String url = getConfigString(f ? "foodmap_url" : "foodmap_url_with_hash");
            webView.loadUrl(url);
        }

        public void hideFooter() {
            footerView.setVisibility(View.GONE);
            // The margin is dropped to 0 with the footer hidden; showFooter restores 52 dp to
            // leave room for it.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) sheetContainer.getLayoutParams();
            p.bottomMargin = 0;
        }

        public final void removeWebView() {
            ViewGroup viewGroup = this.sheetContainer;
            if (viewGroup != null && this.webView != null) {
                // No-op unless both the container and a web view exist.
                viewGroup.removeView(this.webView);
                this.webView = null;
            }
        }

        public void showFab() {
            Context ctx = getAppContext(ItemMapSearchActivity.this);
            MapEventManager eventMgr = new MapEventManager(ctx);
            // The visibility check means the auto-open is scheduled only on a hidden-to-visible
            // transition, not on repeated calls.
            if (eventMgr.isEnabled() && fab.getVisibility() != View.VISIBLE) {
                fab.setVisibility(View.VISIBLE);
                // Open the sheet automatically only once
                if (!eventMgr.isShown()) {
                    new Handler().postDelayed(() -> showSheet(eventMgr), 500L);
                }
            }
        }

        public void showFooter() {
            footerView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) sheetContainer.getLayoutParams();
            p.bottomMargin = dpToPx(52.0f);
        }

        public final void showSheet(MapEventManager eventMgr) {
            // Marked shown before loading, so later showFab calls will not schedule another open.
            eventMgr.setShown(true, getTrackingSource());
            loadFoodmap(true);
            showFooter();
            sheetDialog.show();
        }

        public void showMapButton() {
            // The button is only ever made visible here, never hidden.
            if (MapHolder.canShowMapButton(getMapHolder(ItemMapSearchActivity.this))) {
                mapButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ItemMapSearchController implements LocalMessageHub.LoginedHandler.LoginCallback {

        public ItemSearchCondition committedCondition;
        public boolean filterBound;
        public LoadingImageView loadingView;
        public BottomSheetPanel bottomSheet;
        public MapSearchFilterView filterView;
        public MapSearchResult.Center center;
        public RequestTask currentRequest;
        public List<RequestTask> pendingRequests;
        public ArrayList<MapItem> items;
        public ItemSearchCondition condition;
        public boolean lastHist;
        public boolean isFromHome;

        public ItemMapSearchController(Intent intent) {
            // Synchronized because requests are added and cleared from different search entry
            // points.
            pendingRequests = Collections.synchronizedList(new ArrayList<>());
            items = new ArrayList<>();
            initViews();
            if (intent.hasExtra("condition")) {
                condition = (ItemSearchCondition) intent.getSerializableExtra("condition");
                if (intent.hasExtra("lastHist")) {
                    // lastHist is read only when a condition extra was passed.
                    lastHist = (Boolean) intent.getExtras().get("lastHist");
                }
            }
            // Defaults to true when the extra is absent.
            isFromHome = intent.hasExtra("isFromHomeFragement")
                    ? intent.getExtras().getBoolean("isFromHomeFragement")
                    : true;
        }

        private void initViews() {
            loadingView = findViewById(R.id.loadingView);
            filterView = findViewById(R.id.mapSearchFilterView);
            loadingView.resetBgType();
            bottomSheet = new BottomSheetPanel();
        }

        /**
         * These static accessors give the anonymous callbacks access to controller state.
         */
        public static BottomSheetPanel getBottomSheet(ItemMapSearchController controller) {
            return controller.bottomSheet;
        }

        public static ItemSearchCondition getCondition(ItemMapSearchController controller) {
            return controller.condition;
        }

        public static ItemSearchCondition setCondition(ItemMapSearchController controller, ItemSearchCondition condition) {
            controller.condition = condition;
            return condition;
        }

        public static boolean isFilterBound(ItemMapSearchController controller) {
            return controller.filterBound;
        }

        public static MapSearchFilterView getFilterView(ItemMapSearchController controller) {
            return controller.filterView;
        }

        public static boolean isLastHist(ItemMapSearchController controller) {
            return controller.lastHist;
        }

        public static boolean setLastHist(ItemMapSearchController controller, boolean lastHist) {
            controller.lastHist = lastHist;
            return lastHist;
        }

        public static boolean isOpenedFromHome(ItemMapSearchController controller) {
            return controller.isFromHome;
        }

        public static RequestTask setRequest(ItemMapSearchController controller, RequestTask request) {
            controller.currentRequest = request;
            return request;
        }

        public static boolean applyCenter(ItemMapSearchController controller, MapSearchResult.Center center) {
            return controller.updateCenter(center);
        }

        public static void runPendingSearch(ItemMapSearchController controller) {
            controller.executeSearch();
        }

        public static LoadingImageView getLoadingView(ItemMapSearchController controller) {
            return controller.loadingView;
        }

        /**
         * Returns the first city in the set's iteration order. Returns "0" when the condition is
         * null, has no city key, or the set is null or empty.
         */
        public final String getCityFilter(ItemSearchCondition condition) {
            String filterName = MapSearchFilterView.FilterFunc.city.name();
            if (condition != null) {
                Map m1 = condition.getCondition();
                if (m1 != null && m1.containsKey(filterName)) {
                    Set names = (Set) m1.get(filterName);
                    if (names != null && !names.isEmpty()) {
                        return (String) names.iterator().next();
                    }
                }
            }
            return "0";
        }

        public final String getConditionParam() {
            return buildConditionParam(condition);
        }

        public final String getCityCode() {
            return getCityFilter(condition);
        }

        /**
         * The chain is searchDefault → searchRefresh(true) → searchWithOptions(showAll, true) →
         * doSearch with silent = false.
         */
        public synchronized void searchDefault() {
            searchRefresh(true);
        }

        public synchronized void searchRefresh(boolean showAll) {
            searchWithOptions(showAll, true);
        }

        public synchronized void searchWithOptions(boolean showAll, boolean updateBound) {
            doSearch(showAll, updateBound, false);
        }

        public synchronized void doSearch(final boolean showAll, final boolean updateBound, final boolean silent) {
            if (!MapHolder.isSearchEnabled(getMapHolder(ItemMapSearchActivity.this))) return;
            if (isConditionNull()) return;

            // Every earlier request is cancelled before a new one is built, so only the latest
            // search can reach the map.
            if (!pendingRequests.isEmpty()) {
                for (RequestTask task : pendingRequests) {
                    task.cancel(true);
                }
                pendingRequests.clear();
            }

            // The unique id comes from the previous search for this object code and must be set
            // before the request captures the condition.
            condition.setUniqueId(new SrchMgr(getActivityRef(ItemMapSearchActivity.this).getContext())
                    .getPrevUniqueId(getObjectCode(ItemMapSearchActivity.this)));

            // A non-showAll search with no current condition but a city filter goes to the
            // city-area search and returns early. No request is built and filterBound is left
            // unchanged.
            if (!showAll) {
                if (!getController(ItemMapSearchActivity.this).hasCurrentCondition()) {
                    ItemSearchCondition cond = this.condition;
                    if (cond != null) {
                        Map m1 = cond.getCondition();
                        if (m1 != null && m1.containsKey(MapSearchFilterView.FilterFunc.city.name())) {
                            searchCityArea();
                            return;
                        }
                    }
                }
            } else {
                getMapHolder(ItemMapSearchActivity.this).searchCondition(condition);
            }

            filterBound = true;
            setFirstLoad(ItemMapSearchActivity.this, true);
            getDetailHolder(ItemMapSearchActivity.this).resetPending();

            RequestTask req = new RequestTask(new RequestTask.RequestCallback() {

                // A null or empty list yields an empty result. Every marker is tagged with objind
                // "S".
                public final List<MapItem> toMapItems(List<MapSearchResult.Data> dataList) {
                    List result = new ArrayList<>();
                    if (dataList == null || dataList.isEmpty()) return result;
                    for (MapSearchResult.Data data : dataList) {
                        Item item = new MapItem();
                        item.setObjind("S");
                        item.setHid(Long.valueOf(data.getHid()));
                        item.setLat(data.getLat());
                        item.setLng(data.getLng());
                        result.add(item);
                    }
                    return result;
                }

                @Override
                public Context getContext() {
                    return getAppContext(ItemMapSearchActivity.this);
                }

                @Override
                public void onRequestFailed(ApiResult apiResult) {
                    getActivityRef(ItemMapSearchActivity.this).onRequestFailed(apiResult);
                }

                @Override
                public void onRequestSuccess(ApiResult apiResult) {
                    // The current request is cleared before the status check, so it is released on
                    // failure too.
                    ItemMapSearchController.setRequest(ItemMapSearchController.this, null);
                    if (!apiResult.getStatus()) {
                        onRequestFailed(apiResult);
                        return;
                    }
                    String jsonStr = apiResult.getJsonData();
                    Gson gson = new Gson();
                    MapSearchResult searchResult = gson.fromJson(jsonStr,
                            new TypeToken<MapSearchResult>() {}.getType());

                    // The analytics event is sent only for narrowed (!showAll) or silent searches,
                    // and only when the response carries a data layer.
                    if (!showAll || silent) {
                        HashMap<String, Object> dataLayer = searchResult.getGaDataLayer();
                        if (dataLayer != null) {
                            sendSearchEvent(EventNames.sellItemMap, dataLayer);
                        }
                    }

                    boolean hasCenter = false;
                    // The center is read separately from the raw JSON and applied only when the
                    // key is present. hasCenter then holds what updateCenter returned.
                    JsonObject jsonObj = JsonParser.parseString(jsonStr).getAsJsonObject();
                    if (jsonObj.has("center")) {
                        JsonElement centerEl = jsonObj.get("center");
                        MapSearchResult.Center c = gson.fromJson(centerEl,
                                new TypeToken<MapSearchResult.Center>() {}.getType());
                        searchResult.setCenter(c);
                        hasCenter = ItemMapSearchController.applyCenter(ItemMapSearchController.this,
                                searchResult.getCenter());
                    }

                    List<MapItem> markers = toMapItems(searchResult.getMarkerList());

                    try {
                        MapSearchResult.Center cen = searchResult.getCenter();
                        boolean movCamera;
                        // Precedence makes this (!active && multiple zipcodes) || !updateBound ||
                        // hasCenter. While the map is active, the zipcode check has no effect. The
                        // camera never moves when bounds were not requested or a center from the
                        // response was applied.
                        if (!MapHolder.isActive(getMapHolder(ItemMapSearchActivity.this))
                                && hasMultipleZipcodes() || !updateBound || hasCenter) {
                            movCamera = false;
                        } else {
                            int zoomLvl = computeZoomLevel();
                            movCamera = MapHolder.shouldRefreshForZoom(getMapHolder(ItemMapSearchActivity.this), zoomLvl)
                                    || zoomLvl == -3 || zoomLvl == -4 || zoomLvl == -9;
                        }
                        loadItemsWithZoom(movCamera, cen, markers, searchResult.getZoom(), !showAll);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getLog(ItemMapSearchActivity.this).error(String.format("e.getMessage(): %s", e.getMessage()));
                        clearDialogs();
                        getMapHolder(ItemMapSearchActivity.this).showLoadingDelayed();
                    }
                }
            }, getTrackingPage(ItemMapSearchActivity.this), condition);
            pendingRequests.add(req);

            // When the map is inactive the request runs at once. Otherwise it is deferred by 300
            // ms, and an exception in the deferred run is only logged.
            if (!MapHolder.isActive(getMapHolder(ItemMapSearchActivity.this))) {
                executeSearch();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ItemMapSearchController.runPendingSearch(ItemMapSearchController.this);
                        } catch (Exception e) {
                            getLog(ItemMapSearchActivity.this).error(String.format("e.getMessage(): >>>%s<<<", e.getMessage()));
                        }
                    }
                }, 300L);
            }
        }

        /**
         * Replaces the condition before searching, with showAll false and bounds updated.
         */
        public synchronized void searchCondition(ItemSearchCondition cond) {
            this.condition = cond;
            searchWithOptions(false, true);
        }

        /**
         * Same as searchWithOptions but with silent true, which still allows the analytics event
         * for showAll searches.
         */
        public synchronized void searchNoUi(boolean showAll, boolean updateBound) {
            doSearch(showAll, updateBound, true);
        }

        /**
         * Built from committedCondition, unlike getConditionParam, which uses the working
         * condition.
         */
        public final String getLastConditionParam() {
            return buildConditionParam(committedCondition);
        }

        public final String getLastCityCode() {
            return getCityFilter(committedCondition);
        }

        /**
         * Returns the view's on-screen position as [x, y].
         */
        public int[] getScreenLocation(View v) {
            int[] arr = new int[2];
            v.getLocationOnScreen(arr);
            return arr;
        }
    }
}
