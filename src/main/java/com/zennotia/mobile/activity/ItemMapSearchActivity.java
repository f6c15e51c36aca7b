/*
 * Runs a map search for sale ("S") or rental listings: clustered markers come from a server
 * search, a sheet lists the listings under a tapped marker, and a filter bar edits the search
 * condition. initViews builds four helpers. ItemMapSearchController holds the condition, the
 * requests and the hints; MapState holds the map, the markers, the icon caches and the camera
 * logic; DetailViewHolder runs the list sheet; BottomSheetPanel runs the location button and an
 * optional web sheet. They reach each other through the activity's static accessors. Camera idles
 * go to MapState.onCameraIdle2, which either searches through the controller or shows stored area
 * pins by zoom band. Results come back through applySearchResult into applyQueryResult, which
 * re-clusters the markers and may move the camera.
 */
package com.zennotia.mobile.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.collection.LruCache;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import app.core.EventNames;
import app.synovel.ActivityWebView;
import app.synovel.SpannedTextFormatter;
import app.synovel.TimestampFormatter;
import app.util.AndroidUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunity;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.MapAreaManager;
import com.zennotia.mobile.mgr.MapEventManager;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.LoadingImageView;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.zennotia.mobile.ui.QuickLoginDialog;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import com.zennotia.mobile.ui.ToolbarHelper;
import geo.OptionLookup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地圖找物件 Activity（Google Maps 版）
 */
