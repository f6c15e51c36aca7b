/*
 * Lists the user's saved searches for objectType in a SearchHistoryView, loading them page by page
 * from the "item.search.his.new" request and running a chosen entry as a new item search.
 * onCreateView builds the layout once and posts the first load. loadHistoryPage sends each
 * request, handleLoadSuccess parses the reply on a worker thread, and resultHandler prepends or
 * appends the items on its looper and advances nextPage. finishLoading ends every cycle on the UI
 * thread. loadCount, nextPage, noMoreData and lastCheckTime are shared state that guard repeated
 * first-page loads, paging, the end of data and day changes.
 */
package com.zennotia.mobile.activity.fragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.EventNames;
import app.util.AndroidUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.acmn.net.RequestTask.ContextCallback;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.RentItemListActivity;
import com.zennotia.mobile.activity.SellItemListActivity3;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.SearchHistoryView;
import com.zennotia.mobile.ui.SearchHistoryView.HistoryItem;
import com.zennotia.mobile.ui.SearchHistoryView.HistoryListener;
import com.zennotia.mobile.ui.SrchView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import widget.LoadingSwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 售屋歷史搜索
 */
public class SearchHistoryFragment extends ActivityBridgeFragment {

	public static final Logger logger = LoggerFactory.getLogger(SearchHistoryFragment.class);

	/**
	 * Only "S" adds the title-bar menu, sends "sellItem.search.recom" and opens
	 * SellItemListActivity3; any other value uses "rentItem.search.new" and RentItemListActivity.
	 * It is also sent as objind in every history request.
	 */
	public String objectType = "S"; // S: 售屋

	/**
	 * Loaded by initSearchOptions. SearchHistoryView reads it through getOptions, and
	 * SrchView.buildSelection and formatItems use it to turn stored JSON conditions into
	 * selections.
	 */
	public List<ItemSearchOption2> searchOptions;

	/**
	 * Cached so that onCreateView builds the layout only once per fragment instance; later calls
	 * return the same tree with its loaded history intact.
	 */
	public View rootLayout;

	public ToolbarHelper titleBar;

	public SearchHistoryView historyView;

	/**
	 * Page used by the next append (non-head) load. It starts at 1, is raised only when an append
	 * adds at least one item, and initSearchOptions sets it back to 1 before reloading.
	 */
	public AtomicInteger nextPage = new AtomicInteger(1);

	/**
	 * Serves only as a loading spinner around historyView; buildHistoryView disables it so the
	 * user cannot pull it.
	 */
	public SwipeRefreshLayout refreshLayout;

	/** 每次刷新的數量 */
	public int pageLimit = 20;

	/** 是否已經沒有資料 */
	public boolean noMoreData;

	/** fragment 初始化(onCreate + onCreateView)是否執行完成 */
	public boolean initialized;

	/** 上次檢查時間 */
	public long lastCheckTime;

	/** 紀錄 ui 執行次數 */
	public int loadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate callback");
		super.onCreate(savedInstanceState);

		// On first creation historyView is still null, so this call only resets loadCount and
		// loads the options; its reload branches run only when the view already exists.
		initSearchOptions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView callback");

		// Check if the view is already initialized
		if (rootLayout != null) {
			// Returning the cached root skips buildHistoryView, so listeners and list contents
			// from the first build stay in place.
			return rootLayout;
		}

		// Calculate page limit
		pageLimit = calcPageLimit();

		// The title bar is inflated into this vertical layout before the list container, which
		// keeps it on top.
		LinearLayout panelLayout = new LinearLayout(getActivity());
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		panelLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

		// Build title bar
		buildTitleBar(panelLayout);

		// Bind views
		initViewBinder(panelLayout);

		// Build panel layout
		LinearLayout listLayout = new LinearLayout(getActivity());
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		listLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		panelLayout.addView(listLayout);

		// Build history view
		buildHistoryView(listLayout);

		rootLayout = panelLayout;

		// Posting delays the first load until the view is attached. initialized becomes true only
		// afterwards, so an onPageSelected that arrives earlier is dropped instead of starting a
		// second page-1 load.
		panelLayout.post(new Runnable() {
			@Override
			public void run() {
				reloadFirstPage();
				initialized = true;
			}
		});

