/*
 * A search screen for items, built entirely in code, with a search view, quick buttons and a
 * bottom bar holding reset and search buttons. Conditions arrive in the launching intent, either
 * as a JSON search string or as a condition map. They are applied directly when they parse as
 * community condition data, and otherwise fed into the view. When the view dispatches a selection,
 * searchItems builds an ItemSearchCondition and sends an asynchronous request, and a successful
 * result opens the item list screen. conditionMode, cityId, roomFilter and currentCondition are
 * shared across these paths, and searchView must exist before any intent is handled.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.Landmark;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.SrchView;

import app.core.MainApplication;
import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SellSearchActivity3 extends ItemSearchActivity implements IActivityInfoProvider {
    public static final Logger LOG = LoggerFactory.getLogger(SellSearchActivity3.class);
    
	public final boolean initialized = false;
	
	public ConstraintLayout contentLayout;
	public TableLayout filterTable;
	public SrchView searchView;
	
	/**
	 * Parsed condition data from the intent, or from a returned list screen; applyConditionData
	 * reads it.
	 */
	public SrchMgr.ConditionData conditionData;
	/**
	 * Set once intent condition data parses. It merges roomFilter into searches and stops the
	 * search string being saved. It also closes the screen on request errors and launches the list
	 * through the condition request code.
	 */
	public boolean conditionMode;
	public ItemSearchCondition currentCondition;
	
	public final int pageLimit = 50;
	public String keywordKey = "keyword", cityKey = "city";
	/**
	 * Request codes that onActivityResult compares against to route each returning screen.
	 */
	public int landmarkRequestCode = 1, listRequestCode = 2, conditionRequestCode = 3;
	
	/**
	 * Default "0"; it is replaced by a landmark's city, a history entry, keyword callbacks, the
	 * app's default city or the intent's first "city" entry.
	 */
	public String cityId = "0";
	
	/**
	 * Holds at most a "room" entry, recorded by storeRoomFilter and merged into every search made
	 * in condition mode.
	 */
	public Map<String, Set<String>> roomFilter = new HashMap<>();
	
	@Override
	public ActivityPageInfo getPageInfo() {
		// Condition mode reports the default page info; otherwise the page carries the condition
		// of the last successful search.
		return conditionMode ? getDefaultPageInfo() : new SearchListActivityPageInfo(objInd, currentCondition, conditionMode);
	}
	
	/**
	 * Hides the search area and bottom bar while a search is in flight; showResults makes them
	 * visible again.
	 */
	public final void hideSearchViews() {
		contentLayout.setVisibility(View.INVISIBLE);
		filterTable.setVisibility(View.INVISIBLE);
		
		showProgress();
	}
	
	/**
	 * A non-null condition map wins over the search string. conditionMode is set as soon as either
	 * parses, even if applying then fails, and the result is true only when applyConditionData
	 * applied the data.
	 */
	public final boolean loadConditionData(String searchUrl, Map<String, Set<String>> conditions) {
		SrchMgr.ConditionData conditionData = null;
		
		if (conditions != null) {
			conditionData = SrchMgr.fromConditions(conditions);
			
		} else if (!StringUtils.isEmpty(searchUrl)) {
			conditionData = SrchMgr.fromSearchUrl(searchUrl);
		}
		
		if (conditionData != null) {
			this.conditionData = conditionData;
			this.conditionMode = true;
			
			try {
				return applyConditionData();
				
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				return false;
			}
		}
		
		return false;
	}
	
	public final void runSearch() {
		searchView.dispatchSelection();
	}
	
	/**
	 * Besides refreshing the list, it asks both the view and its parent to lay out again so the
	 * changed list is measured.
	 */
	public final void refreshSearchView() {
		searchView.refreshList(false);
		searchView.requestLayout();
		searchView.getParent().requestLayout();
	}
	
	public final void fillSearchText(String text) {
		searchView.applyQuery(text, true);
	}
	
	/**
	 * History is kept per objInd, the same key used to save search strings and unique ids.
	 */
	public List<ItemSearchHist> loadSearchHistory() {
		return new SrchMgr(this).getHistory(objInd);
	}
	
	public List<ItemSearchOption2> loadSuggestions(String keyword) {
		return new SrchMgr(this).getOptions(keyword);
	}
	
	/**
	 * Passes objInd itself as the keyword, so default suggestions are those SrchMgr returns for
	 * that value.
	 */
	public List<ItemSearchOption2> loadDefaultSuggestions() {
		return loadSuggestions(objInd);
	}
	
	public void onLandmarkResult(Intent data) {
		LOG.debug("onBackFromLdmk callback");
		// Reads the "type", "title" and "ldmk" extras set by the landmark history screen.
		applyLandmark(data.getStringExtra("type"), data.getStringExtra("title"), 
				(Landmark) data.getParcelableExtra("ldmk"));
	}
	
	/**
	 * Only the landmark is used; a null landmark is logged and ignored. The old landmark is
	 * cleared before the new one is selected, and cityId follows the landmark's city.
	 */
	public final void applyLandmark(String landmarkType, String title, Landmark ldmk) {
		if (ldmk == null) {
			LOG.warn("ldmk is null");
			return;
		}
		
		cityId = ldmk.getCityId();
		searchView.clearLandmark();
		searchView.selectLandmark(ldmk);
	}

	/**
	 * Refreshes the list first, then applies a non-empty "data" string as the query; any failure
	 * is only logged.
	 */
	public void onDataResult(Intent data) {
		searchView.refreshList(true);
		
		try {
			String dataStr = data.getStringExtra("data");
			
			if (!StringUtils.isEmpty(dataStr)) {
				LOG.debug("data: " + dataStr);
				
				searchView.applyQuery(dataStr, true);
			}
			
		} catch (Exception e) {
			LOG.warn(e.getMessage());
		}
	}
	
	/**
	 * applyCondition posts the query fill with a 50 ms delay, so the search posted at 55 ms runs
	 * after the text is in place.
	 */
	public void onConditionSelected(ItemSearchCondition cond) {
		if (applyCondition(cond, false)) {
			hideSearchViews();
			new Handler().postDelayed(() -> runSearch(), 55);
		}
	}
	
	/**
	 * Serializes the condition's map to JSON. With refresh, it also saves that string and posts a
	 * view refresh at 50 ms; the query fill is always posted at 50 ms. It returns true once the
	 * work is posted and false for a null condition or a serialization failure; errors inside the
	 * posted tasks are not seen here.
	 */
	public boolean applyCondition(ItemSearchCondition cond, boolean refresh) {
		if (cond != null) {
			try {
				String condStr = new com.google.gson.Gson().toJson(cond.getCondition()).toString();
				
				if (refresh) {
					saveSearchUrl(condStr);
					new Handler().postDelayed(() -> refreshSearchView(), 50);
				}
				
				new Handler().postDelayed(() -> fillSearchText(condStr), 50);
				
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false without condition data or with an empty map. Only the community search type is
	 * applied; any other type returns false after the views were hidden.
	 */
	public final boolean applyConditionData() {
		Map<String, Set<String>> cond = null;
		
		if (conditionData != null) {
			cond = conditionData.getConditions();
		}
		
		if (cond == null || cond.isEmpty()) {
			return false;
		}
		
		hideSearchViews();
		
		// 社區資料
		if (SrchMgr.ConditionData.SearchType.community == conditionData.getSearchType()) {
			// The room filter must be stored before runSearch, because the search it triggers ends
			// in searchItems, which merges it.
			storeRoomFilter(cond);
			
			String title = conditionData.getTitle();
			SrchMgr.ConditionData.Landmark ldmk = conditionData.getLandmark();
			
			String condStr = new com.google.gson.Gson().toJson(cond);
			
			fillSearchText(condStr);
			applyLandmark("ldmk", title, ldmk);
			runSearch();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Does nothing while the screen is closing. Posting defers the launch past the current view
	 * callback, and the screen's result returns under landmarkRequestCode.
	 */
	public void openLandmarkHistory(final String landmarkName) {
		if (isClosing()) {
			return;
		}
		
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Intent i = LdmkHistActivity.createIntent(SellSearchActivity3.this, objInd, landmarkName, 
						cityId, searchView.getSelectedZipcode());
				
				startActivityForResult(i, landmarkRequestCode);
			}
		});
	}
	
	public void showSearchView() {
		searchView.clearBar(true);
	}
	
	public void clearConditions() {
		searchView.clearSelection();
	}
	
	/**
	 * In condition mode the screen exists only to run the given search, so a failure closes it;
	 * otherwise the error is logged and a toast shown. The loading indicator is hidden either way.
	 */
	public void onRequestError(ApiResult apiResult) {
		try {
			if (conditionMode) {
				finish();
				
			} else {
				LOG.warn(String.format("err: %s", apiResult.getMessage()));
				
				showToast(getResources().getString(R.string.api_req_err));
			}
			
		} finally {
			hideLoading();
		}
	}
	
	public void resetSearchHistory() {
		clearHistory();
		
		searchView.refreshList(true);
	}
	
	/**
	 * Mutates the caller's map. condStr is taken before the landmark keyword removal and paging
	 * keys, so the saved string and the "cond" parameter lack "page" and "offset". The search
	 * string is saved only outside condition mode. The endpoint is the sale one when objInd is
	 * "S", otherwise the rent one.
	 */
	public void searchItems(Map<String, Set<String>> condition) {
		if (conditionMode && roomFilter != null && !roomFilter.isEmpty()) {
			condition.putAll(roomFilter);
		}
		
		String condStr = new com.google.gson.Gson().toJson(condition);
		
		if (!conditionMode) {
			saveSearchUrl(condStr);
		}
		
		condition = SrchView.removeKeywordIfLandmark(condition);
		
		// These go into the map returned by removeKeywordIfLandmark, so the request always asks
		// for page "1" with offset "8".
		condition.put("page", new HashSet<>(Arrays.asList("1")));
		condition.put("offset", new HashSet<>(Arrays.asList("8")));
		ItemSearchCondition cond = createSearchCondition(condition);
		LOG.debug("unique id: " + cond.getUniqueId());
		LOG.debug("prev srch code: " + cond.getPrevUniqueId());
		
		// These two entries come back as the result's state data and are read by key in
		// onSearchSuccess.
		Map<String, Object> param = new TreeMap<>();
		param.put("itemSearchCondition", cond);
		param.put("cond", condStr);
		
		showLoading();
		
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(this) {
			@Override
			public void onRequestFailed(ApiResult apiResult) {
				SellSearchActivity3.this.onRequestError(apiResult);
			}

			@Override
			public void onRequestSuccess(ApiResult apiResult) {
				SellSearchActivity3.this.onSearchSuccess(apiResult);
			}
		}, objInd.equals("S") ? "sellItem.search.recom" : "rentItem.search.new", cond, param);
		
        task.execute();
	}
	
	public void onSearchSuccess(ApiResult apiResult) {
		try {
			String data = apiResult.getJsonData();
			
			// An empty result is handled exactly like a failed request.
			if (apiResult.empty()) {
				LOG.debug(String.format("incorrect data: %s", data));
				
				onRequestError(apiResult);
				
				return;
			}
			
			ItemSearchResult rs = new com.google.gson.Gson().fromJson(data, ItemSearchResult.class);
			
			@SuppressWarnings("unchecked")
			Map<String, Object> stateData = (Map<String, Object>) apiResult.getStateData();
			
			// The condition is taken from the state passed with the request, not from the
			// response, so it matches the search that produced this result.
			currentCondition = (ItemSearchCondition) stateData.get("itemSearchCondition");
			String cond = (String) stateData.get("cond");
			saveSearchCondition(currentCondition.getUniqueId());
			
			Intent i = SellItemListActivity3.createIntent(this, objInd, rs, currentCondition, cond, conditionMode);
			
			// In condition mode the list returns under conditionRequestCode, where a new condition
			// can be applied or the screen closes.
			if (conditionMode) {
				launchForResult(i, conditionRequestCode, this, true);
				
			} else {
				startActivityForResult(i, listRequestCode);
			}
			
		} finally {
			hideLoading();
		}
	}
	
	public void saveSearchCondition(String uniqueId) {
		new SrchMgr(this).saveUniqueId(objInd, uniqueId);
	}
	
	/**
	 * Reads one array field from a JSON object as a string set; for example '{"city":["3"]}' with
	 * key "city" gives {"3"}. Malformed JSON, a missing key or a non-array value all end in the
	 * catch and return null.
	 */
	public static Set<String> parseConditionSet(String searchUrl, String key) {
		try {
			JsonObject root = new JsonParser().parse(searchUrl).getAsJsonObject();
			JsonElement condition = root.get(key);
			
			return new com.google.gson.Gson().fromJson(condition.getAsJsonArray().toString(), 
					new TypeToken<Set<String>>() {}.getType()); 
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Falls back to "0" when the set is null or empty; otherwise takes the first element the set
	 * yields.
	 */
	public static String firstCityFromUrl(String searchUrl) {
		Set<String> cityIdSet = parseConditionSet(searchUrl, "city");
		
		return cityIdSet == null || cityIdSet.isEmpty() ? "0" : cityIdSet.iterator().next();
	}
	
	public static Set<String> zipcodesFromUrl(String searchUrl) {
		return parseConditionSet(searchUrl, "zipcode");
	}
	
	/**
	 * A negative app city id means none is set and nothing changes. For id 5 the view receives
	 * {"city":["5"]} and cityId becomes "5".
	 */
	public final void loadCityFromApp() {
		// 取得由預設 App 位置設定的縣市
		int initCityId = ((MainApplication) getApplication()).getCityId();
		
		if (initCityId > -1) {
			cityId = String.valueOf(initCityId);
			
			if (cityId != null) { 
				Map<String, List<String>> initCond = new HashMap<>();
				initCond.put("city", Arrays.asList(cityId));
				
				String initCondStr = new com.google.gson.Gson().toJson(initCond);
				
				searchView.applyQuery(initCondStr, true);
			}
		}
	}
	
	public void buildFilterBar(ViewGroup mainContainer) {
		// Both values are in dp and converted to pixels; the 8 dp gap is used for margins and
		// vertical padding.
		final int itemGap = dpToPx(8), padding = dpToPx(16);
		
		ConstraintLayout.LayoutParams lp;
		lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		
		GradientDrawable fill = new GradientDrawable();
		fill.setShape(GradientDrawable.RECTANGLE);
		fill.setColor(Color.WHITE);
		
		int strokeWidth = dpToPx(1);
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		Paint paint = sd.getPaint();
		paint.setColor(Color.parseColor("#D8D8D8"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		
		// Negative insets push the stroke's left, right and bottom edges out past the bar's
		// bounds, so only the top edge falls inside the bar.
		InsetDrawable stroke = new InsetDrawable(sd, -strokeWidth, 0, -strokeWidth, -strokeWidth);
		
		final Drawable[] bgDrawables = new Drawable[] {
			fill, stroke
		};
		
		LayerDrawable rect = new LayerDrawable(bgDrawables);
		
		filterTable = new TableLayout(this);
		filterTable.setId(nextViewId());
		filterTable.setStretchAllColumns(true);
		filterTable.setLayoutParams(lp);
		filterTable.setMinimumHeight(dpToPx(56));
		filterTable.setBackgroundColor(Color.WHITE);
		AndroidUtils.setViewBackground(filterTable, rect);
		filterTable.setPadding(padding, itemGap, padding, itemGap);
		mainContainer.addView(filterTable);
		
		TableLayout.LayoutParams trLp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		
		TableRow row = new TableRow(this);
		row.setLayoutParams(trLp);
		
		// Add Buttons
		filterTable.addView(row);
		
		// On low-density screens both buttons wrap their text instead of taking a fixed 156 dp
		// width.
		final boolean lowDensity = AndroidUtils.isLowDensity(getContext());
		
		TableRow.LayoutParams resetLp = new TableRow.LayoutParams(
				lowDensity ? LinearLayout.LayoutParams.WRAP_CONTENT : dpToPx(156), LinearLayout.LayoutParams.WRAP_CONTENT);
		resetLp.rightMargin = itemGap;
		
		Button resetBtn = new Button(this);
		resetBtn.setMinHeight(dpToPx(40));
		resetBtn.setLayoutParams(resetLp);
		resetBtn.setTextSize(15);
		resetBtn.setTextColor(Color.WHITE);
		resetBtn.setText("清除全部條件");
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearConditions();
				
				// The 500 ms delay lets the cleared selection settle before the app's default city
				// is applied to the view again.
				mainContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadDefaultCity(SellSearchActivity3.this);
					}
				}, 500);
			}
		});
		resetBtn.setBackgroundColor(Color.parseColor("#999999"));
		row.addView(resetBtn);
		
		TableRow.LayoutParams searchBtnLp = new TableRow.LayoutParams(
				lowDensity ? LinearLayout.LayoutParams.WRAP_CONTENT : dpToPx(156), LinearLayout.LayoutParams.WRAP_CONTENT);
		searchBtnLp.leftMargin = itemGap;
		
		Button searchBtn = new Button(this);
		searchBtn.setMinHeight(dpToPx(40));
		
		searchBtn.setLayoutParams(searchBtnLp);
		searchBtn.setTextColor(Color.WHITE);
		searchBtn.setText("搜 尋");
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.dispatchSelection();
			}
		});
		searchBtn.setTextSize(15);
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] { Color.parseColor("#FF6100"), Color.parseColor("#FF9F00") });
		
		AndroidUtils.setViewBackground(searchBtn, gradientDrawable);
		row.addView(searchBtn);
		
		// 陰影
		View shadow = createDividerView(false);
		shadow.setId(nextViewId());
		
		ConstraintLayout.LayoutParams shadowLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 
                dpToPx(4));
		
		shadow.setLayoutParams(shadowLp);
		mainContainer.addView(shadow);
		
		// The clone copies the container's current constraints, so both views must already be
		// added with their ids set. The cast requires mainContainer to be a ConstraintLayout.
		ConstraintSet cSet = new ConstraintSet();
		final ConstraintLayout cl = (ConstraintLayout) mainContainer;
		cSet.clone(cl);
		
		cSet.connect(filterTable.getId(), ConstraintSet.BOTTOM, mainContainer.getId(), ConstraintSet.BOTTOM, 0);
		
		cSet.connect(shadow.getId(), ConstraintSet.BOTTOM, filterTable.getId(), ConstraintSet.TOP);
		cSet.applyTo(cl);
	}
	
	public void buildSearchView(ViewGroup mainContainer) {
		ConstraintLayout.LayoutParams lp;
		lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		// The 56 dp bottom margin matches the bar's minimum height, keeping the search view clear
		// of it.
		lp.bottomMargin = dpToPx(56);
		
		searchView = new SrchView(this, new SrchView.SearchListener() {
			@Override
			public void onKeywordChanged(String show) {
				// The shown keyword string is stored as the city id unchanged.
				setCityId(SellSearchActivity3.this, show);
			}
			
			@Override
			public void onLandmarkChanged(String ldmk) {
				openLandmarkHistory(ldmk);
			}
			
			@Override
			public List<ItemSearchHist> loadHistories() {
				return loadSearchHistory();
			}
			
			@Override
			public List<ItemSearchOption2> getOptions() {
				return loadDefaultSuggestions();
			}
			
			@Override
			public void onHistorySelected(ItemSearchHist hist) {
				// 歷史記錄
				String cId = firstCityFromUrl(hist.getData());
				setCityId(SellSearchActivity3.this, cId);
			}
			
			@Override
			public void onSelectionUpdated(Map<String, Set<String>> condition) {
				// Every selection the view dispatches, from either search button or a posted
				// runSearch, ends up here.
				searchItems(condition);
			}
			
			@Override
			public void onHistoryClearRequested() {
				resetSearchHistory();
			}
			
			@Override
			public void onSearchClicked() {
				showSearchView();
			}
		});
		
		searchView.setId(nextViewId());
		searchView.setLayoutParams(lp);
		searchView.setFocusableInTouchMode(true);
		searchView.setFocusable(true);
		searchView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));
		
		mainContainer.addView(searchView);
	}
	
	/**
	 * Calls showProgress rather than hiding the progress indicator.
	 */
	public final void showResults() {
		contentLayout.setVisibility(View.VISIBLE);
		filterTable.setVisibility(View.VISIBLE);
		
		showProgress();
		
		searchView.requestLayout();
        searchView.getParent().requestLayout();
	}
	
	public final void showProgress() {
		filterPanel.setProgressVisibility(View.VISIBLE);
	}
	
	public static String getCityId(SellSearchActivity3 activity) {
		return activity.cityId;
	}
	
	/**
	 * Static access to cityId for the view callbacks and click handlers; it returns the value just
	 * assigned.
	 */
	public static String setCityId(SellSearchActivity3 activity, String cityId) {
		return activity.cityId = cityId;
	}
	
	public static void reloadDefaultCity(SellSearchActivity3 activity) {
		activity.loadCityFromApp();
	}
	
	/**
	 * Returns null when SrchMgr does not recognize the string and there is no map. A non-empty
	 * string is sent as "data" and otherwise the map as "condition", the two extras onNewIntent
	 * reads.
	 */
	public static Intent createIntent(Context ctx, String searchUrl, HashMap<String, Set<String>> conditions) {
		if (!SrchMgr.isSearchUrl(searchUrl) && conditions == null) {
			return null;
		}
		
		// 使用 searchUrl 或 conditions
		Intent i = new Intent(ctx, SellSearchActivity3.class);
		
		if (StringUtils.isEmpty(searchUrl)) {
			if (conditions == null) {
				throw new RuntimeException("searchUrl or conditions 不可同時沒有值");
			}
			
			i.putExtra("condition", conditions);
			
		} else {
			i.putExtra("data", searchUrl);
		}
		
		return i;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A returned list screen in condition mode may hand back new condition data. If that data
		// is applied the screen stays; otherwise it finishes.
		if (requestCode == conditionRequestCode) {
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("conditionData")) {
				conditionData = (SrchMgr.ConditionData) data.getSerializableExtra("conditionData");
				
				Map<String, Set<String>> condMap = conditionData.getConditions();
				// The data is rebuilt from its map alone, so its search type is derived again from
				// the conditions.
				this.conditionData = SrchMgr.fromConditions(condMap);
				
				if (applyConditionData()) {
					return;
				}
			}
			
			finish();
		}
		
		showResults();
		
		// Every request code below needs RESULT_OK; other results only make the views visible
		// again.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestCode == landmarkRequestCode) {
			onLandmarkResult(data);
			
		} else if (requestCode == listRequestCode) {
			if (!data.hasExtra("reqcod")) {
				onDataResult(data);
				
			} else {
				// Only a "reqcod" value of 5 is acted on, taking the condition from the returned
				// intent and searching with it.
				int reqcod = (int) data.getExtras().get("reqcod");
				if (reqcod == 5) {
					ItemSearchCondition cond = ItemMapSearchActivity.extractCondition(data);
					onConditionSelected(cond);
				}
			}
			
		} else if (requestCode == 2) {
			onDataResult(data);
			
		} else if (requestCode == 4) {
			// With refresh the condition's string is also saved and the view refreshed before its
			// text is filled in.
			ItemSearchCondition cond = ItemMapSearchActivity.extractCondition(data);
			applyCondition(cond, true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Search options are loaded before any view is built.
		super.onCreate(savedInstanceState);
		loadOptions();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		final ConstraintLayout mainLayout = new ConstraintLayout(this);
		mainLayout.setId(nextViewId());
		mainLayout.setLayoutParams(
				new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout content = new LinearLayout(this);
		content.setId(nextViewId());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(
				new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
		content.setBackgroundColor(Color.parseColor("#F2F2F2"));
		content.setFocusableInTouchMode(true);
		content.setFocusable(true);
		content.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));
		mainLayout.addView(content);
		
		addFilterBar(content);
		showProgress();
		
		// 內容
		LinearLayout.LayoutParams clLp;
		clLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// contentLayout is assigned before buildSearchView, and the bottom bar is added to
		// mainLayout last so it sits over the content's bottom edge.
		final ConstraintLayout contentLayout = new ConstraintLayout(this);
		contentLayout.setLayoutParams(clLp);
		this.contentLayout = contentLayout;
		
		content.addView(contentLayout);
		
		// 搜尋介面
		buildSearchView(contentLayout);
		// 快速搜尋按鈕
		addQuickButtons(contentLayout);
		buildFilterBar(mainLayout);
		
		setContentView(mainLayout);
		
		// Runs last because intent handling calls into searchView.
		onNewIntent(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent data) {
		super.onNewIntent(data);
		
		setIntent(data);
		
		String condStr = null;
		
		// URL 條件
		boolean hasData = data.hasExtra("data");
		
		if (hasData) {
			condStr = data.getStringExtra("data");
		}
		
		Map<String, Set<String>> condMap = null;
		// HashMap 條件
		boolean hasCond = false;
		
		if (!hasData) {
			hasCond = data.hasExtra("condition");
		}
		
		if (hasCond) {
			condMap = (Map<String, Set<String>>) data.getSerializableExtra("condition");
		}
		
		// Without either extra, a scheduled scroll shows a toast; otherwise the app's default city
		// is applied and reserveIndexes is called.
		if (!hasData && !hasCond) {
			if (searchView.scheduleTopScroll()) {
				showToast("已幫您帶入上次的搜尋條件");
				
			} else {
				loadCityFromApp();
				searchView.reserveIndexes();
			}
			
			return;
		}
		
		// A true result means the community search is already running.
		if (loadConditionData(condStr, condMap)) {
			return;
		}
		
		// This is the fallback when the condition data was not applied. The raw string, or the
		// condition map as JSON, goes straight to the view, and the city comes from its first
		// "city" entry, or "0".
		String dataStr = hasData ? condStr : new com.google.gson.Gson().toJson(condMap);
		
		searchView.applyQuery(dataStr, true);
		
		// 取得由 searchUrl 設定的縣市
		cityId = firstCityFromUrl(dataStr);
	}
	
	public void saveSearchUrl(String srchUrl) {
		new SrchMgr(this).saveSearchUrl(objInd, srchUrl);
	}
	
	/**
	 * The filter is reset on every call. It keeps "room" only when the set's first element is "0":
	 * {"room":["0"]} is kept and {"room":["2"]} is dropped.
	 */
	public final void storeRoomFilter(Map<String, Set<String>> cond) {
		this.roomFilter = new HashMap<>();
		
		if (cond != null && !cond.isEmpty() && cond.keySet().contains("room")) {
			Set<String> roomFilterSet = cond.get("room");
			
			if (roomFilterSet != null && "0".equals(roomFilterSet.iterator().next())) {
				this.roomFilter.put("room", roomFilterSet);
			}
		}
	}
	
	public void clearHistory() {
		new SrchMgr(this).clearHistory(objInd);
	}
	
	/**
	 * With upToDown false the strip fades from transparent at the top to a translucent gray at the
	 * bottom; with true it runs the other way.
	 */
	public View createDividerView(boolean upToDown) {
		View shadow = new View(this);
		
		int[] colors, from = new int[] { Color.parseColor("#00000000"), Color.parseColor("#32ACACAC") };
		int[] to = new int[] { Color.parseColor("#32ACACAC"), Color.parseColor("#00000000") };
		
		colors = upToDown ? to : from;
		
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		
		AndroidUtils.setViewBackground(shadow, gradientDrawable);
		return shadow;
	}
	
	/**
	 * The condition is built per objInd, and conditionMode is passed along so SrchMgr can tell
	 * intent-driven searches from ones the user makes.
	 */
	public ItemSearchCondition createSearchCondition(Map<String, Set<String>> condition) {
		SrchMgr mgr = new SrchMgr(this);
		
		return mgr.createCondition(objInd, condition, conditionMode);
	}
}
