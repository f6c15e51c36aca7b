/*
 * Runs a rental search screen: it loads search options from the local database, lets the user pick
 * values in single- or multi-choice dialogs, opens start/end range input for rows that
 * rangeManager reports, and sends the assembled conditions as a search request. Picks live in
 * selectedIndexes, keyed by option position: a single option keeps its chosen row at slot 0, and a
 * multi option keeps one 1 or -1 flag per row. pendingIndex names the option whose dialog is open.
 * onCreate restores saved conditions first and intent extras second, and every change ends in
 * refreshSelectionLabels.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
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
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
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
import com.zennotia.mobile.ui.AlternatingRowAdapter;
import com.zennotia.mobile.ui.ExpandableHeightGridView;
import com.zennotia.mobile.ui.OptsDat;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.util.AndroidUtils;
import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RentSearchActivity2 extends BaseActivity3 {

    //variables
    public String className = RentSearchActivity2.class.getName();
    /**
     * Saves the conditions each time a search request is sent, and loads them back under
     * getOptionsKey() in restoreLatestOptions.
     */
    public ItemSearchHistoryStore optionManager = new ItemSearchHistoryStore();
    public ToolbarHelper titleBar;
    public Button searchButton;

    //multi choice : district/line
    public String optTitle;
    /**
     * Geo ranges returned by SearchOptionActivity or taken from a restored history. When not null,
     * the search adds geo_ranges_s plus the school or MRT id list decoded from jsonData.
     */
    public List<String> geos;
    /**
     * Gson text of an OptsDat holding the picked school or MRT ids. It is forwarded to
     * SearchOptionActivity and decoded again when searching, so it has to stay in step with geos.
     */
    public String jsonData;

    //icon button grid
    @BindView(R.id.gallery)
    protected ExpandableHeightGridView mExpandableHeightGridView;
    /**
     * Icon shortcuts. The grid's item click runs perform() on the entry at the clicked position,
     * so the order of this list is the grid order.
     */
    public List<GridItem> gridEntries = new ArrayList<GridItem>();
    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //empty listener
        }
    };

    //request code
    public int requestCode = 1;

    /**
     * listener for the options dialog
     */
    public class SingleChoiceListener implements DialogInterface.OnClickListener {

        /**
         * Rebuilt for every range dialog and read by RangeConfirmListener through
         * RangeDialogShowListener. It stays null until a range dialog has been built.
         */
        public EditText startInput;
        public EditText endInput;

        /**
         * Handles a pick in a single-choice dialog. A plain row is stored directly in slot 0. A
         * range row opens a second dialog for start and end values, and that dialog stores the
         * pick only when the range is accepted.
         */
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            // Captured as final so the clear button's handler can remove the range for this option
            // later.
            final String key = options.get(pendingIndex).getKeyName();
            List<Integer> cityIndexes = new ArrayList<Integer>();

            //city changed: reset the district selection
            if (pendingIndex == 0 && (selectedIndexes.get(0).get(0) != which || selectedIndexes.get(0).get(0) == areaData.getCityNames().length)) {
                // This runs when the city changes, or when the earlier pick was the trailing '不限'
                // row at index getCityNames().length. The district list is rebuilt with one -1 per
                // district of the new city, or a lone -1 when '不限' is picked. For example, a city
                // with 12 districts gets twelve -1 entries.
                if (which != areaData.getCityNames().length) {
                    int len = areaData.getDistrictMap(which).size();
                    for (int i = 0; i < len; i++) {
                        cityIndexes.add(-1);
                    }
                } else {
                    cityIndexes.add(-1);
                }
                // Replacing list 1 drops every earlier district flag, so districts from the old
                // city cannot stay checked.
                selectedIndexes.put(1, cityIndexes);
            }

            // In the general layout option 0 is the city list, so it never opens a range dialog,
            // even when the range check would match.
            if (!(isGeneralType() && pendingIndex == 0) && rangeManager.hasPercentValue(pendingIndex, which)) {
                final ItemSearchOptionDetail detail = optionDetailsByIndex.get(pendingIndex).get(which);

                // The detail value is split on commas. The last integer in the first part becomes
                // the start field's length limit, and the last integer in any later part becomes
                // the end field's limit. For example, '5,6' gives minLen 5 and maxLen 6. A part
                // without digits leaves its limit at 0.
                List<String> minMaxs = Arrays.asList(detail.getValue().split(","));
                Integer minLen = 0;
                Integer maxLen = 0;
                //parse max lengths of the start and end inputs
                for (int i = 0; i < minMaxs.size(); i++) {
                    Matcher m = Pattern.compile("-?\\d+").matcher(minMaxs.get(i));

                    while (m.find()) {
                        if (i == 0) {
                            minLen = Integer.parseInt(m.group());
                        } else {
                            maxLen = Integer.parseInt(m.group());
                        }
                    }
                }

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View customView = inflater.inflate(R.layout.dialog_range_input, null);

                String option = options.get(pendingIndex).getValue();
                String dialogMessage = "請輸入" + option + "範圍";
                String start = "", end = "";

                // Prefills the fields from the first saved range with this option's key, so
                // reopening the dialog shows the last values entered.
                for (ItemSearchOptonInputRange range : inputRanges) {
                    if (range.getKeyName().equals(key)) {
                        start = range.getStartValue();
                        end = range.getEndValue();
                        break;
                    }
                }

                String unit = ItemSearchOptonInputRange.name2unit(key);

                startInput = customView.findViewById(R.id.dialogRangeMin);
                startInput.setHint("起始" + option + " (最多" + minLen + "個字元，單位為" + unit + ")");
                startInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(minLen)});
                startInput.setText(start.isEmpty() ? "" : start);

                endInput = customView.findViewById(R.id.dialogRangeMax);
                endInput.setHint("結束" + option + " (最多" + maxLen + "個字元，單位為" + unit + ")");
                endInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                endInput.setText(end.isEmpty() ? "" : end);


                AlertDialog adb = new AlertDialog.Builder(AndroidUtils.createThemedContext(RentSearchActivity2.this))
                        .setTitle(detail.getName())
                        .setView(customView)
                        .setMessage(dialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            // The empty handler only makes the positive button exist.
                            // RangeDialogShowListener swaps its click listener after show, and
                            // that swapped listener validates the input and decides when to
                            // dismiss.
                            @Override
                            public void onClick(DialogInterface rangeDialog, int button) {

                            }
                        })
                        .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface rangeDialog, int button) {
                                // Clearing removes the stored range, resets slot 0 to -1 (nothing
                                // picked), restores the plain row label and rebuilds the summary
                                // before cancelling the range dialog.
                                rangeManager.removeInputRange(key);
                                selectedIndexes.get(pendingIndex).set(0, -1);
                                refreshOptionLabel(null, which);
                                refreshSelectionLabels();
                                rangeDialog.cancel();
                            }
                        })
                        .create();

                // Passing this listener lets RangeConfirmListener reach startInput and endInput,
                // which were just reassigned for this dialog.
                adb.setOnShowListener(new RangeDialogShowListener(this, RentSearchActivity2.this, adb, key, which));

                adb.show();

            } else {
                // Plain rows are stored at once. The single-choice dialog stays open until its OK
                // button is pressed.
                selectedIndexes.get(pendingIndex).set(0, which);
                refreshOptionLabel(null, which);
                refreshSelectionLabels();
            }
        }
    }

    /**
     * Turns saved condition values (key to list of strings) into the per-option index lists that
     * selectedIndexes uses, walking options in position order. City values are parsed as indexes,
     * and districts become one flag per district of the saved city. Other options match values
     * against detail values. When city_s or zipcode_s is an option, conditions must hold a list
     * for that key.
     */
    public final TreeMap<Integer, List<Integer>> buildSelectionMap(HashMap<String, List<String>> conditions) {
        TreeMap<Integer, List<Integer>> selection = new TreeMap<Integer, List<Integer>>();
        if (options.size() > 0) {
            int len = options.size();
            for (int i = 0; i < len; i++) {
                List<Integer> indexes = new ArrayList<Integer>();
                String key = options.get(i).getKeyName();
                if (key.equals("city_s")) {
                    if (conditions.get(key).isEmpty()) {
                        indexes.add(-1);
                    } else {
                        for (String value : conditions.get(key)) {
                            indexes.add(Integer.valueOf(value));
                        }
                    }
                } else if (key.equals("zipcode_s")) {
                    if (conditions.get(key).isEmpty()) {
                        indexes.add(-1);
                    } else {
                        // District flags are laid out against the first saved city's districts,
                        // and each saved value is read as a district position. For example, saved
                        // ['0','3'] for a city with 5 districts gives [1,-1,-1,1,-1].
                        String[] districts = areaData.getDistrictNames(Integer.valueOf(conditions.get("city_s").get(0)));
                        for (int j = 0; j < districts.length; j++) {
                            List<String> values = conditions.get(key);
                            if (!values.isEmpty()) {
                                boolean found = false;
                                for (String value : values) {
                                    if (Integer.valueOf(value).intValue() == j) {
                                        indexes.add(1);
                                        found = true;
                                    }
                                }
                                if (found) {
                                    continue;
                                }
                            }
                            indexes.add(-1);
                        }
                    }
                } else {
                    // A single option stores the matching detail's getSort() as its chosen row. A
                    // multi option appends 1 for a matched detail and -1 for an unmatched one, in
                    // detail order.
                    for (ItemSearchOptionDetail detail : options.get(i).getAllItemSearchOptionDetails()) {
                        List<String> values = conditions.get(key);
                        boolean found = false;
                        if (values != null && !values.isEmpty()) {
                            for (String value : values) {
                                if (value.equals(detail.getValue())) {
                                    if (!options.get(i).getMultiple()) {
                                        indexes.add(detail.getSort());
                                    } else {
                                        indexes.add(1);
                                    }
                                    found = true;
                                }
                            }
                        }
                        if (options.get(i).getMultiple() && !found) {
                            indexes.add(-1);
                        }
                        //a saved input range overrides the single selection
                        if (!options.get(i).getMultiple() && !inputRanges.isEmpty()) {
                            // When any saved range has this key, each detail removes the first
                            // entry and appends its own sort. With such a range, the list
                            // therefore ends with the last detail's sort.
                            for (ItemSearchOptonInputRange range : inputRanges) {
                                if (range.getKeyName().equals(key)) {
                                    if (!indexes.isEmpty()) {
                                        indexes.remove(0);
                                    }
                                    indexes.add(detail.getSort());
                                    break;
                                }
                            }
                        }
                    }
                    // Option 1, and any single option with no match, fall back to [-1], which
                    // means nothing is chosen.
                    if (indexes.isEmpty() && i == 1) {
                        indexes.add(-1);
                    }
                    if (indexes.isEmpty() && !options.get(i).getMultiple()) {
                        indexes.add(-1);
                    }
                }
                selection.put(i, indexes);
            }
        }
        return selection;
    }

    /**
     * Rewrites one row label of the open dialog for the pendingIndex option, adding ' (desc )'
     * when a range is given, then notifies that dialog's list adapter. An index beyond the
     * option's details is ignored. The method reads the dialog field, so it is only called while a
     * dialog built by OptionItemClickListener exists.
     */
    public final void refreshOptionLabel(ItemSearchOptonInputRange range, Integer index) {
        if (optionDetailsByIndex.get(pendingIndex).size() > 0 && optionDetailsByIndex.get(pendingIndex).size() > index) {
            if (range != null) {
                optionLabels[index] = optionDetailsByIndex.get(pendingIndex).get(index).getName() + " (" + range.getDesc() + " )";
            } else {
                optionLabels[index] = optionDetailsByIndex.get(pendingIndex).get(index).getName();
            }
            ((BaseAdapter) dialog.getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Reads options through ORMLite. The general layout takes the rows whose objind matches
     * objInd, ordered by sort; the other layout uses queryOptions(). For each position it fills
     * options, optionDetailsByIndex and detailsByKey, and starts a selection list with every entry
     * unset.
     */
    @Override
    public void loadOptions() {
        try {
            Dao<ItemSearchOption, Integer> optionDao = getMdHelper().getDao(ItemSearchOption.class);
            List<ItemSearchOption> opts;

            if (isGeneralType()) {
                opts = optionDao.query(optionDao
                        .queryBuilder()
                        .orderBy("sort", true)
                        .where()
                        .eq("objind", objInd)
                        .prepare());
            } else {
                opts = queryOptions();
            }

            if (opts.size() > 0) {
                int len = opts.size();
                for (int i = 0; i < len; i++) {
                    List<Integer> selectedIndexes = new ArrayList<Integer>();
                    options.add(opts.get(i));
                    Iterator<ItemSearchOptionDetail> itr = opts.get(i).getAllItemSearchOptionDetails().iterator();
                    List<ItemSearchOptionDetail> optionDetails = new ArrayList<ItemSearchOptionDetail>();

                    // A multi option gets one -1 per detail and a single option gets a lone -1 at
                    // slot 0. Position 1 gets an additional -1 on top of these.
                    while (itr.hasNext()) {
                        ItemSearchOptionDetail detail = itr.next();
                        optionDetails.add(detail);
                        if (opts.get(i).getMultiple()) {
                            selectedIndexes.add(-1);
                        }
                    }

                    //0,1 台北市.行政區
                    if (i == 1) {
                        selectedIndexes.add(-1);
                    }

                    if (!opts.get(i).getMultiple()) {
                        selectedIndexes.add(-1);
                    }

                    optionDetailsByIndex.put(i, optionDetails);
                    detailsByKey.put(opts.get(i).getKeyName(), optionDetails);
                    this.selectedIndexes.put(i, selectedIndexes);
                }
                // Labels are rebuilt once, after every position has been filled.
                refreshSelectionLabels();

            }

        } catch (SQLException e) {
            // A database error from the query is only printed and leaves options unloaded.
            e.printStackTrace();
        }
    }

    /*
     * utility class
     */
    public class NearbyEntry extends GridItem {
        private final RentSearchActivity2 activity;

        public NearbyEntry(RentSearchActivity2 activity, String label, int iconId) {
            super(label, iconId);
            this.activity = activity;
        }

        @Override
        public void perform() {
            // While hasLocationPermission() is false, the location permission dialog shows instead of
            // searching. onRequestPermissionsResult resumes searchNearby() on grant.
            if (!activity.hasLocationPermission()) {
                activity.showLocationPermissionDialog();
            } else {
                activity.searchNearby();
            }
        }
    }

    /*
     * utility class
     */
    public class HistoryEntry extends GridItem {
        private final RentSearchActivity2 activity;

        public HistoryEntry(RentSearchActivity2 activity, String label, int iconId) {
            super(label, iconId);
            this.activity = activity;
        }

        @Override
        public void perform() {
            activity.fetchSearchHistory();
        }
    }

    /**
     * Each call appends both shortcuts again. onCreate calls it once, after the toolbar is built
     * and the views are bound.
     */
    @Override
    public void onFilterBarReady() {
        super.onFilterBarReady();

        // build grid
        gridEntries.add(new NearbyEntry(this, "附近租屋", R.drawable.ic_place_24dp));
        gridEntries.add(new HistoryEntry(this, "搜尋歷史", R.drawable.ic_heart));
        if (gridEntries.size() > 0) {
            mExpandableHeightGridView.setAdapter(new OptionGridAdapter(getActivity(), R.layout.option_grid_item,
                    gridEntries));
            mExpandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions match gridEntries, so each entry runs its own action.
                    GridItem item = gridEntries.get(position);
                    item.perform();
                }
            });
        } else {
            findViewById(R.id.gridTitle).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The super call runs first. buildOptionLists then reads selectedLabels for the sub titles.
     * Each call creates new adapters and click listeners. The general layout shows every option in
     * one list. The other layout shows the sdat2 options in optionItems and one school/MRT summary
     * row in gridItems.
     */
    @Override
    public void refreshSelectionLabels() {
        super.refreshSelectionLabels();

        Map<String, List<Map<String, Object>>> actingLists = buildOptionLists();
        SimpleAdapter optionItemAdapter;
        AlternatingRowAdapter gridItemAdapter = null;

        if (isGeneralType()) {
            List<Map<String, Object>> optlist = actingLists.get("dat");
            optionItemAdapter = new SimpleAdapter(
                    this,
                    optlist,
                    R.layout.option_item2,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.title, R.id.subTitle, R.id.icon});
        } else {
            List<Map<String, Object>> optLocList = buildSelectedList();
            //build available option list, exclude city/district options
            List<Map<String, Object>> optlist = actingLists.get("sdat2");
            optionItemAdapter = new AlternatingRowAdapter(
                    this,
                    optlist,
                    R.layout.opts_item,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.title, R.id.subTitle, R.id.icon});
            gridItemAdapter = new AlternatingRowAdapter(
                    this,
                    optLocList,
                    R.layout.opts_item,
                    new String[]{"title", "sub title", "icon"},
                    new int[]{R.id.title, R.id.subTitle, R.id.icon});
            gridItemAdapter.setColorScheme();
        }

        ListView optionItems = findViewById(R.id.optionItems);
        optionItems.setAdapter(optionItemAdapter);
        optionItems.setOnItemClickListener(new OptionItemClickListener());

        if (gridItemAdapter != null) {
            ListView gridItems = findViewById(R.id.gridItems);
            gridItems.setAdapter(gridItemAdapter);
            gridItems.setOnItemClickListener(new GridItemClickListener());
        }
    }

    /**
     * Closes the overlay by simulating a click on the grid title. It does nothing when the layout
     * has no such view.
     */
    @Override
    public void dismissOverlay() {
        RelativeLayout gridTitle = findViewById(R.id.gridTitle);
        if (gridTitle == null) {
            return;
        }
        gridTitle.performClick();
    }

    /*
     * utility class
     */
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        /**
         * A checked row is recorded as 1 and an unchecked row as -1 in the pending option's list.
         * For the district option (position 1), the checked positions are counted from the list
         * view after the click. A sixth check is undone in both checkedFlags and the view, and a
         * toast is shown, so at most five districts stay checked.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
            if (isChecked) {
                if (pendingIndex != 1) {
                    // When the selection list is shorter than the dialog's rows, the set call
                    // throws and the error is only logged.
                    try {
                        selectedIndexes.get(pendingIndex).set(which, 1);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }
                } else {
                    int cnt = 0;
                    SparseBooleanArray arr = dialog.getListView().getCheckedItemPositions();
                    int len = arr.size();
                    for (int i = 0; i < len; i++) {
                        if (arr.valueAt(i)) {
                            cnt++;
                        }
                    }

                    try {
                        if (cnt > 5) {
                            checkedFlags[which] = false;
                            dialog.getListView().setItemChecked(which, false);
                            Toast.makeText(getActivity(), "區域選擇五個是上限", Toast.LENGTH_SHORT).show();
                        } else {
                            selectedIndexes.get(pendingIndex).set(which, 1);
                        }
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }

                }

            } else {
                try {
                    selectedIndexes.get(pendingIndex).set(which, -1);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
            try {
                // Labels refresh on every toggle, so the summary follows the dialog while it is
                // open.
                refreshSelectionLabels();
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }

    /*
     * utility class
     */
    public class OptionItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Opens the choice dialog for the clicked option. It sets pendingIndex and fills
         * optionLabels and checkedFlags for that option. It then builds a multi- or single-choice
         * AlertDialog and keeps it in dialog, where refreshOptionLabel and MultiChoiceListener
         * find it.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            pendingIndex = position;
            checkedFlags = new boolean[0];

            if (isGeneralType() && pendingIndex == 0) {
                List<String> availables = new ArrayList<String>();
                // Option 0 in the general layout lists the cities plus a trailing '不限' row, whose
                // index equals getCityNames().length. Other code in this class treats that index
                // as no city chosen for district purposes.
                availables.addAll(Arrays.asList(areaData.getCityNames()));
                availables.add("不限");
                optionLabels = availables.toArray(new String[availables.size()]);

            } else if (isGeneralType() && pendingIndex == 1) {

                // Districts need a real city. A slot of -1 or the '不限' index shows a toast and
                // returns before any dialog is built.
                Integer floc = selectedIndexes.get(0).get(0);
                if (floc == -1 || floc == areaData.getCityNames().length) {
                    showShortToast("請選擇縣市或輸入關鍵字搜尋");
                    return;
                } else {
                    Map<String, String> node = areaData.getDistrictMap(floc);
                    optionLabels = new String[node.size()];
                    checkedFlags = new boolean[node.size()];
                    // Labels follow the district map's key order. MultiChoiceListener stores flags
                    // at those same positions.
                    Iterator<String> itr = node.keySet().iterator();

                    int i = 0;
                    while (itr.hasNext()) {
                        String zipcode = itr.next();
                        optionLabels[i] = node.get(zipcode);
                        i++;
                    }
                }

            } else {
                int len = optionDetailsByIndex.get(pendingIndex).size();
                optionLabels = new String[len];
                checkedFlags = new boolean[len];
                //進入租屋選項
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        optionLabels[i] = optionDetailsByIndex.get(pendingIndex).get(i).getName();

                        //check for input range
                        if (rangeManager.hasPercentValue(pendingIndex, i)) {
                            String key = options.get(pendingIndex).getKeyName();
                            ItemSearchOptonInputRange range = rangeManager.findInputRange(key);
                            if (range != null) {
                                optionLabels[i] = optionDetailsByIndex.get(pendingIndex).get(i).getName() + " (" + range.getDesc() + " )";
                            }
                        }
                    }
                }
            }

            AlertDialog.Builder b;
            if (isGeneralType()) {
                b = new AlertDialog.Builder(new ContextThemeWrapper(RentSearchActivity2.this, R.style.AlertDialogTheme));

            } else {
                b = new AlertDialog.Builder(RentSearchActivity2.this, R.style.AlertDialogThemeBlackText);
            }

            if (pendingIndex != 1) {
                b.setTitle(getResources().getString(R.string.sel_prefix) + options.get(pendingIndex).getValue());
            } else {
                b.setTitle(getResources().getString(R.string.select_area) + options.get(pendingIndex).getValue());
            }

            if (options.get(pendingIndex).getMultiple()) {
                for (int i = 0, len = selectedIndexes.get(pendingIndex).size(); i < len; i++) {
                    // Each stored 1 becomes a checked row, and -1 leaves the row unchecked.
                    checkedFlags[i] = selectedIndexes.get(pendingIndex).get(i).equals(1);
                }
                b.setMultiChoiceItems(optionLabels, checkedFlags, new MultiChoiceListener());

            } else {
                // Slot 0 is the checked row. A value of -1 shows no row checked.
                int selectedIndex = selectedIndexes.get(pendingIndex).get(0);
                b.setSingleChoiceItems(optionLabels, selectedIndex, new SingleChoiceListener());
            }

            b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //清除範圍選項
                    String key = options.get(pendingIndex).getKeyName();
                    // City and district skip this step. For a single option whose chosen detail
                    // value has no '%', any stored range for the key is removed. Picking a plain
                    // row therefore drops a range entered earlier.
                    if (!key.equals("city_s") && !key.equals("zipcode_s")) {
                        int selectedIndex = selectedIndexes.get(pendingIndex).get(0);

                        if (!options.get(pendingIndex).getMultiple() && selectedIndex >= 0 && !optionDetailsByIndex.get(pendingIndex).get(selectedIndex).getValue().contains("%")) {
                            rangeManager.removeInputRange(key);
                            refreshOptionLabel(null, selectedIndex);
                            refreshSelectionLabels();
                        }
                    }
                }
            });

            // The dialog is kept in the activity's dialog field, which refreshOptionLabel and
            // MultiChoiceListener read.
            dialog = b.create();

            if (!isGeneralType()) {
                //以下為放大版選單 start
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // The button exists only once the dialog is shown, so its text size is set
                        // in the show callback.
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    }
                });
                //以下為放大版選單 end
            }

            if (options.get(pendingIndex).getMultiple()) {
                dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            dialog.show();
        }
    }

    /*
     * utility class
     */

    public class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens SearchOptionActivity for school or MRT picking, passing the earlier OptsDat
            // JSON when there is one. The result returns through onActivityResult with
            // requestCode.
            logger.debug("onItemClick callback: " + position);
            Intent intent = new Intent(RentSearchActivity2.this, SearchOptionActivity.class);
            String schType = SearchOptionActivity.schoolTypeValue;
            if (isMrtType()) {
                schType = SearchOptionActivity.mrtTypeValue;
            }
            intent.putExtra(SearchOptionActivity.typeExtraKey, schType);

            if (!StringUtils.isEmpty(jsonData)) {
                intent.putExtra(jsonDataType, jsonData);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. loadOptions fills options before the restore calls,
        // because buildSelectionMap walks options. ButterKnife binds the grid before
        // onFilterBarReady fills it. searchButton is assigned before restoreFromExtras, which may
        // call performClick on it.
        super.onCreate(savedInstanceState);
        searchType = getIntent().getStringExtra(typeKey);
        //檢查是不是要叫出選項
        if (isGeneralType()) {
            setContentView(R.layout.search);
        } else {
            setContentView(R.layout.search2);
        }

        ButterKnife.bind(this);
        // objInd 'R' is the objind filter in loadOptions and the value sent with the history and
        // search requests.
        objInd = "R";
        loadOptions();

        //主功能標題
        String titleStr = getString(R.string.btnRent);
        if (isSchoolType()) {
            titleStr = "租屋學校搜尋";
        } else if (isMrtType()) {
            titleStr = "租屋捷運搜尋";
        }

        titleBar = new ToolbarHelper(getActivity())
                .setTitle(titleStr)
                .setNavIcon(R.drawable.ic_down_arrow)
                .setMenuListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //reset arrow
                        View view = findViewById(R.id.eoptions);
                        // Toggles the eoptions panel with a 350 ms fade and a slide by its own
                        // height. When showing, the view becomes visible at animation start; when
                        // hiding, it is set to GONE at the end.
                        boolean isVisible = view.getVisibility() == View.VISIBLE;
                        titleBar.animateArrow(isVisible);

                        // prepare animation to hide or show panel
                        AlphaAnimation alphaAnimation = isVisible ? new AlphaAnimation(1, 0) : new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(350);

                        // listening to toggle panel visibility again
                        final boolean isVisible0 = isVisible;
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (!isVisible0) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setVisibility(isVisible0 ? View.GONE : View.VISIBLE);
                            }
                        });

                        TranslateAnimation translateAnim;
                        if (isVisible) {
                            // Hiding slides from 0 up to -height. Showing slides from -height down
                            // to 0.
                            translateAnim = new TranslateAnimation(0, 0, 0, -view.getHeight());
                        } else {
                            translateAnim = new TranslateAnimation(0, 0, -view.getHeight(), 0);
                        }
                        translateAnim.setDuration(350);

                        //宣告一個animation set
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(translateAnim);
                        view.startAnimation(animationSet);


                    }
                });

        onFilterBarReady();

        searchButton = findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new SearchClickListener());
        restoreLatestOptions();
        restoreFromExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        logger.debug("onActivityResult callback");

        // Only an OK result is used. For requestCode 1 it replaces optTitle, geos and jsonData
        // wholesale, and any absent extra sets its field to null.
        if (!(resultCode == Activity.RESULT_OK)) {
            return;
        }

        if (requestCode == this.requestCode) {
            //restore values from result intent
            String title = resultIntent.getStringExtra("title");
            ArrayList<String> geos = resultIntent.getStringArrayListExtra("geos");

            logger.debug("opts title: " + title);
            logger.debug("opts geos: " + geos);

            this.optTitle = title;
            this.geos = geos;
            this.jsonData = resultIntent.getStringExtra("jsondat");

            refreshSelectionLabels();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. A granted first result continues with searchNearby, and
        // any other result does nothing.
        switch (requestCode) {
            case 1: {
                //SUCCESS
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logger.debug("the gps granted");
                    searchNearby();

                }
                return;
            }
        }
    }

    /**
     * Requests page 1 with 10 history entries for objInd. On success, onHistoryLoaded opens the
     * history list.
     */
    public final void fetchSearchHistory() {
        // Skipped while isRepeatedTap() is true.
        if (isRepeatedTap()) {
            return;
        }

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("objind", objInd);
            params.put("page", String.valueOf(1));
            params.put("offset", String.valueOf(10));
            showLoadingDialog("歷史搜尋資料讀取中");
            new RequestTask(new RequestTask.ContextCallback(getContext()) {
                @Override
                public void onRequestFailed(ApiResult result) {
                    showRequestError(result);

                }
                @Override
                public void onRequestSuccess(ApiResult result) {
                    onHistoryLoaded(result);
                }

            }, "item.search.his", params).execute();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getAppContext(), "網路發生點小問題，無法撈取搜尋歷史紀錄", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the single summary row for the school/MRT picker. Its title depends on the search
     * type, and its sub title is optTitle, or '請選擇' when optTitle is empty.
     */
    public List<Map<String, Object>> buildSelectedList() {
        String key = "區域/路線\n捷運 站名";
        if (isSchoolType()) {
            key = "縣市/區域\n學校分類\n學校名稱";
        }

        Map<String, Object> item = new HashMap<String, Object>();

        item.put("title", key);
        item.put("sub title", StringUtils.isEmpty(optTitle) ? "請選擇" : optTitle);
        item.put("icon", R.drawable.opt);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(item);

        return list;
    }


    /**
     * Restores the last search saved under getOptionsKey(). Saved ranges are set first, because
     * buildSelectionMap reads inputRanges to fill single-option slots. If rebuilding fails, the
     * error is only logged and selectedIndexes keeps its earlier value.
     */
    public final void restoreLatestOptions() {
        Map<String, Object> map = optionManager.loadSearchCondition(getActivity(), getOptionsKey());

        if (map != null && map.size() > 0) {
            inputRanges = (ArrayList<ItemSearchOptonInputRange>) map.get("latestInputRangeData");

            HashMap<String, List<String>> savedJson =
                    (HashMap<String, List<String>>) map.get("latestConditionData");

            try {
                selectedIndexes = buildSelectionMap(savedJson);
                jsonData = (String) map.get("latestOptId");
                optTitle = (String) map.get("latestOptTitle");
                geos = savedJson.get("geo_ranges_s");

                refreshSelectionLabels();

            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * Applies a SearchHistory passed by another screen, after restoreLatestOptions, so it
     * overrides those values. Its JSON data becomes the condition map. sch_l or mrt_l ids become
     * an OptsDat summary; mrt_l wins when both exist, because it is handled second. A true
     * 'search' extra then starts the search at once.
     */
    public final void restoreFromExtras() {
        Bundle b = getIntent().getExtras();

        //for the case from outside
        if (b != null) {
            SearchHistory his = (SearchHistory) b.getSerializable("searchHistory");
            if (his != null) {
                //1) re-build the json key-values
                Gson gson = new Gson();
                HashMap<String, List<String>> savedJson =
                        gson.fromJson(his.getData(), new TypeToken<HashMap<String, List<String>>>() {
                        }.getType());

                //recover school and mrt options
                List<String> schIds = savedJson.get("sch_l");
                if (schIds != null) {
                    OptsDat optsDat = buildSchoolSummary(schIds);
                    this.optTitle = optsDat.getContent();
                    this.geos = savedJson.get("geo_ranges_s");
                    this.jsonData = new Gson().toJson(optsDat);
                }

                List<String> mrtIds = savedJson.get("mrt_l");
                if (mrtIds != null) {
                    OptsDat optsDat = buildMrtSummary(mrtIds);
                    this.optTitle = optsDat.getContent();
                    this.geos = savedJson.get("geo_ranges_s");
                    this.jsonData = new Gson().toJson(optsDat);
                }

                // Reset before reading the extra, so ranges restored from saved options are
                // dropped when the history carries none.
                inputRanges = new ArrayList<ItemSearchOptonInputRange>();
                ArrayList<ItemSearchOptonInputRange> ranges = (ArrayList<ItemSearchOptonInputRange>) b.getSerializable("rangeList");
                if (ranges != null && !ranges.isEmpty()) {
                    inputRanges = ranges;
                }

                //init selection map
                selectedIndexes = buildSelectionMap(savedJson);
                refreshSelectionLabels();
                boolean search = b.getBoolean("search");
                if (search) {
                    searchButton.performClick();
                }
            }
        }
    }

    /**
     * The general layout uses a shared resource key. The other layouts get a key per class and
     * search type; for example, searchType x gives 'RentSearchActivity2_opts_x'.
     */
    public String getOptionsKey() {
        if (isGeneralType()) {
            return getString(R.string.major_opts_key);
        } else {
            return String.format("%s_opts_%s", this.getClass().getSimpleName(), searchType);
        }
    }

    public void showRequestError(ApiResult result) {
        logger.error(String.format("connection err: %s", result.getMessage()));
        showShortToast(getResources().getString(R.string.connection_err));
    }


    /**
     * Parses the 'his' array with Gson and passes it through SearchHistory.trihis. It then starts
     * SearchHistoryListActivity with that list, detailsByKey and options. Parse errors are only
     * logged, and a failed status shows the connection toast.
     */
    public void onHistoryLoaded(ApiResult result) {
        dismissLoadingDialog();
        if (result.scOk()) {
            try {
                JSONObject jsdat = new JSONObject(result.getJsonData());
                logger.debug("jsonObject his :" + jsdat.getString("his"));
                Type listType = new TypeToken<ArrayList<SearchHistory>>() {
                }.getType();
                ArrayList<SearchHistory> searchHisList = new Gson().fromJson(jsdat.getString("his"), listType);
                SearchHistory.trihis(searchHisList);

                Bundle bundle = new Bundle();
                bundle.putString("objind", objInd);
                bundle.putString("page", "1");
                bundle.putString("offset", "20");
                logger.debug("searchHistoryList :" + searchHisList);
                logger.debug("mMajorOption class :" + String.valueOf(options.getClass()));
                logger.debug("mOptionDetails :" + detailsByKey);

                bundle.putSerializable("searchHistoryList", searchHisList);
                bundle.putSerializable("mOptionDetails", detailsByKey);
                bundle.putSerializable("majorOption", options);

                Intent it = new Intent();
                it.putExtras(bundle);
                it.setClass(this, SearchHistoryListActivity.class);
                startActivity(it);

            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        } else {
            showShortToast(getString(R.string.connection_err));
        }
    }


    public class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //找到輸入的編號
            final EditText ET = findViewById(R.id.extid);

            try {

                //check the area is empty or not
                selectedIndexes.get(1).contains(1);

                //check district is empty or not
                Integer floc = selectedIndexes.get(0).get(0);
                // In the general layout, a slot of -1, or city index 21 with an empty keyword,
                // shows a toast and stops the search.
                if (isGeneralType() && (floc.equals(-1) || (floc.equals(21) && ET.getText().toString().equals("")))) {
                    //not input districts and keywords
                    showShortToast("請選擇縣市或輸入關鍵字搜尋");
                    return;
                }
            } catch (Exception e) {
                // An exception in these checks only shows the select-first toast, and the search
                // still continues.
                logger.error(e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.sel_first), Toast.LENGTH_SHORT).show();
            }


            HashMap<String, List<String>> values = buildOptionValues(selectedIndexes);

            // When geos is set, jsonData has to decode to an OptsDat. Its ids are sent as strings
            // under mrt_l for MRT searches and sch_l otherwise, next to geo_ranges_s.
            if (geos != null) {
                values.put("geo_ranges_s", geos);
                //deserialize the geo3334s
                OptsDat optsDat = new Gson().fromJson(jsonData, OptsDat.class);
                List<Long> geo3334s = optsDat.getId();
                List<String> strs = new ArrayList<String>();
                for (Long id : geo3334s) {
                    strs.add(String.valueOf(id));
                }
                values.put((isMrtType() ? "mrt_l" : "sch_l"), strs);
            }

            if (!isGeneralType()) {
                // The school and MRT layouts need at least one geo range, or a toast stops the
                // search.
                if (geos == null || geos.isEmpty()) {
                    Toast.makeText(RentSearchActivity2.this, isMrtType() ? "請至少選擇一個捷運站" : "您尚未選擇學校，請先選擇學校所在位置", Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            //////////    search content    //////////
            List<String> SilImplValue = new ArrayList<String>();
            // A non-empty keyword goes under BODY_mt. The request then asks for page 1 with 8
            // items.
            if (!ET.getText().toString().equals("")) {
                SilImplValue.add(ET.getText().toString());
                values.put("BODY_mt", SilImplValue);
            }
            //////////    search content    //////////

            //////////    page    //////////
            List<String> pageValue = new ArrayList<String>();
            pageValue.add("1");
            values.put("page", pageValue);
            //////////    page    //////////

            //////////    offset    //////////
            List<String> offset = new ArrayList<String>();
            offset.add("8");
            values.put("offset", offset);
            //////////    offset    //////////

            new ItemSearchHistoryStore(objInd);
            // The request id is a fresh value from generateUuid. When a real city is chosen it
            // gets the suffix '-<city index>', so city 3 gives '<id>-3'. The '不限' index gets no
            // suffix.
            extraText = ItemSearchHistoryStore.generateUuid();

            try {
                if (selectedIndexes.get(0).get(0) != -1) {
                    if (selectedIndexes.get(0).get(0) != areaData.getCityNames().length) {
                        extraText = extraText + "-" + String.valueOf(selectedIndexes.get(0).get(0));
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                Dao<Config, Integer> configDao = getMdHelper().getDao(Config.class);

                //get the previous isCode from config table
                List<Config> prevIsCodeList = configDao.query(configDao
                        .queryBuilder()
                        .where()
                        .eq("key", "rentSearchCode")
                        .prepare());

                String prevIsCode = null;
                if (!"".equals(prevIsCodeList.get(0).getValue())) {
                    prevIsCode = prevIsCodeList.get(0).getValue();
                }

                //宣告獨特物件
                final ItemSearchCondition c = new ItemSearchCondition();
                c.setUniqueId(extraText);
                c.setPrevUniqueId(prevIsCode);
                c.setCondition(values);

                showLoadingDialog("搜尋物件中");
                new RequestTask(new RequestTask.ContextCallback(getContext()) {
                    @Override
                    public void onRequestFailed(ApiResult result) {
                        showRequestError(result);
                    }

                    @Override
                    public void onRequestSuccess(ApiResult result) {
                        onSearchResult(result, c);
                    }

                }, "rentItem.search.sort", c).execute();

                // Conditions are saved when the request is sent, not when it succeeds, so
                // restoreLatestOptions brings them back next time either way.
                optionManager.saveSearchCondition(getActivity(), getOptionsKey(), values, inputRanges, jsonData, optTitle);
            } catch (Exception e) {
                // Any failure in the config lookup or request setup only shows a toast.
                Toast.makeText(RentSearchActivity2.this, "Connection error!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a successful status with hits, it stores extraText as the new rentSearchCode, so the next
     * search sends it as the previous id. It then opens RentItemListActivity with the result and
     * the condition. Zero hits sends a named event with a no-results message instead, and a failed
     * status shows the connection toast.
     */
    public void onSearchResult(ApiResult result, ItemSearchCondition c) {
        dismissLoadingDialog();
        try {
            //for all cases
            if (!result.scOk()) {
                logger.debug("status is failed");
                showShortToast(getString(R.string.connection_err));

            } else {
                ItemSearchResult itemSearchResult = new Gson().fromJson(result.getJsonData(), ItemSearchResult.class);
                //new activity
                if (itemSearchResult.getNumFound() > 0) {
                    try {
                        UpdateBuilder<Config, Integer> itemSearchCode = configDao.updateBuilder();
                        itemSearchCode.updateColumnValue("value", extraText)
                                .where()
                                .eq("key", "rentSearchCode");
                        itemSearchCode.update();


                        Bundle bundle = new Bundle();
                        bundle.putString("objind", objInd);
                        bundle.putString("total", itemSearchResult.getNumFound().toString());
                        bundle.putSerializable("itemSearchResult", itemSearchResult);
                        bundle.putSerializable("itemSearchCondition", c);


                        Intent it = new Intent();
                        it.putExtras(bundle);
                        it.setClass(this, RentItemListActivity.class);

                        startActivity(it);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //when found is 0
                } else {
                    sendNamedEvent("很抱歉！目前沒有符合您需求的物件，請放寬搜尋條件或重新搜尋");
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Builds three lists of title/sub title/icon rows that share the same map objects. 'dat' holds
     * every option, 'sdat' holds only city_s and zipcode_s, and 'sdat2' holds the rest. Each sub
     * title is the selectedLabels entry at the option's position, found with indexOf.
     */
    public Map<String, List<Map<String, Object>>> buildOptionLists() {
        List<Map<String, Object>> full = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> area = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> rental = new ArrayList<Map<String, Object>>();

        for (ItemSearchOption option : options) {
            Map<String, Object> node = new HashMap<String, Object>();

            node.put("title", option.getValue());
            node.put("sub title", selectedLabels[options.indexOf(option)]);
            node.put("icon", R.drawable.opt);
            full.add(node);

            // Both sides are interned, so the == checks below match strings with equal text.
            String key = option.getKeyName().intern();
            //city and district options go to the area list
            if (key == "city_s".intern() || key == "zipcode_s".intern()) {
                area.add(node);
            } else {
                rental.add(node);
            }
        }

        Map<String, List<Map<String, Object>>> pack = new HashMap<String, List<Map<String, Object>>>();
        pack.put("dat", full);
        pack.put("sdat", area);
        pack.put("sdat2", rental);
        return pack;
    }
}
