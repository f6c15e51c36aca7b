/*
 * Runs the sale-listing search screen in two layouts, a general one and an MRT/school one, chosen
 * by the intent's type extra. onCreate loads option definitions into options, optionDetailsByIndex
 * and selectedIndexes, builds the slide menu, then restores a saved snapshot and after that any
 * intent extras, so intent data wins. Tapping an option opens an AlertDialog kept in dialog; its
 * listeners write into the selectedIndexes entry at pendingIndex and refresh the labels.
 * SearchClickListener turns the choices into a key-to-values condition, runs SearchListTask and
 * saves a snapshot, while the location path builds a lat/lng condition for SearchMapTask.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.mobile.R;
import app.core.MainApplication;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.mgr.ItemSearchHistoryStore;
import android.os.AsyncTask;
import com.zennotia.mobile.ui.AlternatingRowAdapter;
import com.zennotia.mobile.ui.ExpandableHeightGridView;
import com.zennotia.mobile.ui.OptsDat;
import com.zennotia.mobile.ui.ToolbarHelper;

import com.zennotia.acmn.net.ApiClient;
import api.ApiStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Deprecated
public class SellSearchActivity2 extends BaseActivity3 {

	/**
	 * Assigned in onCreate before restoreFromIntent, which may call performClick on it to start a
	 * search at once.
	 */
	public Button searchButton;
    @BindView(R.id.expandable_height_gridview)
    protected ExpandableHeightGridView mExpandableHeightGridView;

    /**
     * Subtitle of the MRT/school picker row; set from SearchOptionActivity's result, a saved
     * snapshot or a history record, and shown by buildHeaderItems with a placeholder when empty.
     */
    public String optTitle;
    /**
     * JSON of an OptsDat; SearchClickListener parses its ids into mrt_l or sch_l, and
     * OptsPickerClickListener hands it back to the picker when it is non-empty.
     */
    public String optJson;
    /**
     * When non-null, SearchClickListener sends it as geo_ranges_s; non-general searches are
     * refused while it is null or empty.
     */
    public List<String> geoRanges;

    /**
     * Saves the condition snapshot after each list search and loads it in restoreSavedConditions,
     * both under getLastKey().
     */
    public ItemSearchHistoryStore searchManager = new ItemSearchHistoryStore();

    public final Logger mLogger = LoggerFactory.getLogger(SellSearchActivity2.class);

    /**
     * Request code for SearchOptionActivity; onActivityResult applies a result only when it
     * carries this code.
     */
    public int optsRequestCode = 1;

    /**
     * These static pass-throughs let the separate listener and menu classes in this package reach
     * private methods and the search store.
     */
    public static void setOptionLabelFor(SellSearchActivity2 obj, ItemSearchOptonInputRange range, Integer index) {
        obj.setOptionLabel(range, index);
    }

    public static void startNearbySearch(SellSearchActivity2 obj) {
        obj.checkLocationAndSearch();
    }

    public static void openSearchHistory(SellSearchActivity2 obj) {
        obj.loadSearchHistory();
    }

    public static ItemSearchHistoryStore getSearchManagerOf(SellSearchActivity2 obj) {
        return obj.searchManager;
    }

    /**
     * Rewrites a label only when the pending option has more than index details; for name N and
     * range description D the label becomes "N (D )". It then notifies the adapter of the current
     * dialog's list, so dialog must already be created.
     */
    private void setOptionLabel(ItemSearchOptonInputRange range, Integer index) {
        if (super.optionDetailsByIndex.get(super.pendingIndex).size() > 0
                && super.optionDetailsByIndex.get(super.pendingIndex).size() > index) {
            if (range != null) {
                String rangeLabel = range.getDesc();
                optionLabels[index] = super.optionDetailsByIndex.get(super.pendingIndex).get(index).getName()
                        + " (" + rangeLabel + " )";
            } else {
                optionLabels[index] = super.optionDetailsByIndex.get(super.pendingIndex).get(index).getName();
            }
            ListView lstView = dialog.getListView();
            BaseAdapter adapter = (BaseAdapter) lstView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

	/**
	 * HistoryLoadTask runs in the background, so this catch only sees exceptions thrown while the
	 * task is being started.
	 */
	private void loadSearchHistory() {
        try {
            new HistoryLoadTask().execute();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Toast.makeText(MainApplication.getAppContext(), "網路發生點小問題，無法撈取搜尋歷史紀錄", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the snapshot saved under getLastKey() by SearchClickListener. The range list has to
     * be restored before buildSelectedCondition, because single-choice options consult inputRanges
     * there. geoRanges becomes null when the snapshot has no "geo_ranges_s".
     */
    private void restoreSavedConditions() {
        // On a null or empty result nothing is restored, and the defaults built by loadOptions
        // stay.
        Map<String, Object> dumpData =
                searchManager.loadSearchCondition(getActivity(), this.getLastKey());
        if (dumpData != null && dumpData.size() > 0) {
            inputRanges = (ArrayList<ItemSearchOptonInputRange>) dumpData.get("latestInputRangeData");
            HashMap<String, List<String>> dumpSelected =
                    (HashMap<String, List<String>>) dumpData.get("latestConditionData");
            // Replaces the whole selection map, so every default list built by loadOptions is
            // discarded.
            super.selectedIndexes = this.buildSelectedCondition(dumpSelected);
            this.optJson = (String) dumpData.get("latestOptId");
            this.optTitle = (String) dumpData.get("latestOptTitle");
            this.geoRanges = (List<String>) dumpSelected.get("geo_ranges_s");
            this.refreshSelectionLabels();
        }
    }

    /**
     * 從 history card 進入搜尋頁后的初始化設定.
     * 讀取 Activity 的值, 包含區域, 行政區, 其他條件, 縣師填入搜尋條件欄位
     */
    private void restoreFromIntent() {
        final Intent intent = this.getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without a history record in the extras, nothing in this method changes the state
            // restored earlier.
            SearchHistory searchHistory = (SearchHistory) extras.getSerializable("searchHistory");
            if (searchHistory != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, List<String>>>() {
                }.getType();
                // The record's data is JSON mapping each key to a list of string values, the same
                // shape buildSelectedCondition reads.
                HashMap<String, List<String>> searchHistoryData =
                        gson.fromJson(searchHistory.getData(), type);
                //設定學校卷軸
                List<String> schools = searchHistoryData.get("sch_l");
                if (schools != null) {
                    OptsDat dat = this.buildSchoolSummary(schools);
                    this.optTitle = dat.getContent();
                    this.geoRanges = searchHistoryData.get("geo_ranges_s");
                    gson = new Gson();
                    this.optJson = gson.toJson(dat);
                }
                //設定捷運卷軸
                List<String> mrts = searchHistoryData.get("mrt_l");
                // Runs after the school branch, so a record carrying both sch_l and mrt_l ends
                // with the MRT title, JSON and geo ranges.
                if (mrts != null) {
                    OptsDat dat = this.buildMrtSummary(mrts);
                    this.optTitle = dat.getContent();
                    this.geoRanges = searchHistoryData.get("geo_ranges_s");
                    gson = new Gson();
                    this.optJson = gson.toJson(dat);
                }
                //記錄 input range 的設定值
                inputRanges = new ArrayList<ItemSearchOptonInputRange>();
                ArrayList<ItemSearchOptonInputRange> rangeList = (ArrayList<ItemSearchOptonInputRange>)
                        extras.getSerializable("rangeList");
                if (rangeList != null && !rangeList.isEmpty()) {
                    inputRanges = rangeList;
                }
                //將 search history record 拆解成對應的選項
                super.selectedIndexes = this.buildSelectedCondition(searchHistoryData);
                this.refreshSelectionLabels();
                //判斷是否馬上執行搜尋
                boolean doSearch = extras.getBoolean("search");
                // Runs SearchClickListener synchronously, which is why onCreate assigns
                // searchButton before calling this method.
                if (doSearch) {
                    searchButton.performClick();
                }
            }
        }
    }

    /**
     * Rebuilds selectedIndexes from a key-to-values map, keeping the layout that loadOptions
     * creates. city_s holds the city indexes. zipcode_s holds one flag per district of the first
     * city, 1 for chosen and -1 for not. Multiple-choice options hold one flag per detail.
     * Single-choice options hold the matched detail's sort, or -1 for none.
     */
    private TreeMap<Integer, List<Integer>> buildSelectedCondition(HashMap<String, List<String>> dumpSelected) {
        //檢查快照
        TreeMap<Integer, List<Integer>> mSelectedCondition = new TreeMap<>();
        List<? extends ItemSearchOption> options = super.options;
        int optionQty;
        if (options.size() > 0) {
            optionQty = options.size();
            for (int i = 0; i < optionQty; i++) {
                List<Integer> typeIndexes =
                        new ArrayList<>();
                //取得目前欄位的選項類型
                String keyName = super.options.get(i).getKeyName();
                //處理子分類選項
                if (keyName.equals("city_s")) {
                    // An empty city list maps to -1, the value the dialogs use for no checked row.
                    if (dumpSelected.get(keyName).isEmpty()) {
                        typeIndexes.add(-1);
                    } else {
                        for (String itemIndex : dumpSelected.get(keyName)) {
                            typeIndexes.add(Integer.valueOf(itemIndex));
                        }
                    }
                } else if (keyName.equals("zipcode_s")) {
                    if (dumpSelected.get(keyName).isEmpty()) {
                        typeIndexes.add(-1);
                    } else {
                        // Flag positions follow the district order of the first saved city; e.g.
                        // city "3" with four districts and values ["0","2"] yields [1,-1,1,-1].
                        String[] diffArea = areaData.getDistrictNames(
                                Integer.valueOf(dumpSelected.get("city_s").get(0)));
                        for (int idx = 0; idx < diffArea.length; idx++) {
                            List<String> zipcodeList = dumpSelected.get(keyName);
                            boolean innerFinded = false;
                            if (!zipcodeList.isEmpty()) {
                                for (String sz : zipcodeList) {
                                    // Integer.valueOf yields an Integer that unboxes against the
                                    // int idx, so the comparison is numeric.
                                    if (Integer.valueOf(sz) == idx) {
                                        typeIndexes.add(1);
                                        innerFinded = true;
                                    }
                                }
                            }
                            if (!innerFinded) {
                                typeIndexes.add(-1);
                            }
                        }
                    }
                } else {
                    Collection<? extends ItemSearchOptionDetail> optionDetails =
                            options.get(i).getAllItemSearchOptionDetails();
                    boolean finded;
                    // Detail values are compared as strings with the saved values, and the
                    // iteration order of getAllItemSearchOptionDetails fixes the flag positions
                    // for multiple-choice options.
                    for (ItemSearchOptionDetail detail : optionDetails) {
                        List<String> optionIds = dumpSelected.get(keyName);
                        finded = false;
                        if (!(optionIds == null || optionIds.isEmpty())) {
                            for (String itemIndex : optionIds) {
                                if (itemIndex.equals(detail.getValue())) {
                                    if (!options.get(i).getMultiple()) {
                                        typeIndexes.add(detail.getSort());
                                    } else {
                                        typeIndexes.add(1);
                                    }
                                    finded = true;
                                }
                            }
                        }
                        if (options.get(i).getMultiple() && !finded) {
                            typeIndexes.add(-1);
                        }
                        // When a saved range has the same key, each detail's pass drops the list's
                        // first entry and appends that detail's sort; the single-choice dialog
                        // reads only element 0.
                        if (!options.get(i).getMultiple() &&
                                !inputRanges.isEmpty()) {
                            for (ItemSearchOptonInputRange range : inputRanges) {
                                if (range.getKeyName().equals(keyName)) {
                                    if (!typeIndexes.isEmpty()) {
                                        typeIndexes.remove(0);
                                    }
                                    typeIndexes.add(detail.getSort());
                                    break;
                                }
                            }
                        }
                    }
                    // An option at index 1 handled here gets at least one entry, matching the
                    // extra -1 that loadOptions adds there, because SearchClickListener reads that
                    // list.
                    if (typeIndexes.isEmpty() && i == 1) {
                        typeIndexes.add(-1);
                    }
                    // -1 leaves no row checked when setSingleChoiceItems receives it.
                    if (typeIndexes.isEmpty() && !options.get(i).getMultiple()) {
                        typeIndexes.add(-1);
                    }
                }

                mSelectedCondition.put(i, typeIndexes);
            }
        }
        return mSelectedCondition;
    }

    /**
     * Depends on checkLocationAndSearch having set locationRequested and lastLocation; without a
     * location it only shows a toast.
     */
    public final void searchByLocation() {
        if (lastLocation == null) {
            Toast.makeText(this, "無法取得定位資料", Toast.LENGTH_SHORT).show();
            return;
        }

        if (locationRequested) {
            if (lastLocation != null) {
                // The condition holds one latitude under lat_d and one longitude under lng_d, each
                // as a single-element string list.
                final HashMap<String, List<String>> condition = new HashMap<>();
                List<String> geoSearchRange = new ArrayList<>();
                geoSearchRange.add(String.valueOf(lastLocation.getLatitude()));
                condition.put("lat_d", geoSearchRange);
                geoSearchRange = new ArrayList<>();
                geoSearchRange.add(String.valueOf(lastLocation.getLongitude()));
                condition.put("lng_d", geoSearchRange);
                new ItemSearchHistoryStore();
                // extraText is a fresh id for this search; SearchMapTask stores it as
                // sellSearchCode after a search that finds results.
                extraText = ItemSearchHistoryStore.generateUuid();
                // uniqueId check id
                String prevUniqueId = null;
                try {

                    Dao<Config,Integer> dao = getMdHelper().getDao(Config.class);
                    List<Config> configs = dao.query(
                            dao.queryBuilder().where().eq("key","sellSearchCode").prepare()
                    );

                    // If no sellSearchCode row exists, get(0) throws and the catch below shows the
                    // connection toast; an empty stored value leaves prevUniqueId null.
                    String sellSearchCode = configs.get(0).getValue();
                    if (!sellSearchCode.equals("")) {
                        prevUniqueId = configs.get(0).getValue();
                    }
                    ItemSearchCondition itemSearchCondition = new ItemSearchCondition();
                    itemSearchCondition.setUniqueId(extraText);
                    itemSearchCondition.setPrevUniqueId(prevUniqueId);
                    itemSearchCondition.setCondition(condition);
                    new SearchMapTask().execute(itemSearchCondition);
                } catch (Exception ex) {
                    Toast.makeText(this, "Connection error!!!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Only a true flag starts the location check and the nearby search.
     */
    @Override
    public void refreshLocation(boolean search) {
        if (search) {
            checkLocationAndSearch();
        }
    }

    /**
     * For each option i, appends it to options, stores its details under i in optionDetailsByIndex
     * and under its key in detailsByKey, and seeds selectedIndexes[i] with -1 entries.
     * Multiple-choice options get one entry per detail and single-choice options get one, plus one
     * more when i == 1. A multiple-choice option at index 1 with three details starts as
     * [-1,-1,-1,-1].
     */
    @Override
    public void loadOptions() {
        try {
            Dao<ItemSearchOption,Integer> dao = getMdHelper().getDao(ItemSearchOption.class);
            final List<ItemSearchOption> opts;
            // General searches read the options for objInd ordered by sort ascending; the other
            // types use the base class query.
            if (this.isGeneralType()) {
                opts =
                        dao.query(dao.queryBuilder().orderBy("sort",true).where().eq("objind", super.objInd).prepare());
            } else {
                opts = super.queryOptions();
            }
            if (opts.size() > 0) {
                for (int i = 0, qty = opts.size(); i < qty; i++) {
                    List<Integer> selectedList = new ArrayList<>();
                    super.options.add(opts.get(i));
                    Iterator<? extends ItemSearchOptionDetail> childrenOpts =
                            opts.get(i).getAllItemSearchOptionDetails().iterator();
                    List<ItemSearchOptionDetail> tmp = new ArrayList<>();
                    while (childrenOpts.hasNext()) {
                        ItemSearchOptionDetail detail = childrenOpts.next();
                        tmp.add(detail);
                        if (opts.get(i).getMultiple()) {
                            selectedList.add(-1);
                        }
                    }
                    // Keeps the list at index 1 non-empty even when that option has no details.
                    if (i == 1) {
                        selectedList.add(-1);
                    }
                    if (!opts.get(i).getMultiple()) {
                        selectedList.add(-1);
                    }
                    super.optionDetailsByIndex.put(i, tmp);
                    super.detailsByKey.put(opts.get(i).getKeyName(), tmp);
                    super.selectedIndexes.put(i, selectedList);
                }
                // Labels are refreshed only when at least one option was loaded; an SQL error is
                // printed and leaves the maps filled only as far as the loop got.
                this.refreshSelectionLabels();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Positions in this list match the grid adapter's positions, so the click handler can index
     * into it directly.
     */
    public List<GridItem> menuItems = new ArrayList<>();

    @Override
    public void onFilterBarReady() {
        super.onFilterBarReady();
        menuItems.add(new NearbyMenuItem(this, "附近買屋", R.drawable.btn_icon_mapsearch));
        menuItems.add(new HistoryMenuItem(this, "搜尋歷史", R.drawable.btn_icon_history));
        if (menuItems.size() > 0) {
            // Tapping cell i calls perform on menuItems.get(i), so the list must keep its order
            // once the adapter is set.
            mExpandableHeightGridView.setAdapter(new BaseActivity3.OptionGridAdapter(getActivity(),
                    R.layout.filter_bar_grid_item,menuItems));
            mExpandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    menuItems.get(i).perform();
                }
            });
        } else {
            findViewById(R.id.slideMenuToggle).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismissOverlay() {
        // Simulates a tap on the slide menu toggle so that its click handling runs; nothing
        // happens when the layout lacks that view.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.slideMenuToggle);
        if (relativeLayout == null) {
            return;
        }
        relativeLayout.performClick();
    }

    @Override
    public void refreshSelectionLabels() {
        // Rebuilds the adapters on every call. The general layout lists all options in one list.
        // The other layouts list only the options other than city_s and zipcode_s, plus a one-row
        // list from buildHeaderItems that opens the MRT/school picker.
        super.refreshSelectionLabels();
        Map<String,List<Map<String,Object>>> result = this.buildOptionMaps();
        List<Map<String,Object>> data;
        List<Map<String,Object>> sdata = null;
        SimpleAdapter adapter;
        AlternatingRowAdapter adapterA = null;
        AlternatingRowAdapter adapterB = null;

        if (this.isGeneralType()) {
            data = result.get("dat");
            adapter = new SimpleAdapter(this, data, R.layout.sell_feature_filter_item,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.sell_feature_filter_item_title, R.id.sell_feature_filter_item_sub_title, R.id.sell_feature_filter_item_icon});
        } else {
            List<Map<String,Object>> datA = this.buildHeaderItems();
            sdata = result.get("sdat2");
            adapterA = new AlternatingRowAdapter(this, sdata, R.layout.sell_feature_filter_item_other,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.sell_feature_filter_item_title, R.id.sell_feature_filter_item_sub_title, R.id.sell_feature_filter_item_icon});
            adapterB = new AlternatingRowAdapter(this, datA, R.layout.sell_feature_filter_item_other,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.sell_feature_filter_item_title, R.id.sell_feature_filter_item_sub_title, R.id.sell_feature_filter_item_icon});
            adapterB.setColorScheme();
            adapter = adapterA;
        }

        ListView mainList = (ListView) findViewById(R.id.sell_feature_filter_item_list_view);
        mainList.setAdapter(adapter);
        // A new listener object is attached on each refresh; the listeners keep no state of their
        // own and read the activity's fields.
        mainList.setOnItemClickListener(new OptionItemClickListener());

        if (adapterB != null) {
            ListView subList = (ListView) findViewById(R.id.sell_feature_filter_additional);
            subList.setAdapter(adapterB);
            subList.setOnItemClickListener(new OptsPickerClickListener());
        }
    }

    /**
     * Prepares optionLabels and checkedFlags for the tapped row, then builds and shows the choice
     * dialog and keeps it in the dialog field, which setOptionLabel and MultiChoiceListener read
     * while it is open.
     */
    public class OptionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // pendingIndex tells every dialog listener which option's entry in selectedIndexes to
            // change.
            pendingIndex = position;
            // The general-type city branch leaves checkedFlags at length zero.
            checkedFlags = new boolean[0];
            // In the general type, row 0 lists cities and row 1 lists districts; all other rows
            // list the option's details.
            if (!isGeneralType() || pendingIndex != 0) {
                if (!(isGeneralType() && pendingIndex == 1)) {
                    int optionQty = optionDetailsByIndex.get(pendingIndex).size();
                    optionLabels = new String[optionQty];
                    checkedFlags = new boolean[optionQty];
                    if (optionQty > 0) {
                        for (int i = 0; i < optionQty; i++) {
                            optionLabels[i] = optionDetailsByIndex.get(pendingIndex).get(i).getName();
                            // Rows that rangeManager reports as ranges show the saved range
                            // description in parentheses, the same format setOptionLabel writes.
                            if(rangeManager.hasPercentValue(pendingIndex, i)) {
                                String keyName = options.get(pendingIndex).getKeyName();
                                ItemSearchOptonInputRange range = rangeManager.findInputRange(keyName);
                                if(range != null) {
                                    String rangeLabel = range.getDesc();
                                    optionLabels[i] += " (" + rangeLabel + " )";
                                }
                            }
                        }
                    }
                } else {
                    // -1 means no city, and the city count is the index of the trailing no-limit
                    // entry, so in both cases there is no district list to show.
                    Integer index = selectedIndexes.get(0).get(0);
                    if (index == -1 || index == areaData.getCityNames().length) {
                        Toast.makeText(SellSearchActivity2.this, getResources().getString(R.string.sell_search_msg_city_missing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String,String> entry = areaData.getDistricts(index);
                    optionLabels = new String[entry.size()];
                    checkedFlags = new boolean[entry.size()];
                    int count = 0;
                    // Labels follow the iteration order of the district map, and
                    // MultiChoiceListener writes flags into selectedIndexes[1] by these same
                    // positions.
                    for (Object k : entry.keySet()) {
                        optionLabels[count] = entry.get(k);
                        count++;
                    }
                }
            } else {
                ArrayList<String> strList = new ArrayList<>();
                for (String largeGeoName : areaData.getCityNames()) {
                    strList.add(largeGeoName);
                }
                // The extra entry sits at index getCityNames().length; other code treats that
                // index as no city restriction.
                strList.add("不限");
                optionLabels = strList.toArray(new String[strList.size()]);
            }
            mLogger.debug("--------------- to do change begin------------------");
            AlertDialog.Builder builder;
            if (isGeneralType()) {
                builder = new AlertDialog.Builder(AndroidUtils.createThemedContext(SellSearchActivity2.this));
            } else {
                builder = new AlertDialog.Builder(SellSearchActivity2.this, R.style.CustomDialog);
            }
            if(pendingIndex != 1){
                String opt_label = getResources().getString(R.string.sell_search_title_opts_prefix);
                builder.setTitle(opt_label + options.get(pendingIndex).getValue());
            }else{
                String opt_label = getResources().getString(R.string.sell_search_title_opts_prefix_1);
                builder.setTitle(opt_label + options.get(pendingIndex).getValue());
            }
            //設定可否複選
            if (options.get(pendingIndex).getMultiple()) {
                // Flags come from entries equal to 1; -1 entries leave the row unchecked.
                int count = selectedIndexes.get(pendingIndex).size();
                for (int i = 0; i < count; i++) {
                    checkedFlags[i] = selectedIndexes.get(pendingIndex).get(i).equals(1);
                }
                builder.setMultiChoiceItems(optionLabels, checkedFlags, new MultiChoiceListener());
            } else {
                // Element 0 of the option's list is the checked row; -1 checks none.
                builder.setSingleChoiceItems(optionLabels, selectedIndexes.get(pendingIndex).get(0), new OptionChoiceListener());
            }
            //監聽確認取消
            builder.setNegativeButton(R.string.caption_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    String keyName = options.get(pendingIndex).getKeyName();

                    // City and district lists carry no ranges, so they skip this cleanup.
                    if (!keyName.equals("city_s") && !keyName.equals("zipcode_s")) {
                        int currIndex = selectedIndexes.get(pendingIndex).get(0);
                        //設定已被選取項目
                        if (!options.get(pendingIndex).getMultiple() && currIndex >= 0
                                && !optionDetailsByIndex.get(pendingIndex).get(currIndex).getValue().contains("%")) {
                            rangeManager.removeInputRange(keyName);
                            setOptionLabelFor(SellSearchActivity2.this, null, currIndex);
                            refreshSelectionLabels();
                        }
                    }
                }
            });
            // Kept in the activity field so setOptionLabel and MultiChoiceListener can reach the
            // open list.
            dialog = builder.create();

            if (!isGeneralType()) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The button exists only once the dialog is shown, so the 19sp text size
                        // is applied in this callback.
                        SellSearchActivity2.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    }
                });
            }
            if (options.get(pendingIndex).getMultiple()) {
                dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            // Window feature requests must come before the dialog content is created, hence before
            // show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            mLogger.debug("--------------- to do change end ------------------");
        }
    }

    /**
     * 設定選項的監聽器
     */
    public class OptionChoiceListener implements DialogInterface.OnClickListener {

        /**
         * Bound to the fields of the range dialog most recently opened; RangeConfirmClickListener
         * reads the typed bounds through the static getters.
         */
        public EditText minEdit;
        public EditText maxEdit;

        public static EditText getMinEdit(OptionChoiceListener listener) {
            return listener.minEdit;
        }

        public static EditText getMaxEdit(OptionChoiceListener listener) {
            return listener.maxEdit;
        }

        public SellSearchActivity2 getOuterActivity() {
            return SellSearchActivity2.this;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String keyName = options.get(pendingIndex).getKeyName();
            List<Integer> typeIndexes = new ArrayList<>();
            //有選取到不同行政區一律清空替換
            if (pendingIndex == 0 && (selectedIndexes.get(0).get(0) != which || selectedIndexes.get(0).get(0) == areaData.getCityNames().length)) {
                //which == area length => 區域不限
                if (which != areaData.getCityNames().length) {
                    Map<String,String> diffArea = areaData.getDistricts(which);
                    for (int idx = 0; idx < diffArea.size(); idx++) {
                        typeIndexes.add(-1);
                    }
                } else {
                    typeIndexes.add(-1);
                }
                selectedIndexes.put(1, typeIndexes);
            }
            //排除縣市選項
            if (!(isGeneralType() && pendingIndex == 0)) {
                //判斷是否開啟選項的輸入範圍監聽（數值輸入）
                if (rangeManager.hasPercentValue(pendingIndex, which)) {

                    ItemSearchOptionDetail optionDetail =
                            optionDetailsByIndex.get(
                                    pendingIndex)
                            .get(which);
                    //解析 掃描後方允許輸入數字長度的字串
                    List<String> vAry = Arrays.asList(optionDetail.getValue().split(","));
                    // Digits in the first comma part set the min field's maximum length, and
                    // digits in any later part set the max field's, the last match winning; a
                    // value of "3,6" lets the fields take 3 and 6 characters. Without digits a
                    // length stays 0, and that field accepts no characters.
                    Integer minByteLength = 0, maxByteLength = 0;
                    for (int i = 0; i < vAry.size(); i++) {
                        //筆配數字之正規化表達方式
                        Pattern pattern = Pattern.compile("-?\\d+");
                        Matcher matcher = pattern.matcher(vAry.get(i));
                        while (matcher.find()) {
                            if (i == 0) {
                                minByteLength = Integer.parseInt(matcher.group());
                            } else {
                                maxByteLength = Integer.parseInt(matcher.group());
                            }
                        }
                    }
                    //設定點選選項對話框
                    final View customLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_search, null);

                    String opt_dat = options.get(pendingIndex).getValue();
                    String alert_msg = "請輸入" + opt_dat + "範圍";
                    //從既有操作中縮抓反向查詢索引的數值

                    final String dkName = keyName;

                    // Prefills both fields from the first saved range with this key, or leaves
                    // them empty when none exists.
                    String sv = "", ev = "";
                    for (ItemSearchOptonInputRange range : inputRanges) {
                        if (range.getKeyName().equals(keyName)) {
                            sv = range.getStartValue();
                            ev = range.getEndValue();
                            break;
                        }
                    }

                    // The unit shown in the hints has a default, which is switched for
                    // listprice_l, rental_l and findate_l.
                    String unit = "樓";
                    mLogger.debug((">>>>> " + keyName));
                    if (keyName.equals("listprice_l")) {
                        unit = "萬";
                    } else if (keyName.equals("rental_l")) {
                        unit = "元";
                    } else if (keyName.equals("findate_l")) {
                        unit = "年";
                    }
                    mLogger.debug(("unit >>>>>>>>>> " + unit));

                    minEdit = customLayout.findViewById(R.id.minEdit);
                    minEdit.setHint("起始" + opt_dat + " (最多" + minByteLength.toString() + "個字元，單位為" + unit + ")");
                    minEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(minByteLength)});
                    minEdit.setText(sv.isEmpty() ? "" : sv);
                    maxEdit = customLayout.findViewById(R.id.maxEdit);
                    maxEdit.setHint("結束" + opt_dat + " (最多" + maxByteLength.toString() + "個字元，單位為" + unit + ")");
                    maxEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxByteLength)});
                    maxEdit.setText(ev.isEmpty() ? "" : ev);
                    // Its OK handler does nothing here; RangeConfirmClickListener, reached through
                    // RangeDialogShowListener, validates the input and dismisses this dialog
                    // itself.
                    AlertDialog customAlertDialog = new AlertDialog.Builder(AndroidUtils.createThemedContext(SellSearchActivity2.this))
                            .setTitle(optionDetail.getName())
                            .setView(customLayout)
                            .setMessage(alert_msg)
                            .setPositiveButton(R.string.caption_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .setNegativeButton(R.string.caption_cancel, new DialogInterface.OnClickListener() {
                                // Cancel drops the saved range for this key, resets the selection
                                // to -1 and restores the plain label of the tapped row.
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    rangeManager.removeInputRange(dkName);
                                    selectedIndexes.get(pendingIndex).set(0, -1);
                                    setOptionLabelFor(SellSearchActivity2.this, null, which);
                                    refreshSelectionLabels();
                                    dialog.cancel();
                                }
                            })
                            .create();
                    // Passing this listener, the dialog, the key and the tapped row lets the
                    // confirm handler update the right range and row.
                    customAlertDialog.setOnShowListener(new RangeDialogShowListener(OptionChoiceListener.this, customAlertDialog, dkName, which));
                    customAlertDialog.show();
                } else {
                    // Rows without a range just record the tapped row as the selection.
                    selectedIndexes.get(pendingIndex).set(0, which);
                    setOptionLabelFor(SellSearchActivity2.this, null, which);
                    refreshSelectionLabels();
                }
            } else {
                selectedIndexes.get(pendingIndex).set(0, which);
                setOptionLabelFor(SellSearchActivity2.this, null, which);
                refreshSelectionLabels();
            }
        }

    }

    /**
     * Writes 1 or -1 at the tapped position of the pending option's list. For option 1 it counts
     * the checked positions of the open list, which already include this tap, and reverts the tap
     * when more than five are checked, so a sixth tick is undone with a toast.
     */
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (isChecked) {
                //限制行政區選取上限
                if (pendingIndex == 1) {
                    ListView listView = SellSearchActivity2.this.dialog.getListView();
                    SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                    int checkedQty = 0;
                    for (int i = 0, cnt = sparseBooleanArray.size(); i < cnt; i++) {
                        if (sparseBooleanArray.valueAt(i)) {
                            checkedQty++;
                        }
                    }
                    if (checkedQty > 5) {
                        checkedFlags[which] = false;
                        SellSearchActivity2.this.dialog.getListView().setItemChecked(which, false);
                        Toast.makeText(SellSearchActivity2.this.getActivity(), "區域選擇五個是上限", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedIndexes.get(pendingIndex).set(which, 1);
                    }
                } else {
                    selectedIndexes.get(pendingIndex).set(which, 1);
                }
            } else {
                //移除選項
                selectedIndexes.get(pendingIndex).set(which, -1);
            }
            // A failed label refresh is logged instead of escaping the click callback.
            try {
                refreshSelectionLabels();
            } catch (Exception ex) {
                mLogger.error(ex.getMessage());
            }
        }
    }

    /**
     * Opens SearchOptionActivity for the MRT or school type; the result comes back through
     * onActivityResult under optsRequestCode.
     */
    public class OptsPickerClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mLogger.debug(("onItemClick callback: " + position));
            Intent innerIntent = new Intent(SellSearchActivity2.this, SearchOptionActivity.class);
            //透過type給予資料
            String typeData = SellSearchActivity2.this.isMrtType() ? SearchOptionActivity.mrtTypeValue : SearchOptionActivity.schoolTypeValue;
            innerIntent.putExtra(SearchOptionActivity.typeExtraKey, typeData);
            //若曾經設定過學區資料則帶入
            if (!StringUtils.isEmpty(optJson)) {
                innerIntent.putExtra(BaseActivity3.jsonDataType, optJson);
            }
            startActivityForResult(innerIntent, optsRequestCode);
        }
    }

    /**
     * Fetches one page of search history, then opens SearchHistoryListActivity with that page, the
     * paging values, detailsByKey and options.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, ApiResult> {

        /**
         * doInBackground sends page and then increments it, and onPostExecute steps it back when
         * the page is empty; starting from 1, an empty first page leaves 1 and a non-empty one
         * leaves 2, which is the value passed on.
         */
        public int page = 1;
        public int pageSize;

        public HistoryLoadTask() {
            this.pageSize = 10;
        }

        @Override
        public void onPreExecute() {
            // The offline toast does not stop the request.
            if (!MainApplication.isNetworkConnected(SellSearchActivity2.this)) {
                Toast.makeText(MainApplication.getAppContext(), "目前無網際網路可以使用或網路連線不佳", Toast.LENGTH_SHORT).show();
            }
            SellSearchActivity2.this.dismissOverlay();
            SellSearchActivity2.this.showLoadingDialog("歷史搜尋資料讀取中");
        }

        @Override
        public ApiResult doInBackground(Void... v) {
            final HashMap<String,String> params = new HashMap<>();
            params.put("objind", objInd);
            params.put("page", String.valueOf(page++));
            params.put("offset", String.valueOf(pageSize));
            ApiResult s = ApiClient.getInstance(SellSearchActivity2.this).request("item.search.his", params);
            return s;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            SellSearchActivity2.this.dismissLoadingDialog();
            // Only a true status with code 0 opens the list; a busy code shows a toast, and any
            // other failure only closes the loading dialog.
            if (Boolean.TRUE.equals(result.getStatus()) && result.getStatusCode() == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getJsonData());
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<SearchHistory>>() {
                    }.getType();
                    ArrayList<SearchHistory> searchHistoryList
                            = (ArrayList<SearchHistory>) gson.fromJson(jsonObject.getString("his"), type);
                    SearchHistory.trihis(searchHistoryList);
                    if (searchHistoryList.isEmpty()) page--;
                    Bundle extras = new Bundle();
                    extras.putString("objind", objInd);
                    extras.putString("page", String.valueOf(page));
                    extras.putString("offset", String.valueOf(pageSize));
                    extras.putSerializable("searchHistoryList", searchHistoryList);
                    extras.putSerializable("mOptionDetails", detailsByKey);
                    extras.putSerializable("majorOption", options);
                    //進入下一頁 - 歷史紀錄清單
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    intent.setClass(SellSearchActivity2.this, SearchHistoryListActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (ApiStatus.BUSY.equals(result.getStatusCode())) {
                Toast.makeText(SellSearchActivity2.this.getActivity(), "目前伺服器或網路忙線中，請稍候再試", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sends the location condition. On at least one hit it stores extraText as sellSearchCode, so
     * the next search sends it as prevUniqueId, then opens the map screen with the hit count; zero
     * hits show a dialog instead.
     */
    public class SearchMapTask extends AsyncTask<ItemSearchCondition, Void, ApiResult> {

        @Override
        public void onPreExecute() {
            SellSearchActivity2.this.dismissOverlay();
            SellSearchActivity2.this.showLoadingDialog("搜尋物件中");
        }

        @Override
        public ApiResult doInBackground(ItemSearchCondition... v) {
            ApiResult s = ApiClient.getInstance(SellSearchActivity2.this).request("sellItem.search.sort", v[0]);
            return s;
        }

        @Override
        public void onPostExecute(ApiResult s) {
            SellSearchActivity2.this.dismissLoadingDialog();
            // Any result other than a true status with code 0 only closes the loading dialog.
            if (Boolean.TRUE.equals(s.getStatus()) && s.getStatusCode() == 0) {
                ItemSearchResult itemSearchResult = new Gson().fromJson(s.getJsonData(), ItemSearchResult.class);
                if (itemSearchResult.getNumFound() > 0) {
                    try {
                        Dao<Config,Integer> configDao = SellSearchActivity2.this.getMdHelper().getDao(Config.class);
                        UpdateBuilder<Config,Integer> configBuilder = configDao.updateBuilder();
                        configBuilder.updateColumnValue("value", extraText).where().eq("key", "sellSearchCode");
                        configBuilder.update();

                        Bundle bundle = new Bundle();
                        bundle.putString("objind", objInd);
                        bundle.putString("total", itemSearchResult.getNumFound().toString());

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(
                                SellSearchActivity2.this
                                , SellLocationGroupItemMapActivity.class);
                        startActivity(intent);
                    } catch (SQLException sqlExeption) {
                        sqlExeption.printStackTrace();
                    }
                } else {
                    new AlertDialog.Builder(AndroidUtils.createThemedContext(SellSearchActivity2.this)).setView(null)
                            .setMessage(SellSearchActivity2.this.getResources()
                                    .getString(R.string.sell_search_err_no_results))
                            .setNegativeButton(R.string.caption_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Sends the same request as SearchMapTask, but keeps the sent condition so
     * SellItemListActivity3 receives it along with the result.
     */
    public class SearchListTask extends AsyncTask<ItemSearchCondition, Void, ApiResult> {

        public ItemSearchCondition lastCondition;

        @Override
        public void onPreExecute() {
            if (!MainApplication.isNetworkConnected(SellSearchActivity2.this)) {
                Toast.makeText(MainApplication.getAppContext(), "目前無網際網路可以使用或網路連線不佳", Toast.LENGTH_SHORT).show();
            }
            SellSearchActivity2.this.showLoadingDialog("搜尋物件中");
        }

        @Override
        public ApiResult doInBackground(ItemSearchCondition... v) {
            // Stored on the background thread and read in onPostExecute, which runs after
            // doInBackground returns.
            lastCondition = v[0];
            ApiResult s = ApiClient.getInstance(SellSearchActivity2.this).request("sellItem.search.sort", v[0]);
            return s;
        }

        @Override
        public void onPostExecute(ApiResult s) {
            SellSearchActivity2.this.dismissLoadingDialog();
            if (Boolean.TRUE.equals(s.getStatus()) && s.getStatusCode() == 0) {
                ItemSearchResult itemSearchResult = new Gson().fromJson(s.getJsonData(), ItemSearchResult.class);
                if (itemSearchResult.getNumFound() > 0) {
                    try {
                        // Writes the current extraText as sellSearchCode, so the next search sends
                        // it as prevUniqueId.
                        UpdateBuilder<Config, Integer> updateBuilder = configDao.updateBuilder();
                        updateBuilder.updateColumnValue("value", extraText).where().eq("key", "sellSearchCode");
                        updateBuilder.update();
                        Bundle extras = new Bundle();
                        extras.putString("objind", objInd);
                        extras.putString("total", itemSearchResult.getNumFound().toString());

                        // search condition 傳遞至下一頁面
                        extras.putSerializable("itemSearchResult", itemSearchResult);
                        extras.putSerializable("itemSearchCondition", lastCondition);
                        Intent innerIntent = new Intent();
                        innerIntent.putExtras(extras);
                        innerIntent.setClass(SellSearchActivity2.this, SellItemListActivity3.class);
                        startActivity(innerIntent);
                    } catch (SQLException sqlEx) {
                        sqlEx.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    new AlertDialog.Builder(AndroidUtils.createThemedContext(SellSearchActivity2.this)).setView(null)
                            .setMessage(getResources()
                                    .getString(R.string.sell_search_err_no_results))
                            .setNegativeButton(R.string.caption_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                if (ApiStatus.BUSY.equals(s.getStatusCode())) {
                    Toast.makeText(SellSearchActivity2.this.getActivity(), "目前伺服器或網路忙線中，請稍候再試", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

	@Override
    public void onActivityResult(int reqCode, int respCode, Intent data) {
        super.onActivityResult(reqCode, respCode, data);
        mLogger.debug("onActivityResult callback");
        // A cancelled picker leaves the previous title, geo ranges and JSON unchanged.
        if (!(respCode == Activity.RESULT_OK)) {
            return;
        }
        //檢查回應的使用者選擇
        if (reqCode == optsRequestCode) {
            String resultTitle = data.getStringExtra("title");
            ArrayList<String> resultGeos = data.getStringArrayListExtra("geos");
            mLogger.debug("opts title: " + resultTitle);
            mLogger.debug("opts geos: " + resultGeos);
            optTitle = resultTitle;
            // A picker result replaces all three values, which SearchClickListener and
            // buildHeaderItems read.
            geoRanges = resultGeos;
            optJson = data.getStringExtra("jsondat");
            this.refreshSelectionLabels();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.debug((("onCreate callback")));
        //會有兩種類型, 一般搜尋與捷運 / 學區搜尋
        searchType = getIntent().getStringExtra(BaseActivity3.typeKey);
        if (isGeneralType()) {
            //一般搜尋
            setContentView(R.layout.search_general);
        } else {
            //捷運搜尋及學校搜尋
            setContentView(R.layout.search_other);
        }
        // Binding has to follow setContentView so that the grid view field finds its view.
        ButterKnife.bind(this);

        String title = getString(R.string.title_sell_search);
        // objInd must be set before loadOptions, whose general query filters on it.
        super.objInd = "S";
        if (this.isSchoolType()) {
            title = "買屋學校搜尋";
        } else if (isMrtType()) {
            title = "買屋捷運搜尋";
        }
        // Options must be loaded before the restore steps below, which walk options.
        loadOptions();
        ToolbarHelper helper = new ToolbarHelper(getActivity());
        helper.setTitle(title)
                .setNavIcon(R.drawable.ic_navigation_close_default)
                .setMenuListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the slide menu. A visible menu fades out while moving up by its
                        // height and is then hidden; a hidden one is made visible at the start and
                        // fades in while moving down, both over 350 ms.
                        final View container = findViewById(R.id.slideMenu);
                        boolean closeMode = container.getVisibility() == View.VISIBLE;
                        Animation alphaAnim = closeMode ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
                        alphaAnim.setDuration(350);
                        final boolean closing = closeMode;
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (!closing) container.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (closing) container.setVisibility(View.GONE);
                                else container.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        // 位移動畫
                        Animation moveAnim;
                        if (closeMode) {
                            moveAnim = new TranslateAnimation(0, 0, 0, -container.getHeight());
                        } else {
                            moveAnim = new TranslateAnimation(0, 0, -container.getHeight(), 0);
                        }
                        moveAnim.setDuration(350);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnim);
                        animationSet.addAnimation(moveAnim);
                        container.startAnimation(animationSet);
                    }
                });

        // 執行當資料篩選欄位, 可被配置時的附屬事件
        this.onFilterBarReady();

        searchButton = (Button) findViewById(R.id.sell_search_function_button);
		searchButton.setOnClickListener(new SearchClickListener());

        //load last condition
        this.restoreSavedConditions();
        //load condition from the intent
        this.restoreFromIntent();
    }

    /**
     * Checks the inputs, turns selectedIndexes into a condition map and adds geo, keyword and
     * paging entries. It tags the search with a new id and the previous one, runs SearchListTask,
     * and saves a snapshot for restoreSavedConditions.
     */
    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //BodyDat
            EditText bodyEdit = (EditText) findViewById(R.id.edit_txt_body);
            // True when any district flag is 1.
            final boolean labelCheck = selectedIndexes.get(1).contains(1);
            final Integer cityIndex = selectedIndexes.get(0).get(0); //縣市
            if (isGeneralType()) {
                // General searches need either keyword text or at least one district.
                if (bodyEdit.getText().toString().equals("") && !labelCheck) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.sell_search_msg_bodydat_missing), Toast.LENGTH_SHORT).show();
                    return;
                }
                //行政區必填判斷
                if ((!cityIndex.equals(-1) && !cityIndex.equals(areaData.getCityNames().length) && !labelCheck)) {
                    // Reached when a concrete city, neither -1 nor the no-limit index, has no
                    // district chosen.
                    Toast.makeText(getActivity(), getResources().getString(R.string.sell_search_msg_dist_missing), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // buildOptionValues turns the per-option index lists into key-to-values entries.
            HashMap<String, List<String>> condition = buildOptionValues(selectedIndexes);

            // set the selected area/line/station
            if (geoRanges != null) {
                // The ids parsed from optJson go under mrt_l or sch_l depending on the screen
                // type, the keys restoreFromIntent reads back.
                condition.put("geo_ranges_s", geoRanges);
                final List<String> categoryRefs = new ArrayList<>();
                OptsDat m = new Gson().fromJson(optJson, OptsDat.class);
                for(Long i : m.getId())
                    categoryRefs.add(String.valueOf(i));
                final String key = isMrtType() ? "mrt_l" : "sch_l";
                condition.put(key, categoryRefs);
            }

            List<String> contentKeywordCondition = new ArrayList<>();
            // Keyword text is sent under BODY_mt only when non-empty.
            if (!bodyEdit.getText().toString().equals("")) {
                contentKeywordCondition.add(bodyEdit.getText().toString());
                condition.put("BODY_mt", contentKeywordCondition);
            }
            if (!isGeneralType()) {
                // Non-general screens refuse to search until a station or school has been picked.
                if (geoRanges == null || geoRanges.isEmpty()) {
                    String emsg = isMrtType() ? "請至少選擇一個捷運站" : "您尚未選擇學校，請先選擇學校所在位置";
                    Toast.makeText(SellSearchActivity2.this, emsg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Every list search from here asks for page 1 with offset 8.
            contentKeywordCondition = new ArrayList<>();
            contentKeywordCondition.add("1");
            condition.put("page", contentKeywordCondition);
            contentKeywordCondition = new ArrayList<>();
            contentKeywordCondition.add("8");
            condition.put("offset", contentKeywordCondition);
            
            // uniqueId check id
            new ItemSearchHistoryStore(objInd);
            // A concrete city index is appended to the id after a dash; city 3 gives the id
            // followed by "-3", while -1 and the no-limit index add nothing.
            extraText = ItemSearchHistoryStore.generateUuid();
            if (!selectedIndexes.get(0).get(0).equals(-1) && !selectedIndexes.get(0).get(0).equals(areaData.getCityNames().length)) {
                extraText += "-" + selectedIndexes.get(0).get(0);
            }

            String prevUniqueId = null;
            try {

                Dao<Config,Integer> dao = getMdHelper().getDao(Config.class);
                List<Config> configs = dao.query(dao.queryBuilder()
                        .where().eq("key", "sellSearchCode").prepare());

                // The stored sellSearchCode becomes prevUniqueId unless it is empty; a missing row
                // throws at get(0) and ends in the connection toast before any search starts.
                String sellSearchCode = configs.get(0).getValue();
                if (!"".equals(sellSearchCode)) {
                    prevUniqueId = configs.get(0).getValue();
                }
                ItemSearchCondition itemSearchCondition = new ItemSearchCondition();
                itemSearchCondition.setUniqueId(extraText);
                itemSearchCondition.setPrevUniqueId(prevUniqueId);
                itemSearchCondition.setCondition(condition);

                // The task runs asynchronously, so the snapshot below is saved before any result
                // arrives.
                new SearchListTask().execute(itemSearchCondition);
                mLogger.debug(">>> lastKey: " + getLastKey());
                // Saved under getLastKey(), the same key restoreSavedConditions reads on the next
                // onCreate.
                SellSearchActivity2.getSearchManagerOf(SellSearchActivity2.this).saveSearchCondition(getActivity(), getLastKey(), condition, inputRanges, optJson, optTitle);

            } catch (Exception ex) {
                Toast.makeText(SellSearchActivity2.this, "Connection error!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the single row of the picker list: a type-dependent title, and optTitle as the
     * subtitle or a placeholder when optTitle is empty.
     */
    public List<Map<String, Object>> buildHeaderItems() {
        String typeLabel = "區域/路線\n捷運 站名";
        if (this.isSchoolType()) typeLabel = "縣市/區域\n學校分類\n學校名稱";
        final Map<String,Object> item = new HashMap<>();
        item.put("title", typeLabel);
        String ioVal = StringUtils.isEmpty(optTitle) ? "請選擇" : optTitle;
        item.put("sub title", ioVal);
        item.put("icon", R.drawable.dropdown_arrow);
        final List<Map<String,Object>> result = new ArrayList<>();
        result.add(item);
        return result;
    }

    @Override
    public void onDestroy() {
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * General searches share one preference key from resources; other types get the simple class
     * name plus searchType, so searchType X gives SellSearchActivity2_opts_X.
     */
    public String getLastKey() {
        if (this.isGeneralType())
            return getString(R.string.pref_key_sell_keywords_search);
        return String.format("%s_opts_%s", this.getClass().getSimpleName(), searchType);
    }

    /**
     * Builds one row per option with its title, its entry in selectedLabels and an arrow icon. dat
     * holds every row, sdat the city_s and zipcode_s rows, and sdat2 the rest.
     */
    public Map<String,List<Map<String,Object>>> buildOptionMaps() {
        List<Map<String,Object>> data = new ArrayList<>();
        List<Map<String,Object>> sdata = new ArrayList<>();
        List<Map<String,Object>> data2 = new ArrayList<>();
        Iterator<ItemSearchOption> optItor = options.iterator(); //save all option in the list
        while (optItor.hasNext()) {
            final Map<String,Object> row = new HashMap<>();
            ItemSearchOption opt = optItor.next();
            row.put("title", opt.getValue());
            String ioVal = selectedLabels[options.indexOf(opt)];
            row.put("sub title", ioVal);
            row.put("icon", R.drawable.dropdown_arrow);
            data.add(row);

            String key = opt.getKeyName().intern();
            // Both sides are interned, so the identity comparison here gives the same result as
            // equals.
            if (key == "city_s".intern() || key == "zipcode_s".intern()) {
                sdata.add(row);
            } else {
                data2.add(row);
            }
        }
        Map<String,List<Map<String,Object>>> result = new HashMap<>();
        result.put("dat", data);
        result.put("sdat", sdata);
        result.put("sdat2", data2);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //menu should be closed in every turn
        findViewById(R.id.slideMenu).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; a grant starts the location check and nearby search,
        // while a denial or an empty result does nothing.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLogger.debug("the gps granted");
                    this.checkLocationAndSearch();
                }
            }
            break;
        }
    }

    public final void checkLocationAndSearch() {
        // The offline toast does not stop the location check.
        if (!MainApplication.isNetworkConnected(this)) {
            Toast.makeText(MainApplication.getAppContext(), "目前無網際網路可以使用或網路連線不佳", Toast.LENGTH_SHORT).show();
        }
        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String.valueOf(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        // With GPS off, the dialog offers the location settings screen and nothing is searched.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(AndroidUtils.createThemedContext(SellSearchActivity2.this))
                    .setTitle(getResources().getString(R.string.sell_search_title_gps_warning))
                    .setMessage(getResources().getString(R.string.sell_search_msg_gps_warning))
                    .setPositiveButton(getResources().getString(R.string.sell_search_to_settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.caption_cancel, null).show();
        } else {
            // searchByLocation does nothing unless locationRequested is true; a null lastLocation
            // there shows a toast instead of searching.
            locationRequested = true;
            lastLocation = this.getLastLocation();
            this.searchByLocation();
        }
    }

}
