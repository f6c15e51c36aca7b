/*
 * Lets the user pick search places in one of two modes set by an intent extra, and returns them to
 * the caller: schools (city, area, category, school) or transit (region, line, up to five
 * stations). showOptionDialog opens each level with labels from buildChoicesFor, which also sets
 * the shared pendingIndex that the dialog listeners read. The listeners store picks in
 * selectedIndexes and reset lower levels. refreshOptionList then turns picks into CategoryTagView
 * tags in selectedItems, laid out in conditionTable. On confirm the tags, a subtitle and the raw
 * picks go into the result intent, and restoreSelectionsFromIntent reads that JSON back on a later
 * launch.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.data.MrtOptionLine;
import com.zennotia.mobile.data.MrtOptionStation;
import com.zennotia.mobile.data.MrtOptionType;
import com.zennotia.mobile.data.SchoolOption;
import com.zennotia.mobile.data.SchoolOptionType;
import com.zennotia.mobile.ui.OptsDat;
import com.zennotia.mobile.ui.CategoryTagView;
import com.zennotia.mobile.ui.IconTextView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * @deprecated 這個類別已經棄用
 *
 */
@Deprecated
public class SearchOptionActivity extends BaseActivity3 {

  /**
   * Intent extra key that holds the mode; isSchoolMode compares its value with schoolTypeValue,
   * and any other value gives the transit mode.
   */
  public static String typeExtraKey = "type";
  public static String schoolTypeValue = "sch";
  public static String mrtTypeValue = "mrt";
  public static final Logger log =
      LoggerFactory.getLogger(SearchOptionActivity.class);

  /**
   * Header text view created by buildSearchHeader; it stays null until buildLayout runs, which is
   * why setSummaryText checks for null.
   */
  public TextView summaryView;
  /**
   * Table holding the selected tags, set by buildSelectedArea and rebuilt from selectedItems by
   * refreshSelectedViews; positionDialog uses its scroll-view parent to place dialogs.
   */
  public TableLayout conditionTable;
  /**
   * Mode string read from the intent in onCreate; isSchoolMode compares it, so it must be set
   * before any step that branches on the mode.
   */
  public String searchType2;
  /**
   * Tags currently chosen, in display order. Each tag's view tag holds the school id or station
   * sid as a Long, and its data object holds the SchoolOption or MrtOptionStation.
   * buildSelectedArea replaces this list, so tags added before buildLayout are dropped.
   */
  public List<CategoryTagView> selectedItems = new ArrayList<>();
  /**
   * Categories in query order; the schooltype_s choice index points into this list.
   */
  public List<SchoolOptionType> schoolOptionTypes;
  /**
   * Regions in query order; the mrttype_s choice index points into this list, and the iteration
   * order of each region's line collection gives the mrtline_s index.
   */
  public List<MrtOptionType> mrtOptionTypes;

  /**
   * 更新對話盒中指定項目的文字
   *
   * @param range 輸入範圍，可為 null
   * @param index 項目索引
   */
  private void updateOptionLabel(ItemSearchOptonInputRange range, Integer index) {
    // This acts only when the detail list of the open option has an entry at index. optionLabels
    // and dialog must belong to that same option.
    if (optionDetailsByIndex.get(pendingIndex).size() > 0
        && optionDetailsByIndex.get(pendingIndex).size() > index) {
      // With a range, the label becomes the detail name followed by the range description in
      // parentheses; without one, it is the bare name. The adapter is notified because the dialog
      // list was built from the optionLabels array.
      if (range != null) {
        optionLabels[index] = optionDetailsByIndex.get(pendingIndex).get(index).getName()
            + " (" + range.getDesc() + " )";
      } else {
        optionLabels[index] = optionDetailsByIndex.get(pendingIndex).get(index).getName();
      }
      ((BaseAdapter) dialog.getListView().getAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * Static entry point that SingleChoiceListener uses to run updateOptionLabel on the given
   * activity.
   */
  public static void updateOptionLabelFor(SearchOptionActivity activity, ItemSearchOptonInputRange range,
      Integer index) {
    activity.updateOptionLabel(range, index);
  }

  /**
   * 監聽器 for 選取項目
   */
  public class SingleChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Handles a tap in a single-choice dialog for the option at pendingIndex: subIdx is the tapped
     * row and origValue the previous pick or -1. When an upper level changes, the levels below it
     * are reset to [-1] and the tags are cleared, so a stale school or station does not outlive a
     * new city or category.
     */
    @Override
    public void onClick(DialogInterface dialog, final int subIdx) {
      final String keyName = options.get(pendingIndex).getKeyName();

      log.debug(String.format("click at keyName: %s, idx: %s, sub idx: %s", keyName, pendingIndex, subIdx));

      // A single-choice entry is a one-element list whose element 0 is the chosen row, or -1 when
      // nothing is chosen.
      List<Integer> choiced = selectedIndexes.get(pendingIndex);
      final int origValue = choiced.get(0);
      int removeCount = 0;
      int[] removeSubIdxs = null;

      // 針對地區改變時的處理
      if (keyName.equals("city_s") && origValue != subIdx) {
        // removeCount only gates the reset loop below, and removeSubIdxs lists the option
        // positions that drop back to no choice. Example: with city 2, area 5, category 1 and
        // school 0 chosen, picking city 4 leaves city [4] and area, category and school each at
        // [-1].
        removeCount = 3;
        removeSubIdxs = new int[]{
            indexOfKey("zipcode_s"),
            indexOfKey("schooltype_s"),
            indexOfKey("school_s")
        };

        selectedItems.clear();
        refreshSelectedViews();
      }

      // 針對行政區改變時的處理
      else if (keyName.equals("zipcode_s") && origValue != subIdx) {
        log.debug(">>>>>>>>>> click zipcode_s: ");
        removeCount = 2;
        removeSubIdxs = new int[]{
            indexOfKey("schooltype_s"),
            indexOfKey("school_s")
        };

        selectedItems.clear();
        refreshSelectedViews();
      }

      // 針對學校分類改變時的處理
      else if (keyName.equals("schooltype_s") && origValue != subIdx) {
        removeCount = 1;
        removeSubIdxs = new int[]{
            indexOfKey("school_s")
        };

        selectedItems.clear();
        refreshSelectedViews();
      }

      // 針對學校名稱改變時的處理
      else if (keyName.equals("school_s") && origValue != subIdx) {
        // A new school clears all tags; refreshSelectionLabels then adds the newly picked school
        // as a tag.
        selectedItems.clear();
        refreshSelectedViews();
      }

      // 捷運台縣市區改變時的處理
      else if (keyName.equals("mrttype_s") && origValue != subIdx) {
        removeCount = 1;
        removeSubIdxs = new int[]{
            indexOfKey("mrtline_s")
        };
        // 移除不屬於新選縣市區的車站
        MrtOptionType selectedType = mrtOptionTypes.get(subIdx);
        removeItemsOutsideCity(selectedType.getCityCode());
      }

      if (removeCount > 0) {
        // 更新 selectedIndexes
        for (int k : removeSubIdxs) {
          // A fresh list for each option, so the reset entries do not share one list object.
          List<Integer> cmap = new ArrayList<>();
          cmap.add(-1);
          selectedIndexes.put(k, cmap);
        }
      }

      // 放入使用者選擇項目
      choiced.set(0, subIdx);

      // 若捷運線路變更，則清除已選車站項目
      if (keyName.equals("mrtline_s") && (origValue == -1 || origValue != subIdx)) {
        // 清除捷運選取
        log.debug("clearChoiced callback");
        // clearChoices reads the line choice stored just above, so the station list is sized to
        // the newly chosen line, with one -1 per station.
        clearChoices("mrtstation_s");
      } else if (keyName.equals("mrttype_s") && origValue != subIdx) {
        // 清除捷運子項目的選取
        int idx = indexOfKey("mrtstation_s");
        // After a region change the station choice becomes a single -1, which reads as nothing
        // selected until a line is chosen again.
        List<Integer> list = new ArrayList<>();
        list.add(-1);
        selectedIndexes.put(idx, list);
      }

      // 更新選取項目
      updateOptionLabelFor(SearchOptionActivity.this, null, subIdx);

      // 更新顯示項目
      refreshOptionList();
    }

  }

  /**
   * 監聽器 for 多選項目
   */
  public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Handles a check change in the station dialog; which indexes both the stations of the chosen
     * line and the station choice list, which clearChoices sized alike. A check is refused once
     * five tags exist: with five tags selectSize is 5 > 4, so the row is unchecked in checkedFlags
     * and in the list view, and a toast is shown. Unchecking stores -1 and removes the matching
     * tag at once, while a new check becomes a tag when refreshOptionList reaches
     * refreshSelectionLabels.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
      log.debug("mRealTimeSelect: " + pendingIndex);

      ItemSearchOption pendingOption = options.get(pendingIndex);
      List<Integer> choicedData = selectedIndexes.get(pendingIndex);
      log.debug("choicedData size: " + choicedData.size() + ", name: " + pendingOption.getKeyName());
      if (isChecked) {

        String keyName = pendingOption.getKeyName();
        // The count covers tags from any line, not only the line shown in this dialog.
        int selectSize = selectedItems.size();
        if (keyName.equals("mrtstation_s")) {
          if (selectSize > 4) {
            // Fail: 超過五個
            checkedFlags[which] = false;
            SearchOptionActivity.this.dialog.getListView().setItemChecked(which, false);
            Toast.makeText(getActivity(), "捷運站名選擇五個是上限",
                Toast.LENGTH_SHORT).show();
          } else {
            choicedData.set(which, 1);
          }
        } else {
          choicedData.set(which, 1);
        }
      } else {
        choicedData.set(which, -1);
        // Removes the tag for the station at this row, if there is one, through
        // removeSelectedItem.
        removeMrtStationAt(which);
      }
      refreshOptionList();
    }

  }

