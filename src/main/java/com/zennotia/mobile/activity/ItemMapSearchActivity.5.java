package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.MapItem;
import com.zennotia.mobile.data.MapSearchResult;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.core.EventNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemMapSearchActivity extends BaseActivity2
        implements IActivityInfoProvider {
    /**
     * Non-negative values are zoom levels (14 pin, 12 area). Negative values keep the current zoom
     * and flag which kind of change was found. loadItems passes 0, where no zoom is applied.
     */
    private static final int ZOOMTO_NONE_COMMIT_COND_NONE = 0;
    private static final int ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE = -1;
    private static final int ZOOMTO_NONE_COMMIT_COND_CITY_NONE = -2;
    private static final int ZOOMTO_NONE_COMMIT_COND_CITY = -3;
    private static final int ZOOMTO_NONE_COMMIT_COND_AREA_NONE = -4;
    private static final int ZOOMTO_NONE_COMMIT_COND_AREA = -9;
    private static final int ZOOMTO_PIN = 14;
    private static final int ZOOMTO_AREA = 12;

    public ToolbarHelper toolbarHelper;
    public final Logger log = LoggerFactory.getLogger(ItemMapSearchActivity.class);
    public String pageName = EventNames.defaultPage;
    public final int defaultCount;
    public final String defaultKey;
    public String selectedKey;
    public String selectedLabel;

    public class ItemMapSearchController implements LocalMessageHub.LoginedHandler.LoginCallback {
        public ItemSearchCondition committedCondition;
        public boolean filterBound;
        public BottomSheetPanel bottomSheet;
        public MapSearchFilterView filterView;
        public MapSearchResult.Center center;
        public RequestTask currentRequest;
        public List<RequestTask> pendingRequests = Collections.synchronizedList(new ArrayList<RequestTask>());
        public ArrayList<MapItem> items = new ArrayList<>();
        public ItemSearchCondition condition;
        public boolean lastHist;
        public boolean isFromHome;

        // Returns the zoom level to move to, or a negative flag when the current zoom is kept.
        public int computeZoomLevel() {
            getMapHolder(ItemMapSearchActivity.this);

            boolean currentCondHasValue = hasCurrentCondition();
            boolean commitedCondHasValue = hasCommittedCondition();

            // There is no committed condition yet, as on the first search. This gives area zoom
            // without a selection and pin zoom with one.
            if (committedCondition == null) {
                if (!currentCondHasValue) {
                    return ZOOMTO_AREA;
                } else {
                    return ZOOMTO_PIN;
                }
            }

            boolean pinZoomed = MapState.isPinZoomed(getMapHolder(ItemMapSearchActivity.this));

            if (commitedCondHasValue) {
                if (currentCondHasValue) {
                    String oriConditionParam = getLastConditionParam();
                    String conditionParam = getConditionParam();

                    // If either param is null, this falls through to the area zoom below.
                    if (oriConditionParam != null && conditionParam != null) {
                        // At pin level this returns -4 when the area param changed, -9 when it is
                        // unchanged but differs from the map centre's zipcode, and -3 otherwise.
                        // Off pin level it always zooms to pin.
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

                // At pin level a changed city zooms to area and an unchanged one keeps the zoom
                // (-3). Off pin level the result is -2 or -1.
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
         * A null filter view makes this a no-op. The filterBound guard only stops rebinding for
         * members; otherwise a new callback is bound on every call.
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
                            ItemMapSearchController.isFromHomeOf(ItemMapSearchController.this) ? "首頁" : "列表");
                    ItemMapSearchController.this.finishWithResult();
                }

                @Override
                public void onTrackClick(String action, String label, String param2) {
                    trackEventFullOf(getActivityRef(ItemMapSearchActivity.this), action, label, param2);
                }

                @Override
                public void onConditionChanged(ItemSearchCondition itemSearchCondition, Map<String, String> oriConditionMap) {

                    // The inner-search event is only tracked when the original condition map has
                    // entries. Entries from the condition map override member params with the same
                    // keys.
                    if (oriConditionMap != null && !oriConditionMap.isEmpty()) {

                        getMember();
                        Map<String, String> param = getMemberParams();
                        param.putAll(oriConditionMap);
                        startTrackedActivity(
                                createAdapterEvent(EventNames.zennotiaInnerSearch)
                                        .withParams("sell_item_map", "site_item_search", param)
                        );
                    }

                    ItemMapSearchController.setCondition(getBottomSheet(getActivityRef(ItemMapSearchActivity.this)), itemSearchCondition);
                    int zoomLevelFlag = ItemMapSearchController.this.computeZoomLevel();
                    MapState mapHolder = getMapHolder(ItemMapSearchActivity.this);
                    if (MapState.isPinZoomed(mapHolder)) {

                        // At pin level the zoom is kept for a skippable flag, for -3 (same area)
                        // and for -9 (same area, but the map centre has another zipcode). Only -9
                        // sets force update, so its result also updates the area selection when
                        // several zipcodes are chosen.
                        if (MapState.isSkippable(mapHolder, zoomLevelFlag) || zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_CITY || zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA) {
                            if (zoomLevelFlag == ZOOMTO_NONE_COMMIT_COND_AREA) {
                                MapState.setForceUpdate(mapHolder, true);
                                searchNoUi(false, true);
                            }
                            else {
                                searchNoUi(true, false);
                            }
                        }
                        else {
                            if (MapState.isZoomRestricted(mapHolder, zoomLevelFlag)) {
                                searchLocal();
                            }
                            else {
                                searchNoUi(false, true);
                            }
                        }
                    }
                    else {
                        // Away from pin level, searchLocal runs for a restricted zoom or for -1
                        // (same city, no area chosen either time). Every other flag goes through
                        // searchNoUi with a zoom.
                        if (MapState.isZoomRestricted(mapHolder, zoomLevelFlag) || zoomLevelFlag == ZOOMTO_PIN_COMMIT_COND_AREA_COND_NONE) {
                            searchLocal();
                        }
                        else {
                            searchNoUi(false, true);
                        }
                    }
                }

                @Override
                public void onSheetExpand() {
                    getDetailHolder(ItemMapSearchActivity.this).expandSheet();
                }
            };
            filterView.bindSearchFilter(condition, handler, isFromHome);
        }

        /**
         * Null, "0" and "" all count as no selection.
         */
        public boolean hasCondition(ItemSearchCondition itemSearchCondition) {
            String value = getConditionValue(itemSearchCondition);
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

        /**
         * True only when more than one zipcode is selected.
         */
        public boolean hasMultipleZipcodes() {
            if (condition == null)
                return false;
            else {
                String key = MapSearchFilterView.FilterFunc.zipcode.name();
                Set<String> stringSet = condition.getCondition().get(key);

                if (stringSet != null && stringSet.size() > 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Always returns true once filterView exists. From home, the condition is saved to search
         * history as JSON, no result is set, and any save error is ignored. Otherwise the
         * condition goes back under "condition" with RESULT_OK, or RESULT_CANCELED when there is
         * none.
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
                        String value = gson.toJson(itemSearchCondition.getCondition()).toString();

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

            // When logged in, the activity finishes. Otherwise it stays open and the list is
            // refreshed.
            boolean notLoggedIn = isNotLoggedIn();
            if (!notLoggedIn) {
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
                items.clear();
            } catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        public void loadItems(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list) {
            applySearchResult(isUpdate, center, list, ZOOMTO_NONE_COMMIT_COND_NONE, true, false);
        }

        public void loadItemsWithZoom(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list, Integer zoom, boolean force) {
            applySearchResult(isUpdate, center, list, zoom, force, true);
        }

        public void applySearchResult(boolean isUpdate, MapSearchResult.Center center, List<MapItem> list, Integer
                zoom, boolean force, boolean zoomOrBatch) {

            // Cleared first so that a later cancelRequest does not cancel a task whose result is
            // already being applied.
            currentRequest = null;

            // Fills city and zipcode from the centre before bindFilterView, which hands condition
            // to the filter.
            if (center != null) {
                applyCityArea(center);
            }

            // With false, the filterBound guard never applies, so every result rebinds the filter.
            bindFilterView(false);

            // list must not be null: this size call is outside the try, so a null list throws to
            // the caller.
            getLog(ItemMapSearchActivity.this).debug(">> itemSearchResult.getItems() : " + list.size());

            try {
                boolean isEmpty = list.isEmpty();
                BottomSheetPanel.updateEmptyState(bottomSheet, isEmpty);
                {
                    // Cleared and refilled rather than reassigned, so the same ArrayList instance
                    // stays in items for anyone holding it.
                    items.clear();
                    items.addAll(list);
                }
                bottomSheet.refreshSheet();
                {
                    if ((MapState.isForceUpdate(getMapHolder(ItemMapSearchActivity.this)) || !hasMultipleZipcodes()) && isUpdate) {
                        updateAreaSelection(condition, center);
                    }
                }
                // loadItems passes false here, so its zoom and force values never reach the map.
                if (zoomOrBatch) {
                    getMapHolder(ItemMapSearchActivity.this).applyQueryResultInteger(items, center, zoom, force);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getLog(ItemMapSearchActivity.this).debug(String.format("e.getMessage(): %s", e.getMessage()));
                ItemMapSearchActivity.this.clearDialogs();
                getMapHolder(ItemMapSearchActivity.this).showLoadingDelayed();
            }
        }

        /**
         * Returns true only when a location was given and used as the centre. Without one, city is
         * set to "0" and the default centre is used.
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
            if (filterView.getVisibility() != View.VISIBLE) {
                filterView.setVisibility(View.VISIBLE);
            }
            if (getSortHolder(ItemMapSearchActivity.this) != null) {
                getSortHolder(ItemMapSearchActivity.this).show();
            }
        }

        @Override
        public void onLoginStateChanged() {
            if (filterView == null) {
                return;
            }
            filterView.refresh();
        }

        /**
         * Assigns the same object without copying, so later changes made through condition also
         * show here.
         */
        public void commitCondition() {
            committedCondition = condition;
        }

        // Midpoint between 93dp from the top and the top of the detail view.
        public int getMiddleOffset() {
            DisplayUtils.getScreenSize(getActivityRef(ItemMapSearchActivity.this));
            int top = ItemMapSearchActivity.this.dpToPx(93.0F);
            // Integer division truncates. If top is 186px and the detail view starts at y=1000,
            // the result is 186 + (814 / 2) = 593.
            return top + (getLocationOnScreen(DetailViewHolder.getContentView(getDetailHolder(ItemMapSearchActivity.this)))[1] - top) / 2;
        }

        /**
         * Returns true only if a request was pending. cancel(true) allows the running task to be
         * interrupted, and the reference is dropped.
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
         * Only acts when condition has no city key. City and zipcode are then both set from the
         * centre, replacing any zipcode already set, and the area titles are shown; only then does
         * it return true. The condition map must accept put.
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

                    bottomSheet.setAreaTitles(center.getCityTitle(), center.getZipcodeTitle());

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

        public final void updateAreaSelection(ItemSearchCondition condition, MapSearchResult.Center center) {
            if (condition != null && center != null) {
                String keyZipCode = MapSearchFilterView.FilterFunc.zipcode.name();
                String keyCity = MapSearchFilterView.FilterFunc.city.name();

                Map<String, Set<String>> conditions = condition.getCondition();

                Integer oriZipCode = null;
                Integer oriCity = null;
                Integer zipcode = center.getZipcode();
                // The previous values come from the last stored centre. Before one is stored, they
                // come from the first entry of the condition's sets, and with several entries
                // HashSet order decides which one. applySearchResult only calls this with several
                // zipcodes when force update is set. Integer.valueOf throws on a non-numeric
                // entry.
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

                    center.getZipcodeTitle();

                    // oriZipCode and oriCity are non-null by the time the int comparisons run,
                    // because the first two tests short-circuit. Titles are refreshed whenever
                    // force update is off. With it on, they change only when the zipcode or city
                    // differs from the previous one.
                    if (oriZipCode == null || oriCity == null
                            || !MapState.isForceUpdate(getMapHolder(ItemMapSearchActivity.this))
                            || zipcode != null && oriZipCode.intValue() != zipcode.intValue()
                            || city != null && oriCity.intValue() != city.intValue()) {
                        bottomSheet.updateAreaTitles(center.getCityTitle(), center.getZipcodeTitle());
                    }
                }
            }
        }
    }
}
