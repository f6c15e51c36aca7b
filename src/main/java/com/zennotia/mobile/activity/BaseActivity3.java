/*
 * Shared base for the search screens: it loads the search options for the current object type
 * (objInd) from the local database, tracks which slots of each option are chosen, and turns them
 * into display labels and query parameters. loadOptions fills options, optionDetailsByIndex,
 * detailsByKey and selectedIndexes so that the same position means the same option in each, and
 * refreshSelectionLabels and buildOptionValues both read those positions, so loadOptions has to
 * run first. addQuickButtons builds a grid whose items call openSearchHistory or searchNearby;
 * those methods start remote requests or other screens. The filter bar's menu button and
 * animateOptionPanel look the grid up through the id that addQuickButtons stores.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.MrtOptionStation;
import com.zennotia.mobile.data.SchoolOption;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.ExpandableHeightGridView;
import com.zennotia.mobile.ui.OptsDat;
import com.zennotia.mobile.ui.ToolbarHelper;

import geo.OptionLookup;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Activity that holds reusable search-related UI and option-building logic.
 * It keeps option state in sync between {@link com.zennotia.mobile.data.ItemSearchOption},
 * {@link com.zennotia.mobile.data.ItemSearchOptionDetail}, {@link com.zennotia.mobile.data.ItemSearchOptonInputRange},
 * and {@link ToolbarHelper}, and starts the search history and nearby searches.
 */
public class BaseActivity3 extends BaseActivity {

    /**
     * Intent extra key and its values for the search mode; searchType is compared against these
     * strings by isGeneralType, isMrtType and isSchoolType.
     */
    public static String typeKey = "type";
    public static String generalType = "general";
    public static String mrtType = "mrt";
    public static String schoolType = "school";
    public static String jsonDataType = "jsondat";

    /**
     * Set in onCreate; stays null if the DAO lookup throws.
     */
    public Dao<Config, Integer> configDao;
    /**
     * Selection state per option position: each list holds slots where -1 means not chosen.
     * Multiple-choice options get one slot per detail, while single-choice options are read only
     * at slot 0.
     */
    public TreeMap<Integer, List<Integer>> selectedIndexes = new TreeMap<>();
    /**
     * Options in sort order; position n here matches key n in selectedIndexes and
     * optionDetailsByIndex.
     */
    public ArrayList<ItemSearchOption> options = new ArrayList<>();