  /**
   * 按鈕監聽類別 for 移除標籤
   */
  public class RemoveListener implements CategoryTagView.BadgeClickListener {
    /**
     * Called when a tag's badge is tapped; the tag is removed together with any choice entry that
     * points at it.
     */
    @Override
    public void onBadgeClick(CategoryTagView ctv) {
      removeSelectedItem(ctv);
    }
  }

  /**
   * 移除選擇的項目
   *
   * @param ctv 選定
   */
  public void removeSelectedItem(CategoryTagView ctv) {
    // Resetting the choice entry matters because refreshSelectionLabels re-adds a tag for every
    // chosen school or station. A tag removed while its entry is still set would come back on the
    // next refresh.
    clearChoiceFor(ctv);
    selectedItems.remove(ctv);
    // The parent is the row that refreshSelectedViews put the tag in. A row left empty is removed
    // from the table too, and refreshSelectedViews then rebuilds every row from selectedItems.
    ViewGroup parent = (ViewGroup) ctv.getParent();
    parent.removeView(ctv);

    // 全部移除了，則本身也一併移除
    if (parent.getChildCount() == 0) {
      ViewGroup realParent = (ViewGroup) parent.getParent();
      realParent.removeView(parent);
    }
    refreshSelectedViews();
  }

  /**
   * 重設標籤對應的選取索引
   *
   * @param ctv 標籤
   */
  private void clearChoiceFor(CategoryTagView ctv) {
    // Tags store their id as a Long, matching what addSchoolItem, addMrtStations and
    // restoreSelectionsFromIntent set.
    long id = (Long) ctv.getTag();
    // In school mode the single school choice is reset only when the school it currently resolves
    // to has this tag's id.
    if (isSchoolMode()) {
      List<Integer> schoolChoice = getChoiceList("school_s");
      if (schoolChoice.get(0) != -1) {
        SchoolOption school = getSelectedSchool();
        if (school != null && school.getId() == id) {
          schoolChoice.set(0, -1);
        }
      }
      return;
    }
    // In transit mode, each station entry of the current line whose sid matches is reset. The loop
    // stops at the shorter list because after a region change the choice list is a single -1,
    // while the line may hold many stations.
    List<Integer> choices = getChoiceList("mrtstation_s");
    List<MrtOptionStation> stations = getSelectedMrtStationsForLine();
    for (int k = 0; k < choices.size() && k < stations.size(); k++) {
      if (stations.get(k).getSid() == id) {
        choices.set(k, -1);
      }
    }
  }

  /**
   * 移除選擇的捷運站牌
   *
   * @param idxInSubOptions 選擇項目對應的索引
   */
  public void removeMrtStationAt(int idxInSubOptions) {
    // The index is a row of the station dialog, so it maps into the current line's stations. Only
    // the first tag with that sid is removed, and nothing happens if no tag matches.
    List<MrtOptionStation> curStationList = getSelectedMrtStationsForLine();
    MrtOptionStation station = curStationList.get(idxInSubOptions);
    long rmSid = station.getSid();
    for (int k = 0; k < selectedItems.size(); k++) {
      CategoryTagView ctv = selectedItems.get(k);
      int sid = ((Long) ctv.getTag()).intValue();
      if (sid == rmSid) {
        removeSelectedItem(ctv);
        break;
      }
    }
  }

  /**
   * 依2個條件取得所有學校:<br/>
   * 學校分類<br/>
   * 行政區
   *
   * @return 學校清單
   */
  public List<SchoolOption> getFilteredSchools() {
    // Requires a chosen category, since a -1 here would make the list lookup fail. Schools of that
    // category are kept when their zipcode equals the chosen area's zipcode, in the category's own
    // order; that is the order the school dialog shows and school_s indexes.
    int curTypeIdx = getChoiceList("schooltype_s").get(0);
    String zipcode = getSelectedZipcode();
    SchoolOptionType curType = schoolOptionTypes.get(curTypeIdx);
    List<SchoolOption> resultOptions = new ArrayList<>();
    Collection<SchoolOption> localOptions = curType.getSchoolOptions();
    for (SchoolOption option : localOptions) {
      if (option.getZipcode().equals(zipcode)) {
        resultOptions.add(option);
      }
    }
    return resultOptions;
  }

  /**
   * 取得所選車站
   *
   * @return 所選取車站列表
   */
  public List<MrtOptionStation> getSelectedMrtStations() {
    // Entry k of the station choice list pairs with station k of the current line, and every entry
    // other than -1 counts as chosen. Example: entries [-1, 1, -1, 1] over stations A, B, C, D
    // give B and D.
    List<MrtOptionStation> stations = new ArrayList<>();
    List<MrtOptionStation> lineStations = getSelectedMrtStationsForLine();
    List<Integer> choiceList = getChoiceList("mrtstation_s");
    for (int k = 0; k < choiceList.size(); k++) {
      int sel = choiceList.get(k);
      if (sel != -1) {
        stations.add(lineStations.get(k));
      }
    }

    return stations;
  }

  /**
   * 取得選擇的郵遞區號
   *
   * @return 郵遞區號
   */
  public String getSelectedZipcode() {
    // Both city_s and zipcode_s must be chosen; the area index picks from the zipcode array of the
    // chosen city.
    int cityCode = getChoiceList("city_s").get(0);
    int zipcodeCode = getChoiceList("zipcode_s").get(0);
    String[] zipcodes = areaData.getZipcodes(cityCode);
    return zipcodes[zipcodeCode];
  }