		return rootLayout;
	}

	/** 取得搜屋選項 */
	public List<ItemSearchOption2> loadSearchOptions(String objectType) {
		SrchMgr srchMgr = new SrchMgr(getActivity());
		List<ItemSearchOption2> options = srchMgr.getOptions(objectType);
		return options;
	}

	/** 初始化搜尋欄位 type */
	public void initSearchOptions() {
		// Resetting to 0 lets the next page-1 load pass the repeat check in loadHistoryPage.
		this.loadCount = 0;
		this.searchOptions = loadSearchOptions(objectType);
		if (historyView != null) {
			historyView.restoreRefreshListener();
			// The first isNewDay call only records today and returns false. After midnight the
			// list is cleared and refilled from page 1; on the same day it is refilled only when
			// empty.
			if (isNewDay()) {
				logger.debug("cross data, reload");
				nextPage.set(1);
				historyView.clearResults();
				reloadFirstPage();
			} else if (historyView.isListEmpty()) {
				nextPage.set(1);
				reloadFirstPage();
			}
		}
	}

	/** 重新讀取歷史紀錄 */
	public void resetHistory() {
		// With loadCount at 0, this head load of page 1 is never dropped, and it leaves loadCount
		// at 1.
		loadCount = 0;
		loadHistoryPage(1, true);
	}

	/** 初次讀取搜尋歷史紀錄 */
	public void reloadFirstPage() {
		// Appends the page that nextPage points to; this is page 1 only after nextPage has been
		// reset or before any append has succeeded.
		refreshHistory(false);
	}

	@Override
	public void showHostLoading() {
		// Keeps a load running on a hidden page from showing the host's loading overlay;
		// hideHostLoading below does the same check.
		if (!isVisible()) {
			return;
		}
		super.showHostLoading();
	}

	@Override
	public void hideHostLoading() {
		if (!isVisible()) {
			return;
		}
		super.hideHostLoading();
	}

	/**
	 * Left empty so the base call is made only once, from setUserVisibleHint, through
	 * SearchHistoryFragment.super.
	 */
	@Override
	public void trackHostScreen() {
		// Registration is deferred until the page first becomes visible
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 comes from openSearchEditor, restoreFromIntent and handleSearchResult. A
		// result with back2form set reopens the editor with the returned data; any other result,
		// including a null intent, reloads page 1 as a head load.
		if (requestCode == 2) {
			boolean back2Form = data != null && data.getBooleanExtra("back2form", false);
			if (back2Form) {
				restoreFromIntent(data);
			} else {
				this.resetHistory();
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		logger.debug(String.format("onPageSelected callback: %d", position));
		// Before the posted first load has run, this callback leaves loading to onCreateView.
		if (!initialized) {
			logger.debug("yield to onCreateView load, drop");
			return;
		}

		// Reload search history
		historyView.restoreRefreshListener();
		// resetHistory clears loadCount first, so this head load of page 1 is never dropped as a
		// repeat.
		resetHistory();
	}

	/** 該主頁是否已開啟 */
	public boolean visibilityHandled;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			return;
		}
		if (visibilityHandled) {
			return;
		}
		// Set on the first visible hint, so only one screen registration happens per instance; the
		// 100 ms delay runs on the looper of the calling thread.
		visibilityHandled = true;

		// Register host
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Calls the base implementation directly because this class overrides
				// trackHostScreen with an empty body.
				SearchHistoryFragment.super.trackHostScreen();
			}
		}, 100);
	}

	/** 紀錄搜屋歷史 */
	public void recordSearch(String jsonData) {
		SrchMgr srchMgr = new SrchMgr(getContext());
		srchMgr.saveHistory(objectType, jsonData);
	}

	/** 轉換像素 */
	@Override
	public int toHostPixels(float dp) {
		// Calculate pixels
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 60 dp at density 2.0 gives
		// 120.5, then 120.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	/** 計算每頁筆數 */
	public int calcPageLimit() {
		// Initialize screen height
		int screenHeight = AndroidUtils.getScreenHeight(getActivity());

		// Calculate item count
		int itemHeight = 120 / 2;
		// Counts the 60 dp rows that fill the screen, rounded up. A 1920 px screen at density 3
		// has 180 px rows: 1920/180 = 10.67, ceil 11. The shift doubles that to 22.
		int itemCount = (int) Math.ceil((float) screenHeight / (float) toHostPixels(itemHeight));

		// Return if limit is valid
		int limit = itemCount << 1;
		// Small screens fall back to 20. For example, 800 px at density 2 gives ceil(800/120) = 7,
		// doubled to 14, so 20 is returned.
		if (limit >= 20) {
			return limit;
		}

		// Return default limit
		return 20;
	}

	/** 設置 refresh 狀態 */
	public void setRefreshing(final boolean refreshing) {
		// If refreshLayout is still null because buildHistoryView has not run, the post call
		// throws, and the exception is only logged. The state change itself always runs on the UI
		// thread through post.
		try {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(refreshing);
				}
			});
		} catch (Exception exception) {
			logger.error(exception.getMessage());
		}
	}

	/** 設置頁首, 標題列 */
	public void buildTitleBar(ViewGroup container) {
		LayoutInflater inflater = getLayoutInflater();
		// Passing container as the root attaches the inflated bar to it directly, so ToolbarHelper
		// can then find the bar's views inside container.
		inflater.inflate(R.layout.searchhistory_menu, container);

		// Init title bar
		titleBar = new ToolbarHelper(container).setTitle("搜尋歷史紀錄").setProgressVisibility(View.GONE);
		titleBar.setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainPage();
			}
		});
		// The close button is hidden, but its listener that returns to the main page stays set.
		titleBar.setCloseVisibility(View.INVISIBLE);

		// Initialize menu listener
		if (objectType.equals("S")) {
			// Opens IntelActivity with objind set to objectType and type 15.
			titleBar.setArrowIcon(R.drawable.con_trade_buy).setMenuListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logger.debug("onClick callback");
					Intent intent = new Intent(getActivity(), IntelActivity.class);
					intent.putExtra("objind", String.valueOf(objectType));
					intent.putExtra("type", 15);
					openScreen(intent);
				}
			});
		}
	}

	/** 建立搜尋歷史 view */
	public void buildHistoryView(ViewGroup container) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		// Routes view callbacks to the fragment: onSearch to searchItems, onEdit to
		// openSearchEditor, onRefresh to refreshHistory. onItemClick only records an event.
		historyView = new SearchHistoryView(getActivity(), new HistoryListener() {
			@Override
			public List<ItemSearchOption2> getOptions() {
				return searchOptions;
			}

			@Override
			public void onSearch(String jsonCond) {
				searchItems(jsonCond);
			}

			@Override
			public void onEdit(String uid) {
				openSearchEditor(uid);
			}

			@Override
			public void onRefresh(boolean isPullUp) {
				refreshHistory(isPullUp);
			}

			@Override
			public void onItemClick(String jsonData) {
				trackHostEvent(EventNames.sellSearchHistoryDetail);
			}
		});
		historyView.setLayoutParams(params);
		// Enables pulling up for load-more, which reaches refreshHistory through onRefresh.
		historyView.setPullToUpRefreshEnable(true);

		// Using a SwipeRefreshLayout as first layer to disable user pulling down to refresh
		refreshLayout = new LoadingSwipeRefreshLayout(getContext());
		refreshLayout.setEnabled(false);
		refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		container.addView(refreshLayout);
		// historyView is the only child of the disabled refresh layout, so the spinner shows over
		// the list.
		refreshLayout.addView(historyView);
	}

	public void refreshHistory(boolean pullUp) {
		if (pullUp) {
			// A pull-up requests page 1 as a head load. Once loadCount is above zero,
			// loadHistoryPage drops this request and only reloads the view, until resetHistory or
			// initSearchOptions clear the count.
			loadHistoryPage(1, true);
		} else {
			loadHistoryPage(nextPage.get(), false);
		}
	}

	public void searchItems(String jsonData) {
		logger.debug("onSearch callback");
		logger.debug("data: " + jsonData);

		// Check activity
		FragmentActivity activity = getActivity();
		if (activity == null) {
			logger.error("activity emtpy, drop");
			return;
		}

		// Convert condition
		Map<String, Set<String>> cond = SrchView.buildSelection(activity, searchOptions, jsonData);
		// The selection map is serialized once. That JSON is stored in the history, sent as "cond"
		// in stateData and later passed to the result list.
		String condJson = new Gson().toJson(cond);

		// Store search condition
		recordSearch(condJson); // 儲存搜屋歷程

		// Initialize search condition
		Map<String, Set<String>> fields = SrchView.removeKeywordIfLandmark(cond);
		// The search always asks for the first page, with the count given by offset.
		fields.put("page", new HashSet<>(Arrays.asList("1")));
		fields.put("offset", new HashSet<>(Arrays.asList("8"))); // 取出筆數

		// Initialize search condition
		final ItemSearchCondition condition = buildSearchCondition(fields);
		// stateData travels with the request and comes back through result.getStateData, where
		// handleSearchResult reads both entries.
		final Map<String, Object> stateData = new TreeMap<>();
		stateData.put("itemSearchCondition", condition);
		stateData.put("cond", condJson);

		// Update loading status
		showHostLoading();

		// Send search request
		RequestTask task = new RequestTask(new ContextCallback(activity) {

			@Override
			public void onRequestFailed(final ApiResult result) {
				handleLoadFailure(result);
			}

			@Override
			public void onRequestSuccess(final ApiResult result) {
				handleSearchResult(result);
			}
		}, (objectType.equals("S") ? "sellItem.search.recom" : "rentItem.search.new"), condition, stateData);
		task.execute();
	}

	/** 編輯搜屋條件 */
	public void openSearchEditor(String jsonData) {
		logger.debug("onAlter callback");
		logger.debug("data: " + jsonData);

		// Convert condition
		Map<String, Set<String>> cond = SrchView.buildSelection(getActivity(), searchOptions, jsonData);
		String cond2String = new Gson().toJson(cond);

		// Open search editor
		Intent intent = new Intent(getActivity(), SellSearchActivity3.class);
		intent.putExtra("data", cond2String);
		// Request code 2 routes the editor's result back to onActivityResult.
		startActivityForResult(intent, 2);
	}

	public void restoreFromIntent(Intent intent) {
		// Reads the condition the editor returned and reopens the editor with it. The editor keeps
		// reopening while its results carry back2form.
		final String cond = intent.getStringExtra("data");
		Map<String, Set<String>> cond2Map = SrchView.buildSelection(getActivity(), searchOptions, cond);
		String cond2String = new Gson().toJson(cond2Map);

		// Open search editor
		Intent intent2 = new Intent(getActivity(), SellSearchActivity3.class);
		intent2.putExtra("data", cond2String);
		startActivityForResult(intent2, 2);
	}

	/** 建立查詢條件 */
	public ItemSearchCondition buildSearchCondition(Map<String, Set<String>> fields) {
		SrchMgr srchMgr = new SrchMgr(getActivity());
		// SrchMgr builds the request object from the field map for this objectType.
		ItemSearchCondition condition = srchMgr.createCondition(objectType, fields);
		return condition;
	}

	/** 獲取搜屋歷史紀錄 */
	public void loadHistoryPage(final int page, Boolean head) {
		// Drop duplicate head load of the first page
		if (page == 1 && loadCount++ > 0) {
			// loadCount is incremented on every page-1 call, so only the first page-1 call after a
			// reset goes through. Later page-1 head calls just reload the view, while later page-1
			// append calls still send a request.
			if (head) {
				logger.debug("duplicate load, drop");
				historyView.reload();
				return;
			}
		}

		// Update loading status
		if (page == 1 && !head) {
			// The spinner is turned on only for a first-page append; head loads and later pages
			// show none here.
			setRefreshing(true);
		}

		// Initialize post fields
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("objind", objectType);
		fields.put("page", String.valueOf(page));
		fields.put("limit", String.valueOf(pageLimit));

		final Map<String, Object> stateData = new LinkedHashMap<>();
		// head goes out with the request and comes back through getStateData, where it selects
		// prepend or append.
		stateData.put("head", head);

		RequestTask task = new RequestTask(new ContextCallback(getActivity()) {

			@Override
			public void onRequestFailed(final ApiResult result) {
				handleLoadFailure(result);
			}

			@Override
			public void onRequestSuccess(final ApiResult result) {
				handleLoadSuccess(result);
			}
		}, "item.search.his.new", fields, stateData);
		task.execute();
	}

	/** 處理歷史紀錄載入失敗事件 */
	public void handleLoadFailure(final ApiResult result) {
		logger.debug("onFailed callback");
		try {
			// This runs either from a request callback or from the worker thread in
			// handleLoadSuccess. The toast and spinner change are sent to the UI thread.
			logger.error(String.format("err: %s", result.getMessage()));
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						showHostShortToast(getResources().getString(R.string.networkFail));
						setRefreshing(false);
					} catch (Exception exception) {
						logger.error(exception.getMessage());
					}
				}
			};

			// Send to ui thread
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(runnable);
				// Returning here still runs the finally block, so finishLoading follows every
				// failure.
				return;
			}

			// Post runnable
			new Handler().post(runnable);
		} catch (Exception exception) {
			logger.error(exception.getMessage());
		} finally {
			finishLoading();
		}
	}

	/** 結束載入狀態 */
	public void finishLoading() {
		// Runs after every load outcome to redraw the list, stop the spinner and hide the host
		// overlay, all on the UI thread.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Reload items
				historyView.reload();

				// Stop refreshing
				setRefreshing(false);

				// Notify resume status
				hideHostLoading();
			}
		};

		// Check activity
		Activity activity = getActivity();
		if (activity == null) {
			try {
				// Post runnable
				new Handler().post(runnable);
			} catch (Exception exception) {
				logger.error(exception.getMessage());
			}
		} else {
			// Send to ui thread
			activity.runOnUiThread(runnable);
		}
	}

	/** 處理歷史紀錄載入成功事件 */
	public void handleLoadSuccess(final ApiResult result) {
		logger.debug("onLoaded callback");

		// Create thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Check activity
				Activity activity = getActivity();
				// A gone or finishing activity ends the load without calling finishLoading.
				if (activity == null || activity.isFinishing()) {
					return;
				}

				// Process data
				try {
					// Convert data
					String jsonData = result.getJsonData();
					// An empty result takes the failure path, which shows the network-failure
					// toast and then finishes loading.
					if (result.empty()) {
						logger.debug(String.format("incorrect data: %s", jsonData));
						handleLoadFailure(result);
						return;
					}

					// Initialize created data
					Map<String, Object> stateData = (Map<String, Object>) result.getStateData();
					Boolean head = (Boolean) stateData.get("head");

					// Convert json to data object
					JsonParser parser = new JsonParser();
					JsonObject jsonObj = parser.parse(jsonData).getAsJsonObject();
					// A reply without a "his" key ends loading without changing the list, nextPage
					// or noMoreData.
					if (!jsonObj.has("his")) {
						logger.debug("no his data");
						finishLoading();
						return;
					}

					// Initialize token type
					Type type = new TypeToken<List<HistoryItem>>() {
					}.getType();
					List<HistoryItem> items = new Gson().fromJson(jsonObj.get("his"), type);

					// Format items
					SearchHistoryView.formatItems(getActivity(), searchOptions, items);

					// Send handler message
					final Bundle bundle = new Bundle();
					// The items are serialized to JSON again because the Bundle carries them as a
					// string; resultHandler parses them back.
					bundle.putString("hists", new Gson().toJson(items));
					bundle.putBoolean("head", head);
					final Message message = resultHandler.obtainMessage();
					message.setData(bundle);
					resultHandler.sendMessage(message);
				} catch (Exception exception) {
					logger.error(exception.getMessage());
					finishLoading();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs in the search request's success callback. It opens the result list and hides the host
	 * loading in every case.
	 */
	public void handleSearchResult(final ApiResult result) {
		// Process search items
		try {
			// Read result
			String jsonData = result.getJsonData();
			// An empty result reports failure and returns; the finally block still calls
			// hideHostLoading.
			if (result.empty()) {
				logger.debug(String.format("incorrect data: %s", jsonData));
				handleLoadFailure(result);
				return;
			}

			// Convert data
			ItemSearchResult searchResult = new Gson().fromJson(jsonData, ItemSearchResult.class);

			// Initialize created data
			Map<String, Object> stateData = (Map<String, Object>) result.getStateData();
			// Both values were put into stateData by searchItems.
			ItemSearchCondition condition = (ItemSearchCondition) stateData.get("itemSearchCondition");
			String cond = (String) stateData.get("cond");

			// Remember this search's unique id as the previous one
			savePrevUniqueId(condition.getUniqueId());

			// Show search result
			Intent intent;
			if (objectType.equals("S")) {
				// SellItemListActivity3 builds its own intent; the rent path below fills the
				// extras by hand.
				intent = SellItemListActivity3.createIntent(getActivity(), objectType, searchResult, condition, cond, false);
			} else {
				if (searchResult == null) {
					// The rent path replaces a null Gson result with an empty one so getNumFound
					// can be read.
					searchResult = new ItemSearchResult();
				}
				intent = new Intent();
				intent.putExtra("objind", objectType);
				intent.putExtra("total", String.valueOf(searchResult.getNumFound()));
				intent.putExtra("itemSearchResult", searchResult);
				intent.putExtra("itemSearchCondition", condition);
				intent.putExtra("cond", cond);
				// objectType is not "S" in this branch, so this always resolves to
				// RentItemListActivity.
				intent.setClass(getActivity(), objectType.equals("S") ? SellItemListActivity3.class : RentItemListActivity.class);
			}
			startActivityForResult(intent, 2);
		} finally {
			// Finish load status
			hideHostLoading();
		}
	}

	/** 執行結果處理器 */
	public Handler resultHandler = new Handler() {
		// This Handler was made with no Looper argument, so it runs on the looper of the thread
		// that created the fragment.
		@Override
		public void handleMessage(Message msg) {
			logger.debug("handleMessage callback");
			super.handleMessage(msg);

			try {
				// Check activity
				Activity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}

				// Read data
				Bundle bundle = msg.getData();

				// Initialize history items
				String jsonData = bundle.getString("hists");
				// The value comes from getBoolean, so it is never null. True prepends the items,
				// false appends them.
				Boolean head = bundle.getBoolean("head", false);
				Type type = new TypeToken<ArrayList<HistoryItem>>() {
				}.getType();
				List<HistoryItem> hists = new Gson().fromJson(jsonData, type);

				// Prepend or append history
				int added = (head != null && head) ? historyView.prependItems(hists) : historyView.appendItems(hists);

				// Update load status
				if (head == null || !head) {
					// An append that adds nothing means the end of data: the toast is shown once
					// per instance, and pull-up loading is turned off.
					if (added > 0) {
						// Update for further page
						nextPage.incrementAndGet();
					} else {
						// Display full data message
						if (!noMoreData) {
							showHostShortToast("已載入完畢！");
							noMoreData = true;
						}

						// Disable load more
						historyView.disableRefresh();
					}
				}
			} finally {
				// finishLoading runs even when the activity check returns early or parsing throws.
				finishLoading();
			}
		}
	};

	/** 記錄前次搜尋的 uniqueId */
	public void savePrevUniqueId(String uniqueId) {
		// Records uniqueId for objectType through SrchMgr. handleSearchResult passes the
		// unique id of the condition just searched.
		new SrchMgr(getActivity()).savePrevUniqueId(objectType, uniqueId);
	}

	/** 是否為新的日期 */
	public boolean isNewDay() {
		// Truncating to local midnight makes any two times on the same calendar day compare equal.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long current = calendar.getTimeInMillis();
		// A zero means no check has run yet: the day is recorded and the method returns false.
		// Later calls return true only when midnight has changed since the last recorded value.
		if (lastCheckTime == 0L) {
			lastCheckTime = current;
			return false;
		} else if (current != lastCheckTime) {
			lastCheckTime = current;
			return true;
		} else {
			return false;
		}
	}
}