    /**
     * Holds the same detail lists as detailsByKey, but keyed by option position instead of key
     * name; detailsByKey is what the history screen receives.
     */
    public HashMap<Integer, List<ItemSearchOptionDetail>> optionDetailsByIndex = new HashMap<>();
    public HashMap<String, List<ItemSearchOptionDetail>> detailsByKey = new HashMap<>();
    /**
     * Custom ranges looked up by key name through rangeManager and used in place of a detail whose
     * value contains %.
     */
    public List<ItemSearchOptonInputRange> inputRanges = new ArrayList<ItemSearchOptonInputRange>();
    /**
     * City and district lookup used for option positions 0 and 1 in general mode and for school
     * zipcodes.
     */
    public OptionLookup areaData = new OptionLookup();
    // search mode: general, mrt or school
    public String searchType;
    public Location lastLocation = null;
    public boolean locationRequested = false;
    /**
     * Object type sent to the server and used in the option queries; "S" or empty counts as sell
     * mode, anything else as rent.
     */
    public String objInd = "S";
    /**
     * Display text per option position, rebuilt as a new array by refreshSelectionLabels.
     */
    public String[] selectedLabels;
    public LocationManager locationManager;
    public Integer pendingIndex = null;
    public String[] optionLabels;
    public boolean[] checkedFlags;
    public AlertDialog dialog;
    /**
     * Id given to the quick-action grid by addQuickButtons; it is null until then, so
     * animateOptionPanel and the filter bar's menu button need that call first.
     */
    public Integer gridViewId;
    public ToolbarHelper filterPanel;
    public String extraText;
    public String tag = BaseActivity3.class.getName();
    /**
     * Cache filled on the first getMonthMap call.
     */
    public Map<String, String> monthMap;
    public InputRangeManager rangeManager = new InputRangeManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On SQLException the trace is printed and configDao stays null.
        try {
            configDao = getMdHelper().getDao(Config.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the filter bar has been added; subclasses may override.
     */
    public void onFilterBarReady() {

    }

    /**
     * Loads the search options of the current object type with their details and clears all selections.
     */
    public void loadOptions() {
        try {
            Dao<ItemSearchOption, Integer> optionDao = getMdHelper().getDao(ItemSearchOption.class);
            List<ItemSearchOption> queryByName = optionDao.query(optionDao
                    .queryBuilder().orderBy("sort", true)
                    .where().eq("objind", objInd)
                    .prepare());
            if (queryByName.size() > 0) {
                int j = queryByName.size();
                for (int i = 0; i < j; i++) {
                    // Slot list for this option: a multiple-choice option with 3 details gets
                    // [-1,-1,-1], and a single-choice option gets [-1].
                    List<Integer> optionInitDetailList = new ArrayList<>();
                    options.add(queryByName.get(i));
                    Iterator<ItemSearchOptionDetail> rd = queryByName.get(i).getAllItemSearchOptionDetails().iterator();
                    List<ItemSearchOptionDetail> tmpFaOptDetails = new ArrayList<>();
                    while (rd.hasNext()) {
                        tmpFaOptDetails.add(rd.next());
                        if (queryByName.get(i).getMultiple()) {
                            optionInitDetailList.add(-1);
                        }
                    }
                    // Position 1 gets one extra slot on top of that, giving four slots for a
                    // multiple-choice option with 3 details, or two for a single-choice one.
                    if (i == 1) {
                        optionInitDetailList.add(-1);
                    }
                    if (!queryByName.get(i).getMultiple()) {
                        optionInitDetailList.add(-1);//default value is not set
                    }
                    // Both maps hold the same list object for this option, so a change seen
                    // through one is seen through the other.
                    optionDetailsByIndex.put(i, tmpFaOptDetails);
                    detailsByKey.put(queryByName.get(i).getKeyName(), tmpFaOptDetails);
                    selectedIndexes.put(i, optionInitDetailList);
                }
                refreshSelectionLabels();//build the labels of the selected items
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the object type is sell or not set.
     */
    public boolean isSellMode() {
        return StringUtils.isEmpty(objInd) || objInd.equals("S");
    }

    /**
     * Lookups on the stored input ranges.
     */
    public class InputRangeManager {
        //remove stored input range
        public void removeInputRange(String keyName) {
            // Removes only the first entry whose key matches; later duplicates stay.
            for (int i = 0; i < inputRanges.size(); i++) {
                if (inputRanges.get(i).getKeyName().equals(keyName)) {
                    inputRanges.remove(i);
                    break;
                }
            }
        }


        //input range stored for the key, or null
        public ItemSearchOptonInputRange findInputRange(String keyName) {
            // Linear search that returns the first match.
            ItemSearchOptonInputRange reObj = null;
            for (ItemSearchOptonInputRange e : inputRanges) {
                if (e.getKeyName().equals(keyName)) {
                    reObj = e;
                    break;
                }
            }
            return reObj;
        }

        //whether an input range is stored for the key
        public boolean hasInputRange(String keyName) {
            // Same first-match search as findInputRange, returning only whether one exists.
            boolean flag = false;
            for (ItemSearchOptonInputRange e : inputRanges) {
                if (e.getKeyName().equals(keyName)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        /*
        detect option that has percent value
         */
        public boolean hasPercentValue(Integer faIndex, Integer chIndex) {
            // The size checks run before get, so an index past the end of the detail list returns
            // false instead of throwing; a detail value such as "10%" counts.
            return optionDetailsByIndex.get(faIndex).size() > 0 && optionDetailsByIndex.get(faIndex).size() > chIndex && optionDetailsByIndex.get(faIndex).get(chIndex).getValue().contains("%");
        }
    }


    /**
     * Entry of the quick-action grid: OptionGridAdapter shows its label and drawable, and a tap
     * runs perform. Because it is an inner class, subclasses declared elsewhere pass the owning
     * activity through activity.super(...).
     */
    public abstract class GridItem {
        public String label;
        public int iconRes;

        public GridItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public abstract void perform();//override by subclass
    }

    public class OptionGridAdapter extends ArrayAdapter<GridItem> {
        public int layoutRes;
        public LayoutInflater inflater;

        public OptionGridAdapter(Context context, int layoutRes, List<GridItem> items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is not reused; the
            // layout's root has to be a TextView for the cast, and the icon is drawn above the
            // text.
            TextView view = (TextView) inflater.inflate(layoutRes, parent, false);
            view.setText(getItem(position).label);
            view.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(getItem(position).iconRes),
                    null,
                    null
            );
            return view;
        }
    }

    //builds the query parameters from the selected indexes
    public HashMap<String, List<String>> buildOptionValues(TreeMap<Integer, List<Integer>> selections) {
        // Example: a multiple-choice option with slots [-1,0,-1] sends the value of detail 1,
        // because the slot's position picks the detail, not the number stored in it.
        HashMap<String, List<String>> params = new HashMap<>();
        int loopidx = 0, slotCount;
        List<String> indexValue;

        for (Map.Entry<Integer, List<Integer>> entry : selections.entrySet()) {
            // Pairs the n-th entry of selections with options.get(n). So selections must be keyed
            // 0..size-1 in the same order loadOptions builds selectedIndexes, since a TreeMap
            // iterates keys in ascending order. A missing or extra key shifts every later option
            // onto the wrong key name and details.
            ItemSearchOption faOption = options.get(loopidx);
            indexValue = new ArrayList<>();

            if (faOption.getMultiple()) {
                //multiple choice: every index that is not -1 is selected
                slotCount = entry.getValue().size();
                for (int j = 0; j < slotCount; j++) {
                    if (entry.getValue().get(j) != -1) {
                        // For zipcode_s, slot positions are sent instead of detail values, so
                        // slots [5,-1,5] give ["0","2"].
                        if (faOption.getKeyName().equals("zipcode_s")) {
                            indexValue.add(String.valueOf(j));
                        } else {
                            indexValue.add(optionDetailsByIndex.get(loopidx).get(j).getValue());
                        }

                    }
                }
            } else {
                // Slot 0 is skipped when it is -1 or when it equals the number of cities, which is
                // the index refreshSelectionLabels shows with a fixed label instead of a city
                // name.
                if (entry.getValue().get(0) != -1 && entry.getValue().get(0) != (areaData.getCities().length)) {
                    // City and zipcode send the raw index as text.
                    if (faOption.getKeyName().equals("city_s") || faOption.getKeyName().equals("zipcode_s")) {
                        indexValue.add(entry.getValue().get(0).toString());
                    } else if (faOption.getKeyName().equals("openselltime_s")) {
                        // The index picks the n-th entry of getMonthMap in insertion order, so
                        // index 0 sends the next-month value that ends in ",*".
                        Map<String, String> monthsMap = getMonthMap();
                        indexValue.add(monthsMap.get(monthsMap.keySet().toArray(new String[0])[entry.getValue().get(0)]));
                    } else {
                        String value = optionDetailsByIndex.get(loopidx).get(entry.getValue().get(0)).getValue();
                        // When any range is stored, a detail value containing % is replaced by the
                        // stored range for this option's key.
                        if (value.contains("%") && !inputRanges.isEmpty()) {
                            String key = options.get(loopidx).getKeyName();
                            value = rangeManager.findInputRange(key).getValue();
                        }
                        indexValue.add(value);
                    }
                }
            }
            // An option with no pick still gets its key, with an empty list.
            params.put(faOption.getKeyName(), indexValue);
            loopidx++;
        }
        return params;
    }

    /**
     * True for the general search type, also when no type is set.
     */
    public boolean isGeneralType() {
        return searchType == null || searchType.equals(generalType);
    }

    @Override
    public void refreshLocation(boolean retry) {
        if (retry) {
            searchNearby();
        }
    }

    /**
     * Builds the display summary of the selected MRT stations.
     *
     * @param ids station ids
     * @return the summary, or null on error
     */
    public OptsDat buildMrtSummary(List<String> ids) {
        // An id that is not a number makes Long.valueOf throw, and the outer catch turns that into
        // a null result.
        try {
            List<Long> oidList = new ArrayList<Long>();
            for (String id : ids) {
                oidList.add(Long.valueOf(id));
            }

            Dao<MrtOptionStation, Long> mrtDao = getMdHelper().getDao(MrtOptionStation.class);
            // Stations are matched on sid; an id with no matching station adds nothing to the text
            // but stays in the returned id list.
            List<MrtOptionStation> stations = mrtDao.query(mrtDao.queryBuilder().where().in("sid", oidList.toArray(new Object[0])).prepare());

            List<String> displaySt = new ArrayList<String>();
            String mrt = "";
            // The LinkedHashSet drops repeated line titles and keeps the order in which they first
            // appear.
            Set<String> displayY = new LinkedHashSet<String>();

            for (MrtOptionStation station : stations) {
                if (StringUtils.isEmpty(mrt)) {
                    // The type title is read once, from the first station, and covers all
                    // stations.
                    mrt = stations.get(0).getMrtOptionLine().getMrtOptionType().getTitle();
                }

                displaySt.add(String.format("%s", station.getStation()));
                displayY.add(station.getMrtOptionLine().getTitle());
            }

            // Example: stations A and B on line L of type T give subject "T / L" and content "T /
            // L\nA,B"; with no stations the subject is " / ".
            String title = String.format("%s / %s", mrt, StringUtils.join(displayY, ","));
            String ms = StringUtils.join(displaySt, ",");
            List<String> mss = new ArrayList<String>();
            mss.add(ms);
            String fullDisplay = String.format("%s\n%s", title, StringUtils.join(mss, "\n"));

            OptsDat rs = new OptsDat();
            rs.setContent(fullDisplay);
            rs.setSubject(title);
            rs.setId(oidList);
            return rs;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Builds the display summary of the selected schools.
     *
     * @param ids school ids
     * @return the summary, or null on error
     */
    public OptsDat buildSchoolSummary(List<String> ids) {
        try {
            List<Long> oidList = new ArrayList<Long>();
            for (String id : ids) {
                oidList.add(Long.valueOf(id));
            }

            SchoolOption option;
            String header = "";

            Dao<SchoolOption, Long> schoolDao = getMdHelper().getDao(SchoolOption.class);
            List<SchoolOption> opList = schoolDao.query(schoolDao.queryBuilder().where().in("id", oidList.toArray(new Object[0])).prepare());

            List<String> titles = new ArrayList<String>();
            for (Iterator<SchoolOption> litr = opList.iterator(); litr.hasNext(); ) {
                option = litr.next();
                // The header comes from the first school's zipcode. If the lookup throws, header
                // stays empty and the lookup is tried again on the next pass, still with the first
                // school's zipcode.
                if (StringUtils.isEmpty(header)) {
                    try {
                        String[] cityArea = areaData.lookupZipcode(opList.get(0).getZipcode());
                        header = String.format("%s / %s", cityArea[0], cityArea[1]);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }
                }
                // One line per school, "type / name"; the content is the header line followed by
                // these lines.
                titles.add(String.format("%s / %s", option.getSchoolOptionType().getTitle(), option.getName()));
            }
            String ms = StringUtils.join(titles, "\n");
            String fullDisplay = String.format("%s\n%s", header, ms);

            OptsDat rs = new OptsDat();
            rs.setContent(fullDisplay);
            rs.setSubject(header);
            rs.setId(oidList);
            return rs;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * build histories base on rent or sell
     */
    public void openSearchHistory() {
        //when AdapterE active
        if (isRepeatedTap()) {
            return;
        }
        // openSellSearchHistory returns true in every case, so in sell mode the method ends here
        // and the remote request below runs only for other object types.
        if (
            // sell opens its own search history screen
            objInd.equals("S")
            && openSellSearchHistory()
        ) {
            return;
        }
        logger.debug("actionSearchHistory2 callback");
        dismissOverlay();
        // Asks for the first page of 10 entries; the history screen receives page 2 and the same
        // offset to load further pages.
        final String offset = String.valueOf(10);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("objind", objInd);
        p.put("page", String.valueOf(1));
        p.put("offset", offset);
        showLoadingDialog("歷史搜尋資料讀取中");

        new RequestTask(new RequestTask.ContextCallback(this) {
            @Override
            public void onRequestSuccess(ApiResult res) {
                boolean resStat = res.getStatus();
                // Success needs both a true status and status code 0; anything else shows the
                // error toast.
                if (resStat && res.getStatusCode().intValue() == 0) {
                    try {
                        JSONObject rspJson = new JSONObject(res.getJsonData());
                        Gson gson = new Gson();
                        // The "his" field holds a JSON array string that is parsed into
                        // SearchHistory objects; a missing key or a parse error is logged and no
                        // screen opens.
                        ArrayList<SearchHistory> sh = gson.fromJson(rspJson.getString("his"), new TypeToken<ArrayList<SearchHistory>>() {
                        }.getType());
                        SearchHistory.trihis(sh);
                        //Intent to next activity
                        Bundle bleArgs = new Bundle();
                        bleArgs.putString("objind", objInd);
                        bleArgs.putString("page", String.valueOf(2));
                        bleArgs.putString("offset", offset);
                        logger.debug(">>>> searchHistoryList :" + sh);
                        bleArgs.putSerializable("searchHistoryList", sh);
                        bleArgs.putSerializable("mOptionDetails",detailsByKey);
                        bleArgs.putSerializable("majorOption",options);
                        Intent intent = new Intent();
                        intent.putExtras(bleArgs);
                        intent.setClass(BaseActivity3.this,SearchHistoryListActivity.class);
                        BaseActivity3.this.startActivity(intent);

                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    } finally {
                        // The loading dialog is closed on every path: in this finally block, in
                        // the else branch and in onRequestFailed.
                        dismissLoadingDialog();
                    }
                } else {
                    showShortToast(getResources().getString(R.string.toast_error_message));
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onRequestFailed(ApiResult res) {
                logger.error(String.format("err: %s", res.getMessage()));
                showShortToast(getResources().getString(R.string.toast_error_message));
                dismissLoadingDialog();
            }

        }, "item.search.his", p).execute();
    }

    public boolean openSellSearchHistory() {
        Intent intent = new Intent(this, SellSearchHistActivity2.class);
        intent.putExtra("objind", objInd);
        // Uses request code 2 and closes the overlay before returning true.
        startActivityForResult(intent, 2);
        dismissOverlay();
        return true;
    }

    public boolean isMrtType() {
        return searchType != null && searchType.equals(mrtType);
    }

    /**
     * Nearby search: sell opens the map search, rent searches items around the current location.
     */
    public void searchNearby() {
        logger.debug("----------------- onNearSearch callback");
        // Continues only when isMemberLoggedIn() returns true; otherwise it shows the login-required
        // message.
        if (!isMemberLoggedIn()) {
            showShortToast(getString(R.string.msg_login_required));
            return;
        }
        final boolean sell = isSellMode();
        // Sell mode goes ahead even without a location fix. Rent needs isLocationOn() and a
        // last known location; when neither branch applies, the settings dialog below is shown.
        if (sell || isLocationOn()) {
            // In sell mode loc may be null and is still passed to ApiClient.updateLocation.
            Location loc = getLastLocation();
            if (!sell && loc == null) {
                showShortToast("無法取得定位資料");
            } else {
                ApiClient.updateLocation(loc);
                final SrchMgr srchMgr = new SrchMgr(this);
                // The condition is built for this object type with an empty filter map.
                final ItemSearchCondition condition = srchMgr.createCondition(objInd, new HashMap<String, Set<String>>());
                dismissOverlay();
                if (sell) {
                    // Sell mode opens the map search with request code 4 and sends no request from
                    // here.
                    startActivityForResult(ItemMapSearchActivity.buildDefaultIntent(this, false), 4);
                } else {
                    showLoadingDialog("搜尋物件中");
                    final String api = sell ? "sellItem.search.near" : "rentItem.search.near";
                    new RequestTask(new RequestTask.ContextCallback(this) {
                        @Override
                        public void onRequestSuccess(ApiResult res) {
                            try {
                                if (res.scOk()) {
                                    ItemSearchResult elem = new Gson().fromJson(res.getJsonData(), ItemSearchResult.class);
                                    if (elem.getNumFound() != 0) {
                                        // remember this search condition
                                        srchMgr.saveCondition(objInd, condition);

                                        Bundle bleArgs = new Bundle();
                                        bleArgs.putString("objind", objInd);
                                        // The count is passed as text under "total".
                                        bleArgs.putString("total", elem.getNumFound().toString());

                                        // only hid, lat and lng are passed on
                                        Gson gson = new GsonBuilder()
                                                .setExclusionStrategies(new ExclusionStrategy() {
                                                    @Override
                                                    public boolean shouldSkipField(FieldAttributes f) {
                                                        // The strategy applies to every class Gson walks, so
                                                        // nested objects also keep only fields with these
                                                        // names.
                                                        String fn = f.getName();
                                                        return !(fn.equals("hid") || fn.equals("lat") || fn.equals("lng"));
                                                    }

                                                    @Override
                                                    public boolean shouldSkipClass(Class<?> clazz) {
                                                        return false;
                                                    }
                                                }).create();
                                        bleArgs.putString("data", gson.toJson(elem.getItems()));

                                        Intent intent = new Intent();
                                        intent.putExtras(bleArgs);
                                        intent.setClass(BaseActivity3.this, sell ? SellLocationGroupItemMapActivity.class : RentLocationGroupItemMapActivity.class);
                                        startActivity(intent);
                                    } else {
                                        showShortToast(getString(R.string.warning_zero_search_result));
                                    }
                                } else {
                                    showShortToast(getString(R.string.toast_error_message));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error(e.getMessage());
                            } finally {
                                // Closes the dialog whether the result was shown, empty, an error
                                // or an exception.
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onRequestFailed(ApiResult res) {
                            showShortToast(getResources().getString(R.string.toast_error_message));
                            dismissLoadingDialog();
                        }

                    }, api, condition).execute();
                }
            }
        } else {
            // Location is off in rent mode: the dialog offers the system location settings, and
            // the negative button only closes it.
            AlertDialog.Builder diaBlr = new AlertDialog.Builder(AndroidUtils.createThemedContext(this));
            diaBlr.setTitle(getResources().getString(R.string.check_locatoin_opts));
            diaBlr.setMessage(getResources().getString(R.string.open_detecte_lct));
            diaBlr.setPositiveButton(getResources().getString(R.string.open_withpos),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }
            );
            diaBlr.setNegativeButton(R.string.open_later, null);
            diaBlr.show();
        }
    }

    public boolean isSchoolType() {
        return searchType != null && searchType.equals(schoolType);
    }

    /**
     * Built once and cached, so buildOptionValues and refreshSelectionLabels index the same key
     * order. The six entries run from next month back to four months ago.
     */
    public Map<String, String> getMonthMap() {
        if (monthMap == null) {
            Map<String, String> months = new LinkedHashMap<String, String>();
            DateFormat labelFormat = new SimpleDateFormat("yyyy年MM月");
            DateFormat valueFormat = new SimpleDateFormat("yyyyMM");
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            String label, yyyymm, val;
            for (int i = 0; i < 6; i++) {
                cal.setTime(now);
                // An offset of 1 - i makes i = 0 next month and i = 5 four months ago.
                cal.add(Calendar.MONTH, 1 - i);
                label = labelFormat.format(cal.getTime());
                yyyymm = valueFormat.format(cal.getTime());

                // The oldest entry sends "*,yyyyMM", a range with an open start, and its label
                // gets a suffix.
                if (i == 5) {
                    val = String.format("%s,%s", "*", yyyymm);
                    label = String.format("%s之前", label);
                } else if (i == 0) {
                    // The newest entry sends "yyyyMM,*", a range with an open end.
                    val = String.format("%s,*", yyyymm);
                    label = String.format("%s之後", label);
                } else {
                    // The middle months send the same month as both bounds.
                    val = String.format("%s,%s", yyyymm, yyyymm);
                }
                months.put(label, val);
            }
            monthMap = months;
        }
        return monthMap;
    }

    /**
     * Same object type and order as loadOptions but without city_s and zipcode_s; returns an empty
     * list when the query throws SQLException.
     */
    public List<ItemSearchOption> queryOptions() {
        Dao<ItemSearchOption, Integer> optionDao;
        try {
            optionDao = getMdHelper().getDao(ItemSearchOption.class);
            Where<ItemSearchOption, Integer> whereb = optionDao.queryBuilder().orderBy("sort", true).where();
            return optionDao.query(whereb
                    .and(
                            whereb.eq("objind", objInd),
                            whereb.notIn("keyName", "city_s", "zipcode_s")
                    )
                    .prepare()
            );
        } catch (SQLException e) {
            logger.warn(e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Adds a four-column grid with two items, nearby or map search and search history, whose
     * labels and icons depend on the same sell test as isSellMode.
     */
    public void addQuickButtons(final ViewGroup root) {
        final boolean isSell = StringUtils.isEmpty(objInd) || objInd.equals("S");
        final List<GridItem> items = new ArrayList<GridItem>();
        items.add(new NearSearchItem(this, isSell ? "地圖找屋" : "附近買屋", 2131231086, isSell));
        items.add(new HistorySearchItem(this, "搜尋歷史", isSell ? R.drawable.ico_search_history1 : R.drawable.ico_search_history2));
        final ExpandableHeightGridView gridView = new ExpandableHeightGridView(this);

        // The generated id is kept in gridViewId so that the filter bar and animateOptionPanel can
        // find the grid later.
        gridView.setId(gridViewId = nextViewId());
        gridView.setSelector(android.R.color.transparent);
        gridView.setBackgroundColor(Color.parseColor("#515658"));
        gridView.setHorizontalSpacing(dpToPx(4.0F));
        gridView.setVerticalSpacing(dpToPx(2.0F));
        gridView.setNumColumns(4);
        // The grid starts invisible; the filter bar's menu button reveals it through
        // animateOptionPanel.
        gridView.setVisibility(View.INVISIBLE);
        gridView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        gridView.setAdapter(new OptionGridAdapter(getActivity(), R.layout.drawer_grid_item, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap runs the tapped item's own perform.
                items.get(position).perform();
            }
        });
        root.addView(gridView);
    }

    // adds the filter toolbar
    public void addFilterBar(final ViewGroup root) {
        String barTitle = getSearchBarTitle();
        // Inflates the toolbar layout straight into root, then wraps root in ToolbarHelper. The
        // menu handler looks up gridViewId, so addQuickButtons has to run before the first tap.
        getLayoutInflater().inflate(R.layout.toolbar_main_filter, root);

        filterPanel = new ToolbarHelper(root).setTitle(barTitle).setProgressVisibility(View.GONE);
        filterPanel.setArrowIcon(R.drawable.act_btn_arr).setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the quick-action grid
                View grid = findViewById(gridViewId);
                // Shows the grid unless it is visible right now; INVISIBLE and GONE both count as
                // hidden.
                animateOptionPanel(!(grid.getVisibility() == View.VISIBLE));
            }
        });
        // Runs last, once filterPanel is set, so overrides can use it.
        onFilterBarReady();
    }

    /**
     * Title of the filter bar for the current object type.
     *
     * @return the title
     */
    public String getSearchBarTitle() {
        String barTitle = getString((StringUtils.isEmpty(objInd) || objInd.equals("S") ? R.string.act_filter_title_sell : R.string.act_filter_title_rent));
        return barTitle;
    }

    public void refreshSelectionLabels() {
        String currentKeyName;
        List<Integer> temp;
        // One label per loaded option, in a fresh array on each call.
        selectedLabels  = new String[options.size()];

        boolean hadPick;
        for (int i = 0, j = selectedLabels.length; i < j; i++) {
            currentKeyName = options.get(i).getKeyName();
            if (options.get(i).getMultiple()) {
                temp = selectedIndexes.get(i);
                selectedLabels[i] = "";
                // pidx counts the picks so far: the first is added as is, the second after a
                // comma, and the third ends the label.
                int pidx = 1;
                hadPick = false;
                int slotCount = temp.size();
                //at most two names, then an ellipsis
                for (int k = 0; k < slotCount; k++) {
                    if (temp.get(k) != -1) {
                        // Example for a non-district option with picks at slots 0, 2 and 4: the
                        // label becomes "A,B,..." and the loop stops.
                        if (pidx > 1 && pidx <= 2) {
                            selectedLabels[i] += ",";
                        } else if (pidx > 2) {
                            //districts show their total count instead
                            if (i != 1) {
                                selectedLabels[i] += ",...";
                            } else {
                                // Counts the slots holding 1, so slots [1,-1,1,1] give "...共3區".
                                int districtCount = Collections.frequency(temp, 1);
                                selectedLabels[i] += String.format("...共%s區", districtCount);
                            }
                            break;
                        }
                        hadPick = true;
                        if (i != 1) {
                            selectedLabels[i] += optionDetailsByIndex.get(i).get(k).getName();
                        } else {
                            try {
                                // District names of the city chosen in slot 0 of option 0, in the
                                // lookup's iteration order; slot k names the k-th district. A
                                // failed lookup is logged and that name is left out.
                                Collection<String> districts = areaData.getDistricts(selectedIndexes.get(0).get(0)).values();
                                String[] cityOpts = districts.toArray(new String[districts.size()]);
                                selectedLabels[i] += cityOpts[k];
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        pidx++;
                    }
                }
                // With at least one pick the built label stands; with none the default text below
                // is used.
                if (hadPick) {
                    continue;
                }
            } else {
                temp = selectedIndexes.get(i);
                // A single-choice option at -1 falls through to the default text.
                if (temp.get(0) != -1) {
                    //city
                    if (isGeneralType() && i == 0) {
                        // An index equal to the city count gets a fixed label instead of a city
                        // name.
                        if (selectedIndexes.get(i).get(0) != areaData.getCities().length) {
                            selectedLabels[i] = areaData.getCityName(selectedIndexes.get(i).get(0));
                        } else {
                            selectedLabels[i] = "不限";
                        }
                        continue;
                        //district
                    } else if (isGeneralType() && i == 1) {
                        // The district label is taken from the chosen city's district list at the
                        // picked index.
                        Collection<String> districts = areaData.getDistricts(selectedIndexes.get(0).get(0)).values();
                        String[] cityOpts = districts.toArray(new String[districts.size()]);
                        selectedLabels[i] = cityOpts[selectedIndexes.get(i).get(0)];
                        continue;
                    } else if (currentKeyName.equals("openselltime_s")) {
                        Set<String> monthLabels = getMonthMap().keySet();
                        // Uses the same ordered month keys that buildOptionValues uses.
                        String label = monthLabels.toArray(new String[0])[temp.get(0)];
                        selectedLabels[i] = label;
                        continue;
                    } else {
                        selectedLabels[i] = optionDetailsByIndex.get(i).get(temp.get(0)).getName();
                        // A % detail with a stored range shows that range's description instead of
                        // the detail's name.
                        if(rangeManager.hasPercentValue(i, temp.get(0)) && !inputRanges.isEmpty()) {
                            String key = options.get(i).getKeyName();
                            ItemSearchOptonInputRange inputRange = rangeManager.findInputRange(key);
                            selectedLabels[i] = inputRange.getDesc();
                        }
                        continue;
                    }
                }
            }
            // Default text: position 0 in general mode has its own prompt, and every other option
            // gets the shared one.
            if (isGeneralType() && i == 0) {
                selectedLabels[i] = getString(R.string.select_room_v);
            } else {
                selectedLabels[i] = getString(R.string.select_def);
            }
        }
    }

    /***
     * capture tap event then dismiss overlap status
     */
    public void dismissOverlay() {
        // Clicking the overlay lets its own click handler close it; nothing happens when the
        // layout has no such view.
        View overlay = (RelativeLayout) findViewById(R.id.overlap_wrap);
        if (overlay != null) {
            overlay.performClick();
        }
    }

    /**
     * animate switch option panel/condition query box
     *
     * @param showPanel toggle up or down list container
     */
    public void animateOptionPanel(final boolean showPanel) {
        // the quick-action grid
        final View optsView = findViewById(gridViewId);

        // already in the requested state: no animation
        if (showPanel && optsView.getVisibility() == View.VISIBLE) {
            optsView.setVisibility(View.VISIBLE);
            filterPanel.setArrowDirection(false);
        } else if (!showPanel && optsView.getVisibility() != View.VISIBLE) {
            optsView.setVisibility(View.GONE);
            filterPanel.setArrowDirection(true);
        } else {
            // The arrow turns toward the new state, then a fade and a slide run together for 333
            // ms. The slide moves by the grid's current height.
            filterPanel.animateArrow(!showPanel);
            AlphaAnimation fade = !showPanel ? (new AlphaAnimation(1, 0)) : (new AlphaAnimation(0, 1));
            TranslateAnimation slide = !showPanel ?
                    (new TranslateAnimation(0, 0, 0, -optsView.getHeight())) :
                    (new TranslateAnimation(0, 0, -optsView.getHeight(), 0));
            AnimationSet set = new AnimationSet(true);
            set.setDuration(333);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                /* make the panel visible before it slides in */
                    if (showPanel) {
                        optsView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                /* hide panel after hide animation finish */
                    optsView.setVisibility(showPanel ? View.VISIBLE : View.GONE);
                    optsView.clearAnimation();//clear animation for avoid mess
                }
            });
            set.addAnimation(fade);
            set.addAnimation(slide);
            optsView.startAnimation(set);
        }
    }

}
