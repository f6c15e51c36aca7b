package com.zennotia.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.EventNames;
import app.synovel.SpannedTextFormatter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.MapAreaItem;
import com.zennotia.mobile.data.MapCityItem;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.zennotia.mobile.ui.QuickLoginDialog;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider
{
    public final Logger log = LoggerFactory.getLogger(ItemMapSearchActivity.class);
    public ItemMapSearchActivity activityRef;
    /**
     * Shared separator text added between pins, set at 14 size in a light grey.
     */
    public final SpannedTextFormatter handler = new SpannedTextFormatter("｜").setTextSize(14).setTextColor("#DBDBDB");
    public ItemMapSearchController bottomSheet;
    public DetailViewHolder detailHolder;
    public ToolbarHelper headerBar;
    public MapState mapHolder;
    public Context appContext;
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    public BottomSheetPanel sortHolder;
    public String lastSearchKey = "S";
    public String pageTitle = "sellItem.mapSearch";
    public String logTag = EventNames.sellMapListTab;
    public final String searchTag = "地圖找屋";
    public final Object lock = new Object();
    public boolean firstLoad = true, locationReady = false, cameraReady = false;
    public final boolean active = true;
    public long lastBackTime = System.currentTimeMillis();
    public final int requestCode = 1;

    public static Intent buildIntent(Context context, String objectCode, ItemSearchCondition cond, boolean useHistory, boolean flag)
    {
        Intent intent = new Intent(context, ItemMapSearchActivity.class);
        boolean hasHist = false;
        // With no condition given, the newest stored history entry (limit 1) is parsed from JSON
        // into a key-to-value-set map and becomes the condition.
        if (cond == null && useHistory)
        {
            List<ItemSearchHist> hists = new SrchMgr(context).queryHistory(objectCode, 1);
            if (!hists.isEmpty())
            {
                cond = new ItemSearchCondition();
                String data = hists.iterator().next().getData();
                Map<String, Set<String>> map = new Gson().fromJson(data, new TypeToken<Map<String, Set<String>>>() {}.getType());
                cond.setCondition(map);
                hasHist = true;
            }
        }
        if (cond != null)
        {
            try
            {
                // Keys are cleared on the clone, and the condition is put on the intent only after
                // that. If clone or clearing throws, neither "condition" nor "lastHist" is added.
                cond = (ItemSearchCondition) cond.clone();
                clearConditionKeys(cond);
                intent.putExtra("condition", cond);
                // This is true only when the condition was rebuilt from history.
                intent.putExtra("lastHist", hasHist);
            }
            catch (Exception e)
            {
            }
        }
        // A blank object code becomes "S".
        intent.putExtra("objind", StringUtils.isBlank(objectCode) ? "S" : objectCode);
        intent.putExtra("isFromHomeFragement", flag);
        return intent;
    }

    /**
     * History is consulted only when no condition is passed.
     */
    public static Intent buildConditionIntent(Context context, ItemSearchCondition cond, boolean flag)
    {
        return buildIntent(context, "S", cond, cond == null, flag);
    }

    public static Intent buildDefaultIntent(Context context, boolean flag)
    {
        return buildConditionIntent(context, null, flag);
    }

    /**
     * Returns null for a null intent or one without a "condition" extra.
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
     * Expects a non-null condition map. Keyword and landmark are always dropped, and a blank entry
     * is taken out of a non-empty zipcode set.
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
    public void resetAdapter()
    {
        sendPageEvent(null);
    }

    /**
     * While the map is idle, only the loading indicator is shown and no page event is sent.
     */
    @Override
    public void sendPageEvent(String tag)
    {
        if (MapState.isIdle(mapHolder))
        {
            ItemMapSearchController.getLoadingView(bottomSheet).setLoadingStatus(true);
            return;
        }
        super.sendPageEvent(tag);
    }

    /**
     * Falls back to the fixed default point when adapter Y is inactive or no location is known.
     */
    public final LatLng getCurrentOrDefaultLatLng()
    {
        LatLng coord = null;
        if (isAdapterYActive())
        {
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
        return new LatLng(25.0386372, 121.5627359);
    }

    /**
     * Prefers the map's last known location over the activity's. Returns null when neither has
     * one.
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
     * The subclass checks must stay ahead of the MapItem check, since every MapAreaItem or
     * MapCityItem passed here is also a MapItem. A null item falls through to item.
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
     * The whole cluster takes the icon of its first item. A null or empty cluster returns null.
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
     * An "objind" of "S" selects the sell title. Any other value selects the rent title.
     */
    public final void readObjectCode(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("objind"))
        {
            lastSearchKey = (String) extras.get("objind");
            pageTitle = lastSearchKey.equals("S") ? "sellItem.mapSearch" : "rentItem.search.map.new";
        }
    }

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
                    ItemMapSearchActivity.this.resetAdapter();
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
     * Null counts as negative.
     */
    public boolean isNonNegative(Integer number)
    {
        return number != null && number >= 0;
    }

    public final boolean isSearchActive()
    {
        return isAdapterBActive();
    }

    public final void trackEvent(String label, String event)
    {
        trackEventFull(label, event, null);
    }

    public final void trackEventFull(String label, String event, String item)
    {
        startTrackedActivity(createAdapterEvent(EventNames.mapHouseHunting).withLabels(searchTag, "地圖找屋", label, event, item));
    }

    public void showItems(List<Item> itemList)
    {
        super.sendItemListDefault(itemList, logTag);
    }

    /**
     * Back presses within 100 ms of the previous one are ignored. lastBackTime starts at
     * construction, so a press in the first 100 ms is dropped too. The detail sheet is checked
     * first, then the bottom sheet, and only if neither takes the press does the default handling
     * run.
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
            detailHolder.expandSheet();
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
    public void clearDialogs()
    {
        // The loading indicator is switched off after the base class clears dialogs.
        super.clearDialogs();
        ItemMapSearchController.getLoadingView(bottomSheet).setLoadingStatus(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 equals the requestCode field, so only that result goes to the detail holder.
        if (requestCode == 1)
        {
            detailHolder.onLoginResult();
        }
    }

    @Override
    public void onBackPressed()
    {
        resetQuery();
    }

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
     * Each cleanup has its own try, so one failure does not skip the later ones, and
     * super.onDestroy always runs.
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
            detailHolder.cancelRefresh();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestFailed(ApiResult result)
    {
        clearDialogs();
        Toast.makeText(this, getString(R.string.err_general), Toast.LENGTH_LONG).show();
        // The map state is reset and the filter hidden only when the map was not idle.
        if (!MapState.isIdle(mapHolder))
        {
            MapState.resetMapState(mapHolder);
            ItemMapSearchController.getFilterView(bottomSheet).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resume can arrive before these are set.
        if (mapHolder == null || bottomSheet == null)
        {
            return;
        }
        // Both flags are cleared before the deferred redraw runs, so the redraw is not replayed on
        // the next resume.
        if (MapState.isPendingRedraw(mapHolder) && MapState.isSearchPending(mapHolder))
        {
            MapState.setPendingRedraw(mapHolder, MapState.setSearchPending(mapHolder, false));
            MapState.runPendingRedraw(mapHolder);
        }
        // The default search starts only if none is already running, so resuming does not issue a
        // duplicate search.
        if (MapState.hasPendingSearch(mapHolder) && !ItemMapSearchController.isSearching(bottomSheet))
        {
            bottomSheet.searchDefault();
        }
    }

    public final void addPin(SpannedTextFormatter pin, List<SpannedTextFormatter> list)
    {
        addMarker(pin, list, false);
    }

    public final void addPinWithSeparator(SpannedTextFormatter pin, List<SpannedTextFormatter> list)
    {
        addMarker(pin, list, true);
    }

    /**
     * The same separator instance, the "｜" formatter, is inserted before the pin each time a
     * separator is requested.
     */
    public final void addMarker(SpannedTextFormatter pin, List<SpannedTextFormatter> list, boolean separator)
    {
        if (separator)
        {
            list.add(handler);
        }
        list.add(pin);
    }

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
        public BottomSheetBehavior sheetBehavior;
        public BottomSheetBehavior<LinearLayout> linearSheetBehavior;
        // A horizontal swipe dismisses the dialog; other touches go on to the map
        public final View.OnTouchListener listTouchListener = new View.OnTouchListener()
        {
            public float downX;

            // ACTION_DOWN is consumed here and not forwarded, so this listener keeps getting the
            // gesture. A release more than 100 px horizontally from the down point dismisses the
            // dialog. Everything else is passed to the map view.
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
                return mapHolder.mapContainer.getMapView().dispatchTouchEvent(event);
            }
        };
        public CustomArrayAdapter adapter;
        public List<Runnable> pendingActions = Collections.synchronizedList(new ArrayList<Runnable>());
        public long animationDuration = 500L;
        public boolean loaded = false;
        public ListView listView;
        public Toast toast;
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
         * This reads activityRef, so it must run after onCreate has assigned it, as initViews
         * does.
         */
        public DetailViewHolder()
        {
            // Each comparator dereferences the raw field of both items, so those fields must be
            // non-null on every item being sorted.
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
            // A login marks cameraReady, then notifies the detail holder and the bottom sheet. The
            // two fields are read when the message arrives, and either may still be null.
            loginFlow = new LocalMessageHub(activityRef).addHandler((LocalMessageHub.FavHandler) (id, isFav, objectCode) -> updateFavorite(id, isFav)).addHandler((LocalMessageHub.LoginedHandler) intent -> {
                cameraReady = true;
                for (LocalMessageHub.LoginedHandler.LoginCallback handler : Arrays.asList(new LocalMessageHub.LoginedHandler.LoginCallback[]{detailHolder, bottomSheet}))
                {
                    if (handler == null)
                    {
                        continue;
                    }
                    handler.onLogined();
                }
            }).registerReceivers();
            showSheet();
            loginDialog = new QuickLoginDialog(activityRef, new QuickLoginDialog.OnQuickLoginListener()
            {
                @Override
                public void onSuccess(Map userData)
                {
                    // The logined message goes out before the pending favorite is added, whether
                    // or not userData carries an item.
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
                                    // A non-blank message from the add is shown as is. Only an
                                    // empty one marks the item as a favorite, broadcasts the
                                    // change and tracks the click.
                                    if (StringUtils.isNotBlank(msg))
                                    {
                                        sendQueryEvent(msg);
                                    }
                                    else
                                    {
                                        new FavMgr(appContext).createToggleHandler(activityRef, item, loginFlow, FavMgr.ToggleFavHandler.FavSucDlgType.simple, null).setFavorite(item.getHid(), true);
                                        loginFlow.sendFavMessage(item.getHid(), true, item.getObjind());
                                        createClickTracker().track(item);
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

        public final Map<String, Long> favoriteCache = Collections.synchronizedMap(new HashMap<String, Long>());
        public LocalMessageHub loginFlow;
        public QuickLoginDialog loginDialog;

    }

    public enum MapIconType
    {
        /**
         * Area and city both use the cluster icon. Only single items get the house icon.
         */
        item(R.drawable.map_icon_house), area(R.drawable.cluster_icon), city(R.drawable.cluster_icon);
        int pinImageId;

        MapIconType(int pinImageId)
        {
            this.pinImageId = pinImageId;
        }

        public static MapIconType[] allIcons()
        {
            return new MapIconType[]{item, area, city};
        }
    }

}
