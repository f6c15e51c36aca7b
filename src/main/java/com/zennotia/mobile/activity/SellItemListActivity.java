/*
 * Shows a paged list of sale or rental listings in a ListView, loading more pages as the user
 * scrolls and reloading from page one when a sort header is tapped. The screen starts in one of
 * two ways. From an intent bundle, it already carries the first page, the search condition and the
 * total. From a URI, the sell_search or rent_search query string is Base64-encoded into a "web"
 * condition and fetched at once. Every fetch goes through loadItems, and onRequestSuccess appends
 * the page, advances page and drops the footer once the adapter holds totalCount items. Scroll
 * callbacks and the shouldLoadMore, isLoading and isEnd flags decide when the next page is
 * requested.
 */
package com.zennotia.mobile.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import app.core.MainApplication;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.mgr.ItemSearchHistoryStore;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import com.zennotia.mobile.ui.ToolbarHelper;
import androidx.core.content.ContextCompat;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class SellItemListActivity extends BaseActivity {

	public String TAG = SellItemListActivity.class.getName();
	public DisplayImageOptions imageOptions;
	/**
	 * Static, so every instance of this screen shares one count. onCreate, onStart and the
	 * first-page response overwrite it.
	 */
	public static Long totalCount = 0L;
	/**
	 * Copy of the static totalCount, kept per instance so onStart can put this screen's value
	 * back.
	 */
	private Long screenTotalCount = 0L;
	public LinearLayout footerView;
	public Boolean isDeepLink;

	public ItemListAdapter itemAdapter;
	public ListView listView;
	public Toast toast;

	public String objind = "",
				 searchParamKey,
				 queryStr;
	public List<Item> items = new ArrayList<Item>();
	public ItemSearchCondition searchCondition;

	/**
	 * Next page to request. It starts at 2 for the bundle path, whose first page arrives with the
	 * intent; the link path and every sort change reset it to 1. onRequestSuccess increments it
	 * only when a page returns items.
	 */
	public Integer page = 2;
	/**
	 * Page size, sent as "offset" with each page request; onCreate's footer check uses the same 8
	 * as a literal.
	 */
	public Integer offset = 8;

	public final SortType defaultSortType = SortType.ScoreDesc; // 預設倒序
	public SortType currentSortType = defaultSortType;
	/**
	 * Filled lazily by getConditionForSort with one condition per sort order, so switching back to
	 * an order reuses its condition object.
	 */
	public HashMap<SortType, ItemSearchCondition> conditionsBySortType;

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	public static final class ViewHolder {
		public TextView priceText, layoutText, hnameText, addressText, usecodeText, totalSizeText;
		public ImageView coverImage;
		public ImageView newBadge;
		public ImageView youtubeIcon;
	}

	/**
	 * ArrayAdapter keeps the list it is given, so its addAll and clear also change this.items,
	 * which is the activity's items list.
	 */
	public class ItemListAdapter extends ArrayAdapter {
		public LayoutInflater inflater;
		public int layoutResId;
		public List<Item> items;

		public ItemListAdapter(Context context, int layoutResId, List<Item> items) {
			super(context, layoutResId, items);
			inflater = LayoutInflater.from(context);
			this.layoutResId = layoutResId;
			this.items = items;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void addItems( List<Item> newItems ) {
			if(newItems != null) {
				super.addAll(newItems);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SellItemListActivity.ViewHolder holder;

			// Child lookups happen only for a freshly inflated row; a recycled convertView brings
			// its holder back through getTag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, parent, false);
				holder = new SellItemListActivity.ViewHolder();
				holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
				holder.layoutText = (TextView) convertView.findViewById(R.id.layoutText);
				holder.hnameText = (TextView) convertView.findViewById(R.id.hnameText);
				holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
				holder.usecodeText = (TextView) convertView.findViewById(R.id.usecodeText);
				holder.totalSizeText = (TextView) convertView.findViewById(R.id.totalSizeText);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
				holder.newBadge = (ImageView) convertView.findViewById(R.id.newBadge);
				holder.youtubeIcon = (ImageView) convertView.findViewById(R.id.youtubeIcon);
				convertView.setTag(holder);
			} else {
				holder = (SellItemListActivity.ViewHolder) convertView.getTag();
			}

			Item item = items.get(position);

			holder.priceText.setText(item.getPrice());
			holder.layoutText.setText(item.getLayout());
			holder.hnameText.setText(item.getHname());
			holder.addressText.setText(item.getAddress());
			holder.usecodeText.setText(item.getUsecodeName());
			holder.totalSizeText.setText(item.getTotalSize());

			boolean isNewItem = item.isNewItem;
			holder.newBadge.setVisibility(isNewItem ? View.VISIBLE : View.GONE);
			holder.youtubeIcon.setVisibility(StringUtils.isEmpty(item.getYoutube()) ? View.GONE : View.VISIBLE);
			((RelativeLayout.LayoutParams)holder.youtubeIcon.getLayoutParams()).leftMargin =
							SellItemListActivity.this.dpToPx(isNewItem ? 5.0F : 16.0F);

			// A row without a cover clears any pending Glide load and its drawable, so a recycled
			// row does not keep the previous item's picture.
			if (item.getCover() != null && !item.getCover().equals("")) {
				try {
					SpinnerGlideLoader.createSpinnerRequest(getContext())
									.load(item.getCover())
									.into(holder.coverImage);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			} else {
				Glide.with(getContext()).clear(holder.coverImage);
				holder.coverImage.setImageDrawable(null);
			}

			return convertView;
		}
	}

	/**
	 * Returns the cached condition for this order, or else a clone of searchCondition with a fresh
	 * unique id and no previous id. It then writes [apiOrder, apiSort] into "sort" and stores the
	 * result back. For example, SizeAsc gives sort = ["totalsize", "asc"].
	 */
	public ItemSearchCondition getConditionForSort(SortType st) {
		ItemSearchCondition condition = conditionsBySortType.get(st);
		if (condition == null) {
			try {
				condition = (ItemSearchCondition) searchCondition.clone();
				condition.setUniqueId(ItemSearchHistoryStore.generateUuid());
				condition.setPrevUniqueId(null);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// 為這個condition調整到當前這個sort
		List<String> list = new ArrayList<String>();
		list.add(st.apiOrder);
		list.add(st.apiSort);
		condition.getCondition().put("sort", list);

		// 不管有沒有找到，都將這個condition存回map中
		conditionsBySortType.put(st, condition);

		return condition;
	}

	/**
	 * Adds page and offset on top of the per-sort condition; offset always comes from the field.
	 * For example, page 1 gives page=["1"] and offset=["8"].
	 */
	public ItemSearchCondition getConditionForPage(SortType st, Integer page) {
		ItemSearchCondition condition = getConditionForSort(st);

		List<String> list = new ArrayList<String>();
		list.add(page.toString());
		condition.getCondition().put("page", list);

		List<String> list3 = new ArrayList<String>();
		list3.add(this.offset.toString());
		condition.getCondition().put("offset", list3);

		return condition;
	}

	/**
	 * Writes into searchCondition itself. After a sort change that field is the cached per-sort
	 * object, so the cached entry's page moves along too.
	 */
	public final void setPageAndOffset(Integer page, Integer offset) {
		List<String> list = new ArrayList<String>();
		list.add(page.toString());
		searchCondition.getCondition().put("page", list);
		List<String> list3 = new ArrayList<String>();
		list3.add(offset.toString());
		searchCondition.getCondition().put("offset", list3);

		loadItems();
	}

	/**
	 * Builds the load-more row, a spinner plus text centred inside an outer LinearLayout. Null or
	 * empty text falls back to R.string.load_more.
	 */
	public LinearLayout createFooterView(final Context context, String footerText) {

		if (footerText == null || footerText.equals("")) {
			footerText = context.getResources().getString(R.string.load_more);
		}

		final String finalFooterText = footerText;

		final LinearLayout.LayoutParams wWrap = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT),
						wHalf = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar pb = new ProgressBar(context);
		pb.setPadding(0, 0, 15, 0);
		layout.addView(pb, wWrap);

		TextView tv = new TextView(context);
		tv.setText(finalFooterText);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(tv, wHalf);

		layout.setGravity(Gravity.CENTER);

		// 包在LinearLayout外面一層
		LinearLayout container = new LinearLayout(context);
		container.addView(layout, wWrap);
		container.setGravity(Gravity.CENTER);

		return container;
	}

	/**
	 * Coming back from the end state, the footer is added again before the request so the spinner
	 * shows. onRequestSuccess keeps a response only if its state data is this same searchCondition
	 * object.
	 */
	public void loadItems() {
		logger.debug("load callback");
		if (this.isEnd) {
			logger.debug("load isEnd set false.... callback");
			this.isEnd = false;
			listView.addFooterView(this.footerView);
		}
		new RequestTask(getActivity(), searchParamKey, searchCondition, searchCondition).execute();
	}

	/**
	 * shouldLoadMore is set in onScroll and used when scrolling goes idle. isLoading is set when a
	 * page load starts and cleared by the response handlers. isEnd is true while the footer is
	 * removed because every item is loaded.
	 */
	public boolean shouldLoadMore = false;
	public boolean isLoading = false;
	public boolean isEnd = false;
	/**
	 * Requests the next page only while fewer items are loaded than totalCount. For example, with
	 * a total of 20, 16 items loaded and page 3, it asks for page 3 with offset 8.
	 */
	public final void loadMoreIfNotEnd() {
		Integer ipage = this.page,
						ioffset = this.offset;

		if (this.items.size() < this.totalCount && !this.isEnd) {
			this.setPageAndOffset(ipage, ioffset);
		}
	}

	/**
	 * Opens the sell detail screen when objind is "S" and the rent detail screen otherwise,
	 * passing hid and objind. A tap on the footer row gives a position past the list; it is caught
	 * as IndexOutOfBoundsException and shown as a toast.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (isRepeatedTap()) return;
			Intent Intent = new Intent();
			Bundle bundle = new Bundle();
			try {
				bundle.putString("hid", items.get(position).getHid().toString());
				bundle.putString("objind", objind);
				Intent.putExtras(bundle);
				if (objind.equals("S")) {
					startActivity(new Intent(SellItemListActivity.this, com.zennotia.mobile.activity.SellItemDetailActivity3.class).putExtras(bundle));
				} else {
					startActivity(new Intent(SellItemListActivity.this, com.zennotia.mobile.activity.RentItemDetailActivity3.class).putExtras(bundle));
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				Toast.makeText(MainApplication.getAppContext(), "物件發生點小問題 無法開啟物件", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// onScroll隨便滑動手勢就會一直呼叫、所以呼叫loadMore會造成一直重複loadMore，
		// 所以就做一個變數shouldLoadMore，讓這裡去快速設定，這樣在onScrollState就會有機會為true
		@Override
		public void onScroll(AbsListView view,
												 int firstVisibleItem,
												 int visibleItemCount,
												 int totalItemCount) {

			// The second test already covers the first, so the flag is set whenever the last
			// visible row is within 6 of totalItemCount, which counts the footer too. For example,
			// 10 + 5 + 6 >= 21 sets it.
			if (!isEnd &&
							((firstVisibleItem + visibleItemCount == totalItemCount) ||
							(firstVisibleItem + visibleItemCount + 6 >= totalItemCount))) {

				if (totalItemCount > 0 && !isLoading) {
					shouldLoadMore = true;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view,
																		 int scrollState) {

			// Loading only when scrolling stops means one fling triggers at most one request.
			// isLoading is set first, so onScroll will not set the flag again until a response
			// clears it.
			if (scrollState == SCROLL_STATE_IDLE && shouldLoadMore) {
				isLoading = true;
				loadMoreIfNotEnd();
				shouldLoadMore = false;
			}
		}
	};

	/**
	 * Tapping while the descending order is current switches to its ascending pair; any other
	 * state selects descending. From the default ScoreDesc, tapping Score gives ScoreAsc, and
	 * tapping again gives ScoreDesc. Youtube maps both ways to YoutubeDesc, so it stays there.
	 */
	public void onSortSelected /* updateTextView & sort */(SortBy sortBy, View rootView) {
		SortType asc = SortBy.getAscSortType(sortBy);
		SortType desc = SortBy.getDescSortType(sortBy);
		if (asc == null || desc == null) {
			throw new RuntimeException("排序功能設定有問題，請修改enum SortBy、SortType");
		}

		if (toast != null) toast.cancel();
		page = 1;

		if (this.currentSortType == desc) {
			// asc
			this.currentSortType = asc;
			highlightSortView(rootView.findViewWithTag("textView"), R.drawable.sort_up);
		} else {
			// desc
			this.currentSortType = desc;
			highlightSortView(rootView.findViewWithTag("textView"), R.drawable.sort_down);
		}
		// The new page-1 condition must replace searchCondition so that late responses for the old
		// order fail the identity check. Clearing the adapter also empties items, so size checks
		// start from zero.
		ItemSearchCondition condition = getConditionForPage(currentSortType, page);

		toast = Toast.makeText(getActivity(), currentSortType.toastMsg, Toast.LENGTH_LONG);
		toast.show();
		itemAdapter.clear();
		this.listView.setSelectionAfterHeaderView();
		this.searchCondition = condition;

		loadItems();
	}

	public void sortByScore(View v) {
		this.onSortSelected(SortBy.Score, v);
	}

	public void sortBySize(View v) {
		this.onSortSelected(SortBy.Size, v);
	}

	public void sortByTotalPrice(View v) {
		this.onSortSelected(SortBy.TotalPrice, v);
	}

	public void sortByUpdate(View v) {
		this.onSortSelected(SortBy.Update, v);
	}

	// the rent layout's 租金 (a deep link's /rent_search/ list shows it too)
	public void sortByRentPrice(View v) {
		this.onSortSelected(SortBy.RentPrice, v);
	}

	/**
	 * Walks the tree depth first and returns every descendant whose tag equals tag, listing a
	 * group's matching children before the group itself.
	 */
	private static ArrayList<View> collectViewsByTag(ViewGroup root, String tag) {
		final ArrayList<View> viewList = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); ++i) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				viewList.addAll(collectViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				viewList.add(child);
			}
		}
		return viewList;
	}
	/**
	 * Every view tagged "textView" under the content view is cast to TextView, so that tag must
	 * only be set on TextViews.
	 */
	public void resetTextViewStyles() {
		View rootView = findViewById(android.R.id.content);
		ArrayList<View> textViewList = collectViewsByTag((ViewGroup) rootView, "textView");
		for (View view : textViewList) {
			TextView textView = (TextView) view;
			textView.setTextColor(ContextCompat.getColor(this, 2131100756));
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * All headers are reset first, so only one stays highlighted. YoutubeDesc gets the colour but
	 * no arrow, because it has no direction.
	 */
	public void highlightSortView(View textView, Integer drawableResId) {
		TextView tv = (TextView) textView;
		resetTextViewStyles();
		tv.setTextColor(ContextCompat.getColor(this, R.color.diRed));

		if (currentSortType != SortType.YoutubeDesc) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableResId), null);
		}
	}

	/**
	 * The span starts at index 10, so R.string.list_total must place the number at that character.
	 * For example, count 125 colours characters 10 to 13.
	 */
	public void showTotalCount(Long count) {
		String data = String.format(getResources().getString(R.string.list_total), String.valueOf(count));
		Spannable spannable = new SpannableString(data);
		int strColor = getResources().getColor(R.color.diPink);
		spannable.setSpan(new ForegroundColorSpan(strColor), 10, 10 + count.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView t = (TextView) findViewById(R.id.title_total);
		t.setText(spannable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.conditionsBySortType = new HashMap<SortType, ItemSearchCondition>();
		this.currentSortType = defaultSortType;

		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.build();

		// On the link path page becomes 1 and the condition comes from the URI. On the bundle path
		// items already hold the first page and page stays 2.
		Bundle bundle = getIntent().getExtras();
		logger.debug(">>>> onCreate callback");
		if ((isDeepLink = isOpenedByLinkOrFunc())) {
			logger.debug("deep link callback");
			Uri rawUri = getIntent().getData();
			logger.debug("uri: " + rawUri.toString());
			// For example, rent_search/x?area=1&type=2 gives group(1) "rent", so objind becomes
			// "R". group(2) "area=1&type=2" is Base64-encoded as UTF-8 with no line wraps into
			// "web".
			final Pattern pattern = Pattern.compile("(sell|rent)_search/.+?\\?(.+?)$");
			final Matcher matcher = pattern.matcher(rawUri.toString());
			this.page = 1;
			if (matcher.find()) {
				this.objind = matcher.group(1).equals("sell") ? "S" : "R";
				this.queryStr = matcher.group(2).trim();

				logger.debug("objind: " + this.objind + ", queryStr: " + this.queryStr);
				this.searchParamKey = this.objind.equals("S") ? "sellItem.search.web.params" : "rentItem.search.web.params";

				this.searchCondition = new ItemSearchCondition();
				this.searchCondition.getCondition().put("web", Arrays.asList(new String[] { Base64.encodeToString(queryStr.trim().getBytes(Charset.forName("utf-8")), Base64.NO_WRAP) }));
			} else {
				// A link that does not match shows a toast and closes after 3 seconds; the return
				// skips all layout setup.
				showShortToast(getString(R.string.server_url_not_specified));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 3000);
				return;
			}

		} else if (bundle != null) {
			this.objind = bundle.getString("objind");
			logger.debug(String.format("objind: %s", objind));
			this.searchCondition = (ItemSearchCondition) bundle.getSerializable("itemSearchCondition");
			((ItemSearchResult) bundle.getSerializable("itemSearchResult")).getItems();
			this.items = ((ItemSearchResult) bundle.getSerializable("itemSearchResult")).getItems();
			// "total" arrives as a string; Long.valueOf throws NumberFormatException if it is null
			// or not numeric.
			SellItemListActivity.totalCount = Long.valueOf(bundle.getString("total"));
			screenTotalCount = SellItemListActivity.totalCount;
		}

		logger.debug("objind: " + objind);
		// "S" selects the sell layout and title; any other value selects the rental ones.
		boolean isSell = this.objind.equals("S");
		setContentView(isSell ? R.layout.sell_item_list : R.layout.rent_item_list);

		String title = getString(isSell ? R.string.sell_item_list_title : R.string.rent_item_list_title);

		if (this.objind.equals("S")) {
			if (!isDeepLink) {
				this.searchParamKey = "sellItem.search.sort";
			}
		} else if (this.objind.equals("R")) {
			if (!isDeepLink) {
				this.searchParamKey = "rentItem.search.sort";
			}
		}

		// Init & customize ActionBar
		ToolbarHelper toolbar = new ToolbarHelper(this).setProgressVisibility(View.GONE).setTitle(title);
		if (!isDeepLink) toolbar.setArrowIcon(R.drawable.menu_map_selector).setMenuListener(clickListener);

		// Marks the first view tagged "textView" with the down arrow, matching the descending
		// default order.
		View scrollView = findViewById(R.id.linearlayout);
		View textView = scrollView.findViewWithTag("textView");
		highlightSortView(textView, R.drawable.sort_down);

		if (!isDeepLink)
			searchParamKey = isSell ? "sellItem.search.sort" : "rentItem.search.sort";
		itemAdapter = new ItemListAdapter(getActivity(), R.layout.item_row, items);

		final boolean hasTotal = SellItemListActivity.totalCount != null;
		if (hasTotal)
			showTotalCount(SellItemListActivity.totalCount);

		listView = (ListView) findViewById(R.id.listView);

		footerView = createFooterView(this, null);

		listView.addFooterView(footerView);

		// Assign adapter to ListView
		listView.setAdapter(itemAdapter);

		// ListView Listeners
		listView.setOnScrollListener(this.scrollListener);
		listView.setOnItemClickListener(this.itemClickListener);

		if (!isDeepLink) {

			// check the result count, if this is all, then remove the footer
			if (8L >= SellItemListActivity.totalCount) {
				listView.removeFooterView(this.footerView);
				isEnd = true;
			}
		}

		if (isDeepLink) {
			// Only the link path fetches here; the bundle path waits for scrolling.
			loadItems();
		}
	}

	@Override
	public void onRequestSuccess(ApiResult response) {
		// A page of the order before the last sort is dropped; the new order's first page follows.
		if (response.getStateData() != searchCondition) {
			return;
		}
		// Clearing isLoading lets a later scroll retry.
		if (!response.scOk()) {
			showConnectionError();
			isLoading = false;
		} else {
			try {
				ItemSearchResult result = new Gson().fromJson(response.getJsonData(), ItemSearchResult.class);
				List<Item> items = result.getItems();

				logger.debug("data: " + items);

				// The total is read only from a page-1 response, after a link start or a sort
				// change. For example, with a total of 20, page 1 returns 8 and page becomes 2;
				// once 20 items are held, isEnd is set and the footer removed.
				if (page == 1) {
					SellItemListActivity.totalCount = result.getTotal();
					screenTotalCount = SellItemListActivity.totalCount;
					showTotalCount(SellItemListActivity.totalCount);
				}

				// An empty page leaves page unchanged.
				if (items.size() > 0) {
					page++;
					itemAdapter.addItems(items);
				}

				int itemsSize = itemAdapter.items.size();
				if ((itemsSize >= SellItemListActivity.totalCount) && !isEnd) {
					isEnd = true;
					listView.removeFooterView(this.footerView);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				isLoading = false;
			}
		}
	}

	@Override
	public void onRequestFailed(ApiResult response) {
		isLoading = false;
	}

	@Override
	public void onDestroy() {
		try {
			items.clear();
			items = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		footerView = null;
		itemAdapter = null;
		listView = null;

		super.onDestroy();
	}

	public void openMap() {
		if (isRepeatedTap()) return;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("objind", this.objind);
		bundle.putSerializable("condition", searchCondition);
		intent.putExtras(bundle);

		// When the running instance is a RentItemListActivity the rental map opens, otherwise the
		// sale map. The current searchCondition is passed so the map uses the active filters and
		// order.
		Class<?> clazz = (this instanceof RentItemListActivity) ? RentGroupItemMapActivity.class : GroupItemMapActivity.class;
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openMap();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// loadMoreIfNotEnd and onRequestSuccess read the shared static, so each start restores
		// this screen's own total into it.
		SellItemListActivity.totalCount = screenTotalCount;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
																				 int[] grantResults) {
		// For request code 1, the map opens only if the first result is granted; a denial and any
		// other code do nothing.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
								&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					logger.debug("the gps granted");
					openMap();
				}
				return;
			}

		}
	}

	/**
	 * Each order carries its toast text and the [apiOrder, apiSort] pair that getConditionForSort
	 * writes into "sort". YoutubeDesc has no ascending partner.
	 */
	public enum SortType {
		TotalPriceAsc("總價由低到高排序", "listprice", "asc"),
		TotalPriceDesc("總價由高到低排序", "listprice", "desc"),
		SizeAsc("坪數由小到大排序", "totalsize", "asc"),
		SizeDesc("坪數由大到小排序", "totalsize", "desc"),

		UpdateAsc("更新時間由舊到新排序", "sort_time", "asc"),
		UpdateDesc("更新時間由新到舊排序", "sort_time", "desc"),

		ScoreAsc("分數由小到大排序", "score", "asc"),
		ScoreDesc("分數由大到小排序", "score", "desc"),
		YoutubeDesc("影片賞屋優先排序", "youtube", "desc"),

		// rent
		RentPriceAsc("租金由低到高排序", "rental", "asc"),
		RentPriceDesc("租金由高到低排序", "rental", "desc"),
		;

		String toastMsg;
		String apiOrder, apiSort;

		SortType(String msg, String order, String sort) {
			toastMsg = msg;
			this.apiOrder = order;
			this.apiSort = sort;
		}
	}

	/**
	 * Maps a header to its ascending and descending orders for onSortSelected. Every constant has
	 * a case, so the trailing nulls are reached only if a constant is added without one.
	 */
	public enum SortBy {
		TotalPrice, Size, Update, Score, Youtube, RentPrice;

		public static SortType getAscSortType(SortBy sortBy) {
			switch (sortBy) {
				case TotalPrice:
					return SortType.TotalPriceAsc;
				case Size:
					return SortType.SizeAsc;
				case Update:
					return SortType.UpdateAsc;
				case Score:
					return SortType.ScoreAsc;
				case Youtube:
					return SortType.YoutubeDesc;
				case RentPrice:
					return SortType.RentPriceAsc;
			}
			return null;
		}

		public static SortType getDescSortType(SortBy sortBy) {
			switch (sortBy) {
				case TotalPrice:
					return SortType.TotalPriceDesc;
				case Size:
					return SortType.SizeDesc;
				case Update:
					return SortType.UpdateDesc;
				case Score:
					return SortType.ScoreDesc;
				case Youtube:
					return SortType.YoutubeDesc;
				case RentPrice:
					return SortType.RentPriceDesc;
			}
			return null;
		}
	}
}