  /**
   * 取得所選路線的所有車站
   *
   * @return 車站列表
   */
  public List<MrtOptionStation> getSelectedMrtStationsForLine() {
    // Returns an empty list when the region or the line is unset.
    List<MrtOptionStation> stationList = new ArrayList<>();

    // Fail: 沒有選取捷運台縣市區
    int curTypeIdx = getChoiceList("mrttype_s").get(0);
    if (curTypeIdx == -1) {
      return stationList;
    }

    // Fail: 沒有選取捷運線路
    int curLineIdx = getChoiceList("mrtline_s").get(0);
    if (curLineIdx == -1) {
      return stationList;
    }

    MrtOptionType curType = mrtOptionTypes.get(curTypeIdx);
    // The line index counts lines in the iteration order of the region's collection, the same
    // order buildChoicesFor and refreshSelectionLabels use, so all three stay in step.
    MrtOptionLine[] subOptions = curType.getMrtOptionLines().toArray(new MrtOptionLine[0]);
    MrtOptionLine curLine = subOptions[curLineIdx];

    stationList = new ArrayList<>(curLine.getMrtOptionStations());

    return stationList;
  }

  /**
   * 取得學校分類，查詢失敗時回傳空清單
   *
   * @return 學校分類
   */
  public List<SchoolOptionType> loadSchoolOptionTypes() {
    // Any exception, not only SQL errors, yields an empty list and a warning.
    List<SchoolOptionType> types;
    try {
      Dao<SchoolOptionType, Integer> typeDao = getMdHelper().getDao(SchoolOptionType.class);
      types = typeDao.queryForAll();
    } catch (Exception e) {
      types = new ArrayList<>();
      log.warn(e.getMessage());
    }

    return types;
  }

  /**
   * 取得捷運縣市區，查詢失敗時回傳空清單
   *
   * @return 捷運縣市區列表
   */
  public List<MrtOptionType> loadMrtOptionTypes() {
    // Only SQLException is caught here; other exceptions propagate to the caller.
    List<MrtOptionType> types;
    try {
      Dao<MrtOptionType, Integer> typeDao = getMdHelper().getDao(MrtOptionType.class);
      types = typeDao.queryForAll();
    } catch (SQLException e) {
      types = new ArrayList<>();
      log.warn(e.getMessage());
    }

    return types;
  }

  /**
   * Reads the flag from the option at pendingIndex rather than from the argument, so
   * buildChoicesFor must have set pendingIndex first.
   */
  public boolean isMultipleOption(ItemSearchOption option) {
    return options.get(pendingIndex).getMultiple();
  }

  /**
   * 依確認鍵值取得索引
   *
   * @param key 確認鍵值
   * @return 搜尋項目索引
   */
  public int indexOfKey(String key) {
    // Linear search by key name that returns -1 when the key is absent, for example a school key
    // in transit mode.
    for (int k = 0; k < options.size(); k++) {
      if (options.get(k).getKeyName().equals(key)) {
        return k;
      }
    }
    return -1;
  }

  /**
   * 建立搜尋選項
   *
   * @return 搜尋選項清單
   */
  public List<ItemSearchOption> buildSearchOptions() {
    // The positions built here are what the fixed pendingIndex values in buildChoicesFor rely on.
    // In school mode buildChoicesFor expects city at 0 and area at 1 from queryOptionsFromDb, then
    // category at 2 and school at 3. In transit mode region, line and stations sit at 0, 1 and 2.
    // The category or region list is loaded here as well, before any dialog needs it.
    List<ItemSearchOption> options;
    if (isSchoolMode()) {
      List<ItemSearchOption> list;

      // 取得分類選項
      schoolOptionTypes = loadSchoolOptionTypes();
      list = queryOptionsFromDb();
      ItemSearchOption opt1 = new ItemSearchOption();
      opt1.setMultiple(false);
      opt1.setKeyName("schooltype_s");
      opt1.setValue("學校分類");
      list.add(opt1);

      // 學校名選項
      ItemSearchOption opt2 = new ItemSearchOption();
      opt2.setMultiple(false);
      opt2.setKeyName("school_s");
      opt2.setValue("學校名稱");
      list.add(opt2);

      options = list;
    } else {
      // 捷運搜尋內容
      mrtOptionTypes = loadMrtOptionTypes();
      List<ItemSearchOption> option_list = new ArrayList<ItemSearchOption>();
      ItemSearchOption opt = new ItemSearchOption();
      opt.setMultiple(false);
      opt.setKeyName("mrttype_s");
      opt.setValue("縣市區域");
      option_list.add(opt);
      opt = new ItemSearchOption();
      opt.setMultiple(false);
      opt.setKeyName("mrtline_s");
      opt.setValue("捷運路線");
      option_list.add(opt);
      opt = new ItemSearchOption();
      // Stations are the only multi-choice option.
      opt.setMultiple(true);
      opt.setKeyName("mrtstation_s");
      opt.setValue("捷運站名");
      option_list.add(opt);
      options = option_list;
    }

    return options;
  }

  /**
   * 建立清單資訊
   *
   * @return 清單資訊
   */
  public List<Map<String, Object>> buildDisplayItems() {
    // Labels are refreshed first so that each row's subtitle reflects the current choices.
    // refreshOptionList calls this for that refresh and does not keep the returned list.
    refreshSelectionLabels();

    List<Map<String, Object>> selectedList = new ArrayList<>();
    for (ItemSearchOption option : options) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("title", option.getValue());
      map.put("sub title", selectedLabels[options.indexOf(option)]);
      map.put("icon", R.drawable.list_dot_02);
      selectedList.add(map);
    }