public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider
{
    public final Logger log = LoggerFactory.getLogger(ItemMapSearchActivity.class);
    /**
     * Set to this in onCreate before initViews; the helpers pass it wherever an activity is
     * needed, so it is null until onCreate runs.
     */
    public ItemMapSearchActivity activityRef;
    /**
     * Shared separator text added between segments, set at 14 size in a light grey.
     */
    public final SpannedTextFormatter separator = new SpannedTextFormatter("｜").setTextSize(14).setTextColor("#DBDBDB");
    /**
     * The search controller: it owns the edited and committed conditions, the running request, the
     * filter bar and the hint panel. showLoadingDialog and dismissLoadingDialog read its loading
     * view, so it must exist before either is called.
     */
    public ItemMapSearchController bottomSheet;
    public DetailViewHolder detailHolder;
    public ToolbarHelper headerBar;
    public MapState mapHolder;
    public Context appContext;
    /**
     * Config used when loadIcon copies a pin bitmap before drawing a label on it; it is static, so
     * every instance shares it.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    public BottomSheetPanel sortHolder;
    /**
     * Object code, "S" (sale) by default. readObjectCode overwrites it from the "objind" extra,
     * and it then picks the sheet header layout, the group-list request method and which detail
     * screen a row opens.
     */
    public String lastSearchKey = "S";
    /**
     * Request method for the map search; readObjectCode switches it to the rental method for any
     * object code other than "S".
     */
    public String searchTask = "sellItem.mapSearch";
    public String logTag = EventNames.sellMapListTab;
    /**
     * Used as the search type of tracked item events and as the first label of the map events sent
     * by trackEventFull.
     */
    public final String searchTag = "地圖找屋";
    /**
     * Held by selectCluster while it rewrites the selected-marker state, so the selection and its
     * hids change together.
     */
    public final Object lock = new Object();
    /**
     * firstLoad and locationReady are flipped by focusOnItem and the camera-idle logic;
     * cameraReady is set to true when the login broadcast arrives.
     */
    public boolean firstLoad = true, locationReady = false, cameraReady = false;
    public final boolean active = true;
    /**
     * Time of the last handled back press; resetQuery ignores any press that comes within 100 ms
     * of it.
     */
    public long lastBackTime = System.currentTimeMillis();
    /**
     * Matches the request code passed when a sale detail screen is opened from the list and the
     * code tested in onActivityResult.
     */
    public final int requestCode = 1;

    /**
     * Results of computeZoomLevel. A non-negative value is a zoom level to move to. A negative
     * value is a flag that keeps the current zoom or has it derived; doSearch, onConditionChanged,
     * applyQueryResult and the MapState zoom predicates read these flags.
     */
    private static final int ZOOMTO_NONE_COMMIT_COND_NONE = 0;
    private static final int ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE = -1;
    private static final int ZOOMTO_NONE_COMMIT_COND_CITY_NONE = -2;
    private static final int ZOOMTO_NONE_COMMIT_COND_CITY = -3;
    private static final int ZOOMTO_NONE_COMMIT_COND_AREA_NONE = -4;
    private static final int ZOOMTO_NONE_COMMIT_COND_AREA = -9;
    /**
     * Zoom of the pin band: from 14 up (isZoomReadyInt) the map shows single listings and camera
     * moves can search.
     */
    private static final int ZOOMTO_PIN = 14;
    /**
     * Zoom of the area band, 12 to 13 (isMidZoom), where the stored area pins are shown instead of
     * running a server search.
     */
    private static final int ZOOMTO_AREA = 12;


    /**
     * Builds the launch intent. With no condition and useHistory set, the newest saved history
     * entry for the object code becomes the condition, and lastHist is set so the screen shows its
     * start hint once. A given or restored condition is cloned, and keyword, landmark and empty
     * zipcode entries are removed from the clone. A blank object code becomes "S".
     */
    public static Intent buildIntent(Context context, String objectCode, ItemSearchCondition cond, boolean useHistory, boolean flag)
    {
        Intent intent = new Intent(context, ItemMapSearchActivity.class);
        boolean hasHist = false;
        if (cond == null && useHistory)
        {
            // Only the first entry the history query returns is used; an empty result leaves the
            // condition null and no condition extra is added.
            List<ItemSearchHist> hists = new SrchMgr(context).queryHistory(objectCode, 1);
            if (!hists.isEmpty())
            {
                cond = new ItemSearchCondition();
                String data = hists.iterator().next().getData();
                // History data is a JSON map from filter key to a set of values, for example
                // {"city":["1"],"zipcode":["100"]}, which becomes the condition map as is.
                Map<String, Set<String>> map = new Gson().fromJson(data, new TypeToken<Map<String, Set<String>>>() {}.getType());
                cond.setCondition(map);
                hasHist = true;
            }
        }
        if (cond != null)
        {
            // A failed clone or cleanup is swallowed; the intent then carries neither the
            // condition nor the lastHist extra, while objind and the home flag are still set.
            try
            {
                cond = (ItemSearchCondition) cond.clone();
                clearConditionKeys(cond);
                intent.putExtra("condition", cond);
                intent.putExtra("lastHist", hasHist);
            }
            catch (Exception e)
            {
            }
        }
        intent.putExtra("objind", StringUtils.isBlank(objectCode) ? "S" : objectCode);
        // ItemMapSearchController reads this key and falls back to true when it is absent.
        intent.putExtra("isFromHomeFragement", flag);
        return intent;
    }

    /**
     * A sale search; the saved history is consulted only when no condition is passed.
     */
    public static Intent buildConditionIntent(Context context, ItemSearchCondition cond, boolean flag)
    {
        return buildIntent(context, "S", cond, cond == null, flag);
    }

    /**
     * A sale search with no condition, so the newest history entry is used when one exists.
     */
    public static Intent buildDefaultIntent(Context context, boolean flag)
    {
        return buildConditionIntent(context, null, flag);
    }

    /**
     * Reads back the condition extra; returns null when the intent or the extra is missing.
     * finishWithResult returns its condition under the same key.
     */
    public static ItemSearchCondition extractCondition(Intent intent)
    {
        if (intent != null && intent.hasExtra("condition"))
        {
            Bundle extras = intent.getExtras();
            return (ItemSearchCondition) extras.get("condition");
        }
        return null;
    }

    /**
     * Edits the condition's map in place: the keyword and landmark filters are dropped, and an
     * empty-string entry is removed from a non-empty zipcode set. Other keys are left as they are.
     */
    public static void clearConditionKeys(ItemSearchCondition cond)
    {
        Map map = cond.getCondition();
        String[] keys = new String[]{"keyword", "landmark"};
        for (String key : keys)
        {
            map.remove(key);
        }
        String zipcodeKey = MapSearchFilterView.FilterFunc.zipcode.name();
        if (map.keySet().contains(zipcodeKey))
        {
            Set<String> zipcodeSet = (Set<String>) map.get(zipcodeKey);
            if (zipcodeSet != null && !zipcodeSet.isEmpty())
            {
                zipcodeSet.remove("");
            }
        }
    }

    @Override
    public IActivityInfoProvider.ActivityPageInfo getPageInfo()
    {
        return new IActivityInfoProvider.ItemMapSearchActivityPageInfo(lastSearchKey);
    }

    @Override
    public void showDefaultLoadingDialog()
    {
        showLoadingDialog(null);
    }

    /**
     * Before the map has arrived (isIdle), the controller's inline loading view turns on instead
     * of a dialog; after that, the base dialog shows with the tag. dismissLoadingDialog turns both
     * off.
     */
    @Override
    public void showLoadingDialog(String tag)
    {
        if (MapState.isIdle(mapHolder))
        {
            ItemMapSearchController.getLoadingView(bottomSheet).setLoadingStatus(true);
            return;
        }
        super.showLoadingDialog(tag);
    }

    /**
     * Falls back to the fixed default point when the location permission is missing or no location is known.
     */
    public final LatLng getCurrentOrDefaultLatLng()
    {
        LatLng coord = null;
        if (hasLocationPermission())
        {
            // The map's own last location is preferred over the base activity's; averageLatLng and
            // moveToDefaultLocation use this fallback chain.
            coord = getCurrentLatLng();
        }
        if (coord == null)
        {
            coord = getDefaultLatLng();
        }
        return coord;
    }

    public final LatLng getDefaultLatLng()
    {
        // Fixed fallback point. It is the first camera target in onMapReady and the center
        // initCondition uses when no location is known.
        return new LatLng(25.0386372, 121.5627359);
    }

    /**
     * Uses the location MapState last received and otherwise asks the base class for its last
     * location; returns null when neither has one.
     */
    public final LatLng getCurrentLatLng()
    {
        Location location = null;
        if (mapHolder != null && MapState.getLastKnownLocation(mapHolder) != null)
        {
            location = MapState.getLastKnownLocation(mapHolder);
        }
        else
        {
            location = getLastLocation();
        }
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Picks the marker kind from the runtime subclass. MapAreaItem and MapCityItem are tested
     * before the plain MapItem case, and anything else is also treated as an item.
     */
    public final MapIconType getIconTypeForItem(MapItem item)
    {
        if (item instanceof MapAreaItem)
        {
            return MapIconType.area;
        }
        else if (item instanceof MapCityItem)
        {
            return MapIconType.city;
        }
        else if (item instanceof MapItem)
        {
            return MapIconType.item;
        }
        return MapIconType.item;
    }

    /**
     * A cluster takes the kind of its first item, as clusters hold one kind at a time; returns
     * null for a null or empty cluster.
     */
    public final MapIconType getIconTypeForCluster(Cluster<MapItem> cluster)
    {
        if (cluster != null)
        {
            Collection<MapItem> items = cluster.getItems();
            if (items != null && !items.isEmpty())
            {
                MapItem firstItem = items.iterator().next();
                return getIconTypeForItem(firstItem);
            }
        }
        return null;
    }

    /**
     * Without an "objind" extra, the sale defaults stay. With one, "S" keeps the sale task and any
     * other code selects the rental task; for example "R" gives "rentItem.search.map.new".
     */
    public final void readObjectCode(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("objind"))
        {
            lastSearchKey = (String) extras.get("objind");
            searchTask = lastSearchKey.equals("S") ? "sellItem.mapSearch" : "rentItem.search.map.new";
        }
    }

    /**
     * Order matters. The layout is set before any helper looks up its views. The controller is
     * built first because showLoadingDialog and the map callbacks read it. DetailViewHolder comes
     * before BottomSheetPanel, whose constructor may call detailHolder.percentOfScreenHeight.
     */
    public final void initViews(Intent intent)
    {
        setContentView(R.layout.activity_item_map_search2);
        ViewGroup rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        headerBar = new ToolbarHelper(this);
        headerBar.setProgressVisibility(View.GONE);
        headerBar.setTitle("");
        headerBar.hideHeader();
        headerBar.setLeftVisibility(View.GONE);
        bottomSheet = new ItemMapSearchController(intent);
        mapHolder = new MapState((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment));
        detailHolder = new DetailViewHolder();
        sortHolder = new BottomSheetPanel();
        // The filter bar stays hidden until showFilterView shows it, after a result or the stored
        // area pins appear.
        ItemMapSearchController.getFilterView(bottomSheet).setVisibility(View.GONE);
        // Polls until the map is ready, showing the loading state meanwhile
        new CountDownTimer(30000L, 300L)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (MapState.isMapReady(mapHolder) || MapState.isSearchPending(mapHolder))
                {
                    onFinish();
                }
                else if (!MapState.isIdle(mapHolder))
                {
                    ItemMapSearchActivity.this.showDefaultLoadingDialog();
                }
                else
                {
                    onFinish();
                }
            }

            @Override
            public void onFinish()
            {
            }
        }.start();
    }

    /**
     * Null-safe test that updateAreaSelection applies to the center's zipcode and city; 0 counts
     * as set and null as not set.
     */
    public boolean isNonNegative(Integer number)
    {
        return number != null && number >= 0;
    }

    public final boolean isSearchActive()
    {
        return isDebugBuild();
    }

    public final void trackEvent(String label, String event)
    {
        trackEventFull(label, event, null);
    }

    public final void trackEventFull(String label, String event, String item)
    {
        // Sends a mapHouseHunting event whose labels are the search tag, the same literal again,
        // then the label, the event and the item (null when called through trackEvent).
        sendAnalyticsEvent(createAdapterEvent(EventNames.mapHouseHunting).withLabels(searchTag, "地圖找屋", label, event, item));
    }

    /**
     * Hands loaded listings to the base class's list reporting under the sale list tab; it is used
     * after a marker's list loads and after a sorted sale reload.
     */
    public void showItems(List<Item> itemList)
    {
        super.sendItemListDefault(itemList, logTag);
    }

    /**
     * Back handling in steps. A press within 100 ms of the last one is ignored. An expanded list
     * sheet collapses. Otherwise the controller's finishWithResult takes the press; it returns
     * false only when the filter view is missing, and only then does the base reset run.
     */
    @Override
    public void resetQuery()
    {
        if (System.currentTimeMillis() - lastBackTime < 100)
        {
            return;
        }
        lastBackTime = System.currentTimeMillis();
        if (detailHolder != null && detailHolder.isExpanded())
        {
            detailHolder.collapseSheet();
        }
        else if (bottomSheet != null && bottomSheet.finishWithResult())
        {
        }
        else
        {
            super.resetQuery();
        }
    }

    @Override
    public void dismissLoadingDialog()
    {
        super.dismissLoadingDialog();
        ItemMapSearchController.getLoadingView(bottomSheet).setLoadingStatus(false);
    }

    /**
     * Request code 1 comes from opening a sale detail from the list, which records a visit time
     * first. On return, every row with a recorded visit gets its visited text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            detailHolder.applyVisitTimes();
        }
    }

    @Override
    public void onBackPressed()
    {
        resetQuery();
    }

    /**
     * readObjectCode runs before initViews so initSheet picks the sale or rental header, and
     * activityRef and appContext are set first because the helper constructors pass them on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityRef = this;
        appContext = getContext();
        Intent intent = getIntent();
        readObjectCode(intent);
        initViews(intent);
    }

    /**
     * Each cleanup step has its own try block, so a failure in one still lets the rest and
     * super.onDestroy run: map markers and caches, then the controller's item list, then the
     * message hub receivers.
     */
    @Override
    public void onDestroy()
    {
        headerBar.clearContext();
        try
        {
            mapHolder.clearCaches();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage());
        }
        try
        {
            bottomSheet.clearItems();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage());
        }
        try
        {
            detailHolder.releaseMessageHub();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Shared failure path for the controller's search and the list sheet's requests. Once the map
     * exists, the camera flags are cleared so the next idle is handled afresh, and the filter bar
     * is hidden again.
     */
    @Override
    public void onRequestFailed(ApiResult result)
    {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.err_general), Toast.LENGTH_LONG).show();
        if (!MapState.isIdle(mapHolder))
        {
            MapState.resetMapState(mapHolder);
            ItemMapSearchController.getFilterView(bottomSheet).setVisibility(View.GONE);
        }
    }

    /**
     * Catches up on work deferred while the screen was away. A user gesture recorded together with
     * a pending camera start clears both flags and runs the idle handling now. A requested restore
     * starts the default search when no request is running.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mapHolder == null || bottomSheet == null)
        {
            return;
        }
        if (MapState.isPendingRedraw(mapHolder) && MapState.isSearchPending(mapHolder))
        {
            // setSearchPending returns the false it stores, so pendingRedraw is also set to false.
            MapState.setPendingRedraw(mapHolder, MapState.setSearchPending(mapHolder, false));
            MapState.runPendingRedraw(mapHolder);
        }
        if (MapState.hasPendingSearch(mapHolder) && !ItemMapSearchController.isSearching(bottomSheet))
        {
            bottomSheet.searchDefault();
        }
    }

    public final void addSegment(SpannedTextFormatter segment, List<SpannedTextFormatter> list)
    {
        // Appends with no separator. The row builders collect these segments into one list that
        // SpannedTextFormatter.flattenToSpanned joins into a single text.
        addSegment(segment, list, false);
    }

    public final void addSegmentWithSeparator(SpannedTextFormatter segment, List<SpannedTextFormatter> list)
    {
        // Puts the shared separator before the segment; for example, zipcode then road gives
        // [zipcode, ｜, road].
        addSegment(segment, list, true);
    }

    /**
     * The same separator instance, the "｜" formatter, is inserted before the segment each time a
     * separator is requested.
     */
    public final void addSegment(SpannedTextFormatter segment, List<SpannedTextFormatter> list, boolean withSeparator)
    {
        if (withSeparator)
        {
            list.add(separator);
        }
        list.add(segment);
    }

    // What the screen's parts (the list sheet, the map, the search controller) read of it.

    public static MapState getMapHolder(ItemMapSearchActivity activity) {
        return activity.mapHolder;
    }

    public static DetailViewHolder getDetailHolder(ItemMapSearchActivity activity) {
        return activity.detailHolder;
    }

    public static ItemMapSearchController getBottomSheet(ItemMapSearchActivity activity) {
        return activity.bottomSheet;
    }

    public static BottomSheetPanel getSortHolder(ItemMapSearchActivity activity) {
        return activity.sortHolder;
    }

    public static Logger getLog(ItemMapSearchActivity activity) {
        return activity.log;
    }

    public static Context getAppContext(ItemMapSearchActivity activity) {
        return activity.appContext;
    }

    public static ItemMapSearchActivity getActivityRef(ItemMapSearchActivity activity) {
        return activity.activityRef;
    }

    public static String getObjectCode(ItemMapSearchActivity activity) {
        return activity.lastSearchKey;
    }

    /** The list the tracked item events name. */
    public static String getSearchType(ItemMapSearchActivity activity) {
        return activity.searchTag;
    }

    /** The task of the map search, by object code. */
    public static String getSearchTask(ItemMapSearchActivity activity) {
        return activity.searchTask;
    }

    public static LatLng getDefaultLatLngOf(ItemMapSearchActivity activity) {
        return activity.getDefaultLatLng();
    }

    public static LatLng getCurrentOrDefaultLatLngOf(ItemMapSearchActivity activity) {
        return activity.getCurrentOrDefaultLatLng();
    }

    public static MapIconType getIconTypeForItemOf(ItemMapSearchActivity activity, MapItem item) {
        return activity.getIconTypeForItem(item);
    }

    public static MapIconType getIconTypeForClusterOf(ItemMapSearchActivity activity, Cluster<MapItem> cluster) {
        return activity.getIconTypeForCluster(cluster);
    }

    public static boolean getFirstLoad(ItemMapSearchActivity activity) {
        return activity.firstLoad;
    }

    /**
     * The static setters return the value they store, so a caller can assign and test in one
     * expression.
     */
    public static boolean setFirstLoad(ItemMapSearchActivity activity, boolean firstLoad) {
        activity.firstLoad = firstLoad;
        return firstLoad;
    }

    public static boolean isLocationReady(ItemMapSearchActivity activity) {
        return activity.locationReady;
    }

    public static boolean setLocationReady(ItemMapSearchActivity activity, boolean locationReady) {
        activity.locationReady = locationReady;
        return locationReady;
    }

    /** The zoom hints go out only while the screen can show them. */
    public static boolean isDialogAvailable(ItemMapSearchActivity activity) {
        // active is a final true, so the result depends only on isFinishing.
        return activity.active && !activity.isFinishing();
    }

    /** Whether the list of a marker has been loaded. */
    public static boolean isListLoaded(ItemMapSearchActivity activity) {
        return DetailViewHolder.isLoaded(activity.detailHolder);
    }

    public static Object getLock(ItemMapSearchActivity activity) {
        return activity.lock;
    }

    public static Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /** Drops the highlighted selection of the map. */
    public static void clearHids(ItemMapSearchActivity activity) {
        // Empties the selected hids and forgets the selected marker. Unlike selectCluster, this
        // does not put the previous marker's plain icon back.
        activity.mapHolder.queryState.clearHids().marker = null;
    }

    /** Shows the loading message. */
    public static void showLoadingDialogOf(ItemMapSearchActivity activity, String message) {
        activity.showLoadingDialog(message);
    }

    public static void accessAddSegmentOf(ItemMapSearchActivity activity, SpannedTextFormatter segment, List<SpannedTextFormatter> list) {
        activity.addSegment(segment, list);
    }

    public static void accessAddSegmentWithSeparatorOf(ItemMapSearchActivity activity, SpannedTextFormatter segment, List<SpannedTextFormatter> list) {
        activity.addSegmentWithSeparator(segment, list);
    }

    public static void trackEventOf(ItemMapSearchActivity activity, String label, String event) {
        activity.trackEvent(label, event);
    }

    public static void trackEventFullOf(ItemMapSearchActivity activity, String label, String event, String item) {
        activity.trackEventFull(label, event, item);
    }

    /** The map's event sheet is never hidden for the site's contact flow, only for its own time. */
    public final boolean getTrackingSource() {
        return false;
    }

    /**
     * Owns the listing sheet: a persistent LinearLayout bottom sheet (id_sheet) that lists the
     * listings under the selected marker, and a BottomSheetDialog built from a header layout. It
     * fetches listings by hid, sizes the sheet to at most three rows, sorts rows on the client,
     * records visit times and favorites, and answers login and favorite broadcasts through
     * LocalMessageHub.
     */
    public class DetailViewHolder implements LocalMessageHub.LoginedHandler.LoginCallback
    {
        public Dialog dialog;
        public LinearLayout sheetLayout;
        public View contentView, headerView, footerView;
        public TextView textView;
        public final boolean animate = true;
        public String sortKey = "";
        public final int initialPosition = 55;
        public int maxHeight = dpToPx(351.0f);
        /**
         * sheetBehavior drives the dialog's container and linearSheetBehavior drives id_sheet;
         * setPeekHeight keeps their peek heights equal.
         */
        public BottomSheetBehavior sheetBehavior;
        public BottomSheetBehavior<LinearLayout> linearSheetBehavior;
        // A horizontal swipe dismisses the dialog; other touches go on to the map
        public final View.OnTouchListener listTouchListener = new View.OnTouchListener()
        {
            public float downX;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        boolean swipeDismiss = Math.abs(event.getRawX() - downX) > 100.0f;
                        if (swipeDismiss)
                        {
                            dialog.dismiss();
                            return true;
                        }
                        break;
                }
                return mapHolder.mapFragment.getView().dispatchTouchEvent(event);
            }
        };
        public CustomArrayAdapter adapter;
        /**
         * Holds at most one queued open action: queueOpenAction adds only while it is empty, and
         * runPendingAction clears it animationDuration later, so header taps in that window are
         * dropped.
         */
        public List<Runnable> pendingActions = Collections.synchronizedList(new ArrayList<Runnable>());
        /**
         * Shared delay: the wait before the sheet layout pass in updateList, the clear delay in
         * runPendingAction, and the base of focusOnItem's delay.
         */
        public long animationDuration = 500L;
        /**
         * True once listings for the current marker are in the sheet. doSearch and a consumed
         * camera idle reset it; while it holds, header taps are ignored and camera moves no longer
         * collapse the sheet.
         */
        public boolean loaded = false;
        /**
         * The last sort toast, cancelled before the next one shows so that toasts do not queue up.
         */
        public Toast toast;
        /**
         * One comparator per sort field and direction, built in the constructor from the items'
         * raw fields; each descending comparator swaps the operands instead of negating the
         * result.
         */
        public Comparator<Item> rentalAsc;
        public Comparator<Item> rentalDesc;
        public Comparator<Item> priceDesc;
        public Comparator<Item> priceAsc;
        public Comparator<Item> unitPriceDesc;
        public Comparator<Item> unitPriceAsc;
        public Comparator<Item> scoreDesc;
        public Comparator<Item> scoreAsc;
        public Comparator<Item> sizeAsc;
        public Comparator<Item> sizeDesc;
        public Comparator<Item> modTimeAsc;
        public Comparator<Item> modTimeDesc;

        /**
         * Builds the comparators and registers a LocalMessageHub for favorite and login
         * broadcasts, whose receivers are unregistered from onDestroy through releaseMessageHub.
         * It then lays out the sheets through initSheet and prepares the quick-login dialog used
         * when a guest taps a favorite.
         */
        public DetailViewHolder()
        {
            rentalAsc = (item, other) -> item.rentalraw.compareTo(other.rentalraw);
            rentalDesc = (item, other) -> other.rentalraw.compareTo(item.rentalraw);
            priceDesc = (item, other) -> other.priceraw.compareTo(item.priceraw);
            priceAsc = (item, other) -> item.priceraw.compareTo(other.priceraw);
            unitPriceDesc = (item, other) -> other.singlepriceraw.compareTo(item.singlepriceraw);
            unitPriceAsc = (item, other) -> item.singlepriceraw.compareTo(other.singlepriceraw);
            scoreDesc = (item, other) -> other.getSortScore().compareTo(item.getSortScore());
            scoreAsc = (item, other) -> item.getSortScore().compareTo(other.getSortScore());
            sizeAsc = (item, other) -> item.totalsizeraw.compareTo(other.totalsizeraw);
            sizeDesc = (item, other) -> other.totalsizeraw.compareTo(item.totalsizeraw);
            modTimeAsc = (item, other) -> item.modtimeraw.compareTo(other.modtimeraw);
            modTimeDesc = (item, other) -> other.modtimeraw.compareTo(item.modtimeraw);
            // A favorite changed elsewhere updates the matching row. A login sets cameraReady and
            // calls onLogined on this holder and on the controller, skipping either one still null
            // while the screen is being built.
            loginFlow = new LocalMessageHub(activityRef).addHandler(new LocalMessageHub.FavHandler() { @Override public void onFavChanged(long id, boolean isFav, String objectCode) { updateFavorite(id, isFav); } }).addHandler(new LocalMessageHub.LoginedHandler() { @Override public void handleIntent(Intent intent) {
                cameraReady = true;
                for (LocalMessageHub.LoginedHandler.LoginCallback handler : Arrays.asList(new LocalMessageHub.LoginedHandler.LoginCallback[]{detailHolder, bottomSheet}))
                {
                    if (handler == null)
                    {
                        continue;
                    }
                    handler.onLogined();
                }
            }}).registerReceivers();
            initSheet();
            // After a quick login that started from a favorite tap, the login broadcast goes out
            // and the item passed in the extra params is added to favorites. A message from the
            // server is shown as a toast; otherwise the success handler, a favorite broadcast and
            // the tracker run.
            loginDialog = new QuickLoginDialog(activityRef, new QuickLoginDialog.OnQuickLoginListener()
            {
                @Override
                public void onSuccess(Map userData)
                {
                    loginFlow.sendLoginedMessage();
                    if (userData != null && userData.containsKey("item"))
                    {
                        Item item = (Item) userData.get("item");
                        if (item != null)
                        {
                            addFavorite(String.valueOf(item.getHid()), item.getFromId(), item.getFromType(), new FavMgr.FavAddCallback()
                            {
                                @Override
                                public void onItemAdded(String id, String source, String type, String msg)
                                {
                                    if (StringUtils.isNotBlank(msg))
                                    {
                                        showShortToast(msg);
                                    }
                                    else
                                    {
                                        new FavMgr(appContext).createToggleHandler(activityRef, item, loginFlow, FavMgr.ToggleFavHandler.FavSucDlgType.simple, null).onToggled(item.getHid(), true);
                                        loginFlow.sendFavMessage(item.getHid(), true, item.getObjind());
                                        createFavoriteTracker().trackFavorite(item);
                                    }
                                }

                                @Override
                                public void onCommunityAdded(int requestCode, String id, String source, String address, boolean member, String msg)
                                {
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Maps a hid string to the epoch milliseconds when that listing's detail was opened from
         * the list; formatVisitTime turns an entry into the visited text.
         */
        public final Map<String, Long> visitTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        public LocalMessageHub loginFlow;
        public QuickLoginDialog loginDialog;

        public TextView countText;
        public View sheetContainer;
        public ListView itemList;
        /**
         * Peek height saved during the sheet layout pass; isExpanded requires the current peek
         * height to equal it.
         */
        public int savedPeekHeight;

        /**
         * Depth-first search through all descendants for views whose tag equals the given one; a
         * matching group is added after its matching children.
         */
        private ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
            ArrayList<View> viewList = new ArrayList<>();
            final int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = root.getChildAt(i);
                if (child instanceof ViewGroup) {
                    viewList.addAll(findViewsByTag((ViewGroup) child, tag));
                }
                final Object tagObj = child.getTag();
                if (tagObj != null && tagObj.equals(tag)) {
                    viewList.add(child);
                }
            }
            return viewList;
        }

        private void showLoadingMessage(String message) {
            ItemMapSearchActivity.showLoadingDialogOf(ItemMapSearchActivity.this, message);
        }

        /**
         * Static accessors used by the listeners and the other helpers; each reads or writes one
         * field, and the setters return the value they store.
         */
        public static long getDelayMs(DetailViewHolder holder) {
            return holder.animationDuration;
        }

        public static boolean isLoaded(DetailViewHolder holder) {
            return holder.loaded;
        }

        public static boolean setLoaded(DetailViewHolder holder, boolean value) {
            holder.loaded = value;
            return value;
        }

        public static LinearLayout getSheetLayout(DetailViewHolder holder) {
            return holder.sheetLayout;
        }

        public static void showDownloadingStatus(DetailViewHolder holder) {
            holder.showDownloadingMessage();
        }

        public static LocalMessageHub getMessageHub(DetailViewHolder holder) {
            return holder.loginFlow;
        }

        public static BottomSheetBehavior getSheetBehavior(DetailViewHolder holder) {
            return holder.linearSheetBehavior;
        }

        public static int setSavedPeekHeight(DetailViewHolder holder, int height) {
            holder.savedPeekHeight = height;
            return height;
        }

        public static View getSheetContainer(DetailViewHolder holder) {
            return holder.sheetContainer;
        }

        public static ListView getItemList(DetailViewHolder holder) {
            return holder.itemList;
        }

        public static Map getVisitTimes(DetailViewHolder holder) {
            return holder.visitTimes;
        }

        public static QuickLoginDialog getLoginDialog(DetailViewHolder holder) {
            return holder.loginDialog;
        }

        // Height of the first (up to) three list rows plus their dividers.
        public int measureListHeight() {
            // Each row is measured at the list's width with unbounded height. For example, 5 items
            // give 3 rows and 3 dividers, and 2 items give 2 rows and 1 divider.
            int count = adapter.getCount();
            int dividerCount = 3;
            int rows = Math.min(count, 3);
            if (count <= 3) {
                dividerCount = rows - 1;
            }
            int height = 0;
            for (int i = 0; i < rows; i++) {
                View view = adapter.getView(i, null, itemList);
                view.measure(View.MeasureSpec.makeMeasureSpec(itemList.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += view.getMeasuredHeight();
            }
            return height + dividerCount * itemList.getDividerHeight();
        }

        /**
         * Integer share of the display height, multiplied before dividing: a 2000 px screen with
         * 6/10 gives 1200.
         */
        public int percentOfScreenHeight(final int numerator, final int denominator) {
            return ItemMapSearchActivity.this.getResources().getDisplayMetrics().heightPixels * numerator / denominator;
        }

        /**
         * Builds both sheets. For "S", the dialog gets header1 and the header inside id_sheet gets
         * the refresh and expand taps; for other codes, rental_header is inflated twice, once for
         * the dialog and once into id_sheet. Then id_sheet's behavior is set up hideable and
         * hidden, the sort taps are bound, the adapter is attached and the saved peek height is
         * applied.
         */
        public void initSheet() {
            dialog = new BottomSheetDialog(getAppContext(ItemMapSearchActivity.this), R.style.BottomSheetDialog);
            sheetLayout = (LinearLayout) ItemMapSearchActivity.this.findViewById(R.id.id_sheet);
            sheetContainer = (View) sheetLayout.getParent();
            final View sheetView;
            // The object code was set by readObjectCode, which runs before initViews.
            if (getObjectCode(ItemMapSearchActivity.this) != null &&
                    getObjectCode(ItemMapSearchActivity.this).equals("S")) {
                sheetView = getLayoutInflater().inflate(R.layout.header1, null);

                headerView = sheetLayout.findViewById(R.id.id_sheet_header);
                contentView = headerView.findViewById(R.id.id_sheet_header_activity);

                contentView.setOnClickListener(this::onRefreshClick);

                countText = (TextView) headerView.findViewById(R.id.id_boothsales_map_page_count);

                // Ignored once listings are loaded. Otherwise an expanded sheet collapses, and a
                // half-expanded one queues the open action that lays the list out.
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (isLoaded(DetailViewHolder.this)) {
                            return;
                        }
                        // Keeps the sheet's parents from taking over this gesture.
                        getSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                        if (isExpanded()) {
                            collapseSheet();
                        }
                        else if (isHalfExpanded()) {
                            queueOpenAction();
                        }
                    }
                });

                dialog.setContentView(sheetView);
                // In the sale layout this sort indicator lives in the dialog's header1 view and
                // sorts by total price.
                dialog.findViewById(R.id.id_boothsales_map_page_sort_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        DetailViewHolder.this.sortByTotalPrice(view);
                    }
                });
            }

            else {
                sheetView = getLayoutInflater().inflate(R.layout.rental_header, null);
                // The second inflation attaches the rental header to id_sheet itself, so the sheet
                // has its own sort views for the binds below.
                getLayoutInflater().inflate(R.layout.rental_header, sheetLayout);

                dialog.setContentView(sheetView);

                sheetLayout.findViewById(R.id.id_boothsales_map_page_sort_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        onSortByRentPriceClick(view);
                    }
                });
            }


            // Touches on the dialog's filter area are forwarded to the map.
            final View touchView = dialog.findViewById(R.id.id_touch_filter);
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    getMapHolder(ItemMapSearchActivity.this).mapFragment.getView().dispatchTouchEvent(motionEvent);
                    return true;
                }
            });


            sheetLayout.setVisibility(View.VISIBLE);
            // The dialog content's parent is the dialog's bottom-sheet container, so this behavior
            // drives the dialog and not id_sheet.
            sheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());


            linearSheetBehavior = BottomSheetBehavior.from(sheetLayout);
            linearSheetBehavior.setHideable(true);
            // Once id_sheet is hidden, the selected marker gets its plain icon back.
            linearSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(final View view, final float slideOffset) {
                }

                @Override
                public void onStateChanged(final View view, final int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        getMapHolder(ItemMapSearchActivity.this).refreshSelectedMarker();
                    }
                }
            });

            // The sheet starts hidden and empty; updateList makes it non-hideable and collapses it
            // when listings arrive.
            hideSheet();

            // The sorts go with the list the user sees: the sale header's sort bar moves from the
            // dialog, which nothing shows, to the sheet under its header (the rental sheet holds
            // its own copy, bound as the sale one).
            if ("S".equals(getObjectCode(ItemMapSearchActivity.this))) {
                View sortBar = dialog.findViewById(R.id.sort_icon_container);
                ((ViewGroup) sortBar.getParent()).removeView(sortBar);
                sheetLayout.addView(sortBar, 1);
            }

            // Draws the default sort arrow on one label after clearing every tagged sort label.
            applyDefaultSortIcon();

            sheetLayout.findViewById(R.id.id_boothsales_map_page_comprehensive_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortByScore(view);
                }
            });

            final ListView itemPreview = (ListView) dialog.findViewById(R.id.id_boothsales_map_item_preview_listView);
            itemList = (ListView) sheetLayout.findViewById(R.id.id_boothsales_map_item_listView);

            sheetLayout.findViewById(R.id.id_boothsales_map_page_size_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortBySize(view);
                }
            });

            sheetLayout.findViewById(R.id.id_boothsales_map_page_update_time_sort_indicator).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortByUpdate(view);
                }
            });

            final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                        final long id) {
                    final Item item = (Item) ((ListView) adapterView).getItemAtPosition(position);
                    final String hid = String.valueOf(item.getHid());
                    if (item.getObjind().equals("S")) {
                        sendItemBundleEvent(item, getSearchType(ItemMapSearchActivity.this), position, -1);

                        // remember when the item was opened so its visited time can be shown
                        getVisitTimes(DetailViewHolder.this).put(hid, new Date().getTime());

                        final Intent intent =
                                SellItemDetailActivity3.newIntentBuilder(getActivityRef(ItemMapSearchActivity.this), "S")
                                        .hid(hid).from(item.getFromType(), item.getFromId()).build();
                        startActivityResultWithInfo(intent, 1, getActivityRef(ItemMapSearchActivity.this));
                    }
                    else {
                        final Bundle bundle = new Bundle();
                        bundle.putString("hid", hid);
                        bundle.putString("objind", item.getObjind());
                        bundle.putString("fromType", item.getFromType());
                        bundle.putString("fromId", item.getFromId());
                        ItemMapSearchActivity.this.startActivity(new Intent(getAppContext(ItemMapSearchActivity.this),
                                RentItemDetailActivity3.class).putExtras(bundle));

                    }
                }
            };
            // The adapter starts with its own empty list; setItems later refills that same list.
            adapter = new CustomArrayAdapter(getAppContext(ItemMapSearchActivity.this), R.layout.search_item_list_item);
            if (contentView != null) {
                // contentView is set only in the sale branch; the header area shares the adapter's
                // touch listener, which decides whether the sheet or the list takes a drag.
                contentView.setOnTouchListener(CustomArrayAdapter.getTouchListener(adapter));
            }

            itemList.setAdapter(adapter);

            // savedPeekHeight is still 0 here, so both peek heights start at 0 until updateList
            // saves the 55 dp peek.
            restoreSheetState();

            dialog.setCanceledOnTouchOutside(true);
            // Cancelling the dialog, for example by a tap outside it, also gives the selected
            // marker its plain icon back.
            dialog.setOnCancelListener(di -> onDialogCancel(di));
        }

        public boolean isHidden() {
            return linearSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
        }

        /**
         * Expanded also requires the peek height to equal savedPeekHeight, which updateList sets
         * to the 55 dp peek.
         */
        public boolean isExpanded() {
            return !isHidden() && linearSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED &&
                    linearSheetBehavior.getPeekHeight() == savedPeekHeight;
        }

        public boolean isAtRestingState() {
            return isExpanded() || isHalfExpanded();
        }

        /**
         * Half-expanded means collapsed with the 55 dp peek that collapseSheet sets, for example
         * 165 px on a screen of density 3.
         */
        public boolean isHalfExpanded() {
            return !isHidden() && linearSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED &&
                    linearSheetBehavior.getPeekHeight() == getPeekHeightPx();
        }

        public final void onRefreshClick(View view) {
            // The refresh area hides the sheet, which also empties its rows.
            hideSheet();
        }

        public final void onDialogCancel(DialogInterface dialog) {
            getMapHolder(ItemMapSearchActivity.this).refreshSelectedMarker();
        }

        public final void clearPendingActions() {
            pendingActions.clear();
        }

        public final void runPendingAction() {
            // Runs the queued action, then clears the queue after animationDuration, so further
            // header taps are dropped until then.
            pendingActions.get(0).run();
            new Handler().postDelayed(() -> clearPendingActions(), animationDuration);
        }

        /**
         * Loads the full listings for the hids under one marker. "R" uses the rental group-list
         * method and any other code the sale one, and the current filter value is carried over. On
         * status 0 the sheet fills and the marker moves above it; another status shows a short
         * toast. The loading dialog closes in finally, while a transport failure goes to
         * onRequestFailed.
         */
        public void fetchItemsByIds(final List<String> hidList, final Marker itemMarker) {

            final String method = getObjectCode(ItemMapSearchActivity.this).equals("R") ?
                    "rentItem.search.map.groupList" : "sellItem.search.map.groupList";

            try {
                final ItemSearchCondition cond = new ItemSearchCondition();
                cond.getCondition().put("hid", hidList);
                copyFilterValue(cond);
                showDownloadingMessage();
                new RequestTask(new RequestTask.RequestCallback() {

                    @Override
                    public Context getContext() {
                        return getAppContext(ItemMapSearchActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(final ApiResult result) {
                        try {
                            if (result.getStatusCode() == 0) {
                                onItemsReceived(result.getJsonData(), itemMarker);
                            }
                            else {
                                Toast.makeText(getAppContext(ItemMapSearchActivity.this),
                                        ItemMapSearchActivity.this.getResources().getString(R.string.map_item_loading_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        finally {
                            ItemMapSearchActivity.this.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onRequestFailed(final ApiResult result) {
                        getActivityRef(ItemMapSearchActivity.this).onRequestFailed(result);
                    }
                }, method, cond).execute();
            }
            catch (Exception e) {
                // A failure while building or starting the request is only logged, and the
                // downloading message shown before it stays up.
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        /**
         * Queues one action and runs it 100 ms later through runPendingAction. The action lays the
         * list out once (guarded by loaded) and moves the selected marker above the sheet.
         */
        public void queueOpenAction() {
            if (dialog != null && pendingActions.isEmpty()) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoaded(DetailViewHolder.this)) {
                            return;
                        }
                        setLoaded(DetailViewHolder.this, true);
                        refreshView();
                        ItemMapSearchActivity.MapState.notifySheetOpened(getMapHolder(ItemMapSearchActivity.this));
                    }
                });
                new Handler().postDelayed(() -> runPendingAction(), 100L);
            }
        }

        public void releaseMessageHub() {
            LocalMessageHub hub = loginFlow;
            if (hub == null) {
                return;
            }
            hub.unregisterReceivers();
        }

        /**
         * Order matters: the first listing's city and zipcode go to the filter bar, loaded is set
         * so header taps are ignored, the sheet fills and lays out, the marker moves above it, and
         * the list is reported.
         */
        public void onItemsReceived(final String data, final Marker itemMarker) {
            final List<Item> items = new Gson().fromJson(data, ItemSearchResult.class).getItems();

            loadAddressFor(items);

            loaded = true;

            updateList(items);

            getMapHolder(ItemMapSearchActivity.this).focusOnItem(itemMarker);

            ItemMapSearchActivity.this.showItems(items);

        }

        /**
         * Finds the first row with the hid and refreshes only when its stored flag differs; XOR of
         * two equal values is false, so repeating the same broadcast changes nothing.
         */
        public void updateFavorite(final long hid, final boolean favorite) {
            final Iterator<Item> iterator = adapter.getItems().iterator();
            Item item = null;
            while (iterator.hasNext()) {
                final Item itm = iterator.next();
                if (itm.getHid().longValue() == hid) {
                    item = itm;
                    break;
                }
            }
            if (item != null && (item.isFavorite() ^ favorite)) {
                item.setFavorite(favorite);
                adapter.notifyDataSetChanged();
            }

        }

        public void applyVisitTimes() {
            // Only rows whose hid has a recorded visit get a text from
            // TimestampFormatter.formatTimeAgo, and the adapter refreshes once if any row changed.
            if (!visitTimes.isEmpty()) {
                boolean refresh = false;
                for (final Item item : adapter.getItems()) {
                    final String visitTimeText = getVisitTimeText(item.getHid());
                    if (!StringUtils.isBlank(visitTimeText)) {
                        item.setIsVisitedAt(visitTimeText);
                        refresh = true;
                    }
                }
                if (refresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * updateList with no items: the count and rows stay as they are, and only the layout pass
         * runs.
         */
        public synchronized void refreshView() {
            updateList(null);
        }

        /**
         * Fills and sizes the sheet. With items, the count becomes "共 N 筆", the rows are replaced,
         * the list scrolls to the top and the sheet collapses. A layout pass then sets the sheet's
         * height and expands it, either directly or after waiting for the half-expanded state.
         */
        public synchronized void updateList(final List<Item> items) {
            final boolean hasItems = items != null && !items.isEmpty();
            // The first fill is detected by the count text still being blank; it stays blank until
            // some non-empty list has been shown.
            final boolean firstLoad = StringUtils.isBlank(countText.getText().toString());
            if (hasItems) {
                // For example, 7 items give "共 7 筆".
                countText.setText(String.format("共 %s 筆", items.size()));
            }
            linearSheetBehavior.setHideable(false);
            if (hasItems) {
                adapter.setItems(items);
                itemList.setSelection(0);
                if (firstLoad) {
                    // On the first fill the sheet stays invisible until the layout pass places it,
                    // so it does not show at its old size.
                    sheetLayout.setVisibility(View.INVISIBLE);
                }
                collapseSheet();
            }

            // With items, the pass waits animationDuration (500 ms) for the collapse to settle;
            // without items it is posted with no delay.
            final long delay = hasItems ? animationDuration : 0L;
            final boolean reset = hasItems;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // getSheetBehavior returns linearSheetBehavior, so these calls drive id_sheet,
                    // not the dialog.
                    getSheetBehavior(DetailViewHolder.this).setHideable(false);

                    final int headerHeight = ItemMapSearchActivity.this.dpToPx(55.0F);
                    // The height is at most three rows plus a 55 dp header, capped at 60% of the
                    // screen minus the header. For example, rows of 600 px, a 165 px header and a
                    // 2000 px screen give 765, under the cap of 1035; rows of 1000 px give 1165,
                    // capped to 1035.
                    final int sheetHeight = measureListHeight() + headerHeight;
                    final int maxHeight = percentOfScreenHeight(6, 10) - headerHeight;
                    final int height = sheetHeight > maxHeight ? maxHeight : sheetHeight;

                    DetailViewHolder holder = DetailViewHolder.this;
                    // savedPeekHeight becomes the 55 dp peek, which isExpanded compares against;
                    // with items, both peek heights are then set back to it.
                    setSavedPeekHeight(holder, holder.getPeekHeightPx());
                    if (reset) {
                        restoreSheetState();
                    }

                    int top;
                    // The container's top margin leaves exactly that height below it, for example
                    // 2000 − 765 = 1235 px.
                    top = ItemMapSearchActivity.this.getResources().getDisplayMetrics().heightPixels - height;
                    CoordinatorLayout.LayoutParams params =
                            (CoordinatorLayout.LayoutParams) getSheetContainer(DetailViewHolder.this).getLayoutParams();
                    params.setMargins(0, top, 0, 0);

                    getSheetBehavior(DetailViewHolder.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                    if (reset) {
                        getItemList(DetailViewHolder.this).setSelection(0);
                    }
                    getSheetLayout(DetailViewHolder.this).setVisibility(View.VISIBLE);
                    getSheetBehavior(DetailViewHolder.this).setHideable(false);
                    ItemMapSearchActivity.this.dismissLoadingDialog();
                }
            };

            // Wait for the sheet to settle in its half-expanded state before laying it out.
            final Runnable calibrateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (DetailViewHolder.this.isHalfExpanded()) {
                        runnable.run();
                    }
                    else {
                        showDownloadingStatus(DetailViewHolder.this);
                        // The sheet is not half-expanded yet, so the downloading message shows and
                        // the pass runs 200 ms less than delay later, for example 300 ms for a 500
                        // ms delay.
                        new Handler().postDelayed(runnable, delay - 200L);
                    }
                }
            };

            final Runnable calibrateRunnable2 = new Runnable() {
                @Override
                public void run() {
                    if (DetailViewHolder.this.isHalfExpanded()) {
                        runnable.run();
                    }
                    else {
                        showDownloadingStatus(DetailViewHolder.this);
                        // calibrateRunnable2 retries through calibrateRunnable delay − 100 ms
                        // later (400 ms for 500), and that one runs the pass at the latest on its
                        // next try.
                        new Handler().postDelayed(calibrateRunnable, delay - 100L);
                    }
                }
            };

            // A repeat fill goes straight to the pass after delay; an empty call or a first fill
            // goes through the calibration chain.
            new Handler().postDelayed(!hasItems || firstLoad ? calibrateRunnable2 : runnable, delay);
        }

        /**
         * After a login, reloads the rows in an expanded sheet with the same hids, a sortList flag
         * and the current filter value, replacing the rows when status is 0. A sheet that is not
         * expanded is left alone. Sale lists are reported again.
         */
        public void reloadSortedItems() {
            if (!isExpanded()) {
                return;
            }

            // Reads the adapter's backing list directly; it is the same list setItems refills.
            final List<Item> items = adapter.items;
            final List<String> hidList = new ArrayList<>();
            for (final Item item : items) {
                hidList.add(String.valueOf(item.getHid()));
            }

            final boolean isSell = getObjectCode(ItemMapSearchActivity.this).equals("S");
            final String method = !isSell ? "rentItem.search.map.groupList" :
                    "sellItem.search.map.groupList";

            try {
                final ItemSearchCondition cond = new ItemSearchCondition();
                cond.getCondition().put("hid", hidList);
                cond.getCondition().put("sortList", 1);
                copyFilterValue(cond);
                showDownloadingMessage();
                new RequestTask(new RequestTask.RequestCallback() {
                    @Override
                    public Context getContext() {
                        return getAppContext(ItemMapSearchActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(final ApiResult result) {
                        try {
                            if (result.getStatusCode() == 0) {
                                final List<Item> tmpItems =
                                        new Gson().fromJson(result.getJsonData(), ItemSearchResult.class).getItems();
                                DetailViewHolder.this.adapter.setItems(tmpItems);
                                if (isSell) {
                                    ItemMapSearchActivity.this.showItems(tmpItems);
                                }
                            }
                            else {
                                Toast.makeText(getAppContext(ItemMapSearchActivity.this),
                                        ItemMapSearchActivity.this.getResources().getString(R.string.map_item_loading_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        finally {
                            ItemMapSearchActivity.this.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onRequestFailed(final ApiResult result) {
                        getActivityRef(ItemMapSearchActivity.this).onRequestFailed(result);
                    }
                }, method, cond).execute();
            }
            catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        public void restoreSheetState() {
            // Puts both peek heights back to the saved value.
            setPeekHeight(savedPeekHeight);
        }

        public void applyDefaultSortIcon() {
            // Clears the arrows from every tagged sort label, then draws the default arrow on one
            // label.
            clearTextDrawables();
            setSortIcon(sheetLayout.findViewById(2131363310), 2131231356);
        }

        public void setSortIcon(final View view, final Integer drawable) {
            // Clearing first means only one sort label carries an arrow at a time; the drawable
            // goes on the right side of the text.
            clearTextDrawables();
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ItemMapSearchActivity.this.getResources().getDrawable(drawable.intValue()), null);
        }

        public void collapseSheet() {
            // Only a showing sheet that is not already collapsed moves, and not while the list is
            // empty. It then peeks at 55 dp and becomes non-hideable, so dragging it down cannot
            // hide it.
            if (dialog != null && linearSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN
                    && linearSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                if (adapter.getCount() == 0) {
                    return;
                }
                linearSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                setPeekHeight(getPeekHeightPx());
                linearSheetBehavior.setHideable(false);
            }
        }

        public final void showDownloadingMessage() {
            // Goes through the activity's loading path, so before the map exists the inline
            // loading view shows instead of a dialog.
            showLoadingMessage("\u4e0b\u8f09\u7269\u4ef6\u8cc7\u6599\u4e2d");
        }

        // Toggles the rent price sort between ascending and descending.
        public void onSortByRentPriceClick(View view) {
            Toast lastToast = toast;
            if (lastToast != null) {
                lastToast.cancel();
            }
            // sortKey remembers the last sort. The first tap, or a tap after any other sort, sorts
            // ascending; a second tap on the same sort flips it to descending.
            if (sortKey.equals("sortByRentPriceAsc")) {
                sortKey = "sortByRentPriceDesc";
                // The arrow goes on the tapped view's child tagged "textView".
                setSortIcon(view.findViewWithTag("textView"), 2131231356);
                (toast = Toast.makeText(ItemMapSearchActivity.this.getActivity(),
                        "\u79df\u91d1\u7531\u9ad8\u5230\u4f4e\u6392\u5e8f", Toast.LENGTH_LONG)).show();
                ArrayAdapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.sort(rentalDesc);
                }
            }
            else {
                sortKey = "sortByRentPriceAsc";
                setSortIcon(view.findViewWithTag("textView"), 2131231357);
                (toast = Toast.makeText(ItemMapSearchActivity.this.getActivity(),
                        "\u79df\u91d1\u7531\u4f4e\u5230\u9ad8\u6392\u5e8f", Toast.LENGTH_LONG)).show();
                ArrayAdapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.sort(rentalAsc);
                }
            }
        }

        @Override
        public void onLogined() {
            reloadSortedItems();
        }

        /**
         * Adapter over the sheet's listings. It keeps a reference to the list it was built with,
         * which is the list the base ArrayAdapter sorts, so getView, getItems and setItems all see
         * the sorted order.
         */
        public class CustomArrayAdapter extends ArrayAdapter {

            public final FavMgr favMgr;
            public int layoutResId;

            public List<Item> items;
            public LayoutInflater inflater;

            public CustomArrayAdapter(Context context, int textViewResourceId) {
                this(context, textViewResourceId, new ArrayList<Item>());
            }

            public CustomArrayAdapter(
                    Context context,
                    int resource,
                    List<Item> objects) {
                super(context, resource, objects);
                this.inflater = LayoutInflater.from(context);
                this.layoutResId = resource;
                this.items = objects;
                favMgr = new FavMgr(getContext());
            }

            /**
             * Where and when the last touch went down; the move and up branches measure their
             * travel from here.
             */
            public float touchDownX, touchDownY;
            public long touchDownTime;

            /**
             * Reports that the list can scroll when it is not at its top, that is, the first
             * visible row is not 0 or the first child is offset. A null or empty list gives false.
             */
            public boolean canScrollVertically(AbsListView listView) {
                if (listView == null || listView.getChildCount() == 0) {
                    return false;
                }
                boolean isNotOnTop = listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0).getTop() != 0;
                boolean isAllItemsVisible = isNotOnTop && listView.getLastVisiblePosition() == listView.getChildCount();
                boolean canScroll = isNotOnTop || isAllItemsVisible;
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).debug(String.format(">>> canScrollVertically: >>>isNotOnTop: %s, isAllItemsVisible: %s, canScroll: %s<<<", isNotOnTop, isAllItemsVisible, canScroll));
                return canScroll;
            }

            public static View.OnTouchListener getTouchListener(CustomArrayAdapter adapter) {
                return adapter.touchListener;
            }

            /**
             * Attached to every row and to the sale header. It blocks parent interception at each
             * event; on a move of more than 10 px it gives the drag back to the sheet only when
             * the list is at its top. It returns false, so clicks and list scrolling still happen.
             */
            public View.OnTouchListener touchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DetailViewHolder.getSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                    float touchPos;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float currentX = event.getX();
                            float currentY = event.getY();
                            float deltaX = Math.abs(currentX - touchDownX);
                            float deltaY = Math.abs(currentY - touchDownY);
                            // For example, down at y 100 and a move to y 115 gives 15 > 10, so the
                            // decision is made; a list scrolled down keeps the gesture.
                            if (deltaX > 10 || deltaY > 10) {
                                if (canScrollVertically(DetailViewHolder.getItemList(DetailViewHolder.this))) {
                                    DetailViewHolder.getSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                                } else {
                                    DetailViewHolder.getSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(false);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchPos = event.getX();
                            float touchPosY = event.getY();
                            long clickDuration = System.currentTimeMillis() - touchDownTime;
                            float distanceX = Math.abs(touchPos - touchDownX);
                            float distanceY = Math.abs(touchPosY - touchDownY);
                            if (clickDuration < 200 && distanceX < 200 && distanceY < 200) {
                            }
                    }
                    return false;
                }
            };

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                final ItemViewHolder vh;
                if (view == null) {
                    view = inflater.inflate(layoutResId, parent, false);
                    vh = new ItemViewHolder();
                    vh.title = view.findViewById(R.id.itemTitle);
                    vh.favoriteButton = view.findViewById(R.id.itemFavImgBtn);
                    vh.overlay = view.findViewById(R.id.item_list_item_overlay);

                    vh.addressText = view.findViewById(R.id.itemAddressText);
                    vh.iconImage = view.findViewById(R.id.addressIcon);
                    vh.visitedContainer = view.findViewById(R.id.item_cover_icon_container);
                    vh.visitedLabel = view.findViewById(R.id.item_cover_icon_label);
                    vh.priceText = view.findViewById(R.id.itemPriceText);
                    vh.detailText = view.findViewById(R.id.itemDetailText);
                    vh.sizeText = view.findViewById(R.id.itemSizeText);
                    vh.coverImage = view.findViewById(R.id.itemImg);
                    vh.newBadge = view.findViewById(R.id.item_new_icon);
                    vh.divider = view.findViewById(R.id.item_divider);

                    view.setTag(vh);


                } else {
                    vh = (ItemViewHolder) view.getTag();
                }
                try {
                    final Item item = items.get(position);
                    final String hid = String.valueOf(item.getHid());
                    final List<SpannedTextFormatter> detailStrings = new ArrayList<>();
                    // Read once per bind: a member toggles the favorite directly, and a guest gets
                    // the quick-login dialog carrying the item.
                    boolean hasMember = getMember() != null;
                    final int size = getCount();

                    // deal with divider
                    vh.divider.setVisibility(position == (size - 1) ? View.VISIBLE : View.GONE);

                    // cover image
                    if (!isFinishing()) {
                        // Skipped once the activity is finishing, so no image load starts for a
                        // closing screen.
                        SpinnerGlideLoader.createSpinnerRequest(ItemMapSearchActivity.getAppContext(ItemMapSearchActivity.this))
                                .load(item.getCover())
                                .into(vh.coverImage);
                    }

                    // title
                    vh.title.setText(item.getHname());

                    // fav icon
                    final boolean isFav = item.isFavorite();
                    vh.favoriteButton.setSelected(isFav);
                    LinearLayout.LayoutParams favBtnLayoutParams = (LinearLayout.LayoutParams) vh.favoriteButton.getLayoutParams();
                    favBtnLayoutParams.width = dpToPx(isFav ? 20 : 22);

                    // fav icon listener
                    final boolean hasMemberCopy = hasMember;
                    // Built on every bind so that it captures this row's item and the member state
                    // read at bind time.
                    View.OnClickListener favClickListener = new View.OnClickListener() {

                        public final void trackClick(Item item) {
                            createFavoriteTracker().trackFavorite(item);
                        }

                        @Override
                        public void onClick(View v) {
                            if (hasMemberCopy) {
                                FavMgr.ToggleFavHandler handler = favMgr.createToggleHandler(
                                        ItemMapSearchActivity.getActivityRef(ItemMapSearchActivity.this),
                                        item,
                                        DetailViewHolder.getMessageHub(DetailViewHolder.this),
                                        FavMgr.ToggleFavHandler.FavSucDlgType.simple,
                                        () -> trackClick(item)
                                );
                                favMgr.toggleFavorite(item, handler);
                            } else {
                                // The item rides in the login dialog's extra params; onSuccess in
                                // the constructor reads it back and adds the favorite.
                                DetailViewHolder.getLoginDialog(DetailViewHolder.this).withExtraParams(new HashMap<String, Object>() {{
                                    put("item", item);
                                }}).showTrackingDialog();
                            }
                        }
                    };
                    // The overlay forwards its tap to the favorite button, so both go through one
                    // handler.
                    vh.overlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            vh.favoriteButton.performClick();
                        }
                    });
                    vh.favoriteButton.setOnClickListener(favClickListener);

                    // visited icon?
                    String textTitle = "";
                    // A row counts as visited when its item carries a visited text or a visit time
                    // is recorded for its hid; its cover is then dimmed to 0.65 alpha.
                    if (StringUtils.isNotBlank(item.getIsVisitedAt()) || StringUtils.isNotBlank(formatVisitTime(hid))) {
                        vh.coverImage.setAlpha(0.65f);
                        textTitle = "已看過";
                        vh.visitedLabel.setText(textTitle);
                        vh.visitedLabel.setVisibility(View.VISIBLE);
                        vh.visitedContainer.setVisibility(View.VISIBLE);
                    } else {
                        vh.coverImage.setAlpha(1f);
                        vh.visitedLabel.setVisibility(View.GONE);
                        vh.visitedContainer.setVisibility(View.GONE);
                    }

                    // address
                    detailStrings.clear();
                    LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) vh.iconImage.getLayoutParams();
                    ItemCommunity itemCommunity = item.getItemCommunity();
                    // A community listing shows the community icon, "社區：" and the community name;
                    // other listings show the pin icon with zipcode ｜ road.
                    if (itemCommunity != null) {
                        iconLayoutParams.width = dpToPx(11);
                        vh.iconImage.setImageResource(R.drawable.icon_community);
                        vh.iconImage.setPadding(dpToPx(3), 0, 0, 0);
                        ItemMapSearchActivity.accessAddSegmentOf(ItemMapSearchActivity.this, new SpannedTextFormatter("社區：").bold(), detailStrings);
                        ItemMapSearchActivity.accessAddSegmentOf(ItemMapSearchActivity.this, new SpannedTextFormatter(itemCommunity.getName()), detailStrings);
                    } else {
                        iconLayoutParams.width = dpToPx(12);
                        vh.iconImage.setImageResource(R.drawable.map_pin);
                        vh.iconImage.setPadding(dpToPx(1), 0, 0, 0);
                        ItemMapSearchActivity.accessAddSegmentOf(ItemMapSearchActivity.this, new SpannedTextFormatter(item.getZipcode()).bold(), detailStrings);
                        ItemMapSearchActivity.accessAddSegmentWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(item.getRoad()), detailStrings);
                    }
                    vh.addressText.setText(SpannedTextFormatter.flattenToSpanned(detailStrings));
                    detailStrings.clear();

                    // city, town and iter type
                    String[] segments = item.getUsecodeName().split(" ");
                    // The usecode name is split on spaces; the first part is shown and a second
                    // part follows a separator, so "A B" gives "A｜B". Parts after the second are
                    // dropped.
                    ItemMapSearchActivity.accessAddSegmentOf(ItemMapSearchActivity.this, new SpannedTextFormatter(segments[0]), detailStrings);
                    if (segments.length > 1) {
                        ItemMapSearchActivity.accessAddSegmentWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(segments[1]), detailStrings);
                    }

                    // layout
                    String layout = item.getLayout();
                    if (StringUtils.isNotBlank(layout)) {
                        // The layout is cut just after the first "房", so "3房2廳2衛" becomes "3房"; a
                        // layout without "房" adds no segment.
                        int length = layout.length();
                        int fIndex = layout.indexOf("房");
                        if (fIndex != -1) {
                            int endIndex = fIndex + 1;
                            if (endIndex > length) {
                                endIndex = length;
                            }
                            layout = layout.substring(0, endIndex);
                            ItemMapSearchActivity.accessAddSegmentWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(layout), detailStrings);
                        }
                    }

                    // findate
                    String findate = item.getFindate();
                    if (StringUtils.isNotBlank(findate)) {
                        ItemMapSearchActivity.accessAddSegmentWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(findate), detailStrings);
                    }
                    vh.detailText.setText(SpannedTextFormatter.flattenToSpanned(detailStrings));

                    // size
                    String sizeType = item.getSizeType();
                    // The size line is the size type in grey, then the main size when the type is
                    // "主建", else the total size.
                    vh.sizeText.setText(new SpannedTextFormatter(sizeType)
                            .setTextColor("#666666")
                            .addChild(new SpannedTextFormatter(" " + ("主建".equals(sizeType) ? item.getMainsize() : item.getTotalSize()))
                                    .setTextSize(13)
                                    .setTextColor("#333333"))
                            .toSpanned());

                    // price
                    String priceText = item.getPrice();
                    // Digits and the rest of the price are split apart: "1,280萬" gives "1280" at
                    // normal size followed by ",萬" at 14.
                    vh.priceText.setText(new SpannedTextFormatter(priceText.replaceAll("[^0-9]", ""))
                            .addChild(new SpannedTextFormatter(priceText.replaceAll("[0-9]", "")).setTextSize(14))
                            .toSpanned());

                    // new icon
                    vh.newBadge.setVisibility(item.isNewItem() ? View.VISIBLE : View.GONE);

                    // touch
                    view.setOnTouchListener(touchListener);

                    // click listener
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A sale row records the visit time before opening the detail with
                            // request code 1, so onActivityResult can mark the row visited; other
                            // codes open the rental detail without a result.
                            if (item.getObjind().equals("S")) {

                                DetailViewHolder.getVisitTimes(DetailViewHolder.this).put(hid, new Date().getTime());

                                final Intent intent = SellItemDetailActivity3.createIntent(
                                                ItemMapSearchActivity.getActivityRef(ItemMapSearchActivity.this),
                                                "S")
                                        .setHid(hid)
                                        .setFrom(item.getFromType(), item.getFromId())
                                        .build();
                                startActivityResultWithInfo(intent, 1, ItemMapSearchActivity.getActivityRef(ItemMapSearchActivity.this));

                                sendItemBundleEvent(item, ItemMapSearchActivity.getSearchType(ItemMapSearchActivity.this), position, -1);
                                createFavoriteTracker().sendGoSellItem(null);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("hid", hid);
                                bundle.putString("objind", item.getObjind());
                                bundle.putString("fromType", item.getFromType());
                                bundle.putString("fromId", item.getFromId());
                                Intent rentItemDetailIntent = new Intent(ItemMapSearchActivity.getAppContext(ItemMapSearchActivity.this), RentItemDetailActivity3.class);
                                rentItemDetailIntent.putExtras(bundle);
                                startActivity(rentItemDetailIntent);
                            }
                        }
                    });
                } catch (Exception e) {
                    ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).error(e.getMessage());
                }
                return view;
            }

            public List<Item> getItems() {
                return items;
            }

            /**
             * Clears and refills the same backing list, notifying after each step. The argument
             * must not be the backing list itself, which would be emptied before the copy.
             */
            public void setItems(List<Item> items) {
                this.items.clear();
                this.notifyDataSetChanged();
                this.items.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        /**
         * The views of one row, found once per inflated row and kept in its tag.
         */
        public final class ItemViewHolder {

            public TextView title;
            public TextView addressText;
            public TextView detailText;
            public TextView sizeText;
            public TextView priceText;
            public TextView visitedLabel;
            public ImageView coverImage;
            public ImageView iconImage;
            public ImageView newBadge;
            public ImageButton favoriteButton;

            public View visitedContainer;
            public View divider;
            public View overlay;
        }

        public View countLayout;
        public View sortLayout;

        // Carries the filter value of the current search over to the given condition
        public final void copyFilterValue(ItemSearchCondition condition) {
            ItemSearchCondition currentCondition = ItemMapSearchController.getCondition(ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this));
            if (currentCondition == null) {
                return;
            }
            Map currentValues = currentCondition.getCondition();
            String filterKey = MapSearchFilterView.KEY_FILTER;
            // Only MapSearchFilterView.KEY_FILTER is copied; the other keys of the current
            // condition are not.
            if (currentValues != null && currentValues.containsKey(filterKey)) {
                condition.getCondition().put(filterKey, currentValues.get(filterKey));
            }
        }

        public void resetPending() {
            // Called from doSearch, so header taps work again for the next marker.
            this.loaded = false;
        }

        /**
         * Same toggle as the rent sort: descending only right after an ascending score sort,
         * ascending otherwise, with an arrow and a toast naming the order.
         */
        public void sortByScore(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortByScoreAsc")) {
                sortKey = "sortByScoreDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "分數由大到小排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(scoreDesc);
                }

            } else {
                sortKey = "sortByScoreAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "分數由小到大排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(scoreAsc);
                }
            }

        }

        /**
         * Same toggle for the total size: descending only right after an ascending size sort.
         */
        public void sortBySize(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortBySizeAsc")) {

                sortKey = "sortBySizeDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "坪數由大到小排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(sizeDesc);
                }

            } else {
                sortKey = "sortBySizeAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "坪數由小到大排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(sizeAsc);
                }

            }
        }

        /**
         * Same toggle for the total price; in the sale layout it is bound to the dialog header's
         * indicator.
         */
        public void sortByTotalPrice(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortByTotalPriceAsc")) {

                sortKey = "sortByTotalPriceDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "總價由高到低排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(priceDesc);
                }

            } else {
                sortKey = "sortByTotalPriceAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "總價由低到高排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(priceAsc);
                }
            }
        }

        /**
         * Opposite default from the other sorts: the first tap sorts newest first, and a second
         * tap switches to oldest first.
         */
        public void sortByUpdate(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortByUpdateDesc")) {

                sortKey = "sortByUpdateAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "更新時間由舊到新排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(modTimeAsc);
                }
            } else {
                sortKey = "sortByUpdateDesc";

                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "更新時間由新到舊排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(modTimeDesc);
                }
            }
        }

        public void setPeekHeight(int peekHeight) {
            // Both behaviors get the same peek so the dialog and id_sheet stay in step.
            this.sheetBehavior.setPeekHeight(peekHeight);
            this.linearSheetBehavior.setPeekHeight(peekHeight);
        }

        public void loadAddressFor(List<Item> items) {
            // Only the first listing is read; its city, zipcode id and zipcode title go to the
            // controller's applySelection.
            if (items != null && !items.isEmpty()) {
                Item first = items.get(0);
                ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this)
                        .applySelection(first.getCityId(), first.getZipcodeId(), first.getZipcode());
            }
        }

        public void clearTextDrawables() {
            // Icons are removed from every view tagged "textView" in the sheet's sort container.
            ViewGroup container = sheetLayout.findViewById(R.id.sort_icon_container);
            for (View v : findViewsByTag(container, "textView")) {
                TextView textView = (TextView) v;
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }


        public void hideSheet() {
            // A sheet that is already hidden is left as it is, rows included; otherwise the rows
            // are emptied and the sheet is made hideable so it can hide.
            if (linearSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                return;
            }
            if (adapter != null)
                adapter.setItems(new ArrayList<>());
            linearSheetBehavior.setHideable(true);
            linearSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        public int getPeekHeightPx() {
            // 55 dp, the peek of a half-expanded sheet and the header height in the layout pass.
            return dpToPx(55);
        }

        public String getVisitTimeText(long hid) {
            return formatVisitTime(String.valueOf(hid));
        }

        public String formatVisitTime(String hid) {
            // Returns null for a null hid or a hid never opened from the list.
            if (hid != null && visitTimes.containsKey(hid)) {
                return TimestampFormatter.formatTimeAgo(visitTimes.get(hid));
            }
            return null;
        }

        public static View getContentView(DetailViewHolder holder) {
            return holder.contentView;
        }
    }

    /**
     * Holds the location button and, when MapEventManager is enabled, a fab that opens a
     * non-draggable BottomSheetDialog with a web page. The location button lazily builds one
     * LocationController whose callbacks close the loading dialog and forward each outcome to
     * MapState.
     */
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

            final MapEventManager eventMgr = new MapEventManager(getActivityRef(ItemMapSearchActivity.this));
            // The event sheet is built only when the manager reports enabled at this point;
            // otherwise sheetDialog stays null and updateVisibility returns at once.
            if (eventMgr.isEnabled()) {
                sheetDialog = new BottomSheetDialog(getAppContext(ItemMapSearchActivity.this));
                View bsView = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_map, null);
                sheetContainer = bsView.findViewById(R.id.sheetContainer);
                footerView = bsView.findViewById(R.id.bottomBar);

                sheetDialog.setContentView(bsView);
                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                // The sheet content takes the full screen height minus 82 dp.
                bsView.getLayoutParams().height =
                        getDetailHolder(ItemMapSearchActivity.this).percentOfScreenHeight(1, 1) - dpToPx(82.0f);
                sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setDraggable(false);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fab loads the "_with_hash" page and hides the footer with its
                        // checkbox; the automatic opening in showSheet loads the plain page with
                        // the footer shown.
                        loadFoodmap(false);
                        hideFooter();
                        sheetDialog.show();
                    }
                });

                final CheckBox checkBox = bsView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking stores the do-not-show choice; unchecking stores the shown flag
                        // as false.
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
                    // The controller and its callback are made on the first tap and reused on
                    // later ones.
                    if (mLocationController == null) {
                        mLocationController = ItemMapSearchActivity.this.new LocationController();
                        LocationCallback cb = new LocationCallback() {
                            @Override
                            public void onSettingsOpened() {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).onUserGesture();
                            }
                            @Override
                            public void onDialogClosed() {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).onCameraIdle();
                            }
                            @Override
                            public void onLocationUpdated(Location location) {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).updateLocation(location);
                            }
                            @Override
                            public void onLocationResult(Location location) {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).onLocationChanged(location);
                            }
                            @Override
                            public void onDialogShown() {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).onCameraStart();
                            }
                            @Override
                            public void onProviderLost() {
                                dismissLoadingDialog();
                                getMapHolder(ItemMapSearchActivity.this).clearLastLocation();
                            }
                        };
                        mLocationController.setActivity(getActivityRef(ItemMapSearchActivity.this));
                        mLocationController.setCallback(cb);
                    }
                    // Every tap hands the same controller to the activity's setLocationController.
                    ItemMapSearchActivity.this.setLocationController(mLocationController);
                }
            });
        }

        /**
         * Replaces any earlier web view in the container. Closing the page cancels the dialog and
         * a page error closes the loading dialog; the other events are ignored.
         */
        public final void createWebView() {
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
                    dismissLoadingDialog();
                }
                @Override
                public void onPageFinished(String url) {}
            };
            webView = new ActivityWebView(getActivityRef(ItemMapSearchActivity.this), listener, null);
            sheetContainer.addView(webView);
        }

        public void updateVisibility() {
            // Does nothing when the event sheet was never built; otherwise the fab follows the
            // manager's current enabled state.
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
            String url = lookupString(f ? "foodmap_url" : "foodmap_url_with_hash");
            webView.loadUrl(url);
        }

        public void hideFooter() {
            // Hiding the footer also removes the 52 dp bottom margin that showFooter gives the
            // container.
            footerView.setVisibility(View.GONE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) sheetContainer.getLayoutParams();
            p.bottomMargin = 0;
        }

        public final void removeWebView() {
            ViewGroup viewGroup = this.sheetContainer;
            if (viewGroup != null && this.webView != null) {
                viewGroup.removeView(this.webView);
                this.webView = null;
            }
        }

        public void showFab() {
            // Shows the fab only when it is not already visible; if the event has never been
            // shown, the sheet also opens 500 ms later.
            Context ctx = getAppContext(ItemMapSearchActivity.this);
            MapEventManager eventMgr = new MapEventManager(ctx);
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
            // The shown flag is stored before opening, so the automatic opening in showFab does
            // not repeat once it is stored.
            eventMgr.setShown(true, getTrackingSource());
            loadFoodmap(true);
            showFooter();
            sheetDialog.show();
        }

        public void showMapButton() {
            // The location button appears only once the map exists.
            if (MapState.canShowMapButton(getMapHolder(ItemMapSearchActivity.this))) {
                mapButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the condition being edited (condition) and the one the camera last moved with
     * (committedCondition); computeZoomLevel compares their zipcode and city to pick the camera.
     * It runs map searches as RequestTasks, keeps the newest as currentRequest, binds the filter
     * bar, and shows the placards through HintPanel.
     */
    public class ItemMapSearchController implements LocalMessageHub.LoginedHandler.LoginCallback {

        /**
         * Copied from condition by moveCamera2, refreshWithCommitted, showListOnly and
         * applySelection; it shares the object, so later edits to condition's map show here too
         * until condition is replaced.
         */
        public ItemSearchCondition committedCondition;
        /**
         * Set when a search starts or the filter view is bound; bindFilterView(true) skips
         * rebinding while it holds.
         */
        public boolean filterBound;
        public LoadingImageView loadingView;
        public HintPanel bottomSheet;
        public MapSearchFilterView filterView;
        public MapSearchResult.Center center;
        /**
         * The request last started; null when none is running, which isSearching reports.
         */
        public RequestTask currentRequest;
        /**
         * Requests built by doSearch. A new search cancels and drops them, and startPendingRequest
         * starts the newest.
         */
        public List<RequestTask> pendingRequests;
        public ArrayList<MapItem> items;
        public ItemSearchCondition condition;
        /**
         * True when the condition came from saved history; showStartHint shows its placard once
         * and then clears it.
         */
        public boolean lastHist;
        public boolean isFromHome;

        /**
         * Reads the condition and lastHist extras of the launch intent; isFromHome falls back to
         * true when its extra is absent.
         */
        public ItemMapSearchController(Intent intent) {
            pendingRequests = Collections.synchronizedList(new ArrayList<>());
            items = new ArrayList<>();
            initViews();
            if (intent.hasExtra("condition")) {
                condition = (ItemSearchCondition) intent.getSerializableExtra("condition");
                if (intent.hasExtra("lastHist")) {
                    lastHist = (Boolean) intent.getExtras().get("lastHist");
                }
            }
            isFromHome = intent.hasExtra("isFromHomeFragement")
                    ? intent.getExtras().getBoolean("isFromHomeFragement")
                    : true;
        }

        private void initViews() {
            loadingView = findViewById(R.id.loadingView);
            filterView = findViewById(R.id.mapSearchFilterView);
            loadingView.resetBgType();
            bottomSheet = new HintPanel();
        }

        /**
         * Static accessors used by the other helpers; each forwards to one field or method.
         */
        public static HintPanel getBottomSheet(ItemMapSearchController controller) {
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
            return controller.applyZipcode(center);
        }

        public static void runPendingSearch(ItemMapSearchController controller) {
            controller.startPendingRequest();
        }

        public static LoadingImageView getLoadingView(ItemMapSearchController controller) {
            return controller.loadingView;
        }

        /**
         * Returns the first value the city set's iterator yields, or "0" when there is no
         * condition, key or value.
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
            return firstZipcode(condition);
        }

        public final String getCityCode() {
            return getCityFilter(condition);
        }

        /**
         * The search entry points all end in doSearch: searchDefault passes showAll and
         * updateBound true, searchWithOptions is not silent, and searchNoUi is silent. All of them
         * are synchronized on the controller.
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

        /**
         * Returns at once before the map and cluster manager exist or without a condition. Older
         * pending requests are cancelled, and the condition gets the previous unique id from
         * SrchMgr. Then a showAll search takes the visible bounds, and a filter search with a city
         * but no zipcode shows the stored area pins instead of sending a request.
         */
        public synchronized void doSearch(final boolean showAll, final boolean updateBound, final boolean silent) {
            if (!MapState.canSearchOf(getMapHolder(ItemMapSearchActivity.this))) return;
            if (isConditionNull()) return;

            if (!pendingRequests.isEmpty()) {
                for (RequestTask task : pendingRequests) {
                    task.cancel(true);
                }
                pendingRequests.clear();
            }

            condition.setUniqueId(new SrchMgr(getActivityRef(ItemMapSearchActivity.this).getContext())
                    .getPrevUniqueId(getObjectCode(ItemMapSearchActivity.this)));

            if (!showAll) {
                // The activity's getBottomSheet is this controller, so this tests whether the
                // current condition has a zipcode; for example city "1" with no zipcode goes to
                // refreshWithCommitted.
                if (!ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).hasCurrentCondition()) {
                    ItemSearchCondition cond = this.condition;
                    if (cond != null) {
                        Map m1 = cond.getCondition();
                        if (m1 != null && m1.containsKey(MapSearchFilterView.FilterFunc.city.name())) {
                            refreshWithCommitted();
                            return;
                        }
                    }
                }
            } else {
                // A showAll search writes the camera's center, bounds and zoom into the condition.
                getMapHolder(ItemMapSearchActivity.this).fillSearchCondition(condition);
            }

            filterBound = true;
            setFirstLoad(ItemMapSearchActivity.this, true);
            // A new search opens the sheet header to taps again.
            getDetailHolder(ItemMapSearchActivity.this).resetPending();

            RequestTask req = new RequestTask(new RequestTask.RequestCallback() {

                // Builds bare markers with only hid and coordinates; each is given object code "S"
                // whatever search is running.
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
                    ItemMapSearchController.setRequest(ItemMapSearchController.this, null);
                    // A false status takes the failure path, so the general error toast shows.
                    if (!apiResult.getStatus()) {
                        onRequestFailed(apiResult);
                        return;
                    }
                    String jsonStr = apiResult.getJsonData();
                    Gson gson = new Gson();
                    MapSearchResult searchResult = gson.fromJson(jsonStr,
                            new TypeToken<MapSearchResult>() {}.getType());

                    // The search event is sent for filter searches (not showAll) and for silent
                    // ones.
                    if (!showAll || silent) {
                        HashMap<String, Object> dataLayer = searchResult.getGaDataLayer();
                        if (dataLayer != null) {
                            sendSearchEvent(EventNames.sellItemMap, dataLayer);
                        }
                    }

                    boolean hasCenter = false;
                    // The center is read again from the raw JSON. applyCenter is true only when
                    // several zipcodes were chosen and the server's zipcode was selected in the
                    // filter view.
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
                        // The camera stays when the map is no longer active and several zipcodes
                        // are chosen, when updateBound is off, or when a center was applied.
                        // Otherwise it moves when computeZoomLevel gives a level other than the
                        // current one, or the flag -3, -4 or -9.
                        if (!MapState.isActive(getMapHolder(ItemMapSearchActivity.this))
                                && hasMultipleZipcodes() || !updateBound || hasCenter) {
                            movCamera = false;
                        } else {
                            int zoomLvl = computeZoomLevel();
                            movCamera = MapState.shouldRefreshForZoom(getMapHolder(ItemMapSearchActivity.this), zoomLvl)
                                    || zoomLvl == ZOOMTO_NONE_COMMIT_COND_CITY || zoomLvl == ZOOMTO_NONE_COMMIT_COND_AREA_NONE || zoomLvl == ZOOMTO_NONE_COMMIT_COND_AREA;
                        }
                        // movCamera becomes isUpdate, which allows updateAreaSelection; !showAll
                        // becomes the move flag of applyQueryResult, so filter searches move the
                        // camera.
                        loadItemsWithZoom(movCamera, cen, markers, searchResult.getZoom(), !showAll);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getLog(ItemMapSearchActivity.this).error(String.format("e.getMessage(): %s", e.getMessage()));
                        dismissLoadingDialog();
                        getMapHolder(ItemMapSearchActivity.this).showLoadingDelayed();
                    }
                }
            }, getSearchTask(ItemMapSearchActivity.this), condition);
            pendingRequests.add(req);

            // Once MapState is no longer active (after its first idle) the request starts at once;
            // before that it starts 300 ms later.
            if (!MapState.isActive(getMapHolder(ItemMapSearchActivity.this))) {
                startPendingRequest();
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

        public synchronized void searchCondition(ItemSearchCondition cond) {
            // Replaces the condition and runs a non-silent filter search that may move the camera.
            this.condition = cond;
            searchWithOptions(false, true);
        }

        public synchronized void searchNoUi(boolean showAll, boolean updateBound) {
            // Same as searchWithOptions but silent, so the search event is sent even for a showAll
            // search.
            doSearch(showAll, updateBound, true);
        }

        public final String getLastConditionParam() {
            return firstZipcode(committedCondition);
        }

        public final String getLastCityCode() {
            return getCityFilter(committedCondition);
        }

        public int[] getScreenLocation(View v) {
            int[] arr = new int[2];
            v.getLocationOnScreen(arr);
            return arr;
        }

        public static boolean isSearching(ItemMapSearchController controller) {
            // A request counts as running from startPendingRequest until its success callback,
            // applySearchResult or cancelRequest clears it.
            return controller.currentRequest != null;
        }

        // Returns the zoom level to move to, or a negative flag when the current zoom is kept.
        public int computeZoomLevel() {
            boolean currentCondHasValue = hasCurrentCondition();
            boolean commitedCondHasValue = hasCommittedCondition();

            // With nothing committed yet, a chosen zipcode goes to pin zoom 14 and no zipcode goes
            // to area zoom 12.
            if (committedCondition == null) {
                if (!currentCondHasValue) {
                    return ZOOMTO_AREA;
                } else {
                    return ZOOMTO_PIN;
                }
            }

            boolean pinZoomed = MapState.isPinZoomed(getMapHolder(ItemMapSearchActivity.this));

            // Both conditions have a zipcode. At pin zoom, a changed zipcode gives -4, the same
            // zipcode with a map center elsewhere gives -9, and otherwise -3; below pin zoom the
            // result is 14. For example, committed 100, current 106 at zoom 15 gives -4.
            if (commitedCondHasValue) {
                if (currentCondHasValue) {
                    String oriConditionParam = getLastConditionParam();
                    String conditionParam = getConditionParam();

                    if (oriConditionParam != null && conditionParam != null) {
                        if (pinZoomed) {
                            if (!oriConditionParam.equals(conditionParam)) {
                                getLog(ItemMapSearchActivity.this)
                                        .debug(String.format("==>'1-1-1-1-a': >>>%s<<<\n\t\t%s",
                                                             ZOOMTO_NONE_COMMIT_COND_AREA_NONE, "區域變了 (最後有選區域、現在有選區域、現在在pin level)"));
                                return ZOOMTO_NONE_COMMIT_COND_AREA_NONE;
                            }
                            else if (center != null && !conditionParam.equals(String.valueOf(center.getZipcode()))) {
                                getLog(ItemMapSearchActivity.this)
                                        .debug(String.format("==>'1-1-1-1-c': >>>%s<<<\n\t\t%s",
                                                             ZOOMTO_NONE_COMMIT_COND_AREA, "區域沒變 (最後有選區域、現在有選區域、現在在pin level, 但與地圖區域不同)"));
                                return ZOOMTO_NONE_COMMIT_COND_AREA;
                            }
                            else {
                                getLog(ItemMapSearchActivity.this)
                                        .debug(String.format("==>'1-1-1-1-b': >>>%s<<<\n\t\t%s",
                                                             ZOOMTO_NONE_COMMIT_COND_CITY, "區域沒變 (最後有選區域、現在有選區域、現在在pin level)"));
                                return ZOOMTO_NONE_COMMIT_COND_CITY;
                            }
                        }
                        else {
                            getLog(ItemMapSearchActivity.this)
                                    .debug(String.format("==>'1-1-1-2-a': >>>%s<<<\n\t\t%s",
                                                         ZOOMTO_PIN, "區域變了或沒變都需要zoom到pin level (最後有選區域、現在有選區域、現在不在pin level)"));
                            return ZOOMTO_PIN;
                        }
                    }
                }
                // A zipcode was committed but none is chosen now: the result is 12 at any zoom,
                // and the two branches differ only in the log line.
                if (pinZoomed) {
                    getLog(ItemMapSearchActivity.this)
                            .debug(String.format("==>'1-2-1-a': >>>%s<<<\n\t\t%s",
                                                 ZOOMTO_AREA, "到area (最後有選區域、現在沒選區域、現在在pin level)"));
                }
                else {
                    getLog(ItemMapSearchActivity.this)
                            .debug(String.format("==>'1-2-1-b': >>>%s<<<\n\t\t%s",
                                                 ZOOMTO_AREA, "到area (最後有選區域、現在沒選區域、現在不在pin level)"));
                }
                return ZOOMTO_AREA;
            } else if (!currentCondHasValue) {
                boolean cityChanged = !getLastCityCode().equals(getCityCode());

                if (pinZoomed) {
                    if (cityChanged) {
                        getLog(ItemMapSearchActivity.this)
                                .debug(String.format("==>'2-1-1-1-a': >>>%s<<<\n\t\t%s",
                                                     ZOOMTO_AREA, "縣市變了(最後只選縣市、現在只選縣市、現在在pin level)"));
                        return ZOOMTO_AREA;
                    }
                    else {
                        getLog(ItemMapSearchActivity.this)
                                .debug(String.format("==>'2-1-1-1-a': >>>%s<<<\n\t\t%s",
                                                     ZOOMTO_NONE_COMMIT_COND_CITY,
                                                     "縣市沒變, 當作區域相同(等同兩者都選不限)維持在pin level (最後只選縣市、現在只選縣市、現在在pin level)"));
                        return ZOOMTO_NONE_COMMIT_COND_CITY;
                    }
                }
                else {
                    if (cityChanged) {
                        getLog(ItemMapSearchActivity.this)
                                .debug(String.format("==>'2-1-1-2-a': >>>%s<<<\n\t\t%s",
                                                     ZOOMTO_NONE_COMMIT_COND_CITY_NONE, "縣市變了 (最後只選縣市、現在只選縣市、現在不在pin level)"));
                        return ZOOMTO_NONE_COMMIT_COND_CITY_NONE;
                    }
                    else {
                        getLog(ItemMapSearchActivity.this)
                                .debug(String.format("==>'2-1-1-2-a': >>>%s<<<\n\t\t%s",
                                                     ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE, "縣市沒變 (最後只選縣市、現在只選縣市、現在不在pin level)"));
                        return ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE;
                    }
                }
            }
            else {
                // A zipcode is chosen now but none was committed: -4 at pin zoom, 14 below it.
                if (pinZoomed) {
                    getLog(ItemMapSearchActivity.this)
                            .debug(String.format("==>'2-2-1': >>>%s<<<\n\t\t%s",
                                                 ZOOMTO_NONE_COMMIT_COND_AREA_NONE,
                                                 "現在在pin level, 視作相同區域維持現在zoom (最後只選縣市、現在有選區域、現在在pin level)"));
                    return ZOOMTO_NONE_COMMIT_COND_AREA_NONE;
                }
                else {
                    getLog(ItemMapSearchActivity.this)
                            .debug(String.format("==>'2-2-2': >>>%s<<<\n\t\t%s",
                                                 ZOOMTO_PIN, "現在不在pin level, 需要到pin level(最後只選縣市、現在有選區域、現在不在pin level)"));
                    return ZOOMTO_PIN;
                }
            }
        }

        /**
         * Does nothing without a filter view. bindFilterView(true) returns early once bound, while
         * bindFilterView(false) from applySearchResult binds again. The callback stores each
         * filter edit as the new condition and picks a refresh from computeZoomLevel.
         */
        public void bindFilterView(boolean isMember) {
            if(filterView == null)
                return;

            if (isMember && filterBound)
                return;

            filterBound = true;

            MapSearchFilterView.FilterCallback handler = new MapSearchFilterView.FilterCallback() {
                @Override
                public Activity getActivity() {
                    return getActivityRef(ItemMapSearchActivity.this).getActivity();
                }

                @Override
                public void onLinkClick() {
                    trackEventOf(getActivityRef(ItemMapSearchActivity.this), "點擊連結",
                            ItemMapSearchController.isOpenedFromHome(ItemMapSearchController.this) ? "首頁" : "列表");
                    ItemMapSearchController.this.finishWithResult();
                }

                @Override
                public void onTrackClick(String action, String label, String item) {
                    trackEventFullOf(getActivityRef(ItemMapSearchActivity.this), action, label, item);
                }

                // When the change carries original values, the inner-search event is sent with the
                // member params. The new condition is stored, then the zoom flag picks the
                // refresh: at pin zoom, the current level or -3 gives a silent bounds search, -9 a
                // forced filter search, an area-band level the stored pins, and any other value a
                // silent filter search. Below pin zoom, an area-band level or -1 shows the stored
                // pins; anything else runs a silent filter search.
                @Override
                public void onConditionChanged(ItemSearchCondition itemSearchCondition, Map<String, String> oriConditionMap) {

                    if (oriConditionMap != null && !oriConditionMap.isEmpty()) {

                        getMember();
                        Map<String, String> param = getMemberParams();
                        param.putAll(oriConditionMap);
                        sendAnalyticsEvent(
                                createAdapterEvent(EventNames.innerSearch)
                                        .withParams("sell_item_map", "site_item_search", param)
                        );
                    }

                    // The activity's getBottomSheet is this controller, so the condition is set
                    // before computeZoomLevel reads it.
                    ItemMapSearchController.setCondition(ItemMapSearchActivity.getBottomSheet(getActivityRef(ItemMapSearchActivity.this)), itemSearchCondition);
                    int zoomLevelFlag = ItemMapSearchController.this.computeZoomLevel();
                    MapState mapHolder = getMapHolder(ItemMapSearchActivity.this);
                    if (MapState.isPinZoomed(mapHolder)) {

                        if (MapState.isSkippable(mapHolder, zoomLevelFlag) || zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_CITY || zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA) {
                            if (zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA) {
                                // forceUpdate lets applySearchResult run updateAreaSelection even
                                // when several zipcodes are chosen.
                                MapState.setForceUpdate(mapHolder, true);
                                searchNoUi(false, true);
                            }
                            else {
                                searchNoUi(true, false);
                            }
                        }
                        else {
                            if (MapState.isZoomRestricted(mapHolder, zoomLevelFlag)) {
                                refreshWithCommitted();
                            }
                            else {
                                searchNoUi(false, true);
                            }
                        }
                    }
                    else {
                        if (MapState.isZoomRestricted(mapHolder, zoomLevelFlag) || zoomLevelFlag == ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE) {
                            refreshWithCommitted();
                        }
                        else {
                            searchNoUi(false, true);
                        }
                    }
                }

                @Override
                public void onSheetExpand() {
                    getDetailHolder(ItemMapSearchActivity.this).collapseSheet();
                }
            };
            filterView.bindSearchFilter(condition, handler, isFromHome);
        }

        public boolean hasCondition(ItemSearchCondition itemSearchCondition) {
            // A condition has an area when its first zipcode is neither "0" nor empty; a null
            // condition, map or set counts as none.
            String value = firstZipcode(itemSearchCondition);
            if (value == null) {
                return false;
            } else {
                return !Arrays.asList("0", "").contains(value);
            }
        }

        public boolean hasCurrentCondition() {
            return hasCondition(condition);
        }

        public boolean hasCommittedCondition() {
            return hasCondition(committedCondition);
        }

        public boolean isConditionNull() {
            return condition == null;
        }

        public boolean isFilterReady() {
            return filterView.isReady();
        }

        public boolean hasMultipleZipcodes() {
            // True when more than one zipcode is chosen, for example {100, 106}; {100} or no set
            // gives false.
            if (condition == null)
                return false;
            else {
                String key = MapSearchFilterView.FilterFunc.zipcode.name();
                Set<String> stringSet = (Set<String>) condition.getCondition().get(key);

                if (stringSet != null && stringSet.size() > 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Handles back when no sheet is expanded. The filter's last condition is saved to history
         * when the screen was opened from home and returned as a RESULT_OK extra otherwise;
         * RESULT_CANCELED is set when there is none. The activity then finishes, unless
         * isMainPageNotAtRoot holds, in which case the base adapter refreshes and the screen
         * stays. It returns true whenever a filter view exists.
         */
        public boolean finishWithResult() {
            if (filterView == null) {
                return false;
            }
            ItemSearchCondition itemSearchCondition = filterView.getLastSearchCondition();

            if (itemSearchCondition != null) {

                if (isFromHome) {
                    try {
                        Gson gson = new Gson();
                        String value = gson.toJson(itemSearchCondition.getCondition());

                        // A failure while saving the history is ignored, and the activity still
                        // finishes below.
                        new SrchMgr(getActivityRef(ItemMapSearchActivity.this)).saveHistory(getObjectCode(ItemMapSearchActivity.this), value);
                    }
                    catch (Exception ignored) {

                    }
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("condition", itemSearchCondition);
                    ItemMapSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                }
            }
            else {
                ItemMapSearchActivity.this.setResult(Activity.RESULT_CANCELED);
            }

            // With the main page at the root of the task, the activity finishes. Otherwise it stays
            // open and the list is refreshed.
            if (!isMainPageNotAtRoot()) {
                finish();
                return true;
            }
            else {
                adapter.refreshList(true, true, isListLoaded(ItemMapSearchActivity.this));
                return true;
            }
        }

        public void clearItems() {
            try {
                // A failure while clearing is only logged, since this runs from onDestroy.
                items.clear();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        /**
         * A result without camera handling: flag 0 and no call to applyQueryResult, for callers
         * that move the camera themselves.
         */
        public void loadItems(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list) {
            applySearchResult(isUpdate, center, list, ZOOMTO_NONE_COMMIT_COND_NONE, true, false);
        }

        public void loadItemsWithZoom(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list, Integer zoom, boolean force) {
            applySearchResult(isUpdate, center, list, zoom, force, true);
        }

        /**
         * Marks the request finished and fills in city and zipcode from the center when the
         * condition has no city. It binds the filter bar again, toggles the empty placard, stores
         * the items, shows the history hint once and updates the area placard; with zoomOrBatch it
         * hands the items to MapState.
         */
        public void applySearchResult(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list, Integer
                zoom, boolean force, boolean zoomOrBatch) {

            currentRequest = null;

            if (center != null) {
                applyCityArea(center);
            }

            bindFilterView(false);

            getLog(ItemMapSearchActivity.this).debug(">> itemSearchResult.getItems() : " + list.size());

            try {
                boolean isEmpty = list.isEmpty();
                // An empty result shows the label placard and a non-empty one removes it.
                HintPanel.toggleSheet(bottomSheet, isEmpty);
                {
                    items.clear();
                    items.addAll(list);
                }
                bottomSheet.showStartHint();
                {
                    // Runs with isUpdate set, and only when forceUpdate is on or at most one
                    // zipcode is chosen.
                    if ((MapState.isForceUpdate(getMapHolder(ItemMapSearchActivity.this)) || !hasMultipleZipcodes()) && isUpdate) {
                        updateAreaSelection(condition, center);
                    }
                }
                if (zoomOrBatch) {
                    getMapHolder(ItemMapSearchActivity.this).applyQueryResultInteger(items, center, zoom, force);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getLog(ItemMapSearchActivity.this).debug(String.format("e.getMessage(): %s", e.getMessage()));
                ItemMapSearchActivity.this.dismissLoadingDialog();
                getMapHolder(ItemMapSearchActivity.this).showLoadingDelayed();
            }
        }

        /**
         * Makes a fresh condition centered on the location and returns true; without a location it
         * uses city "0" at the default point and returns false.
         */
        public boolean initCondition(Location location) {
            condition = new ItemSearchCondition();

            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                condition.setLatLngCenter(latLng);
                return true;
            }
            else {
                Map<String, Set<String>> conditionMap = new HashMap<>();

                Set<String> stringSet1 = new HashSet<>();
                stringSet1.add(String.valueOf(0));
                conditionMap.put(MapSearchFilterView.FilterFunc.city.name(), stringSet1);
                condition.setCondition(conditionMap);

                LatLng center = getDefaultLatLngOf(ItemMapSearchActivity.this);
                condition.setLatLngCenter(center);
            }
            return false;
        }

        public void showFilterView() {
            // Shows the filter bar and lets the event fab follow the manager's state.
            if (filterView.getVisibility() != View.VISIBLE) {
                filterView.setVisibility(View.VISIBLE);
            }
            if (getSortHolder(ItemMapSearchActivity.this) != null) {
                getSortHolder(ItemMapSearchActivity.this).updateVisibility();
            }
        }

        @Override
        public void onLogined() {
            if (filterView == null) {
                return;
            }
            filterView.refresh();
        }

        public void commitCondition() {
            // committedCondition becomes the same object as condition, so computeZoomLevel
            // compares later edits against what the camera moved for.
            committedCondition = condition;
        }

        // Midpoint between 93dp from the top and the top of the detail view.
        public int getMiddleOffset() {
            int top = ItemMapSearchActivity.this.dpToPx(93.0F);
            // For example, 93 dp is 279 px at density 3; with the detail view's top at 1479 px the
            // result is 279 + (1479 − 279) / 2 = 879.
            return top + (getScreenLocation(DetailViewHolder.getContentView(getDetailHolder(ItemMapSearchActivity.this)))[1] - top) / 2;
        }

        /**
         * Returns true when a running request was cancelled, which tells refreshMarkers to close
         * the loading dialog.
         */
        public boolean cancelRequest() {
            AsyncTask task = currentRequest;
            if (task != null) {
                task.cancel(true);
                currentRequest = null;
                return true;
            }
            return false;
        }

        /**
         * Fills in the area only when the condition has no city: the center's city and zipcode
         * become single-value sets, a map placard names them, and the result is true. A condition
         * with a city is left unchanged and only logged.
         */
        public final boolean applyCityArea(MapSearchResult.Center center) {

            if (condition != null && center != null) {
                String keyCity = MapSearchFilterView.FilterFunc.city.name();
                String keyZipCode = MapSearchFilterView.FilterFunc.zipcode.name();
                Map<String, Set<String>> conditions = condition.getCondition();

                if (!conditions.containsKey(keyCity)) {
                    HashSet<String> cityCityHashSet = new HashSet<>();
                    HashSet<String> cityZipCodeHashSet = new HashSet<>();
                    cityCityHashSet.add(String.valueOf(center.getCity()));
                    cityZipCodeHashSet.add(String.valueOf(center.getZipcode()));

                    conditions.put(keyCity, cityCityHashSet);
                    conditions.put(keyZipCode, cityZipCodeHashSet);

                    bottomSheet.showMapHint(center.getCityTitle(), center.getZipcodeTitle());

                    return true;
                }
                else {
                    getLog(ItemMapSearchActivity.this)
                            .debug(String.format("checkConditionCityArea, itemSearchCondition.getCondition(): >>>%s<<<",
                                             condition.getCondition()));
                }
            }

            return false;
        }

        /**
         * Compares the new center with the previous area: the stored center, or the condition's
         * first zipcode and city when none is stored yet. A center whose zipcode or city is
         * non-negative becomes the stored one. The map placard shows unless both previous values
         * are known, forceUpdate is set and neither value changed; for example, a previous 100 and
         * a new 106 shows it.
         */
        public final void updateAreaSelection(ItemSearchCondition condition, MapSearchResult.Center center) {
            if (condition != null && center != null) {
                String keyZipCode = MapSearchFilterView.FilterFunc.zipcode.name();
                String keyCity = MapSearchFilterView.FilterFunc.city.name();

                Map<String, Set<String>> conditions = condition.getCondition();

                Integer oriZipCode = null;
                Integer oriCity = null;
                Integer zipcode = center.getZipcode();
                if (this.center == null) {
                    Set<String> stringSet = null;
                    if (conditions.containsKey(keyZipCode)) {
                        stringSet = conditions.get(keyZipCode);
                    }
                    oriZipCode = stringSet != null && !stringSet.isEmpty() ? Integer.valueOf(stringSet.iterator().next()) : null;
                }
                else {
                    oriZipCode = this.center.getZipcode();
                }
                Integer city = center.getCity();
                if (this.center == null) {
                    Set<String> stringSet = null;
                    if (conditions.containsKey(keyCity)) {
                        stringSet = conditions.get(keyCity);
                    }
                    String oriCityString = stringSet != null && !stringSet.isEmpty() ? stringSet.iterator().next() : null;
                    oriCity = oriCityString != null ? Integer.valueOf(oriCityString) : null;
                }
                else {
                    oriCity = this.center.getCity();
                }
                getLog(ItemMapSearchActivity.this)
                        .debug(String.format("zipcode: >>>%s<<<, oriZipCode: %s, city: %s, oriCity: %s",
                                         zipcode, oriZipCode, city, oriCity));

                if (isNonNegative(zipcode) || isNonNegative(city)) {
                    this.center = center;

                    if (oriZipCode == null || oriCity == null
                            || !MapState.isForceUpdate(getMapHolder(ItemMapSearchActivity.this))
                            || zipcode != null && oriZipCode.intValue() != zipcode.intValue()
                            || city != null && oriCity.intValue() != city.intValue()) {
                        bottomSheet.showMapHint(center.getCityTitle(), center.getZipcodeTitle());
                    }
                }
            }
        }

        /**
         * Selects the city and zipcode in the filter view. On success, condition and
         * committedCondition both become the view's last condition and a search placard shows.
         * Returns false when any input or the city title is empty, the condition or its city is
         * missing, the view refuses the area, or a step throws, for example on a non-numeric city.
         */
        public boolean applySelection(String city, String zipcode, String zipcodeTitle) {
            try {
                String cityName = new OptionLookup().getCityTitle(Integer.parseInt(city));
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

                if (txCity == null)
                    return false;

                if (filterView.selectArea(city, zipcode)) {
                    committedCondition = condition = filterView.getLastSearchCondition();
                    bottomSheet.showSearchHint(cityName, zipcodeTitle);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Starts the newest pending request and records it as current. Once search is enabled, a
         * loading dialog and a toast with the condition's zoom show; before that, the sheet's
         * downloading message shows instead.
         */
        public final synchronized void startPendingRequest() {
            if (pendingRequests == null || pendingRequests.isEmpty())
                return;

            RequestTask request = currentRequest = pendingRequests.get(pendingRequests.size() - 1);
            if (MapState.isSearchEnabled(getMapHolder(ItemMapSearchActivity.this))) {
                showDefaultLoadingDialog();
                if (isDialogAvailable(ItemMapSearchActivity.this)) {
                    showShortToast(String.format("下載物件資料中（目前的zoom級 : %s）", condition.getZoom()));
                }
            } else {
                DetailViewHolder.showDownloadingStatus(getDetailHolder(ItemMapSearchActivity.this));
            }
            // The timeout is 4000 ms when isDebugBuild() holds, otherwise 3000 ms.
            request.withTimeout(isDebugBuild() ? 4000 : 3000).start();
        }

        /**
         * With several zipcodes chosen, narrows the zipcode set in place to the center's zipcode,
         * for example {100, 106} with center 106 gives {106}, then selects that area in the filter
         * view. Returns false otherwise.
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

        public synchronized void refreshWithCommitted() {
            // Commits the current condition and shows the stored area pins, moving to its city.
            committedCondition = condition;
            showResults(true);
        }

        /**
         * Shows the area pins from MapAreaManager instead of running a server search. With
         * isFilter, the camera moves to the condition's city at zoom 12, or to the default item
         * when that city has none.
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

        public synchronized void showListOnly() {
            // City-band view: shows the items from loadVisitedItems and commits the condition,
            // without moving the camera or binding the filter bar.
            List<MapItem> listOfSimpleItem = new ArrayList<>();
            List<MapItem> items = new MapAreaManager(getAppContext(ItemMapSearchActivity.this)).loadVisitedItems();
            listOfSimpleItem.addAll(items);
            committedCondition = condition;
            getMapHolder(ItemMapSearchActivity.this).showListResult(listOfSimpleItem);
        }

        /**
         * Returns the first value of the zipcode set, or null when the condition, map or set is
         * missing or empty.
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

        /**
         * Manages placards inside the placard RelativeLayout: a label (mapLabel) that animates in
         * while results are empty or off screen, and short-lived hint views placed under it.
         * Container changes are made under lock because removals happen from delayed callbacks.
         */
        public class HintPanel {
            public final Object lock = new Object();
            /**
             * anchorId is the label's id; offsetPx (91 dp) is the height the label animates to.
             */
            public final int anchorId, offsetPx;
            public RelativeLayout container;

            public HintPanel() {
                anchorId = R.id.mapLabel;
                offsetPx = dpToPx(91);
                container = findViewById(R.id.placard);
            }

            /**
             * Static accessors so the controller and MapState can reach the panel's methods and
             * state.
             */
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

            /**
             * When showing, adds the view and grows its height from 0 to 91 dp over 250 ms. When
             * hiding, shrinks it to 0 and removes it from the container 250 ms later.
             */
            public final void animateHeight(final View view, final boolean fadeIn) {
                if (fadeIn) {
                    synchronized (lock) {
                        container.addView(view);
                        view.setVisibility(View.VISIBLE);
                    }
                }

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
             * Width follows the text length: 285 dp when placed above; below the label, 300 dp for
             * 9–10 characters, 310 dp for 11–15, and 285 otherwise, so pos 12 gives 310. A view
             * placed below sits 16 dp under the label and pushes the first other child below
             * itself; one placed above moves that child under the label.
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
                View child = findChild(true);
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
                // The generated id lets a later view anchor itself under this one.
                view.setId(View.generateViewId());
                placeViewAt(view, false, pos);
            }

            /**
             * Adds the view and fades it in over 333 ms; it becomes visible when the animation
             * starts.
             */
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

                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * The view fades out 2 s after its fade-in starts, which takes 1 s, and is then
             * removed.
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
             * With belowMe, returns the first child that is not the label; otherwise the first
             * child. Returns null when the container is missing or empty.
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
             * Nothing shows when both title and text are empty. The view carries a "地圖" or "搜尋條件"
             * label, an arrow subtitle and title plus text; its width comes from the label length
             * plus both text lengths, for example 2 + 3 + 3 = 8 gives 285 dp.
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
                int labelLength = titleView.getText().toString().length();
                AndroidUtils.setViewBackground(titleView, ContextCompat.getDrawable(getAppContext(ItemMapSearchActivity.this), mapType ? R.drawable.calendar_header_arrow : R.drawable.calendar_header_arrow2));
                subTitleView.setText(mapType ? "已移動至 →" : "已切換至 →");

                mainTextView.setText(String.format("%s%s", title, txt));
                placeNewAt(view, labelLength + (title.length() + txt.length()));
                showTemporary(view);
            }

            /**
             * Shows the history placard once: lastHist is cleared before the view goes up.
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
             * Showing inflates the label if it is missing, first selecting city "0" in a filter
             * view that is not ready; hiding shrinks away an existing label. A label already in
             * the requested state is left alone.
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

    /**
     * Wraps the Google map: camera state, clustering through ClusterManager, lookups from marker
     * to item or cluster, cached pin icons, the selected marker and the last result.
     * onCameraIdle2, reached through the cluster manager's idle listener, is where camera moves
     * turn into searches or area pins.
     */
    public class MapState {
        /**
         * The camera as of the last handled idle, or null before it; the next idle compares
         * against it to decide whether the camera really moved.
         */
        public CameraPosition cameraPosition;
        /**
         * Label bitmaps drawn by loadIcon, keyed by label; clearCaches recycles them.
         */
        public final Map<String, Bitmap> itemBitmaps = new HashMap<>(), areaBitmaps = new HashMap<>(), cityBitmaps = new HashMap<>(), clusterBitmaps = new HashMap<>();
        public Boolean pendingMove = Boolean.FALSE;
        /**
         * Filled by the renderer's rendered callbacks and cleared before every redraw; taps and
         * selection look markers up here.
         */
        public Map<Marker, Cluster<MapItem>> clusterByMarker = Collections.synchronizedMap(new HashMap<Marker, Cluster<MapItem>>());
        public Map<Marker, MapItem> itemByMarker = Collections.synchronizedMap(new HashMap<Marker, MapItem>());
        /**
         * Rounded zoom of the last moveCamera2; effectiveZoom falls back to it when the last
         * result has no zoom.
         */
        public int lastZoomLevel = -1;
        /**
         * searchEnabled turns true once showLoadingDelayed sees the filter ready, and from then on
         * camera moves may search. autoCenter lets items cluster and lets result zooms be
         * followed.
         */
        public boolean searchEnabled = false, autoCenter = true;
        public boolean active = true;

        /**
         * restoreRequested: a location restore is pending. moving: the next idle counts as a move.
         * forceUpdate: set by a location change or flag -9. pendingRedraw and pendingLabels: a
         * user gesture and a camera start noted for onResume.
         */
        public boolean restoreRequested = false, moving = false, forceUpdate, pendingRedraw = false, pendingLabels = false;
        public Location lastLocation;
        public LastQueryResult lastQuery;
        /**
         * Set by setClusterMode; applyQueryResult then zooms to 14 once and clears it.
         */
        public boolean clusterMode = false;
        /**
         * LruCache counts one per entry unless sizeOf is overridden, so each limit here is a
         * number of descriptors, keyed by label.
         */
        public final LruCache<String, BitmapDescriptor> itemIconCache = new LruCache<>(1048576), areaIconCache = new LruCache<>(1048576), cityIconCache = new LruCache<>(1048576), cityIconCache2 = new LruCache<>(1048576);
        public final Object lock = new Object();
        public GoogleMap map;
        public SupportMapFragment mapFragment;
        public ClusterManager<MapItem> clusterManager;
        public final LruCache<String, BitmapDescriptor> itemClusterIconCache = new LruCache<>(1024 * 1024 * 1);
        public final Map<String, Bitmap> itemClusterBitmaps = new HashMap<>();
        public final Object clusterLock = new Object();
        /**
         * The selected marker and what was stored with it; the renderer reads its hids to
         * highlight icons.
         */
        public SelectedMarkerData queryState;

        /**
         * Requests the map asynchronously. When it arrives, the camera goes to the default point
         * at zoom 11, the cluster manager and listeners are set up, and a filter search runs.
         */
        public MapState(SupportMapFragment mapFragment) {
            this.mapFragment = mapFragment;
            queryState = new SelectedMarkerData();
            // Inside this callback, map is assigned before the camera move and cluster setup.
            // showDefaultLoadingDialog runs both before and after that setup.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                public void onMapReady(GoogleMap googleMap) {
                    showDefaultLoadingDialog();
                    map = googleMap;
                    moveCamera2(getDefaultLatLngOf(ItemMapSearchActivity.this), 11f);

                    // Records that the first move was made, which isMarkerPending reports at the
                    // next idle.
                    pendingMove = map != null;

                    createClusterManager();
                    setupMap();

                    active = true;
                    showDefaultLoadingDialog();
                    // A filter search rather than a bounds search, so the condition's area decides
                    // the result.
                    getBottomSheet(ItemMapSearchActivity.this).searchRefresh(false);
                }
            });
        }

        /**
         * Static accessors used by the other helpers and the renderer; each forwards to one field
         * or instance method.
         */
        public static boolean canSearchOf(MapState state) {
            return state.canSearch();
        }

        public static boolean isCityZoomOf(MapState state, int zoom) {
            return state.isCityZoom(zoom);
        }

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
            state.updateOffscreenHint();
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
            state.createClusterManager();
        }

        public static void initClusterRendererOf(MapState state) {
            state.setupMap();
        }

        public static boolean setActive(MapState state, boolean value) {
            state.active = value;
            return value;
        }

        public static void updateVisibleRegionOf(MapState state) {
            state.updateOffscreenHint();
        }

        public static Boolean getPendingMove(MapState state) {
            return state.pendingMove;
        }

        public static Boolean setPendingMove(MapState state, Boolean value) {
            state.pendingMove = value;
            return value;
        }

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
            state.setMarkerSnippet(marker, value);
        }

        public static boolean selectMarkerOf(MapState state, Marker marker, boolean value) {
            return state.selectCluster(marker, value);
        }

        public static boolean hasSameItemsOf(MapState state, List keys, List items) {
            return state.isSameItems(keys, items);
        }

        public static BitmapDescriptor buildIconOf(MapState state, String key, MapIconType type, boolean value) {
            return state.loadIcon(key, type, value);
        }

        public static BitmapDescriptor getIconOf(MapState state, String key, MapIconType type) {
            return state.getIconByKey(key, type);
        }

        // What the screen and its parts ask of the map.

        /** No map has come yet: only the map's own loading view shows. */
        public static boolean isIdle(MapState state) {
            return state.map == null;
        }

        public static boolean isMapReady(MapState state) {
            return state.map != null;
        }

        public static boolean isActive(MapState state) {
            return state.active;
        }

        public static Location getLastKnownLocation(MapState state) {
            return state.lastLocation;
        }

        /** A camera move has started whose idle is still to come. */
        public static boolean isSearchPending(MapState state) {
            return state.pendingLabels;
        }

        public static boolean setSearchPending(MapState state, boolean value) {
            state.pendingLabels = value;
            return value;
        }

        /** Handles the idle camera again, as after the user moved the map while the screen was away. */
        public static void runPendingRedraw(MapState state) {
            state.onCameraIdle2();
        }

        /** A restore waits for its search. */
        public static boolean hasPendingSearch(MapState state) {
            return state.restoreRequested;
        }

        /** After a failed search the camera's next stop searches again. */
        public static void resetMapState(MapState state) {
            state.pendingRedraw = state.pendingLabels = state.moving = false;
        }

        /** The list sheet opened: the marker chosen moves above it. */
        public static void notifySheetOpened(MapState state) {
            if (state.queryState.marker != null) {
                state.focusOnItem(state.queryState.marker);
            }
        }

        /** At zoom 14 and above the map shows the listings themselves. */
        public static boolean isPinZoomed(MapState state) {
            return state.isZoomReady();
        }

        /** The zoom asked for is the zoom the map shows. */
        public static boolean isSkippable(MapState state, int zoom) {
            return zoom == state.currentZoomLevel();
        }

        /** A zoom of the areas' band, where the map shows the area pins it holds. */
        public static boolean isZoomRestricted(MapState state, int zoom) {
            return state.isAreaZoom(zoom);
        }

        /** A zoom level (not a flag) other than the map's. */
        public static boolean shouldRefreshForZoom(MapState state, int zoom) {
            return zoom >= 0 && zoom != state.currentZoomLevel();
        }

        public static boolean isForceUpdate(MapState state) {
            return state.forceUpdate;
        }

        public static boolean setForceUpdate(MapState state, boolean value) {
            state.forceUpdate = value;
            return value;
        }

        public static boolean canShowMapButton(MapState state) {
            return state.map != null;
        }

        public static boolean setAutoCenter(MapState state, boolean value) {
            state.autoCenter = value;
            return value;
        }

        public static void moveCameraTo(MapState state, LatLng latLng, int zoom) {
            state.moveCamera(latLng, zoom);
        }

        public static Map<Marker, Cluster<MapItem>> getClusterItemsByKey(MapState state) {
            return state.clusterByMarker;
        }

        /** The items are those of the hids chosen. */
        public static boolean matchesHids(MapState state, List<String> hids, List<MapItem> items) {
            return state.isSameItems(hids, items);
        }

        /** The icon of a chosen marker. */
        public static BitmapDescriptor getCachedIcon(MapState state, String key, MapIconType type, boolean selected) {
            return state.loadIcon(key, type, selected);
        }

        public static BitmapDescriptor getIconFor(MapState state, int size, MapIconType type) {
            return state.getIconById(size, type);
        }

        public static BitmapDescriptor getIconForKey(MapState state, String key, MapIconType type) {
            return state.getIconByKey(key, type);
        }

        public static void logMarkerChange(MapState state, Marker marker, String what) {
            LoggerFactory.getLogger(ItemMapSearchActivity.class).debug(String.format("%s: >>>%s<<<", what, marker));
        }

        /** The map and its clusters are there to search on. */
        public final boolean canSearch() {
            // Required by doSearch; both are set in onMapReady.
            return map != null && clusterManager != null;
        }

        /**
         * Zoom bands: below 12 is the city band, 12 to 13 the area band (isMidZoom), and 14 and up
         * the pin band.
         */
        public final boolean isCityZoom(int zoom) {
            return zoom < 12;
        }

        public final boolean isAreaZoom(int zoom) {
            return isMidZoom(zoom);
        }

        public final void clearMarkers() {
            // Clears both lookup maps and the cluster items, then reclusters so the markers leave
            // the map.
            clusterByMarker.clear();
            itemByMarker.clear();
            clusterManager.clearItems();
            recluster();
        }

        public final boolean isZoomChanged(float zoom) {
            // Compares rounded zooms, so 13.4 and 12.6 both round to 13 and count as unchanged; an
            // unknown camera counts as changed.
            return cameraPosition == null || roundZoom(zoom) != roundZoom(cameraPosition.zoom);
        }

        /** The move the map was made with is still to be searched. */
        public final boolean isMarkerPending() {
            return Boolean.TRUE.equals(pendingMove);
        }

        /** A result's zoom is followed while the items cluster by themselves. */
        public final boolean isAutoZoom() {
            return autoCenter;
        }

        /** The flags that keep the zoom: the same city, or another city, with no area. */
        public final boolean isSpecialZoom(int zoom) {
            return zoom == ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE || zoom == ZOOMTO_NONE_COMMIT_COND_CITY_NONE;
        }

        /** The map's zoom already fits: the level asked for, or a flag that keeps the zoom. */
        public final boolean isCompatibleZoom(int zoom) {
            return zoom == currentZoomLevel() || zoom == ZOOMTO_NONE_COMMIT_COND_CITY || zoom == ZOOMTO_NONE_COMMIT_COND_AREA_NONE || zoom == ZOOMTO_NONE_COMMIT_COND_AREA;
        }

        /**
         * Puts the items on the map, clustered at the camera's zoom; with the first ones the map
         * has loaded.
         */
        public final void applyMarkers(List<MapItem> list) {
            resetClusterItems(list);
            recluster();
            updateOffscreenHint();
            showLoadingDelayed();
        }

        /** The filter bar covers the top of the map. */
        public final void setPadingMap() {
            map.setPadding(0, dpToPx(93.0F), 0, 0);
        }


        public static BitmapDescriptor clusterIconFor(ItemMapSearchActivity.MapState state, int size, MapIconType type) {
            return state.getIconById(size, type);
        }

        public static Map getClusterByMarker(ItemMapSearchActivity.MapState state) {
            return state.clusterByMarker;
        }

        public static boolean isAutoCenter(ItemMapSearchActivity.MapState state) {
            return state.autoCenter;
        }

        /**
         * Hides the sheet and redraws the markers. With a city name, the camera moves to that
         * city's item from MapAreaManager, or to its default item, at zoom 12; firstLoad then goes
         * back to true.
         */
        public void showSearchResult(List<MapItem> list, String name) {
            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).hideSheet();

            refreshMarkers(list);
            if (name != null) {

                if (ItemMapSearchActivity.isDialogAvailable(ItemMapSearchActivity.this)) {
                    ItemMapSearchActivity.this.showShortToast("目前的zoom級 : 12");
                }

                MapAreaManager am = new MapAreaManager(ItemMapSearchActivity.getAppContext(ItemMapSearchActivity.this));
                Item item = am.findItem(name);
                if (item == null) {
                    item = am.getDefaultItem();
                }

                LatLng latLng = item.getPosition();
                moveCamera2(latLng, 12f);
                showLoadingDelayed();
            }
            ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
        }

        public void showListResult(List<MapItem> list) {
            // Hides the sheet, starts the readiness wait, redraws the markers and sets firstLoad
            // back to true.
            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).hideSheet();

            showLoadingDelayed();
            refreshMarkers(list);
            ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, true);
        }

        /**
         * Stores the result for later restore, redraws the markers and picks the camera. A
         * non-empty result moves only when forced, when no camera is known, or when the camera
         * sits within 1 degree of (0, 0); it then shows the filter bar. An empty result, before
         * search is enabled, requests a location restore with no condition or goes to the default
         * location otherwise. The loading dialog closes in finally.
         */
        public void applyQueryResult(List<MapItem> list, MapSearchResult.Center center, float zoom, boolean move) {
            try {
                lastQuery = new LastQueryResult(list, center, zoom, move);
                refreshMarkers(list);
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).debug("listOfSimpleItem + " + list.size());
                if (!list.isEmpty()) {
                    LatLng current = cameraPosition == null ? null : cameraPosition.target;
                    // the camera is only moved when forced, unknown or still at (0, 0)
                    if (move || cameraPosition == null
                            || (current != null && Math.floor(current.latitude) == 0.0 && Math.floor(current.longitude) == 0.0)) {
                        // A forced move while the sheet rests with a stored result and a loaded
                        // list returns the camera straight to the given center and zoom.
                        if (move && ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isAtRestingState()
                                && queryState != null && queryState.lastQueryResult != null
                                && DetailViewHolder.isLoaded(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this))) {
                            moveCamera2(new LatLng(center.getLat(), center.getLng()), zoom);
                            return;
                        }

                        // Negative values of zoomLevelFlag are sentinels handled below. With auto
                        // zoom, -4 clears first-load and zooms to 14. -9, or a pending clusterMode,
                        // also zooms to 14 and resets clusterMode. -3 and special zooms fall
                        // through to the fallback below. Without auto zoom, -2 becomes zoom 12.
                        int zoomLevelFlag = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).computeZoomLevel();
                        boolean moved = true;
                        if (isAutoZoom()) {
                            if (!isSpecialZoom(zoomLevelFlag) && zoomLevelFlag != ZOOMTO_NONE_COMMIT_COND_CITY && zoomLevelFlag != ZOOMTO_NONE_COMMIT_COND_AREA && !clusterMode) {
                                if (zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA_NONE) {
                                    ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                                }
                                moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), zoomLevelFlag != ZOOMTO_NONE_COMMIT_COND_AREA_NONE ? zoomLevelFlag : 14.0F);
                            } else if (zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA || clusterMode) {
                                clusterMode = false;
                                moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), 14.0F);
                            } else {
                                moved = false;
                            }
                        } else if (!isCompatibleZoom(zoomLevelFlag) && zoomLevelFlag != ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE) {
                            moveCamera2(center == null ? averageLatLng(list) : center.getLatLng(), zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_CITY_NONE ? 12.0F : zoomLevelFlag);
                        } else {
                            moved = false;
                        }

                        // Fallback when no branch above moved the camera. For zoomLevelFlag other
                        // than -1 and -3, it is the zoom and the target comes from center or the
                        // item average. For -1 and -3, the current camera is kept when there is
                        // one.
                        if (!moved) {
                            boolean hasCamera = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition != null;
                            if (zoomLevelFlag != ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE && zoomLevelFlag != ZOOMTO_NONE_COMMIT_COND_CITY) {
                                zoom = zoomLevelFlag;
                            } else if (hasCamera) {
                                zoom = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition.zoom;
                            }

                            LatLng target;
                            if (zoomLevelFlag != ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE && zoomLevelFlag != ZOOMTO_NONE_COMMIT_COND_CITY) {
                                target = center == null ? averageLatLng(list) : center.getLatLng();
                            } else if (hasCamera) {
                                target = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition.target;
                            } else {
                                target = center.getLatLng();
                            }
                            moveCamera2(target, zoom);
                        }

                        if (center != null) {
                            // The server's center narrows several chosen zipcodes to its own.
                            ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).applyZipcode(center);
                        }
                        showLoadingDelayed();
                    }

                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).showFilterView();
                } else {
                    if (!ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).searchEnabled) {
                        if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                            triggerRestore();
                        } else {
                            moveToDefaultLocation();
                        }
                    }
                }
            } catch (Exception e) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).debug(String.format("e.getMessage(): >>>%s<<<", e.getMessage()));
            } finally {
                ItemMapSearchActivity.this.dismissLoadingDialog();
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this).debug(String.format("dismissProg: >>>%s<<<", "下載物件資料中"));
            }
        }

        public void applyQueryResultInteger(List<MapItem> list, MapSearchResult.Center center, Integer zoom, boolean move) {
            // Unboxes the result's zoom; a null zoom throws here.
            applyQueryResult(list, center, zoom.intValue(), move);
        }

        public void onLocationChanged(Location location) {
            // forceUpdate makes updateLocation act on this location, null included.
            forceUpdate = true;
            updateLocation(location);
        }

        /**
         * Stores the location. Only when forceUpdate is set (it is then cleared) does it create a
         * missing condition and move the camera.
         */
        public void updateLocation(Location location) {
            lastLocation = location;
            if (forceUpdate) {
                forceUpdate = false;
                if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).initCondition(location);
                }

                if (location != null) {
                    onLocationUpdated(new LatLng(location.getLatitude(), location.getLongitude()));
                } else {
                    onLocationUpdated(null);
                }
            }
        }

        public void onUserGesture() {
            // Noted so that onResume can run the idle handling that was missed while the screen
            // was away.
            pendingRedraw = true;
        }

        /**
         * After the delay, the map centers on the marker and then recenters on a screen point 2c −
         * offset, where c is the marker's screen y and offset is getMiddleOffset; this puts the
         * marker at the offset line. For example, c 1000 and offset 879 give 1121, leaving the
         * marker at 879. firstLoad is cleared, so the next idle is consumed.
         */
        public void focusOnItem(Marker marker) {
            float zoom = cameraPosition.zoom;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    LatLng position = marker.getPosition();
                    ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                    ItemMapSearchActivity.setLocationReady(ItemMapSearchActivity.this, true);
                    MapState.getMap(MapState.this).moveCamera(CameraUpdateFactory.newLatLng(position));
                    int peekHeight = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).getMiddleOffset();
                    Projection projection = MapState.getMap(MapState.this).getProjection();
                    Point point = projection.toScreenLocation(marker.getPosition());

                    if (point.y > peekHeight) {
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
            // 600 ms with the default 500 ms duration; runDelayed then runs the move at once or,
            // with the sheet not expanded, waits the same time again.
            long delay = DetailViewHolder.getDelayMs(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this)) + 100L;
            new Handler().postDelayed(() -> runDelayed(r, delay), delay);
        }

        public void onCameraIdle() {
            // Used from the location callbacks: clears the gesture flags and, with no condition
            // yet, starts from the default point through onLocationChanged(null).
            pendingLabels = false;
            pendingRedraw = false;
            if (ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).isConditionNull()) {
                onLocationChanged(null);
            }
        }

        public void onCameraStart() {
            // Starts the readiness wait and notes the camera start for onResume.
            showLoadingDelayed();
            pendingLabels = true;
        }

        /**
         * Mean of the items' coordinates, so (25.0, 121.5) and (25.2, 121.7) give (25.1, 121.6);
         * an empty list falls back to the current or default point.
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
         * Selects or deselects a marker. Selecting the same marker, or one that covers the same
         * hids, does nothing and returns false. Otherwise the previous markers get plain icons
         * back and the selection clears. A select then stores the marker, its hids, the camera, a
         * condition clone and the last result, and draws the marker highlighted. The result is
         * true when a list should load, and also after a deselect.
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
                if (select && (markerPrv.toString().equals(marker.toString())
                        || hids != null && !hids.isEmpty() && isSameHids(hids, getHidsForMarker(marker)))) {
                    return false;
                }
                for (Marker marker1 : findMarkersByHids(hids)) {
                    marker1.setIcon(getIconById(hids.size(), icon));
                }
            }

            synchronized (ItemMapSearchActivity.getLock(ItemMapSearchActivity.this)) {
                queryState.clearHids().marker = null;

                if (select) {
                    List<String> selectHids = getHidsForMarker(marker);
                    if (!selectHids.isEmpty()) {
                        try {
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
                        marker.setIcon(loadIcon(String.valueOf(selectHids.size()), icon, true));
                        return true;
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Haversine great-circle distance on a 6371 km sphere; here it is only logged from
         * isDiffCameraPosition.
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

        /**
         * Drops the selection and moves the camera. Before search is enabled it also starts the
         * readiness wait and shows the filter bar; the loading dialog closes either way.
         */
        public final void moveCamera(LatLng l, float zoom) {
            ItemMapSearchActivity.clearHids(ItemMapSearchActivity.this);
            moveCamera2(l, zoom);
            if (!searchEnabled) {
                showLoadingDelayed();
                ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).showFilterView();
            }
            ItemMapSearchActivity.this.dismissLoadingDialog();
        }

        public final void updateOffscreenHint() {
            // Shows the empty placard when markers exist but none of them lies inside the visible
            // bounds; with no markers at all, the placard is left as it is.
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

            ItemMapSearchController.HintPanel.toggleSheet(
                    ItemMapSearchController.getBottomSheet(ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this)), !inside);
        }

        public final synchronized void recluster() {
            clusterManager.cluster();
        }

        public final int roundZoom(float f) {
            return Math.round(f);
        }

        /**
         * Cancels the running request first. Below pin zoom, a list of plain items is not drawn
         * and only the dialog closes; area and city lists are redrawn. A redraw clears the markers
         * now and adds the new ones 100 ms later.
         */
        public final synchronized void refreshMarkers(List<MapItem> list) {
            boolean dismissProgDialog = false;
            boolean redraw = true;

            try {
                dismissProgDialog = ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).cancelRequest();
                if (list != null && !list.isEmpty()) {
                    CameraPosition position = ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition;
                    Object first = list.get(0);
                    if (position != null
                            && !ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).isZoomReadyF(position.zoom)
                            && !(first instanceof MapCityItem)) {
                        redraw = first instanceof MapAreaItem;
                    }
                }
            } catch (Throwable e) {
                // A thrown error closes the dialog first when a request was cancelled, then
                // propagates.
                if (dismissProgDialog) {
                    ItemMapSearchActivity.this.dismissLoadingDialog();
                }
                throw e;
            }

            if (!redraw) {
                ItemMapSearchActivity.this.dismissLoadingDialog();
                return;
            }
            if (dismissProgDialog) {
                ItemMapSearchActivity.this.dismissLoadingDialog();
            }

            clusterByMarker.clear();
            itemByMarker.clear();
            clusterManager.clearItems();
            recluster();
            new Handler().postDelayed(() -> applyMarkers(list), 100L);
        }

        public final void setMarkerSnippet(Marker m, String json) {
        }

        public final void restoreState() {
            if (queryState == null) {
                return;
            }

            ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).cancelRequest();
            ItemSearchCondition condition = queryState.searchCondition;
            LastQueryResult q = queryState.lastQueryResult;
            if (condition != null || q != null) {
                CameraPosition cameraPosition = queryState.cameraPosition;
                ItemMapSearchActivity.setFirstLoad(ItemMapSearchActivity.this, false);
                if (q == null) {
                    ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).cameraPosition = null;
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).searchCondition(condition);
                } else {
                    ItemMapSearchActivity.getBottomSheet(ItemMapSearchActivity.this).loadItems(true, q.center, q.items);
                    MapSearchResult.Center c = q.center;
                    c.setLat(cameraPosition.target.latitude);
                    c.setLng(cameraPosition.target.longitude);
                    ItemMapSearchActivity.getMapHolder(ItemMapSearchActivity.this).applyQueryResult(q.items, c, cameraPosition.zoom, true);
                }
            }
        }

        /**
         * The zoom starts at 12, and a camera target within 1 degree of 0 on either axis stops
         * there without bounds. Otherwise the target and the visible corners are written, with the
         * rounded camera zoom once search is enabled and 12 before that.
         */
        public void fillSearchCondition(ItemSearchCondition c) {
            if (c == null) {
                return;
            }

            c.setZoom(12);

            CameraPosition cameraPosition = map.getCameraPosition();
            LatLng center = cameraPosition.target;
            if (!isValidLatLng(center)) {
                return;
            }

            c.setLatLngCenter(center);

            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            c.setLatLngNe(latLngBounds.northeast);
            c.setLatLngSw(latLngBounds.southwest);
            c.setZoom(searchEnabled ? Math.round(cameraPosition.zoom) : 12);
        }

        /**
         * With one hid, returns the item markers with that hid; with several, the cluster markers
         * whose items have exactly those hids.
         */
        public final List<Marker> findMarkersByHids(List<String> hids) {
            List<Marker> keys = new ArrayList<>();
            if (hids != null && !hids.isEmpty()) {
                Iterator<Marker> markerIt;
                Marker marker;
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
                        List<MapItem> items = new ArrayList<>();
                        items.addAll(cluster.getItems());
                        if (!isSameItems(hids, items)) {
                            continue;
                        }
                        keys.add(marker);
                    }
                }
            }

            return keys;
        }

        /**
         * Before search is enabled, polls the filter view each second for up to 5 s. When it is
         * ready, the map loading view shows, search is enabled, the location button may appear and
         * the dialog closes. Once search is enabled, calls return at once.
         */
        public void showLoadingDelayed() {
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
                    ItemMapSearchActivity.this.dismissLoadingDialog();
                }
            };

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

        public final void createClusterManager() {
            // The cluster manager takes over the map's idle listener, and its subclass forwards
            // each idle to onCameraIdle2 after its own handling.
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
                super.onCameraIdle();
                MapState.this.onCameraIdle2();
            }
        }

        /**
         * Routes marker taps, camera moves and map taps to the handlers below. The minimum zoom of
         * 11 makes 11 the lowest band that onCameraIdle2 sees.
         */
        public final void setupMap() {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setOnMarkerClickListener(new MarkerClickListener());

            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // While no list is loaded, any camera move collapses the sheet.
                    if (!DetailViewHolder.isLoaded(ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this))) {
                        ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).collapseSheet();
                    }
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on the map collapses the detail sheet only when it is expanded.
                    if (ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isExpanded()) {
                        ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).collapseSheet();
                    }
                }
            });

            if (hasLocationPermission()) {
                map.setMyLocationEnabled(true);
            }

            UiSettings settings = map.getUiSettings();
            // 地圖控制項
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setMapToolbarEnabled(false);
            map.setMinZoomPreference(11f);
        }

        /**
         * Draws a vector drawable into an ARGB_8888 bitmap of its intrinsic size times scale; any
         * other drawable gives null.
         */
        public final Bitmap drawableToBitmap(Drawable drawable, int scale) {
            if (drawable == null) return null;

            Bitmap bitmap = null;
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

                // The pin is copied with bitmapConfig and then drawn onto a fresh ARGB_8888 canvas
                // of the same size; the copy and the pin are recycled afterwards, so only
                // newBitmap survives.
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
                int len = newKey.length();

                // area: 以逗號分成兩行
                String[] strItem = null;
                // Area labels are "city,area" and are drawn on two lines; the longer part sets the
                // length used for the text size.
                if (isArea) {
                    strItem = newKey.split(",");
                    int len1 = strItem[0].length();
                    int len2 = strItem[1].length();
                    len = len2 > len1 ? len2 : len1;
                }

                // 依字數決定字體大小
                if (len <= 1) {
                    // Text size steps with length: 1 character 18, 2 give 16, 3 give 14 and more
                    // give 12, each times density; "3 筆" has length 3, so 14 × density.
                    paint.setTextSize((int) (18 * scale));
                } else if (len <= 2) {
                    paint.setTextSize((int) (16 * scale));
                } else if (len <= 3) {
                    paint.setTextSize((int) (14 * scale));
                } else {
                    paint.setTextSize((int) (12 * scale));
                }
                paint.setTextAlign(Paint.Align.CENTER);
                // Text is centered horizontally, and yPos lowers the pin's middle by a sixth of
                // the text's height, since ascent is negative.
                int xPos = (pinCanvas.getWidth() / 2);
                int yPos = (int) ((pinCanvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 6));

                // icon0: 畫圖示在畫布上
                canvas.drawBitmap(bitmap, 0, 0, paint);

                // icon0: 寫字在畫布上
                if (isArea) {
                    // The two area lines sit 8 dp above and below that baseline.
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
            // A failure while making the descriptor returns null and caches nothing.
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
                    default:
                        break;
                }
                icon = descriptor;
            } catch (Exception e) {
                icon = null;
            }

            return icon;
        }

        public final int currentZoomLevel() {
            // Returns -1 before the first idle has stored a camera.
            return (cameraPosition != null) ? roundZoom(cameraPosition.zoom) : -1;
        }

        public final float currentZoom() {
            return (cameraPosition != null) ? cameraPosition.zoom : -1;
        }

        public final boolean isMidZoom(int zoomLevel) {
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

        /**
         * Uses the last result's zoom when it has a non-zero one, else the last moveCamera2 zoom,
         * else -1.
         */
        public final float effectiveZoom() {
            float z = lastZoomLevel;
            if (lastQuery != null && lastQuery.zoom != null && lastQuery.zoom != 0) {
                z = lastQuery.zoom;
            }
            return z;
        }

        /**
         * Rejects a point whose latitude or longitude floors to 0, that is, lies in [0, 1) on that
         * axis; (0.4, 121) is invalid, while (-0.5, 121) passes.
         */
        public final boolean isValidLatLng(LatLng latlng) {
            if (latlng == null) return false;
            if (Math.floor(latlng.latitude) == 0 || Math.floor(latlng.longitude) == 0)
                return false;
            return true;
        }

        public final boolean isValidCamera(CameraPosition cameraPosition) {
            if (cameraPosition == null || cameraPosition.target == null)
                return false;

            return isValidLatLng(cameraPosition.target);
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
                latLng = cameraPosition.target;
                if (latLng != null) {
                    nLatLng = newCameraPosition.target;
                }

                result = (latLng != null && nLatLng != null) && isCameraMoveSignificant(
                        latLng,
                        nLatLng,
                        cameraPosition.zoom,       // oldZoom
                        newCameraPosition.zoom     // newZoom
                );
            }

            if (isDebugBuild() && latLng != null && nLatLng != null) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("calculateDistance(latLng, nlatlng): >>>%s<<<", distanceInKm(latLng, nLatLng)));
            }

            if (isDebugBuild()) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>isDiffCameraPosition: >>>%s<<<\n%s\n%s",
                                result, cameraPosition, newCameraPosition));
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>isDiffCameraPosition: >>>%s<<<\n%s\n%s\n%s",
                                result,
                                Math.abs((latLng == null ? 0 : latLng.latitude) - (nLatLng == null ? 0 : nLatLng.latitude)),
                                Math.abs((latLng == null ? 0 : latLng.longitude) - (nLatLng == null ? 0 : nLatLng.longitude)),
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
                    Math.abs(oldLatLng.latitude - newLatLng.latitude) >= epsilon
                            || Math.abs(oldLatLng.longitude - newLatLng.longitude) >= epsilon;

            if (isDebugBuild()) {
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>result: %s, epsilon * 1000: >>>%s<<<", hasMoved, 1000 * epsilon));
                ItemMapSearchActivity.getLog(ItemMapSearchActivity.this)
                        .debug(String.format("==>相差, lat: >>>%s<<<, lng: %s, epsilon: %s",
                                Math.abs(oldLatLng.latitude - newLatLng.latitude), Math.abs(oldLatLng.longitude - newLatLng.longitude), epsilon));
            }

            return hasMoved;
        }

        public final void runDelayed(Runnable block, long delay) {
            // An expanded sheet runs the block now; otherwise it waits delay again and runs the
            // block on the UI thread.
            if (ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).isExpanded()) {
                block.run();
            } else {
                new Handler().postDelayed(() -> runOnUiThread(block), delay);
            }
        }

        public final void resetClusterItems(List<MapItem> items) {
            // Replaces the cluster items under clusterLock; the placard is updated after the clear
            // and again after the add.
            synchronized (clusterLock) {
                clusterManager.clearItems();
                updateOffscreenHint();
                clusterManager.addItems(items);
                updateOffscreenHint();
            }
        }

        /**
         * With a restore pending, the zoom becomes 12 for no location, else 14 unless already at
         * pin zoom. Without one, a zoom below 14 requests a restore at 14. The camera moves to the
         * location, or to the default point when there is none and a restore is pending. For
         * example, at zoom 11 with a location, a restore is set and the map moves there at 14.
         */
        public void onLocationUpdated(LatLng userLatLng) {
            boolean isDefaultLatLng = userLatLng == null;

            if (hasLocationPermission()) {
                map.setMyLocationEnabled(true);
            }

            float oldZoom = currentZoom();
            float newZoom = oldZoom;

            if (restoreRequested) {
                newZoom = isDefaultLatLng ? 12f : isZoomReadyF(oldZoom) ? oldZoom : 14f;
            } else if (!isZoomReadyF(oldZoom)) {
                // 其他狀況下要是目前 zoom 不夠要 force reload
                restoreRequested = true;
                newZoom = 14f;
            }

            setPadingMap();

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

        /**
         * Same lookup as getHidsForMarker, then the list sheet loads those listings.
         */
        public void fetchItemsForMarker(Marker marker) {
            List<String> strings = new ArrayList<>();

            if (clusterByMarker.containsKey(marker)) {
                for (MapItem item : clusterByMarker.get(marker).getItems()) {
                    strings.add(item.getHid().toString());
                }
            } else {
                strings.add(itemByMarker.get(marker).getHid().toString());
            }

            ItemMapSearchActivity.getDetailHolder(ItemMapSearchActivity.this).fetchItemsByIds(strings, marker);
        }

        /**
         * 判斷是否有跟之前的資料內相同
         */
        public final boolean isSameItems(List<String> previousItemIds, List<MapItem> newItems) {
            if (previousItemIds == null || previousItemIds.isEmpty() || newItems == null || newItems.isEmpty())
                return false;

            // 雙方數量不同, 一定不同
            if (previousItemIds.size() != newItems.size())
                return false;

            List<String> newIds = new ArrayList<>();
            for (MapItem item : newItems) {
                newIds.add(String.valueOf(item.getHid()));
            }

            return isSameHids(previousItemIds, newIds);
        }

        /**
         * 判斷是否有跟之前的資料內相同
         */
        public final boolean isSameHids(List<String> previousHids, List<String> hids) {
            if (previousHids == null || previousHids.isEmpty() || hids == null || hids.isEmpty())
                return false;

            // 雙方數量不同, 一定不同
            if (previousHids.size() != hids.size())
                return false;

            Collections.sort(previousHids);
            Collections.sort(hids);
            for (int i = 0; i < previousHids.size(); i++) {
                if (!previousHids.get(i).equals(hids.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 依第一個標記判斷是否為區域或城市
         */
        public final boolean isAllAreaOrCity() {
            Iterator<MapItem> iterator = itemByMarker.values().iterator();
            if (iterator.hasNext()) {
                MapItem item = iterator.next();
                if (!(item instanceof MapAreaItem) && !(item instanceof MapCityItem)) {
                    return false;
                }
            }
            return true;
        }



        /**
         * State of the chosen marker: its hids drive the highlighted icons, and the camera, a
         * condition clone and the last result are stored with it. The setters return this for
         * chaining.
         */
        public class SelectedMarkerData {

            public Marker marker;
            public List<String> hids = Collections.synchronizedList(new ArrayList<>());
            public ItemSearchCondition searchCondition;
            public CameraPosition cameraPosition;
            public LastQueryResult lastQueryResult;

            public SelectedMarkerData addHids(List<String> hd) {
                hids.addAll(hd);
                return this;
            }

            public SelectedMarkerData clearHids() {
                hids.clear();
                return this;
            }

            /**
             * Stores a copy built from the given camera.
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
             * The new LastQueryResult copies the item list, while the center object is shared.
             */
            public SelectedMarkerData setLastQueryResult(LastQueryResult lqr) {
                lastQueryResult = new LastQueryResult(
                    lqr.items, lqr.center, lqr.zoom, lqr.forceMove);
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

        /**
         * Every camera move in this class goes through here. It records the rounded zoom for
         * effectiveZoom and commits the condition, so computeZoomLevel compares later edits
         * against what the camera moved for. A null center does nothing.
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
            moveCamera(getCurrentOrDefaultLatLngOf(ItemMapSearchActivity.this), 14.0F);
        }

        /**
         * Requests a restore and taps the location button, so the location flow comes back through
         * updateLocation or the idle handlers.
         */
        public final void triggerRestore() {
            getMapHolder(ItemMapSearchActivity.this).restoreRequested = true;
            dismissLoadingDialog();
            getSortHolder(ItemMapSearchActivity.this).mapButton.performClick();
        }

        /**
         * Turns a finished camera move into work. The first idle after the map is ready only
         * clears active and, with no condition and search disabled, requests a location restore.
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
            // A programmatic move such as focusOnItem clears firstLoad; its idle is consumed here,
            // the list sheet's loaded flag resets and firstLoad goes back to true.
            if (!getFirstLoad(ItemMapSearchActivity.this)) {
                DetailViewHolder.setLoaded(getDetailHolder(ItemMapSearchActivity.this), false);
                setFirstLoad(ItemMapSearchActivity.this, true);
                return;
            }
            int previous = cameraPosition == null
                ? -1 : ms.roundZoom(cameraPosition.zoom);
            boolean zoomChanged = ms.isZoomChanged(nextPosition.zoom);
            if (!zoomChanged) {
                ItemMapSearchController.HintPanel.toggleSheet(
                        ItemMapSearchController.getBottomSheet(getBottomSheet(ItemMapSearchActivity.this)),
                        false);
            }
            setMarkerSnippet(
                    queryState.marker,
                    "mSelectedMarker(onCameraIdle)"
            );
            // A move counts when it was marked moving, when a restore is pending and the camera
            // shifted or the first move is still pending, or, with search enabled, when it shifted
            // significantly.
            boolean isCameraMoved = moving
                    || ((restoreRequested)
                            && (isDiffCameraPosition(nextPosition) || isMarkerPending()))
                    || (searchEnabled && isDiffCameraPosition(nextPosition));
            if (restoreRequested) restoreRequested = false;
            if (moving) moving = false;
            cameraPosition = nextPosition;
            int nextZoom = ms.roundZoom(nextPosition.zoom);
            // zoom 11 至 13 時，結束後顯示目前的 zoom 級
            boolean zoomShown = false;
            try {
                // With several zipcodes, the band logic is skipped. Zoom 11 runs showListOnly when
                // entering from another zoom, and 12–13 shows the area pins when entering that
                // band, so 14 → 13 refreshes while 13 → 12 does not.
                if (getBottomSheet(ItemMapSearchActivity.this).hasMultipleZipcodes()) {
                    // 直接進入下方的搜尋或刷新
                } else if (nextZoom == 11) {
                    zoomShown = true;
                    if (previous != 11) {
                        getBottomSheet(ItemMapSearchActivity.this).showListOnly();
                    }
                    return;
                } else if (nextZoom >= 12 && nextZoom < 14) {
                    zoomShown = true;
                    if (!(previous >= 12 && previous < 14)) {
                        if (ms.searchEnabled) {
                            getBottomSheet(ItemMapSearchActivity.this).refreshResults();
                        } else {
                            getBottomSheet(ItemMapSearchActivity.this).refreshWithCommitted();
                        }
                    }
                    return;
                }
            } finally {
                // The zoom toast for the band returns is shown from finally.
                if (zoomShown && isDialogAvailable(ItemMapSearchActivity.this)) {
                    showShortToast("目前的zoom級 : " + ms.roundZoom(nextZoom));
                }
            }
            // Only a moved camera at zoom 14 or above runs a search. Any other case, including
            // zoom below 11, only updates the off-screen hint.
            if (isCameraMoved && nextZoom >= 14) {
                getBottomSheet(ItemMapSearchActivity.this).searchDefault();
            } else {
                ms.updateOffscreenHint();
                if (isDialogAvailable(ItemMapSearchActivity.this))
                    showShortToast("目前的zoom級 : " + ms.roundZoom(nextPosition.zoom));
                setFirstLoad(ItemMapSearchActivity.this, true);
            }
        }

        public void clearLastLocation() {
            lastLocation = null;
        }

        /**
         * Each step has its own guard: map markers, both lookup maps, the descriptor caches, the
         * cluster items, and the drawn bitmaps, which are recycled and then cleared.
         */
        public void clearCaches() {
            try {
                map.clear();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
            Map<?, ?>[] maps = {
                clusterByMarker,
                itemByMarker
            };
            for (Map<?, ?> map : Arrays.asList(maps)) {
                try {
                    map.clear();
                } catch (Exception e) {
                    getLog(ItemMapSearchActivity.this).error(e.getMessage());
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
                    getLog(ItemMapSearchActivity.this).error(e.getMessage());
                }
            }
            try {
                clusterManager.clearItems();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
            Map<String, Bitmap> bitmaps[] = new Map[] {
                itemBitmaps, areaBitmaps, cityBitmaps, clusterBitmaps
            };
            Bitmap bitmap;
            for (Map<String, Bitmap> bitmapMap : Arrays.asList(bitmaps)) {
                try {
                    for (String key : bitmapMap.keySet()) {
                        bitmap = bitmapMap.get(key);
                        bitmap.recycle();
                    }
                    bitmapMap.clear();
                } catch (Exception e) {
                    getLog(ItemMapSearchActivity.this).error(e.getMessage());
                }
            }
        }

        public void refreshSelectedMarker() {
            // Deselecting puts the plain icon back on the chosen marker.
            if (queryState.marker != null) {
                selectCluster(queryState.marker, false);
            }
        }

        /**
         * Chooses icons for clusters and single markers and records which marker shows which
         * cluster or item, filling the lookup maps used for taps and selection.
         */
        public class ItemClusterRenderer extends DefaultClusterRenderer<MapItem> {

            public ItemClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
                super(context, map, clusterManager);
            }

            @Override
            public void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
                MapIconType type = getIconTypeForClusterOf(ItemMapSearchActivity.this, cluster);
                BitmapDescriptor bitmap = null;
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
                MapState.getClusterItemsByKey(MapState.this).put(marker, cluster);
            }

            @Override
            public boolean shouldRenderAsCluster(Cluster cluster) {
                // Only item markers cluster, only with autoCenter on and only in groups of two or
                // more; area and city markers stay single.
                return (MapState.isAutoCenter(MapState.this)
                        && getIconTypeForClusterOf(ItemMapSearchActivity.this, cluster) == MapIconType.item
                        && cluster.getSize() > 1
                );
            }

            @Override
            public void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
                String iconName = "1";
                BitmapDescriptor descriptor = null;
                MapIconType type = getIconTypeForItemOf(ItemMapSearchActivity.this, item);
                switch (type) {
                case item:
                    List<String> hids = queryState.hids;
                    if (hids == null || hids.isEmpty()) break;
                    MapItem items[] = {item};
                    if (!MapState.matchesHids(MapState.this, hids, Arrays.asList(items))) break;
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
                MapState.getItemByMarker(MapState.this).put(marker, item);
            }
        }

        public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

            /**
             * Area and city markers zoom in: an area to 14, also turning autoCenter on, and a city
             * to 12. Other markers, clusters included since they are not in itemByMarker, cancel
             * the running request and become selected; when the selection changed, their listings
             * load. Returning true stops the map's default marker handling.
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                MapState ms = MapState.this;
                MapIconType type = MapIconType.item;
                if (MapState.getItemByMarker(ms).containsKey(marker)) {
                    type = getIconTypeForItemOf(ItemMapSearchActivity.this,
                            (MapItem) MapState.getItemByMarker(ms).get(marker));
                }
                switch (type) {
                case area:
                case city:
                    if (type == MapIconType.area) MapState.setAutoCenter(ms, true);
                    Item mi = (MapItem) MapState.getItemByMarker(ms).get(marker);
                    int zoom = (type == MapIconType.area) ? 14 : 12;
                    if (mi != null) MapState.moveCameraTo(ms, mi.getPosition(), zoom);
                    break;
                default:
                    MapState.logMarkerChange(ms, ms.queryState.marker, "before mSelectedMarker(onMarkerClick)");
                    MapState.logMarkerChange(ms, marker, "new Marker(onMarkerClick)");
                    getBottomSheet(ItemMapSearchActivity.this).cancelRequest();
                    boolean needRefresh = MapState.selectMarkerOf(ms, marker, true);
                    if (needRefresh) {
                        if ("S".equalsIgnoreCase(getObjectCode(ItemMapSearchActivity.this))) {
                            createFavoriteTracker().trackFavorite(null);
                        }
                        ms.fetchItemsForMarker(marker);
                    }
                    break;
                }
                return true;
            }
        }

        /**
         * Snapshot of one result for later restore: a copy of the item list, the center, the zoom
         * and the move flag.
         */
        public class LastQueryResult {
            // 暫存 listOfSimpleItem
            public List<MapItem> items;
            public MapSearchResult.Center center;
            public Float zoom;
            public boolean forceMove;

            public LastQueryResult(List<MapItem> listOfSimpleItem, MapSearchResult.Center center,
                                   float zoom, boolean isForceMove) {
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

    /**
     * Marker kinds with their pin drawable ids; area and city share the same pin.
     */
    public enum MapIconType {
        item(2131230906), area(2131231723), city(2131231723);

        int pinImageId;

        MapIconType(int pinImageId) { // 建構子
            this.pinImageId = pinImageId;
        }

        public static MapIconType[] allIcons() {
            return new MapIconType[]{item, area, city};
        }
    }
}