    return selectedList;
  }

  /**
   * 還原捷運搜尋條件
   */
  public void restoreMrtSelection(List<MrtOptionStation> stations) {

    // Needs a non-empty list; the last station's line and region decide the restored choices. The
    // region is matched by id among freshly loaded types, and lineIdx counts lines until one
    // matches by id. Example: lines A, B, C and a station on B give lineIdx 0, then 1, and the
    // loop stops at 1. If no region matches, both indexes stay -1. Station choices are not
    // restored, because the tags already carry them.
    int lastIdx = stations.size() - 1;
    MrtOptionLine line = stations.get(lastIdx).getMrtOptionLine();
    MrtOptionType type = line.getMrtOptionType();

    int typeIdx = -1;
    int lineIdx = -1;
    List<MrtOptionType> optionTypes;

    // 回復捷運路線類型
    optionTypes = loadMrtOptionTypes();
    for (int k = 0; k < optionTypes.size(); k++) {
      MrtOptionType opType = optionTypes.get(k);
      if (opType.getId().equals(type.getId())) {
        // 找不到路線時停在最後一條
        Iterator<MrtOptionLine> lines = opType.getMrtOptionLines().iterator();
        while (lines.hasNext()) {
          lineIdx++;
          if (lines.next().getId().equals(line.getId())) {
            break;
          }
        }
        typeIdx = k;
        break;
      }
    }

    getChoiceList("mrttype_s").set(0, typeIdx);
    getChoiceList("mrtline_s").set(0, lineIdx);
  }

  /**
   * 還原學校搜尋條件
   */
  public void restoreSchoolSelection(List<SchoolOption> results) {
    // Uses only the first school, so results must not be empty. The city name derived from its
    // zipcode is looked up in the city array, and the area index is the zipcode's position in the
    // key order of the city's map. Example: keys iterate 100, 103, 106 and the school zipcode is
    // 103, so zipIdx ends at 1. The school choice itself is left unset.
    SchoolOption firstResult = results.get(0);
    String zipcode = firstResult.getZipcode();
    String area = areaData.getCityAndArea(firstResult.getZipcode())[0];

    String[] cities = areaData.getCities();

    int cityIdx = -1;
    for (int k = 0; k < cities.length; k++) {
      if (cities[k].equals(area)) {
        cityIdx = k;
        break;
      }
    }

    Map<String, String> zipcodeMap = areaData.getZipcodeMap(cityIdx);
    // 找不到郵遞區號時停在最後一筆
    int zipIdx = -1;
    for (String key : zipcodeMap.keySet()) {
      zipIdx++;
      if (key.equals(zipcode)) {
        break;
      }
    }

    // 取得選項設定，並進行還原
    getChoiceList("city_s").set(0, cityIdx);
    getChoiceList("zipcode_s").set(0, zipIdx);


    // 取得學校分類
    List<SchoolOptionType> optionTypes = loadSchoolOptionTypes();
    int schoolTypeIdx = -1;
    for (int k = 0; k < optionTypes.size(); k++) {
      SchoolOptionType type = optionTypes.get(k);
      if (type.getId().equals(firstResult.getSchoolOptionType().getId())) {
        schoolTypeIdx = k;
        break;
      }
    }

    getChoiceList("schooltype_s").set(0, schoolTypeIdx);
  }

  /**
   * 定位對話盒訊息
   *
   * @param dialog 對話盒
   */
  public void positionDialog(AlertDialog dialog) {
    // Places the dialog just below the tag area: y is the on-screen bottom edge of
    // conditionTable's scroll-view parent, and the height is what remains of the display. Example:
    // display height 1920 and bottom edge 600 give y 600 and height 1320. The method reads
    // on-screen bounds, so it is called after the dialog is shown and the layout has been
    // measured.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int height = dm.heightPixels;

    Rect outRect = new Rect();
    HorizontalScrollView parent = (HorizontalScrollView) conditionTable.getParent();
    parent.getGlobalVisibleRect(outRect);
    int btm = outRect.bottom;
    log.debug(">>> btm: " + btm);
    log.debug(">>> height - btm: " + height + "-" + btm);

    // 取得window設定
    android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.y = btm;
    lp.height = height - btm;

    dialog.getWindow().setAttributes(lp);
  }

  /**
   * 更新選中項目
   */
  public void refreshSelectionLabels() {
    // Rebuilds one label per option. As side effects it updates the summary text and adds tags for
    // the chosen school or stations. Area and line labels read the city or region entry and index
    // into the same collections the dialogs were built from.
    selectedLabels = new String[options.size()];

    for (int k = 0; k < selectedLabels.length; k++) {
      ItemSearchOption option = options.get(k);
      List<Integer> subSelect = selectedIndexes.get(k);

      String keyName = option.getKeyName();

      // 選項不存在的處理方式
      if (option.getMultiple()) {

        // 多選項不存在的處理方式
        boolean nonSelected = true;
        for (Integer subIdx : subSelect) {
          if (subIdx > -1) {
            nonSelected = false;
            break;
          }
        }
        // 請選擇
        selectedLabels[k] = getString(R.string.please_select);
        // The placeholder is written first and kept only when no entry is above -1; otherwise the
        // key branch below overwrites it.
        if (nonSelected) continue;
      } else {
        // 選項不存在的處理方式
        if (selectedIndexes.get(k).get(0) == -1) {
          // 請選擇
          selectedLabels[k] = getString(R.string.please_select);
          continue;
        }
      }

      // 縣市
      if (keyName.equals("city_s")) {
        selectedLabels[k] = areaData.getCityName(selectedIndexes.get(k).get(0));
      }

      // 地區
      else if (keyName.equals("zipcode_s")) {
        int cityCode = indexOfKey("city_s");
        // Area names come from the value order of the city's zipcode map, the same order used to
        // build the area dialog, so the stored index picks the name that was tapped. The summary
        // then reads "city / area".
        String[] zipcodes = areaData.getZipcodeMap(selectedIndexes.get(cityCode).get(0)).values().toArray(new String[0]);
        selectedLabels[k] = zipcodes[selectedIndexes.get(k).get(0)];

        setSummaryText(String.format("%s / %s",
            areaData.getCityName(selectedIndexes.get(cityCode).get(0)), selectedLabels[k]));
      }

      // 學校類別
      else if (keyName.equals("schooltype_s")) {
        int selIdx = selectedIndexes.get(k).get(0);
        selectedLabels[k] = schoolOptionTypes.get(selIdx).getTitle();
      }

      // 學校名稱
      else if (keyName.equals("school_s")) {
        List<SchoolOption> schools = getFilteredSchools();
        int selIdx = selectedIndexes.get(k).get(0);
        String school = schools.get(selIdx).getName();
        selectedLabels[k] = school;

        // A school label also adds its tag; addSchoolItem skips ids already present, so repeated
        // refreshes do not duplicate it.
        addSchoolItem(getSelectedSchool());
      }

      // 捷運台縣市
      else if (keyName.equals("mrttype_s")) {
        int typeIdx = selectedIndexes.get(k).get(0);
        String title = mrtOptionTypes.get(typeIdx).getTitle();
        selectedLabels[k] = title;

        setSummaryText(title);
      }

      // 捷運台路線
      else if (keyName.equals("mrtline_s")) {
        int typeIdx = indexOfKey("mrttype_s");
        // Line titles are read in the region's collection order, so the region entry must be set
        // whenever a line is.
        MrtOptionLine[] lines = mrtOptionTypes.get(selectedIndexes.get(typeIdx).get(0)).getMrtOptionLines().toArray(new MrtOptionLine[0]);
        int lineIdx = selectedIndexes.get(k).get(0);
        selectedLabels[k] = lines[lineIdx].getTitle();
      }

      // 捷運台站
      else if (keyName.equals("mrtstation_s")) {

        List<String> stationNames = new ArrayList<>();
        List<MrtOptionStation> stations = getSelectedMrtStations();

        for (MrtOptionStation station : stations) {
          stationNames.add(station.getStation());
        }
        selectedLabels[k] = StringUtils.join(stationNames, "、");

        // Chosen station names are joined with "、" and the stations are added as tags.
        // addMrtStations skips sids already tagged, so tags from earlier lines stay alongside the
        // new ones.
        addMrtStations(stations);
      }
    }
  }

  /**
   * 還原對話盒中選擇的內容
   */
  public void restoreSelectionsFromIntent() {

    // 取得json格式
    String json = getIntent().getStringExtra(jsonDataType);
    // The JSON comes from the extra named by jsonDataType and has the same shape as the jsondat
    // extra built on confirm. Blank text, a null parse result or an empty id list leaves the
    // screen in its fresh state.
    if (StringUtils.isBlank(json)) {
      return;
    }
    // 轉成 java 物件
    OptsDat optsDat = new Gson().fromJson(json, OptsDat.class);
    if (optsDat == null) {
      return;
    }

    // 取得名稱代碼
    List<?> ids = optsDat.getId();
    if (ids.isEmpty()) {
      return;
    }
    log.debug("ids[] : " + ids.toString());

    // 還原下拉式選單選擇的內容
    if (optsDat.getCond() != null) {
      // A stored choice map replaces selectedIndexes as a TreeMap. When the map is absent, the
      // choices are rebuilt below from the loaded records instead.
      selectedIndexes = new TreeMap<>(optsDat.getCond());
    }
    setSummaryText(optsDat.getContent());

    // 顯示學校選擇到目前為止內容
    if (isSchoolMode()) {
      // Schools are fetched with an IN query on id, and each one becomes a tag set up the same way
      // as in addSchoolItem, including setVisible(false). Any failure is logged and the restore
      // stops there.
      Object[] idsObj = ids.toArray(new Object[0]);

      try {
        Dao<SchoolOption, Long> sdao = getMdHelper().getDao(SchoolOption.class);
        Where<SchoolOption, Long> where = sdao.queryBuilder().where();
        List<SchoolOption> results = sdao.query(where.in("id", idsObj).prepare());

        for (SchoolOption m : results) {
          CategoryTagView ctv = new CategoryTagView(this);
          ctv.setTag(m.getId());
          ctv.setTexts(m.getSchoolOptionType().getTitle(), m.getName());
          ctv.setHand(new RemoveListener());
          ctv.setDat(m);
          ctv.setVisible(false);
          selectedItems.add(ctv);
        }

        refreshSelectedViews();

        // 還原學校條件
        if (optsDat.getCond() == null) {
          restoreSchoolSelection(results);
        }
      } catch (Exception e) {
        log.error(e.getMessage());
      }
    }
    // 顯示捷運選擇到目前為止內容
    else {
      try {
        // Stations are fetched with an IN query on sid and tagged the same way as in
        // addMrtStations.
        Object[] idsObj = ids.toArray(new Object[0]);

        Dao<MrtOptionStation, Long> sdao = getMdHelper().getDao(MrtOptionStation.class);
        Where<MrtOptionStation, Long> where = sdao.queryBuilder().where();
        List<MrtOptionStation> results = sdao.query(where.in("sid", idsObj).prepare());

        for (MrtOptionStation m : results) {
          CategoryTagView ctv = new CategoryTagView(this);
          ctv.setTag(m.getSid());
          ctv.setTexts(m.getMrtOptionLine().getTitle(), m.getStation());
          ctv.setHand(new RemoveListener());
          ctv.setDat(m);
          selectedItems.add(ctv);
        }

        refreshSelectedViews();

        // 還原捷運條件
        if (optsDat.getCond() == null) {
          restoreMrtSelection(results);
        }
      } catch (Exception e) {
        log.error(e.getMessage());
      }
    }
  }

  /**
   * 顯示指定選項的選擇對話盒
   *
   * @param key 選項鍵值
   */
  public void showOptionDialog(final String key) {
    // buildChoicesFor also sets pendingIndex and shows a toast when a prerequisite is missing; in
    // that case it returns null and no dialog opens.
    String[] choices = buildChoicesFor(key);
    if (choices == null) {
      return;
    }
    optionLabels = choices;
    if (key.equals("mrtstation_s")) {
      log.debug("mrtstation_s callback new resize");
      // A fresh flag array sized to the labels. The dialog reads it as the checked state, and
      // MultiChoiceListener writes into it when it refuses a check.
      checkedFlags = new boolean[optionLabels.length];
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this, 2132017479);
    // The title is the select prompt followed by the option's display name.
    builder.setTitle(getResources().getString(R.string.please_select) + options.get(pendingIndex).getValue());
    ItemSearchOption option = options.get(pendingIndex);
    if (isMultipleOption(option)) {
      // 還原已勾選的項目
      int size = selectedIndexes.get(pendingIndex).size();
      for (int k = 0; k < size; k++) {
        checkedFlags[k] = selectedIndexes.get(pendingIndex).get(k).equals(1);
      }
      builder.setMultiChoiceItems(optionLabels, checkedFlags, new MultiChoiceListener());
    } else {
      // The single-choice list preselects the stored index; -1 preselects no row.
      builder.setSingleChoiceItems(optionLabels, selectedIndexes.get(pendingIndex).get(0), new SingleChoiceListener());
    }

    // The negative button closes the dialog and opens the next level: city, then area, category
    // and school, or region, then line and stations. The last level only closes.
    builder.setNegativeButton(2131951733, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // 自動開啟下一層選單
        if (isSchoolMode()) {
          if (key.equals("city_s")) {
            showOptionDialog("zipcode_s");
          } else if (key.equals("zipcode_s")) {
            showOptionDialog("schooltype_s");
          } else if (key.equals("schooltype_s")) {
            showOptionDialog("school_s");
          }
          return;
        }
        if (key.equals("mrttype_s")) {
          showOptionDialog("mrtline_s");
        } else if (key.equals("mrtline_s")) {
          showOptionDialog("mrtstation_s");
        }
      }
    });

    // The dialog is kept in the shared field so the listeners and updateOptionLabel can reach its
    // list view.
    dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The button can be fetched only once the dialog is showing, so its text size is set in
        // the show listener.
        SearchOptionActivity.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16.0F);
      }
    });
    if (isMultipleOption(option)) {
      dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    // Window features must be requested before show().
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.show();
    // Positioning follows show() so that the window attributes exist to be changed.
    positionDialog(dialog);
  }

  /**
   * Fills options and selectedIndexes in step: position k in options gets key k in
   * selectedIndexes, starting at [-1], plus one empty detail list that optionDetailsByIndex and
   * detailsByKey share as the same object. The positions line up only when options starts empty.
   * The refresh at the end finds every choice at -1, so it writes placeholders only and adds no
   * tags.
   */
  @Override
  public void loadOptions() {

    // 搜尋項目
    List<ItemSearchOption> optionsList = buildSearchOptions();


    if (!optionsList.isEmpty()) {
      for (int k = 0; k < optionsList.size(); k++) {

        ItemSearchOption option = optionsList.get(k);
        String keyName = option.getKeyName();

        // 因為行政區會根據縣市自動產生，所以強制設定為false
        if (keyName.equals("zipcode_s")) {
          option.setMultiple(false);
        }

        // 設定預設選項
        List<Integer> default_indexes = new ArrayList<>();
        default_indexes.add(-1);

        // 紀錄各選項索引與子索引對應關係，如option 0 > 縣市
        options.add(option);

        // 複製選項清單副本
        List<ItemSearchOptionDetail> defaultDetailList = new ArrayList<>();
        optionDetailsByIndex.put(k, defaultDetailList);
        detailsByKey.put(keyName, defaultDetailList);

        // 設定選項真對應的預設子選項
        selectedIndexes.put(k, default_indexes);
      }

      // 更新(呼叫)搜尋項目
      refreshOptionList();
    }

  }

  /**
   * 取得縣市、郵遞區號選項
   *
   * @return 項目清單
   */
  public List<ItemSearchOption> queryOptionsFromDb() {
    // Selects rows with objind S whose key is city_s or zipcode_s, sorted by sort ascending. On an
    // SQL error the empty list is returned and school mode keeps only its two fixed options.
    List<ItemSearchOption> optionList = new ArrayList<>();
    Dao<ItemSearchOption, Integer> dao;
    try {
      dao = getMdHelper().getDao(ItemSearchOption.class);
      Where<ItemSearchOption, Integer> where = dao.queryBuilder().orderBy("sort", true).where();
      Where<ItemSearchOption, Integer> ands = where.and(
          where.eq("objind", "S"), where.in("keyName", "city_s", "zipcode_s"));
      PreparedQuery<ItemSearchOption> prepare = ands.prepare();
      List<ItemSearchOption> temp = dao.query(prepare);
      optionList = temp;
    } catch (SQLException e) {
      log.warn(e.getMessage());
    }

    return optionList;
  }

  public void refreshOptionList() {
    buildDisplayItems();
  }

  /**
   * 取得搜尋選項
   *
   * @param name 鍵值
   * @return 選項明細
   */
  public List<Integer> getChoiceList(String name) {
    // Returns the live list stored in selectedIndexes, so a caller that sets an element changes
    // the stored choice. It returns null when the key is not among the options.
    List<Integer> list = null;

    for (int k = 0; k < options.size(); k++) {
      ItemSearchOption opt = options.get(k);
      if (opt.getKeyName().equals(name)) {
        list = selectedIndexes.get(k);
        break;
      }
    }
    return list;
  }

  /**
   * 取得選取的學校
   */
  public SchoolOption getSelectedSchool() {
    // Returns null when the category or school is unset or no school matches the area and
    // category; otherwise it returns the school at the stored index of the filtered list.
    List<SchoolOption> results;
    // Fail: 沒有選取學校類別
    if (getChoiceList("schooltype_s").get(0) == -1) {
      return null;
    }

    results = getFilteredSchools();
    if (results.isEmpty()) {
      return null;
    }

    // Fail: 沒有學校名稱
    if (getChoiceList("school_s").get(0) == -1) {
      return null;
    }

    // success
    int selected = getChoiceList("school_s").get(0);
    return results.get(selected);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The mode must be set here, before the title and every later step branch on isSchoolMode.
    searchType2 = intent.getStringExtra(typeExtraKey);
    log.debug("mType: " + searchType2);

    setContentView(R.layout.search_condition);

    // 在toolbar設置標題
    String title = isSchoolMode() ? "學校搜尋" : "捷運搜尋";
    ToolbarHelper tbHelper = new ToolbarHelper(this);
    tbHelper.setTitle(title).setCloseListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });

    // Confirm needs at least one tag. It then returns title (the subtitle), geos (one coordinate
    // string per tag), jsondat (ids, subtitle, summary text and the raw choice map) and status
    // (the choice map) with RESULT_OK.
    Button btn_action = (Button) findViewById(R.id.btn_action);
    btn_action.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        log.debug("confirm callback");

        // 把資料用 geos 傳回去
        ArrayList<String> latlngList = new ArrayList<>();
        List<Long> sids = new ArrayList<>();

        // 學校模式下
        if (isSchoolMode()) {

          // 檢查選擇的學校不能為空
          if (selectedItems.isEmpty()) {
            Toast.makeText(SearchOptionActivity.this, "請先選擇學校", Toast.LENGTH_SHORT).show();
            return;
          }

          for (CategoryTagView ctv : selectedItems) {
            SchoolOption schoolOption = (SchoolOption) ctv.getDat();
            latlngList.add(schoolOption.latlngAsStr());
            sids.add(schoolOption.getId());
          }
        }

        // 捷運台模式下
        else {

          // 檢查選擇的捷運站不能為空
          if (selectedItems.isEmpty()) {
            Toast.makeText(SearchOptionActivity.this, "請先選擇捷運站名", Toast.LENGTH_SHORT).show();
            return;
          }

          for (CategoryTagView ctv : selectedItems) {
            MrtOptionStation mrtStation = (MrtOptionStation) ctv.getDat();
            latlngList.add(mrtStation.latlngAsStr());
            sids.add(mrtStation.getSid());
          }
        }

        OptsDat optsDat = new OptsDat();
        optsDat.setId(sids);
        optsDat.setSubject(buildSubtitle());
        optsDat.setContent(summaryView.getText().toString());
        optsDat.setCond(selectedIndexes);

        // 重新設置選擇結果
        Intent it = new Intent();
        it.putExtra("title", buildSubtitle());
        it.putStringArrayListExtra("geos", latlngList);

        it.putExtra("jsondat", new Gson().toJson(optsDat));
        // The status map is built here only for the debug log.
        Map<String, List<String>> idxStatus = buildStatusMap();
        log.debug(">> idxStatus: " + idxStatus);
        log.debug(">> combind subtitle: " + buildSubtitle());
        it.putExtra("status", selectedIndexes);
        setResult(RESULT_OK, it);
        closeActivity();
      }
    });

    // Order matters: loadOptions fills options and choices first, and buildLayout then creates
    // summaryView and conditionTable and resets selectedItems. Only after that can the restore add
    // tags that are kept.
    loadOptions();
    buildLayout();

    // 還原所選內容
    restoreSelectionsFromIntent();

    // 若尚未選擇任何項目，則自動出現第一層選單
    conditionTable.post(new Runnable() {
      @Override
      public void run() {
        if (selectedItems.isEmpty()) {
          if (isSchoolMode()) {
            showOptionDialog("city_s");
          } else {
            showOptionDialog("mrttype_s");
          }
        }
      }
    });
  }

  // 根據Key取得對應選擇的清單內容
  public String[] buildChoicesFor(final String key) {
    // Sets pendingIndex to the option's fixed position and returns the dialog labels, or returns
    // null after a toast when an upper level is unset or nothing matches. The label order defines
    // the indexes stored later, so each branch lists items in the order that the later lookups
    // use.
    String[] subChoices = null;

    // 縣市選單
    if (key.equals("city_s")) {
      pendingIndex = 0;
      subChoices = areaData.getCities();
    }

    // 地區選單
    else if (key.equals("zipcode_s")) {
      pendingIndex = 1;
      List<Integer> choices = getChoiceList("city_s");
      int curCity = choices.get(0);

      // Fail: 沒有選取縣市
      if (curCity == -1) {
        Toast.makeText(this, getResources().getString(R.string.no_select_city), Toast.LENGTH_SHORT).show();
        return null;
      }

      // Area labels are the values of the city's zipcode map in its iteration order.
      Map<String, String> zipMap = areaData.getZipcodeMap(curCity);
      subChoices = zipMap.values().toArray(new String[0]);
    }

    // 學校分類
    else if (key.equals("schooltype_s")) {
      pendingIndex = 2;

      // Fail: 沒有選取地區、縣市
      if (getChoiceList("zipcode_s").get(0) == -1) {
        Toast.makeText(this, getResources().getString(R.string.pls_sel_area_first), Toast.LENGTH_SHORT).show();
        return null;
      }

      List<String> values = new ArrayList<>();
      for (SchoolOptionType optionType : schoolOptionTypes) {
        values.add(optionType.getTitle());
      }
      subChoices = values.toArray(new String[0]);
    }

    // 學校清單
    else if (key.equals("school_s")) {
      pendingIndex = 3;

      // Fail: 沒有選取學校分類
      if (getChoiceList("schooltype_s").get(0) == -1) {
        Toast.makeText(this, getResources().getString(R.string.pls_1st_sel_schooltype), Toast.LENGTH_SHORT).show();
        return null;
      }

      // The school list depends on both the chosen area and the chosen category, so it can be
      // empty even when both are set.
      List<SchoolOption> schoolOptions = getFilteredSchools();
      if (schoolOptions.isEmpty()) {
        Toast.makeText(this, "依上述條件，找不到學校", Toast.LENGTH_SHORT).show();
        return null;
      }

      List<String> schoolNames = new ArrayList<>();
      for (SchoolOption option : schoolOptions) {
        schoolNames.add(option.getName());
      }
      subChoices = schoolNames.toArray(new String[0]);
    }

    // 捷運台縣市區
    else if (key.equals("mrttype_s")) {
      pendingIndex = 0;
      List<String> subChoiceList = new ArrayList<>();
      for (MrtOptionType optionType : mrtOptionTypes) {
        subChoiceList.add(optionType.getTitle());
      }
      subChoices = subChoiceList.toArray(new String[0]);
    }

    // 捷運台路線
    else if (key.equals("mrtline_s")) {
      pendingIndex = 1;
      int curTypeIdx = getChoiceList("mrttype_s").get(0);

      // Fail: 沒有選取捷運台縣市區
      if (curTypeIdx == -1) {
        Toast.makeText(this, getResources().getString(R.string.no_select_mrt_city), Toast.LENGTH_SHORT).show();
        return null;
      }

      // 取得捷運台縣市區
      Collection<MrtOptionLine> lines = mrtOptionTypes.get(curTypeIdx).getMrtOptionLines();

      List<String> subChoiceList = new ArrayList<>();
      for (MrtOptionLine line : lines) {
        subChoiceList.add(line.getTitle());
      }
      subChoices = subChoiceList.toArray(new String[0]);
    }

    // 捷運台站
    else if (key.equals("mrtstation_s")) {
      pendingIndex = 2;

      // Fail: 沒有選取線路
      if (getChoiceList("mrtline_s").get(0) == -1) {
        Toast.makeText(this, getResources().getString(R.string.no_select_line), Toast.LENGTH_SHORT).show();
        return null;
      }

      // 取得選取線路的車站
      List<MrtOptionStation> stationList = getSelectedMrtStationsForLine();

      // fail: 車站不存在
      if (stationList.isEmpty()) {
        Toast.makeText(this, "依上述條件，找不到捷運站名", Toast.LENGTH_SHORT).show();
        return null;
      }

      // fail: 車站選超過5個
      if (selectedItems.size() >= 5) {
        Toast.makeText(this, "捷運站名選擇五個是上限", Toast.LENGTH_SHORT).show();
        return null;
      }

      // success
      List<String> stationNames = new ArrayList<>();
      for (MrtOptionStation station : stationList) {
        stationNames.add(station.getStation());
      }
      subChoices = stationNames.toArray(new String[0]);
      // Station choices are reset to one -1 per station each time the dialog opens, after the
      // labels are built.
      clearChoices("mrtstation_s");
    }

    return subChoices;
  }

  /**
   * 重設車站的選取狀態
   *
   * @param key 選項鍵值
   */
  public void clearChoices(String key) {
    // Only the station key is handled; other keys leave selectedIndexes unchanged. With no line
    // chosen, the new list is empty.
    if (key.equals("mrtstation_s")) {
      int idx = indexOfKey(key);
      List<MrtOptionStation> stations = getSelectedMrtStationsForLine();
      List<Integer> choices = new ArrayList<>();
      for (MrtOptionStation station : stations) {
        choices.add(-1);
      }
      selectedIndexes.put(idx, choices);
    }
  }

  /**
   * 設定標題文字
   *
   * @param text 文字內容
   */
  public void setSummaryText(String text) {
    // Does nothing before buildSearchHeader has created the view. Text set here turns dark gray,
    // replacing the light gray placeholder color.
    TextView view = summaryView;
    if (view == null) {
      return;
    }
    view.setText(text);
    summaryView.setTextColor(Color.parseColor("#333333"));
  }

  /**
   * 取得選取項目的Map，key+索引
   *
   * @return 選取項目資訊
   */
  public Map<String, List<String>> buildStatusMap() {
    // Maps each key name to a list of values, sorted by key. Single-choice options with no pick
    // are left out. City, area, category and school store their index as a string; for example,
    // city [3] gives city_s -> ["3"]. Other options, including the transit levels and multi-choice
    // ones, map to an empty list.
    Map<String, List<String>> ids = new TreeMap<>();
    for (Integer idx : selectedIndexes.keySet()) {
      List<Integer> selIds = selectedIndexes.get(idx);
      ItemSearchOption option = options.get(idx);
      List<String> values = new ArrayList<>();
      String keyName = option.getKeyName();

      // 非多選時，皆為取值為1筆
      if (!option.getMultiple()) {
        if (selIds.get(0) == -1) {
          // -1 表示沒有選項
          continue;
        }
        // 選項縣市、地區、學校類別：取得索引
        if (keyName.equals("city_s")
            || keyName.equals("zipcode_s")
            || keyName.equals("schooltype_s")) {
          values.add(String.valueOf(selIds.get(0)));
        }

        // 選項學校名稱
        else if (keyName.equals("school_s")) {
          values.add(String.valueOf(selIds.get(0)));
        }
      }

      ids.put(keyName, values);
    }

    return ids;
  }

  /**
   * 建立標題項目
   *
   * @param container 作為父容器配置
   */
  public void buildSearchHeader(ViewGroup container) {

    // 設定外觀寬高
    LinearLayout.LayoutParams params = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    // 標題外框
    LinearLayout header = new LinearLayout(this);
    // The placeholder title uses light gray #CCCCCC until setSummaryText replaces both text and
    // color; the view is kept as summaryView.
    header.setLayoutParams(params);
    container.addView(header);
    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // 標題（地區名稱、捷運線名稱或是固定語句）
    TextView ctv = new TextView(this);
    String title = isSchoolMode() ? "學校搜尋內容_" : "捷運搜尋內容_";
    ctv.setText(title);
    ctv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    ctv.setTextColor(Color.parseColor("#CCCCCC"));
    ctv.setLayoutParams(params);
    header.addView(ctv);
    summaryView = ctv;
  }

  /**
   * 建立現有條件外觀
   *
   * @param container 作為父容器配置
   */
  public void buildSelectedArea(ViewGroup container) {
    // The minimum height starts at 140 dp and is halved for schools. Example: if dpToPx(140)
    // returns 420, school mode uses 210.
    int margin = dpToPx(140);

    // 學校項目僅70，其他內容140
    if (isSchoolMode()) {
      margin >>= 1;
    }
    int height = margin;

    HorizontalScrollView scrollView = new HorizontalScrollView(this);
    scrollView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
    scrollView.setVerticalScrollBarEnabled(false);
    scrollView.setHorizontalScrollBarEnabled(false);

    TableLayout tableLayout = new TableLayout(this);
    tableLayout.setLayoutParams(new TableLayout.LayoutParams(
        TableLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    tableLayout.setOrientation(LinearLayout.VERTICAL);
    tableLayout.setMinimumHeight(height);
    scrollView.addView(tableLayout);
    container.addView(scrollView);

    // selectedItems is replaced here, so any tags added earlier are discarded before the empty
    // table is laid out.
    selectedItems = new ArrayList<>();
    conditionTable = tableLayout;
    refreshSelectedViews();
  }

  /**
   * 組合字串 by 篩選子項目，合併每一鍵的鍵值
   *
   * @return 修飾的字串内容
   */
  public String buildSubtitle() {
    // School mode: the first line is the city / area of the last tag, followed by one "category /
    // name" line per tag. Transit mode: the first line is the first tag's region plus the distinct
    // line titles in first-seen order, and the second line holds the station names joined by
    // commas. Example: X on L1, Y on L2 and Z on L1 in region T give "T / L1,L2" and "X,Y,Z".
    // Confirm calls this only with at least one tag.
    List<String> subtitlePerCat = new ArrayList<>();
    String switchItem = null;
    boolean isSchoolMode = isSchoolMode();

    // 學校模式
    if (isSchoolMode) {
      for (CategoryTagView ctv : selectedItems) {
        SchoolOption removedOption = (SchoolOption) ctv.getDat();
        subtitlePerCat.add(String.format(
            "%s / %s", removedOption.getSchoolOptionType().getTitle(), removedOption.getName()));
        String[] cityAndArea = areaData.getCityAndArea(removedOption.getZipcode());
        // Overwritten for every tag, so the last tag's city and area end up in the first line.
        switchItem = String.format("%s / %s", cityAndArea[0], cityAndArea[1]);
      }
    }

    // 捷運模式
    else {
      // LinkedHashSet keeps each line title once, in first-seen order.
      Set<String> lines = new LinkedHashSet<>();
      for (CategoryTagView ctv : selectedItems) {
        MrtOptionStation station = (MrtOptionStation) ctv.getDat();
        MrtOptionLine line = station.getMrtOptionLine();
        subtitlePerCat.add(String.format("%s", station.getStation()));
        lines.add(line.getTitle());
        if (switchItem == null) {
          switchItem = line.getMrtOptionType().getTitle();
        }
      }
      String stations = StringUtils.join(subtitlePerCat, ",");
      switchItem = String.format("%s / %s", switchItem, StringUtils.join(lines, ","));
      subtitlePerCat = new ArrayList<>();
      subtitlePerCat.add(stations);
    }

    subtitlePerCat.add(0, switchItem);

    String subtitle = StringUtils.join(subtitlePerCat, "\n");
    return subtitle;
  }

  /**
   * 關閉選單
   */
  public void closeActivity() {
    finish();
  }

  /**
   * 移除不屬於該縣市的車站
   *
   * @param cityCode 縣市對應代碼
   */
  public void removeItemsOutsideCity(int cityCode) {
    // Removal goes through the iterator so the list can shrink during the loop, and the table is
    // then rebuilt from the remaining tags. Each tag must hold an MrtOptionStation.
    Iterator<CategoryTagView> itr = selectedItems.iterator();
    while (itr.hasNext()) {
      CategoryTagView ctv = itr.next();
      MrtOptionStation station = (MrtOptionStation) ctv.getDat();
      boolean isSameCity = station.getMrtOptionLine().getMrtOptionType().getCityCode() == cityCode;

      if (!isSameCity) {
        itr.remove();
      }
    }
    refreshSelectedViews();
  }

  /**
   * 加入車站至選項清單
   *
   * @param selectedStations 所選的站名列表
   */
  public void addMrtStations(List<MrtOptionStation> selectedStations) {

    // A station is added only when no tag has its sid, so refreshes can call this repeatedly; the
    // layout is rebuilt once at the end.
    for (MrtOptionStation station : selectedStations) {
      boolean itemExists = false;
      for (int k = 0; k < selectedItems.size(); k++) {
        CategoryTagView ctv = selectedItems.get(k);
        long sid = (Long) ctv.getTag();
        if (sid == station.getSid()) {
          itemExists = true;
          break;
        }
      }
      if (!itemExists) {
        CategoryTagView ctv = new CategoryTagView(SearchOptionActivity.this);
        ctv.setDat(station);
        ctv.setTag(station.getSid());
        ctv.setTexts(station.getMrtOptionLine().getTitle(), station.getStation());
        ctv.setHand(new RemoveListener());
        selectedItems.add(ctv);
      }
    }
    refreshSelectedViews();
  }

  /**
   * 加入學校至選項清單
   *
   * @param selectedSchool 所選學校
   */
  public void addSchoolItem(SchoolOption selectedSchool) {
    // Returns without a relayout when a tag with this id already exists; the school must not be
    // null.
    for (int k = 0; k < selectedItems.size(); k++) {
      CategoryTagView ctv = selectedItems.get(k);
      long sid = (Long) ctv.getTag();
      if (sid == selectedSchool.getId()) {
        return;
      }
    }

    CategoryTagView ctv = new CategoryTagView(SearchOptionActivity.this);
    ctv.setDat(selectedSchool);
    ctv.setTag(selectedSchool.getId());
    ctv.setTexts(selectedSchool.getSchoolOptionType().getTitle(), selectedSchool.getName());
    ctv.setHand(new RemoveListener());
    ctv.setVisible(false);
    selectedItems.add(ctv);

    refreshSelectedViews();

  }

  /**
   * Builds a 1 dp by 40 dp orange bar centered in a vertical wrapper, placed between the option
   * buttons.
   */
  public View createSeparator() {

    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER);

    View view = new View(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(1), dpToPx(40));
    view.setLayoutParams(lp);
    view.setBackgroundColor(Color.parseColor("#FF7A00"));
    view.setMinimumWidth(dpToPx(1));
    container.addView(view);

    return container;
  }

  /**
   * 排版已選取的項目
   */
  public void refreshSelectedViews() {
    // Rebuilds the table from selectedItems with three tags per row: tag k goes to row k / 3 at
    // column k % 3. Example: seven tags give rows of 3, 3 and 1, with tag index 4 at row 1, column
    // 1. conditionTable must already exist, so this can run only after buildSelectedArea.
    conditionTable.removeAllViews();

    int margin = dpToPx(4);

    TableRow row = null;
    for (int k = 0; k < selectedItems.size(); k++) {

      // 行索引的模數(0, 1, 2)
      int colIdx = k % 3;

      if (colIdx == 0) {
        row = new TableRow(this);
        row.setLayoutParams(new TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        conditionTable.addView(row);
      }

      TableRow.LayoutParams srcParams = new TableRow.LayoutParams(
          TableRow.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      srcParams.column = colIdx;
      CategoryTagView ctv = selectedItems.get(k);

      ctv.setLayoutParams(srcParams);
      srcParams.setMargins(margin, margin, margin, margin);

      // 把父視窗相關資訊移除
      ViewGroup parent = (ViewGroup) ctv.getParent();
      // A view can have only one parent, and addView throws while it still has one, so each tag is
      // detached from its old row first.
      if (parent != null) {
        parent.removeView(ctv);
      }

      // 重新排版
      row.addView(ctv);
    }
  }

  /**
   * 建立主選項列表
   *
   * @param container 作為父容器配置
   */
  public void buildOptionButtons(ViewGroup container) {

    // One button per level, each opening that level's dialog.
    List<IconTextView> buttons = new ArrayList<>();

    // 學校類別
    if (isSchoolMode()) {

      // 縣市
      IconTextView btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_1);
      btn.setText("縣市");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("city_s");
        }
      });
      buttons.add(btn);

      // 地區
      btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_2);
      btn.setText("區域");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("zipcode_s");
        }
      });
      buttons.add(btn);

      // 學校分類
      btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_3);
      btn.setText("學校分類");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("schooltype_s");
        }
      });
      buttons.add(btn);

      // 學校名稱
      btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_5);
      btn.setText("學校名稱");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("school_s");
        }
      });
      buttons.add(btn);
    }

    // 捷運類別
    else {

      // 縣市區
      IconTextView btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_1_5);
      btn.setText("縣市區域");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("mrttype_s");
        }
      });
      buttons.add(btn);

      // 捷運路線
      btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_4);
      btn.setText("捷運路線");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("mrtline_s");
        }
      });
      buttons.add(btn);

      // 捷運站名
      btn = new IconTextView(this);
      btn.setIcon(R.drawable.tab_icon_6);
      btn.setText("捷運站名");
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          log.debug("onClick");
          showOptionDialog("mrtstation_s");
        }
      });
      buttons.add(btn);
    }

    // 設定外觀寬高
    LinearLayout.LayoutParams params = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    ScrollView optionScroll = new ScrollView(this);
    optionScroll.setLayoutParams(params);
    optionScroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
    optionScroll.setVerticalFadingEdgeEnabled(false);
    optionScroll.setHorizontalFadingEdgeEnabled(false);
    optionScroll.setVerticalScrollBarEnabled(false);
    optionScroll.setHorizontalScrollBarEnabled(false);

    int margin = dpToPx(16);
    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    TableLayout tableMain = new TableLayout(this);
    tableMain.setStretchAllColumns(true);
    tableMain.setLayoutParams(params);
    optionScroll.addView(tableMain);
    container.addView(optionScroll);

    // 新增項目
    TableRow rowChild = null;
    // The modulus equals the button count, so all buttons land in one row. Buttons take the even
    // columns and separators the odd ones between them. Example: four school buttons sit at
    // columns 0, 2, 4 and 6, with separators at 1, 3 and 5.
    int validMod = buttons.size();
    for (int k = 0; k < buttons.size(); k++) {

      // 所有按鈕排在同一列
      int remindIdx = k % validMod;
      if (remindIdx == 0) {
        rowChild = new TableRow(this);
        rowChild.setLayoutParams(new TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowChild.setGravity(Gravity.CENTER_VERTICAL);
        tableMain.addView(rowChild);
      }

      // 加入按鈕，按鈕與分隔線交錯排列
      remindIdx = remindIdx * 2;
      TableRow.LayoutParams paramsBtn = new TableRow.LayoutParams(
          TableRow.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      paramsBtn.column = remindIdx;
      IconTextView btn = buttons.get(k);
      btn.setLayoutParams(paramsBtn);
      paramsBtn.setMargins(margin, margin, margin, margin);
      rowChild.addView(btn);
      log.debug("colIdx: " + remindIdx);

      if (k < buttons.size() - 1) {
        // 加入分隔線
        TableRow.LayoutParams paramsSep = new TableRow.LayoutParams(
            TableRow.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsSep.column = remindIdx + 1;
        View separator = createSeparator();
        separator.setLayoutParams(paramsSep);
        rowChild.addView(separator);
      }
    }
  }

  /**
   * 建立容器區域：標題、已選項目與主選單
   */
  public void buildLayout() {
    // Adds a vertical container under the header view from the layout. A padded white bar inside
    // it holds the summary title and the tag area, and the option buttons follow below the bar.
    LinearLayout topHeader = (LinearLayout) findViewById(R.id.header);

    // 設定外觀寬高
    LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    // 項目容器
    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(params);
    topHeader.addView(container);


    int margin = dpToPx(10);
    LinearLayout.LayoutParams containerParams = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    LinearLayout layoutBar = new LinearLayout(this);
    layoutBar.setPadding(margin, margin, margin, margin);
    layoutBar.setOrientation(LinearLayout.VERTICAL);
    layoutBar.setLayoutParams(containerParams);
    layoutBar.setBackgroundColor(Color.WHITE);
    container.addView(layoutBar);

    // 建立呈現標題內容
    buildSearchHeader(layoutBar);

    // 建立呈現已選資訊內容
    buildSelectedArea(layoutBar);

    // 建立主選單
    buildOptionButtons(container);
  }

  /**
   * True only when the mode extra equals schoolTypeValue; any other value means the transit mode.
   */
  public boolean isSchoolMode() {
    return searchType2.equals(schoolTypeValue);
  }

}
