/*
 * Shows a paged list of sale or rental search results, with community cards, sorting, favorites
 * and a way into map search. It starts in one of two ways: from a link URI, whose full text is
 * sent Base64-encoded as the "web" condition, or from intent extras that hold either a first page
 * of results or only a condition to search with. requestPage builds an ItemSearchCondition, cached
 * per sort, and runs a RequestTask. onRequestSuccess then sends the reply by task name to
 * handleSearchResponse, which appends the page and advances pageIdx, or to
 * handleCommunityFavResponse. Child screens (detail, option editor, map, login) come back through
 * onActivityResult by request code. objind, condJson, searchCondition, pageIdx and conditionCache
 * are the shared state that these paths read and rewrite.
 */
package com.zennotia.mobile.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.CommunityRankType;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.NullItem;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.ItemSearchHistoryStore;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.service.FcmMsgService;
import com.zennotia.mobile.ui.ItemListAdapter;
import com.zennotia.mobile.ui.ItemListLayout;
import com.zennotia.mobile.ui.SrchView;
import com.zennotia.mobile.ui.ToastHelper;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.zennotia.mobile.ui.ViewFactory;
import app.synovel.TimestampFormatter;
import app.core.EventNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is itself the RequestTask callback (onRequestSuccess and onRequestFailed) and the
 * page-info provider. Several methods check for SellItemListDefaultActivity and, for that
 * subclass, skip tracking or change how the map opens.
 */
public class SellItemListActivity3 extends BaseActivity implements IActivityInfoProvider {

    public static final Logger LOG = LoggerFactory.getLogger(SellItemListActivity3.class);
    /**
     * The logged-in broadcast handler registered in onCreate sets this flag, and onResume then
     * sends the app back to the start screen. onActivityResult clears it for the favorite-login
     * flow (request code 6) so that this list stays open.
     */
    public boolean returnToStart;
    /**
     * Hid and time of the last tapped item, both set just before its detail page opens.
     * markVisited reads them when that page returns, and clears them when the item is no longer in
     * the adapter.
     */
    public Long lastClickedHid;
    public Long lastClickedTime;
    public ToolbarHelper bottomBar;
    public RelativeLayout emptyLayout;
    public ItemListLayout itemListView;
    public ItemSearchCondition searchCondition;
    public Member member;
    public LocalMessageHub favHelper;
    /**
     * Search condition as JSON text, read from the "cond" extra. It is parsed as a map of string
     * sets, passed to the detail and option screens, and handed back as "data" by resetQuery.
     */
    public String condJson;
    /**
     * Total hit count as text. Null means no total has been shown yet, which lets
     * handleSearchResponse fill it from the first page. isMapMode parses it and treats text that
     * cannot be parsed as 0.
     */
    public String totalCount;
    public ItemSearchResult searchResult;
    public List<ItemSearchResult.Community> communityList;
    public String queryString;
    /**
     * Task name for every page request. Link starts use the ".web.params" tasks; other starts use
     * "sellItem.search.recom" for sale and "rentItem.search.sort" for rent. onRequestSuccess only
     * routes these names to handleSearchResponse.
     */
    public String searchTask;
    // item / community waiting to be added as favorite after the list is loaded
    public Item favItem;
    public ItemSearchResult.Community favCommunity;
    /**
     * Set only when a "sort" extra carries a key that FcmMsgService marks as a community-favorite
     * notification. handleSearchResponse then shows the new-listings toast and resets the sort
     * index, onBackFromAlter opens the search form directly, and onSortChanged clears the flag.
     */
    public boolean fromSearchForm;
    public boolean fromUri;
    public boolean fromUrlSearch;
    /**
     * Recommend mode: the search found nothing, so a NullItem row is put first. While this is set,
     * the count text reads "0", map mode is off, and the footer button hides when there are zero
     * or one rows.
     */
    public boolean emptyForceList;
    public final String regularListLabel = EventNames.sellRegularList;
    public final String communityListLabel = EventNames.sellCommunityList;
    /**
     * Next id for views created in code; addEmptyView takes one and increments it.
     */
    public int viewIdCounter = 1;
    /**
     * Page number of the next request. It starts at 2 because a passed-in result already holds
     * page 1; paths that must fetch page 1 set it to 1. handleSearchResponse increments it after
     * each page that adds rows.
     */
    public int pageIdx = 2;
    /**
     * Rows per page. requestPage sends it as "offset", and tracking reports it as the page size.
     */
    public int pageSize = 8;
    public List<Item> items = new ArrayList<>();
    /**
     * Conditions keyed by sortParam, so paging under one sort reuses the same cached condition and
     * only page and offset change. onBackFromAlter clears the map because its entries were cloned
     * from the old searchCondition.
     */
    public Map<String, ItemSearchCondition> conditionCache = new TreeMap<>();
    /**
     * Object type: "S" or "R" from a link, or whatever the "objind" extra holds, e.g. "S2" as
     * written by buildResultIntent. getObjind folds "S2" back to "S".
     */
    public String objind = "";
    /**
     * Labels for the sale sort sheet. Label i takes its key from sellSortKeys.get(i) and its
     * direction from sellSortKeys.get(10 + i). For example, label 4 "總價從低到高" gives key "listprice"
     * and entry 14 "asc".
     */
    public List<String> sellSortLabels = Arrays.asList(
            "智慧排序", "影片賞屋", "最近更新", "最近距離", "總價從低到高", "總價從高到低", "單價從低到高",
            "單價從高到低", "坪數從大到小", "坪數從小到大"
    );

    // first half: sort keys, second half: the matching directions
    public List<String> sellSortKeys = Arrays.asList(
            "score", "video", "sort_time", "distance", "listprice", "listprice",
            "unitprice", "unitprice", "totalsize", "totalsize",
            "desc", "desc", "desc", "asc", "asc",
            "desc", "asc", "desc", "desc", "asc"
    );
    /**
     * Rent sort labels. With 6 labels and 12 keys, label i uses rentSortKeys.get(i) and
     * rentSortKeys.get(6 + i); for example, label 2 gives "rental" and entry 8 "asc".
     */
    public List<String> rentSortLabels = Arrays.asList(
            "找屋熱度由高到低排序", "更新時間由新到舊排序", "租金由低到高排序",
            "租金由高到低排序", "坪數由小到大排序", "坪數由大到小排序"
    );
    /**
     * Same layout as sellSortKeys, with keys in the first half and directions in the second. It
     * holds no "distance" entry, so the distance removal leaves it as it is.
     */
    public List<String> rentSortKeys = Arrays.asList(
            "score", "sort_time", "rental", "rental", "totalsize",
            "totalsize", "desc", "desc", "asc", "desc", "asc", "desc"
    );
    /**
     * Current sort as "key_direction", e.g. "listprice_asc", and empty until the user sorts. It is
     * the conditionCache key and is sent to the option screen as "sort".
     */
    public String sortParam = "";

    /**
     * updateMapButton sets this on the header's menu button when map mode applies.
     */
    public final View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMapClicked();
        }
    };

    /**
     * Reports the shown items 100 ms later through a new Handler. When both run on the main
     * looper, this lets handleSearchResponse increment pageIdx first, so page 1 loaded with
     * pageIdx 1 is reported as 2 - 1 = 1. The default-list subclass sends no report.
     */
    private void postTrackItemsShown(final List<Item> items) {
        if (this instanceof SellItemListDefaultActivity) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                trackItemsShown(items);
            }
        }, 100L);
    }

    /**
     * Turns a null or empty result into a one-row result: numFound is forced to 1 and a NullItem
     * goes in front. An empty list gets the NullItem added in place; a non-empty list is copied
     * with the NullItem first, so [a, b] becomes [NullItem, a, b].
     */
    public static ItemSearchResult withNullItem(ItemSearchResult result) {
        if (result == null) {
            result = new ItemSearchResult();
        }

        // With numFound at 1, isEmptyResult no longer reports this result as empty, even though it
        // holds no real item; the count text relies on emptyForceList instead.
        result.setNumFound(1L);
        List<Item> items = result.getItems();

        if (items == null) {
            items = new ArrayList<>();
        }

        Item item = new NullItem();

        if (items.isEmpty()) {
            items.add(item);
        } else {
            List<Item> newItems = new ArrayList<>();
            newItems.add(item);
            newItems.addAll(items);
            items = newItems;
        }

        result.setItems(items);
        return result;
    }

    /**
     * Packs a search result for a list screen or for a caller. objind gets a "2" suffix ("S"
     * becomes "S2"), and "total" is numFound as text. The condition JSON goes under "data" when
     * asData is set and under "cond" otherwise. An empty result is replaced by its NullItem form
     * and flagged with "isEmptyForceList", so "total" then reads "1".
     */
    public static Intent buildResultIntent(
            String objind,
            ItemSearchResult result,
            ItemSearchCondition condition,
            String cond,
            boolean fromUrlSearch,
            boolean asData
    ) {
        boolean isEmpty = isEmptyResult(result);

        if (isEmpty) {
            if (result == null) {
                result = new ItemSearchResult();
            }
            result = withNullItem(result);
        }

        Intent intent = new Intent();
        intent.putExtra("objind", String.format("%s2", objind));
        intent.putExtra("total", String.valueOf(result.getNumFound()));
        intent.putExtra("itemSearchResult", result);
        intent.putExtra("itemSearchCondition", condition);
        intent.putExtra(
                asData
                        ? "data"
                        : "cond",
                cond
        );
        intent.putExtra("isFromUrlSearch", fromUrlSearch);
        intent.putExtra("isEmptyForceList", isEmpty);
        return intent;
    }

    public static Intent createIntent(
            Context context,
            String objind,
            ItemSearchResult result,
            ItemSearchCondition condition,
            String cond,
            boolean fromUrlSearch
    ) {
        Intent intent = buildResultIntent(objind, result, condition, cond, fromUrlSearch, false);
        // Only objind "S" opens this class; any other value opens RentItemListActivity. The check
        // uses the raw objind, before the suffix is added.
        intent.setClass(context, objind.equals("S") ? SellItemListActivity3.class : RentItemListActivity.class);
        return intent;
    }

    /**
     * A null result counts as empty, as does numFound 0.
     */
    public static boolean isEmptyResult(ItemSearchResult result) {
        return result == null || result.getNumFound() == 0;
    }

    /**
     * Handles both community favorite tasks. The new state "isFav" and "communityName" come from
     * the response JSON, while the community id comes from the state map that setCommunityFav
     * attached to the request. The loading dialog closes in finally, including when the status
     * check fails.
     */
    public void handleCommunityFavResponse(ApiResult i) {
        try {
            if (!i.scOk()) {
                return;
            }

            Map<String, Object> result = new Gson().fromJson(
                    i.getJsonData(),
                    new TypeToken<Map<String, Object>>() {
                    }.getType()
            );
            Boolean isFav = (Boolean) result.get("isFav");
            String communityName = (String) result.get("communityName");
            LOG.debug("isFav : " + isFav);
            // The state data is the map built in setCommunityFav, which holds the tapped community
            // under "community".
            int communityId = ((ItemSearchResult.Community) ((Map<?, ?>) i.getStateData()).get("community")).getId();
            updateCommunityFav(communityId, isFav);
            itemListView.getAdapter().notifyDataSetChanged();

            showFavResult(isFav, communityName, communityId);
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    public ActivityPageInfo getPageInfo() {
        return new SearchListActivityPageInfo(getObjind(), searchCondition, fromUrlSearch);
    }

    /**
     * Applies one page of search results. Page 1 replaces the adapter's rows and communities;
     * later pages merge communities and append rows. A page that adds at least one row moves
     * pageIdx forward. A page that adds none ends paging: refresh is disabled, the adapter shows
     * all rows and a toast says loading is finished. Errors are only logged, and the loading
     * dialog always closes.
     */
    public void handleSearchResponse(ApiResult i) {
        LOG.debug("onLoad callkback");

        try {
            if (!i.scOk()) {
                return;
            }

            Gson gson = new Gson();
            ItemSearchResult result = gson.fromJson(i.getJsonData(), ItemSearchResult.class);
            // An empty result switches to recommend mode and gets the NullItem row, so the list
            // still has one row to show.
            emptyForceList = isEmptyResult(result);

            if (emptyForceList) {
                result = withNullItem(result);
            }

            List<Item> items = result.getItems();
            List<ItemSearchResult.Community> communityList = result.getCommunityList();
            LOG.debug("recom title: " + result.getRecomTitle() + ", recom text: " + result.getRecomText());
            LOG.debug("comm: " + communityList);
            ItemListAdapter adapter = itemListView.getAdapter();
            adapter.setRecommendTexts(result.getRecomTitle(), result.getRecomText());

            // pageIdx 1 means this reply is the first page, so the old rows are cleared and the
            // list scrolls to the top.
            if (pageIdx == 1) {
                adapter.setCommunities(communityList);
                itemListView.getAdapter().clear();
                itemListView.setSelection(0);

                // The empty view and the total are set only for real results, and only for link
                // starts or when no total was known yet; a total taken from the extras is kept.
                if (!emptyForceList && (isOpenedByLinkOrFunc() || totalCount == null)) {
                    setEmptyVisible(result.getTotal() == 0);
                    totalCount = String.valueOf(result.getTotal());
                    itemListView.reload();
                }

                Integer notify = result.getNotifyItemTotal();

                // Only after a community-favorite notification start: a toast names the first
                // community and its count of new listings when both are present, and the sort
                // index is reset.
                if (fromSearchForm) {
                    if (
                            notify != null && notify > 0
                                    && communityList != null && !communityList.isEmpty()
                            ) {
                        String notifyMsg = "您追蹤的【 %s 】\n有%s筆新上架\n已為您依最新上架排序待售房屋";
                        String msg = String.format(
                                notifyMsg,
                                communityList.get(0).getCommunity(),
                                notify
                        );

                        ToastHelper.showToast(this, msg, Toast.LENGTH_LONG);
                    }

                    itemListView.resetSortIndex();
                }

                trackGaData(result);
            } else if (communityList != null && !communityList.isEmpty()) {
                adapter.mergeCommunities(communityList);
            }

            // appendItems returns how many rows were added after filtering, and that count decides
            // below whether paging continues.
            int addedNum = appendItems(items);
            // Favorites that waited for a login are applied only now, once the rows they refer to
            // are in the adapter.
            applyPendingFav();
            applyPendingCommunityFav();

            LOG.debug(">>> onLoad  mPageIdx: " + pageIdx + ", addedNum: " + addedNum + ", totalsze: " +
                    items.size() + ", " + result.getTotal());

            if (pageIdx == 1) {
                setFooterVisible(itemListView);
            }

            // For example, page 1 with 8 rows moves pageIdx to 2, so the next pull requests page
            // 2. A page that adds no rows leaves pageIdx unchanged.
            if (addedNum != 0) {
                pageIdx++;
                return;
            }

            LOG.debug(">>>> there is no newer data");
            itemListView.disableRefresh();
            itemListView.getAdapter().showAll();
            showShortToast("已載入完畢！");
        } catch (Exception e) {
            LOG.error("onLoad failed: " + e.getMessage());
        } finally {
            dismissLoadingDialog();
        }
    }

    // 清除Item List，重新填入目前的搜尋結果
    public void resetList() {
        // pageIdx is 2 because items already holds page 1 of searchResult. Refresh is enabled
        // again in case paging had ended for the previous search.
        pageIdx = 2;
        itemListView.enableRefresh();
        ItemListAdapter adapter = itemListView.getAdapter();
        adapter.clear();
        adapter.appendItems(items);
        adapter.setKeyword(searchResult.getTag());
        adapter.setRecommendTexts(searchResult.getRecomTitle(), searchResult.getRecomText());
        adapter.setCommunities(searchResult.getCommunityList());
        setFooterVisible(itemListView);
        adapter.notifyDataSetChanged();
    }

    // removes the distance key and its direction entry from a sort-key list
    public void shiftDistanceIndexes(List<String> targetList, final String distanceKey) {
        // The indexes come from the full sort-key list of the current type, not from targetList,
        // so targetList must still be an unmodified copy of that list. For sale, "distance" sits
        // at 3 and half of 20 is 10, so entries 3 and 13 go. That leaves 9 keys and 9 directions
        // in matching halves.
        List<Integer> idxes = findDistanceIndexes("distance");
        String[] currentKeys = targetList.toArray(new String[0]);
        // Half the list size is the offset from a key to its direction.
        int displacement = targetList.size() >> 1;
        List<Integer> shifted = new ArrayList<>();
        for (Integer idx : idxes) {
            shifted.add(idx + displacement);
        }
        idxes.addAll(shifted);

        // remove from the end so earlier removals don't move later indexes
        Collections.sort(idxes, Collections.reverseOrder());
        for (Integer idx : idxes) {
            targetList.remove(idx.intValue());
        }
    }

    /**
     * Removes from a label list each position where the sort-key list holds "distance". This works
     * because labels line up with the key half, e.g. sale label 3 "最近距離".
     */
    public void removeDistanceEntries(List<String> targetList, final String distanceKey) {
        for (Integer idx : findDistanceIndexes("distance")) {
            targetList.remove(idx.intValue());
        }
    }

    /**
     * Opens the start screen through StartActivity.createLoadingIntent and closes this list.
     */
    public final void goToStart() {
        startActivity(StartActivity.createLoadingIntent(this, true));
        finish();
    }

    /**
     * Toggles the favorite through FavMgr and wraps the handler from createToggleHandler. On
     * success, an added favorite is tracked first and then the wrapped handler runs; the loading
     * dialog closes either way. Failures go to this activity's onRequestFailed.
     */
    public void toggleItemFav(final Item item) {
        FavMgr favMgr = new FavMgr(getContext());
        final FavMgr.ToggleFavHandler handler = favMgr.createToggleHandler(
                this,
                item,
                favHelper,
                FavMgr.ToggleFavHandler.FavSucDlgType.advance,
                null
        );

        favMgr.toggleFavorite(item, new FavMgr.ToggleFavHandler() {
            @Override
            public void onFailed(ApiResult i) {
                onRequestFailed(i);
            }

            @Override
            public void onToggled(long hid, boolean isFav) {
                try {
                    if (isFav) {
                        sendPageEventPair(getObjind(), EventNames.sellItemListFavorite);
                        onItemFavAdded(item);
                    }

                    handler.onToggled(hid, isFav);
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Sends the add-only task when addOnly is set, and the toggle task otherwise. The community
     * travels as request state, so handleCommunityFavResponse can find its id when the reply comes
     * back through onRequestSuccess.
     */
    public final void setCommunityFav(final ItemSearchResult.Community community, boolean addOnly) {
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", community.getId());
        Map<String, Object> state = new HashMap<>();
        state.put("community", community);
        new RequestTask(
                this,
                addOnly ? "community.favorite.add" : "community.favorite.toggle",
                params,
                state
        ).execute();
    }

    /**
     * Sets the flag on the first adapter community with that id; id 0 counts as no community and
     * is skipped. The caller must redraw the list.
     */
    public void updateCommunityFav(int communityId, boolean favVal) {
        if (communityId == 0) {
            return;
        }

        ItemListAdapter adapter = itemListView.getAdapter();

        for (ItemSearchResult.Community c : adapter.getCommunities()) {
            if (c.getId() == communityId) {
                c.setFavorite(favVal);
                break;
            }
        }
    }

    /**
     * Posts resetQuery instead of calling it, so setting the result and finishing happen after the
     * current event. Both the header close button and Back lead here.
     */
    @Override
    public void clearAdapterState() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                resetQuery();
            }
        });
    }

    /**
     * Fills the adapter from the items given in the extras and makes the list visible. onCreate
     * calls it for non-link starts, after setListHidden(true) has hidden both views.
     */
    public void refreshAdapter() {
        ItemListAdapter adapter = itemListView.getAdapter();
        if (searchResult != null) {
            adapter.setRecommendTexts(searchResult.getRecomTitle(), searchResult.getRecomText());
        }
        adapter.appendItems(items);
        adapter.notifyDataSetChanged();
        setEmptyVisible(false);
        showResultList();
    }

    /**
     * Parses hid as a Long and sets the flag on the first adapter row with that hid. A null hid
     * does nothing, and text that is not a number throws NumberFormatException. The caller redraws
     * the list.
     */
    public void setItemFavorite(String hid, boolean isFavorite) {
        if (hid == null) {
            return;
        }

        final Long targetId = Long.valueOf(hid);
        Adapter adapter = itemListView.getAdapter();
        int i = 0;

        for (i = 0; i < adapter.getCount(); i++) {
            Item item = (Item) adapter.getItem(i);
            if (item.getHid().equals(targetId)) {
                item.setFavorite(isFavorite);
                LOG.debug("setFavorite isFav: " + isFavorite);
                return;
            }
        }
    }

    /**
     * 更新最近瀏覽物件
     */
    public void markVisited() {
        // The visited tag is the time-ago text of the click time, set on the first row whose hid
        // matches.
        if (lastClickedTime == null || lastClickedHid == null) {
            return;
        }

        String tagWithTime = TimestampFormatter.formatTimeAgo(lastClickedTime);

        Adapter adapter = itemListView.getAdapter();
        int i = 0;

        for (i = 0; i < adapter.getCount(); i++) {
            Item item = (Item) adapter.getItem(i);
            if (item.getHid().equals(lastClickedHid)) {
                item.setIsVisitedAt(tagWithTime);
                return;
            }
        }

        // reset tracking value while can-not find it in current adapter.
        lastClickedHid = null;
        lastClickedTime = null;
    }

    /**
     * Inflates the header layout into parent and wraps it in a ToolbarHelper titled by object
     * type. The map button is set up here, after onCreate has read totalCount and the mode flags
     * that isMapMode depends on.
     */
    public void addHeader(ViewGroup parent) {
        getLayoutInflater().inflate(2131558429, parent);
        String title = getString(
                getObjind().equals("S")
                        ? 2131952242
                        : 2131952199
        );

        bottomBar = new ToolbarHelper(parent).setTitle(title);
        // hide progress
        bottomBar.setProgressVisibility(View.GONE);
        bottomBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAdapterState();
            }
        });
        updateMapButton();
    }

    /**
     * Builds the no-results view in code: a full-size RelativeLayout with 24-pixel side margins
     * holding one centered gray text. emptyLayout keeps the container for setEmptyVisible and
     * setListHidden.
     */
    public void addEmptyView(ViewGroup parent) {
        // root container
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        lp.setMargins(24, 0, 24, 0);
        RelativeLayout emptyLayout = new RelativeLayout(this);
        emptyLayout.setLayoutParams(lp);
        this.emptyLayout = emptyLayout;
        parent.addView(emptyLayout);
        int textGray = Color.parseColor("#666666");

        // text inside emptyLayout
        int emptyViewId = viewIdCounter++;
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 24, 0, 24);
        TextView emptyView = new TextView(this);
        emptyView.setId(emptyViewId);
        emptyView.setLayoutParams(lp);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("目前尚無物件資料");
        // setTextSize(float) takes scaled pixels.
        emptyView.setTextSize(24.0F);
        emptyView.setTextColor(textGray);
        emptyLayout.addView(emptyView);
    }

    /**
     * Creates the ItemListLayout and wires all list callbacks to this activity. The header with
     * the search options is hidden for link and URL-search starts. itemListView is assigned only
     * at the end, so setup steps in this method work on the local listView.
     */
    public void addListView(ViewGroup parent) {

        final ItemListLayout listView = new ItemListLayout(this);

        if (searchResult != null) {
            listView.getAdapter().setCommunities(searchResult.getCommunityList());
        }

        listView.setHeaderVisible(!isOpenedByLinkOrFunc() && !fromUrlSearch);
        setFooterVisible(listView);

        // getSortLabels depends on items, so the distance option appears only when items are
        // already known, as with a passed-in result.
        listView.setSortItems(getSortLabels());
        listView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        listView.setHandle(new ItemListLayout.ItemListListener() {
            @Override
            public void onItemFavoriteClick(View v, Item item) {
                LOG.debug("onFavorite callback");
                LOG.debug("item.getHid(): " + item.getHid());

                // For a guest, the favorite waits in favItem behind a login with request code 6.
                // The parsed condition only feeds the log line, and the object type sent is folded
                // the same way getObjind does it.
                if (!hasLoggedInMember()) {
                    Map<String, Set<String>> cond = new Gson().fromJson(
                            condJson,
                            new TypeToken<Map<String, Set<String>>>() {
                            }.getType()
                    );
                    LOG.debug("cond: " + cond);
                    itemListView.getAdapter().notifyDataSetChanged();
                    sendObjectEvent(
                            getString(2131951813),
                            getString(2131951812),
                            objind.equals("S2") ? "S" : objind,
                            String.valueOf(item.getHid()),
                            condJson,
                            item
                    );
                    // the guest logs in first; back from the login, onActivityResult adds the item
                    favItem = item;
                    startActivityForResult(MemLoginActivity.createIntent(SellItemListActivity3.this,
                            getString(2131951813), new HashMap<String, String>()), 6);
                    return;
                }

                toggleItemFav(item);
            }

            @Override
            public void onCommunityRankClick(CommunityRankType rankType, Map<String, String> adDataMap) {
                pageRouter.forAction(rankType.getAutoLoginUrlAction())
                        .withAutoLogin(true)
                        .withLogin(Boolean.TRUE)
                        .withParams(adDataMap)
                        .open();
            }

            @Override
            public void onCommunityFavoriteToggle(View v, final ItemSearchResult.Community community) {
                // The trace event is sent before the login check, so guest taps are counted too.
                sendCommunityTrace(community, true);

                // A guest gets the button unselected and an analytics event; no request is sent
                // and no login screen opens.
                if (!hasLoggedInMember()) {
                    if (v != null) {
                        ((ImageButton) v).setSelected(false);
                    }

                    Map<String, Set<String>> cond = new Gson().fromJson(
                            condJson,
                            new TypeToken<Map<String, Set<String>>>() {
                            }.getType()
                    );

                    sendGaDataWithCommunity(
                            getString(2131951813),
                            getString(2131951812),
                            objind.equals("S2") ? "S" : objind,
                            String.valueOf(community.getId()),
                            condJson,
                            community
                    );
                    return;
                }

                setCommunityFav(community, false);
            }

            @Override
            public void onCommunityInfoClick(String idStr, String objind, String ref) {
                openCommunityInfo(objind, ref, SellItemListActivity3.this);
            }

            @Override
            public boolean isRecommendMode() {
                return emptyForceList;
            }

            // The call starts first. The contact is then reported by a RequestTask whose callbacks
            // ignore the outcome, and any exception while reporting is swallowed, so reporting
            // cannot affect the call already started.
            @Override
            public void onCallExpertClick(String channel, int houseId, int clientId) {
                callPhoneNumbers(Arrays.asList(channel));
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("communityId", houseId);
                    params.put("userId", clientId);
                    RequestTask t = new RequestTask(
                            new RequestTask.RequestCallback() {

                                @Override
                                public Context getContext() {
                                    return SellItemListActivity3.this.getContext();
                                }

                                @Override
                                public void onRequestFailed(ApiResult i) {

                                }

                                @Override
                                public void onRequestSuccess(ApiResult i) {

                                }
                            },
                            "item.community.expert.contact",
                            params
                    );

                    t.start();
                } catch (Exception e) {

                }
            }

            @Override
            public boolean isFavorite(Item item) {
                return item.isFavorite();
            }

            // true when the only condition left is a single community landmark
            @Override
            public boolean isSingleCommunitySearch() {
                Map<String, Object> condition = new HashMap<>(
                        searchCondition.getCondition()
                );

                if (!condition.keySet().contains("landmark")) {
                    return false;
                }

                Set<String> landmarks = (Set<String>) condition.get("landmark");

                if (landmarks == null || landmarks.isEmpty()) {
                    return false;
                }

                String landmark = landmarks.iterator().next();
                // indexOf returns 0 only when the value starts with "community:"; any other
                // position, or -1, returns false.
                int prefixIdx = landmark.indexOf("community:");
                if (prefixIdx != 0) {
                    return false;
                }

                // The checks work on a copy, so searchCondition is left unchanged. For example,
                // {landmark, city, page, offset} is empty after these removals and returns true,
                // while an extra "price" key would remain and return false. Only the first
                // landmark in iteration order is checked.
                String[] negativeArray = new String[]{
                        "city", "zipcode", "landmark", "page", "offset"
                };
                for (String negative : negativeArray) {
                    condition.remove(negative);
                }

                return condition.isEmpty();
            }

            @Override
            public void onRealpriceLinkClick(String url) {
                // A null or empty url opens nothing.
                if (StringUtils.isEmpty(url)) {
                    return;
                }

                openPageInternal(
                        null,
                        url,
                        true,
                        getResources().getString(2131952194)
                );
            }

            @Override
            public void onCommunityTrackClick(View v, ItemSearchResult.Community community) {
                sendCommunityTrace(community, false);
                // While a member is logged in, tracking uses the add-only task, so tracking a community
                // never removes an existing favorite.
                if (hasLoggedInMember()) {
                    setCommunityFav(community, true);
                    return;
                }
                onCommunityFavoriteToggle(v, community);
            }

            @Override
            public void onSortSheetShown() {
                sendPageEventPair(getObjind(), EventNames.sellItemListSort);
            }

            // position indexes the label list. getSortKeys and getSortLabels drop the distance
            // entry under the same condition, so position also indexes the key half. The direction
            // sits half the list further on: with all 20 sale keys, position 5 gives "listprice"
            // and entry 15 "desc".
            @Override
            public void onSortChanged(int position, boolean isAsc) {
                // A user sort ends the notification mode, so later first pages show no
                // notification toast.
                fromSearchForm = false;
                LOG.debug(">>>> getSortKeys().... : " + getSortKeys());

                List<String> keys = getSortKeys();
                String selectedKey = keys.get(position);
                LOG.debug("onSort callback - idx: " + position + ", asc: " + isAsc + ", selectedKey: " + selectedKey);

                if (getObjind().equals("S") && selectedKey.equals("video")) {
                    logAnalyticsEvent(EventNames.sellItemListSortYt);
                }

                LOG.debug(">>>> idxed: " + ((keys.size() >> 1) + position));

                boolean asc = keys.get((keys.size() >> 1) + position).equals("asc");
                sortBy(selectedKey, asc);
            }

            @Override
            public void onListItemClick(final Item item, final int position) {
                LOG.debug("onItem callback: " + item.getHid());

                // isRepeatedTap drops a quick second tap, so one click opens one detail page.
                if (isRepeatedTap()) {
                    return;
                }

                ItemDetailActivityPageInfo pageInfo = new ItemDetailActivityPageInfo(
                        getObjind(),
                        item.getHid()
                );
                if (containsPageInfo(pageInfo)) {
                    finish();

                    return;
                }
                if (item.isRecom()) {
                    sendPageEventPair(getObjind(), EventNames.sellRecommendList);
                }

                // The detail page opens in a post to the main looper, with request code 4;
                // onActivityResult uses that code to refresh the visited tag.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lastClickedHid = item.getHid();
                        lastClickedTime = new Date().getTime();
                        boolean isSell = getObjind().equalsIgnoreCase("S");
                        Class<?> detailClass = isSell
                                ? SellItemDetailActivity3.class
                                : RentItemDetailActivity3.class;

                        Intent intent = new Intent(SellItemListActivity3.this, detailClass);
                        intent.putExtra("hid", String.valueOf(item.getHid()));
                        intent.putExtra("objind", getObjind());
                        LOG.debug(
                                "objind: " + objind
                                        + ", hid: " + item.getHid()
                                        + ", fromId: " + item.getFromId()
                                        + ", fromType: " + item.getFromType()
                        );
                        String fromId = item.getFromId();
                        String fromType = item.getFromType();
                        if (!StringUtils.isEmpty(fromId)) {
                            intent.putExtra("fromId", fromId);
                        }
                        if (!StringUtils.isEmpty(fromType)) {
                            intent.putExtra("fromType", fromType);
                        }
                        intent.putExtra("cond", condJson);
                        intent.putExtra("from", "itemlist");
                        startActivityResultWithInfo(intent, 4, SellItemListActivity3.this);

                        if (isSell) {
                            createClickTracker().trackItemClick(isMapMode()
                                    ? "with_map_mode"
                                    : "without_map_mode"
                            );

                            // The tracking index is one less than the list position and never
                            // below 0: positions 0 and 1 both give 0, and position 3 gives 2.
                            int targetIdx = position - 1;

                            if (targetIdx < 0) {
                                targetIdx = 0;
                            }

                            sendItemBundleEvent(
                                    item,
                                    itemListView.getAdapter().hasSelectedCommunity()
                                            ? communityListLabel
                                            : regularListLabel,
                                    targetIdx,
                                    pageSize
                            );
                        }
                    }
                });
            }

            // Recommend mode shows 0, even though withNullItem set numFound to 1.
            @Override
            public String getCountText() {
                return emptyForceList ? "0" : totalCount;
            }

            @Override
            public void onHeaderClick(View v) {
                LOG.debug("onCond callback");
                openSearchOptions();
            }

            @Override
            public List<ItemSearchOption2> getSearchOptions() {
                return SellItemListActivity3.this.getSearchOptions(getObjind());
            }

            @Override
            public String getSearchText() {
                LOG.debug("condData callback: " + condJson);
                return condJson;
            }

            // Pulling calls loadFirstPage, which requests whatever page pageIdx holds, so after
            // page 1 this loads page 2.
            @Override
            public void onPullRefresh(ItemListAdapter adapter) {
                LOG.debug("onLoad callback");
                loadFirstPage();
            }

            // mastheadFlag picks the event label: true from the favorite toggle, false from the
            // track button.
            public final void sendCommunityTrace(ItemSearchResult.Community community, boolean mastheadFlag) {
                Map<String, String> adParams = new HashMap<>();
                adParams.put("zennotia_select_item", String.valueOf(community.getId()));
                sendAnalyticsEvent(createAdapterEvent(EventNames.communityTraceClick)
                        .withParams(
                                mastheadFlag ? "communityMasthead" : "communityNoItem",
                                "點選社區追蹤",
                                adParams
                        ));
            }
        });

        parent.addView(listView);
        itemListView = listView;
    }

    /**
     * When added, shows a toast and the favorite-added dialog. When removed, shows a toast and
     * sends a "community" message through favHelper, so the registered favorite listeners update.
     */
    public void showFavResult(boolean isFav, String communityName, int communityId) {
        if (isFav) {
            showShortToast(getString(2131951819));
            super.showFavoriteAddedDialog(String.valueOf(communityId), null, null, null, favHelper);
        } else {
            showShortToast(getString(2131951817));
            favHelper.sendFavMessage(communityId, false, "community");
        }
    }

    /**
     * Adds the item a guest tapped before logging in. If the adapter already marks it as a
     * favorite, only a toast appears. favItem is cleared right after the request starts, so a
     * second call does not add it again. The callback marks the row and tracks the add on success,
     * or shows the error text.
     */
    public void applyPendingFav() {
        LOG.debug("mFavItem: " + favItem);

        if (favItem == null) {
            return;
        } else if (isItemFavorite(favItem.getHid())) {
            showShortToast("已經是追蹤物件");
            favItem = null;
            return;
        }

        addFavorite(
                String.valueOf(favItem.getHid()),
                favItem.getFromId(),
                favItem.getFromType(),
                new FavMgr.FavAddCallback() {
                    @Override
                    public void onItemAdded(String hid, String msg, String fromType, String errMsg) {
                        if (errMsg != null) {
                            LOG.error(errMsg);
                            showShortToast(errMsg);
                            return;
                        }

                        setItemFavorite(hid, true);
                        itemListView.getAdapter().notifyDataSetChanged();
                        sendPageEventPair(getObjind(), EventNames.sellItemListFavorite);
                        trackFavAdded(fromType);
                        showShortToast(getString(2131951819));
                    }

                    @Override
                    public void onCommunityAdded(
                            int favId,
                            String msg,
                            String title,
                            String communityName,
                            boolean isFav,
                            String errMsg
                    ) {
                    }
                });

        favItem = null;
    }

    /**
     * Works like applyPendingFav, but for favCommunity from the "favCommunity" extra. A community
     * that is already a favorite still gets the added result shown. On success, the adapter flag
     * is set, a toast shows and showFavResult runs with the returned state.
     */
    public void applyPendingCommunityFav() {
        if (favCommunity == null) {
            return;
        } else if (isCommunityFavorite(favCommunity.getId())) {
            showFavResult(true, favCommunity.getCommunity(), favCommunity.getId());
            favCommunity = null;
            return;
        }

        addFavoriteCommunity(
                favCommunity.getId(),
                null,
                null,
                new FavMgr.FavAddCallback() {
                    @Override
                    public void onItemAdded(String hid, String msg, String fromType, String errMsg) {
                    }

                    @Override
                    public void onCommunityAdded(
                            int communityId,
                            String msg,
                            String title,
                            String communityName,
                            boolean isFav,
                            String errMsg
                    ) {
                        if (errMsg != null) {
                            LOG.error(errMsg);
                            showShortToast(errMsg);
                            return;
                        }

                        updateCommunityFav(communityId, true);
                        itemListView.getAdapter().notifyDataSetChanged();
                        showShortToast(getString(2131951819));
                        showFavResult(isFav, communityName, communityId);
                    }

                });

        favCommunity = null;
    }

    /**
     * Shared failure handler for every RequestTask started with this activity as callback, and for
     * toggleItemFav. After a failed toggle, the list is redrawn from the unchanged flags. A
     * generic error toast shows, and refresh stops in finally whatever happens.
     */
    @Override
    public void onRequestFailed(ApiResult i) {
        try {
            List<String> typeList = Arrays.asList(
                    "item.favorite.toggle",
                    "community.favorite.toggle"
            );

            if (typeList.contains(i.getTask())) {
                itemListView.getAdapter().notifyDataSetChanged();
            }

            Toast.makeText(this, getString(2131952137), Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
        } catch (Exception e) {
            LOG.error("err", e);
        } finally {
            itemListView.stopRefresh();
        }
    }

    /**
     * Routes by task name. Both community favorite tasks go to handleCommunityFavResponse; the
     * search tasks go to handleSearchResponse, and refresh stops afterwards. Other task names are
     * ignored.
     */
    @Override
    public void onRequestSuccess(ApiResult i) {
        String taskName = i.getTask();
        if ("community.favorite.toggle".equals(taskName) || "community.favorite.add".equals(taskName)) {
            handleCommunityFavResponse(i);
        } else if (taskName.equals("sellItem.search.recom")
                || taskName.equals("sellItem.search.sort")
                || taskName.equals("rentItem.search.sort")
                || taskName.equals("sellItem.search.web.params")
                || taskName.equals("rentItem.search.web.params")
                ) {
            try {
                handleSearchResponse(i);
            } finally {
                itemListView.stopRefresh();
            }
        }

    }

    /**
     * Starts a new sort from page 1. sortParam becomes, for example, "totalsize_desc", refresh is
     * enabled again, and requestPage builds or reuses the cached condition for that sort. Because
     * pageIdx is 1, the reply clears and refills the list.
     */
    public void sortBy(String selectedKey, boolean isAsc) {
        LOG.debug("key: " + selectedKey + ", asc: " + isAsc);
        String direction = isAsc ? "asc" : "desc";
        sortParam = String.format("%s_%s", selectedKey, direction);
        pageIdx = 1;
        itemListView.enableRefresh();

        sendSearchEvent(getSortLabel(selectedKey, isAsc), new HashMap<String, Object>());
        requestPage(pageIdx, selectedKey, direction);
    }

    /**
     * Builds the text for the search event. "score" has its own pair, the keys checked below
     * override the result, and any other key keeps the fallback text from the first expression.
     */
    public String getSortLabel(String key, boolean isAsc) {
        String title = key.equals("score")
                ? isAsc ? "找屋熱度由低到高排序" : "找屋熱度由高到低排序"
                : "處理中";
        if (key.equals("youtube")) {
            title = isAsc ? "影片賞屋由無到有排序" : "影片賞屋由有到無排序";
        } else if (key.equals("sort_time")) {
            title = isAsc ? "更新時間由舊到新排序" : "更新時間由新到舊排序";
        } else if (key.equals("distance")) {
            title = isAsc ? "距離由近到遠排序" : "距離由遠到近排序";
        } else if (key.equals("listprice")) {
            title = isAsc ? "總價由低到高排序" : "總價由高到低排序";
        } else if (key.equals("unitprice")) {
            title = isAsc ? "單價由低到高排序" : "單價由高到低排序";
        } else if (key.equals("totalsize")) {
            title = isAsc ? "坪數由小到大排序" : "坪數由大到小排序";
        } else if (key.equals("rental")) {
            title = isAsc ? "租金由低到高排序" : "租金由高到低排序";
        }

        return title;
    }

    public void onItemFavAdded(Item item) {
        trackFavAdded(item.getFromType());
    }

    /**
     * Only for sale: sends a call-to-action event with the member parameters, plus "zennotia_from"
     * when fromType is not empty.
     */
    public void trackFavAdded(String fromType) {
        if ("S".equalsIgnoreCase(getObjind())) {
            Map<String, String> adParams = getMemberParams();
            if (StringUtils.isNotEmpty(fromType)) {
                adParams.put("zennotia_from", fromType);
            }
            sendAnalyticsEvent(createAdapterEvent("zennotia_call_to_action")
                    .withParams("sell_item_list_regular", "sell_add_favourite", adParams));
        }
    }

    /**
     * Sends the list-shown event with the map-mode label and, 100 ms later, the items as page
     * pageIdx - 1.
     */
    public final void showResultList() {
        if (!(this instanceof SellItemListDefaultActivity)) {
            createClickTracker().trackListShown(isMapMode()
                    ? "with_map_mode"
                    : "without_map_mode"
            );

            postTrackItemsShown(items);
        }
    }

    /**
     * Hands the current condition back to the caller as "data" with RESULT_OK and closes this
     * list.
     */
    @Override
    public void resetQuery() {
        Intent intent = new Intent();
        intent.putExtra("data", condJson);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void trackSearchResult() {
        trackGaData(searchResult);
    }

    /**
     * Sends the result's data layer when there is one; skipped for the default-list subclass and
     * for null results.
     */
    public final void trackGaData(ItemSearchResult result) {
        if (!(this instanceof SellItemListDefaultActivity) && result != null) {
            HashMap<String, Object> gaDataLayer = result.getGaDataLayer();

            if (gaDataLayer != null) {
                sendTrackEvent(EventNames.sellItem, gaDataLayer);
            }
        }
    }

    /**
     * Drops the items that isFilteredItem rejects, and as written here it rejects none. When
     * nothing remains, it returns 0 without touching the adapter, which handleSearchResponse reads
     * as the end of paging.
     */
    public int appendItems(List<Item> items) {
        List<Item> targets = new ArrayList<>();
        boolean filtered;

        for (Item item : items) {
            filtered = isFilteredItem(item);

            if (!filtered) {
                targets.add(item);
            }
        }

        ItemListAdapter adapter = itemListView.getAdapter();

        if (targets.isEmpty()) {
            return 0;
        }

        adapter.appendItems(targets);
        adapter.notifyDataSetChanged();

        postTrackItemsShown(targets);
        return targets.size();
    }

    /**
     * In recommend mode, the floating button hides when the adapter has 0 or 1 rows, such as only
     * the NullItem row; otherwise it is shown.
     */
    public final void setFooterVisible(ItemListLayout itemListView) {
        if (emptyForceList) {
            int size = itemListView.getAdapter().getCount();
            boolean invisible = size == 0 || size == 1;
            itemListView.setFabHidden(invisible);
        } else {
            itemListView.setFabHidden(false);
        }
    }

    /**
     * Shows the map button and sets the header menu listener when isMapMode holds; otherwise the
     * button is gone.
     */
    public final void updateMapButton() {
        boolean asVisible = isMapMode();
        if (asVisible) {
            bottomBar.setArrowIcon(2131231086).setMenuListener(mapClickListener);
        }

        View mapButton = (ImageView) findViewById(2131362428);

        if (mapButton != null) {
            mapButton.setVisibility(asVisible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFilteredItem(Item item) {
        return false;
    }

    /**
     * Shows either the empty view or the list, never both, and does nothing before addEmptyView
     * has run.
     */
    public void setEmptyVisible(boolean useEmpty) {
        View rootView = emptyLayout;
        if (rootView == null) {
            return;
        }

        if (useEmpty) {
            rootView.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.GONE);
            itemListView.setVisibility(View.VISIBLE);
        }
    }

    // positions of the given key in the sort-key list of the current object type
    public List<Integer> findDistanceIndexes(String key) {
        // A null key gives an empty list. Every entry is compared, directions included.
        if (key == null) {
            return new ArrayList<>();
        }

        List<Integer> result = new ArrayList<>();
        List<String> keys = getObjind().equals("S")
                ? sellSortKeys
                : rentSortKeys;

        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(key)) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Folds "S2" from buildResultIntent back to "S"; every type check in this class goes through
     * this method.
     */
    public String getObjind() {
        return this.objind.equals("S2") ? "S" : this.objind;
    }

    /**
     * Returns a copy, so the removals below leave the shared field unchanged. For sale without
     * distance, the result has 18 entries: keys at 0-8 and directions at 9-17.
     */
    public List<String> getSortKeys() {
        List<String> keys = new ArrayList<>(getObjind().equals("S")
                ? sellSortKeys
                : rentSortKeys);

        // no landmark data mean can't use distance to sort.
        if (!hasLandmarkDistance()) {
            shiftDistanceIndexes(keys, "distance");
        }

        return keys;
    }

    public List<String> getSortLabels() {
        List<String> keys = new ArrayList<>(getObjind().equals("S")
                ? sellSortLabels
                : rentSortLabels);

        if (!hasLandmarkDistance()) {
            removeDistanceEntries(keys, "distance");
        }

        return keys;
    }

    /**
     * Only the first item decides: true when it has a non-empty landmark distance. With no items
     * yet, distance sorting is not offered.
     */
    public boolean hasLandmarkDistance() {
        if (items.size() == 0) {
            return false;
        }

        Item item = items.get(0);

        return item != null && StringUtils.isNotEmpty(item.getLandmarkDistance());
    }

    /**
     * Gives the empty view and the list the same visibility, unlike setEmptyVisible, which shows
     * one of them.
     */
    public void setListHidden(boolean hidden) {
        int stateFlag = hidden ? View.GONE : View.VISIBLE;
        emptyLayout.setVisibility(stateFlag);
        itemListView.setVisibility(stateFlag);
    }

    /**
     * Handles returns by request code: 4 is the detail page, 6 the favorite login, 1 the search
     * option editor and 5 the map search. A detail page that sends back a new result or a
     * condition is handled like an option change or passed up to the caller; otherwise the visited
     * tag is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug(">>>>>>>>>>>>> onActivityResult callback");
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4) {
            if (data != null && data.hasExtra("itemSearchResult")) {
                onBackFromAlter(data);
                return;
            }
            if (data != null) {
                if (data.hasExtra("itemSearchResult")) {
                    onBackFromAlter(data);
                    return;
                }
                if (data.hasExtra("conditionData")) {
                    // A detail page that returns "conditionData" closes this list and hands its
                    // data to the caller unchanged.
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }

            markVisited();
            itemListView.getAdapter().notifyDataSetChanged();
        }

        // Request code 6 is the login of a guest's favorite tap: logged in, the waiting item is added,
        // and the list stays (its own login's message asks no return to the start).
        if (requestCode == 6) {
            returnToStart = false;
            // If the login did not end with a member, the waiting item is dropped, so
            // applyPendingFav does nothing.
            if (!hasLoggedInMember()) {
                favItem = null;
            }
            applyPendingFav();
        }

        if (resultCode == RESULT_OK && requestCode == 1) {
            // The option editor sends back a new search result, and onBackFromAlter rebuilds the
            // list from it.
            onBackFromAlter(data);
        }

        // returning from the map search (request code 5)
        if (resultCode == RESULT_OK
                && requestCode == 5
                && !returnToStart
                ) {
            // An OK result from the map is passed on to this list's caller, tagged with "reqcod"
            // 5, and the list closes. This is skipped when a login broadcast has already asked for
            // the start screen.
            setVisible(false);
            data.putExtra("reqcod", requestCode);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        clearAdapterState();
    }

    /**
     * Reads how the screen was started, then builds the layout, then registers favHelper. Link
     * starts have no result yet, so the list stays hidden until handleSearchResponse shows it.
     * Starts that carry a result show it at the end through refreshAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("---- onCreate callback");
        member = getMember();
        boolean isFromUri = isOpenedByLinkOrFunc();
        fromUri = isFromUri;
        Bundle extras = getIntent().getExtras();

        if (isFromUri) {
            String dataUri = getIntent().getData().toString();
            // For example, ".../sell/list?area=1" gives group 1 "sell" and group 2 "area=1". A URI
            // without "sell/" or "rent/" followed later by a "?" part does not match.
            Pattern p = Pattern.compile("(sell|rent)/.+?\\?(.+)$");
            Matcher m = p.matcher(dataUri);
            pageIdx = 1;
            LOG.debug(">> uri: " + dataUri);

            // A link that does not match shows an error toast and closes after 3 seconds, without
            // building the layout.
            if (!m.find()) {
                showShortToast(getString(2131952136));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000L);
                return;
            }

            objind = m.group(1).equals("sell") ? "S" : "R";
            queryString = m.group(2).trim();

            LOG.debug("objind: " + objind + ", queryStr: " + queryString);

            searchTask = objind.equals("S")
                    ? "sellItem.search.web.params"
                    : "rentItem.search.web.params";

            searchCondition = new ItemSearchCondition();
            // The whole link, not just its query, is encoded as UTF-8 and then Base64 without line
            // breaks, and sent as the only value under "web".
            byte[] dataBytes = dataUri.trim().getBytes(Charset.forName("utf-8"));
            String b64 = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
            List<String> targetUrl = Arrays.asList(b64);
            searchCondition.getCondition().put("web", targetUrl);
            loadFirstPage();
        } else if (extras != null) {
            fromUrlSearch = extras.getBoolean("isFromUrlSearch");
            emptyForceList = extras.getBoolean("isEmptyForceList");
            this.objind = extras.getString("objind");
            this.condJson = extras.getString("cond");
            this.totalCount = extras.getString("total");
            searchTask = getObjind().equals("S")
                    ? "sellItem.search.recom"
                    : "rentItem.search.sort";
            LOG.debug("--------- cond: " + this.condJson);
            this.searchCondition = (ItemSearchCondition) extras.getSerializable("itemSearchCondition");
            this.searchResult = (ItemSearchResult) extras.getSerializable("itemSearchResult");

            // With no result in the extras, page 1 is loaded here, using a condition built from
            // condJson with page "1" and offset "8". Any favorite item or community passed along
            // is applied once the rows arrive.
            if (searchResult == null) {
                favItem = (Item) extras.get("favitem");
                favCommunity = (ItemSearchResult.Community) extras.get("favCommunity");
                pageIdx = 1;
                Map<String, Set<String>> cond = SrchView.removeKeywordIfLandmark(new Gson().fromJson(
                        condJson,
                        new TypeToken<Map<String, Set<String>>>() {
                        }.getType()
                ));
                cond.put("page", new HashSet<>(Arrays.asList("1")));
                cond.put("offset", new HashSet<>(Arrays.asList("8")));

                searchCondition = new SrchMgr(this).createCondition(objind, cond);
                showDefaultLoadingDialog();
                // A "sort" extra such as "listprice_desc" is split on "_" into key and direction.
                // A value without "_" sorts ascending by the whole text.
                String sort = (String) extras.get("sort");
                if (StringUtils.isEmpty(sort)) {
                    loadFirstPage();
                } else {
                    String[] arr = sort.split("_");
                    if (arr.length > 1) {
                        // Only a key that FcmMsgService recognizes as a community-favorite
                        // notification sets fromSearchForm.
                        fromSearchForm = FcmMsgService.isCommunityFavoriteItemNotify(arr[0]);
                        requestPage(pageIdx, arr[0], arr[1]);
                    } else {
                        requestPage(pageIdx, sort, "asc");
                    }
                }

            } else {
                // With a result in the extras, its items and communities serve as page 1, and
                // pageIdx stays 2.
                items = searchResult.getItems();
                this.communityList = searchResult.getCommunityList();
                trackSearchResult();
            }
            if (communityList != null) {
                LOG.debug("comm list: " + communityList);
            }
        }
        // create layout
        LinearLayout parent = new LinearLayout(this);
        parent.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);

        addHeader(parent);
        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        ViewFactory.enableLayoutTransition(container);
        parent.addView(container);

        addEmptyView(container);
        addListView(container);

        // Hides both views; refreshAdapter or the first search reply makes one of them visible
        // again.
        setListHidden(true);
        setContentView(parent);
        // register handlers
        favHelper = new LocalMessageHub(this)
                .addHandler(new LocalMessageHub.FavHandler() {
                    @Override
                    public void onFavChanged(long hid, boolean isFav, String objType) {
                        // Favorite changes announced from other screens update the matching row.
                        setItemFavorite(String.valueOf(hid), isFav);
                        itemListView.getAdapter().notifyDataSetChanged();
                    }
                })
                .addHandler(new LocalMessageHub.LoginedHandler() {
                    @Override
                    public void handleIntent(Intent intent) {
                        // A login broadcast only sets the flag, and onResume does the navigation.
                        returnToStart = true;
                    }
                })
                .registerReceivers();

        if (!isFromUri) {
            refreshAdapter();
        }
    }

    /**
     * Unregisters the receivers registered in onCreate. favHelper is null when onCreate returned
     * early for a link that did not match.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (favHelper != null) {
            favHelper.unregisterReceivers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a login seen while another screen was on top leads back to
        // the start screen once this list returns.
        if (returnToStart) {
            goToStart();
        }
    }

    /**
     * Returns the flag of the first adapter row with that hid; a null hid or no match gives false.
     */
    public boolean isItemFavorite(Long targetId) {
        boolean isFavorite = false;

        if (targetId == null) {
            return isFavorite;
        }

        Adapter adapter = itemListView.getAdapter();
        int i = 0;

        for (i = 0; i < adapter.getCount(); i++) {
            Item item = (Item) adapter.getItem(i);
            if (item.getHid().equals(targetId)) {
                isFavorite = item.isFavorite();
                break;
            }
        }

        return isFavorite;
    }

    /**
     * Id 0, no match or a null flag all give false.
     */
    public boolean isCommunityFavorite(int targetId) {
        boolean isFavorite = false;

        if (targetId == 0) {
            return isFavorite;
        }

        ItemListAdapter adapter = itemListView.getAdapter();

        for (ItemSearchResult.Community c : adapter.getCommunities()) {
            if (c.getId() == targetId) {
                if (c.isFavorite() != null) {
                    isFavorite = c.isFavorite();
                }

                break;
            }
        }

        return isFavorite;
    }

    /**
     * Map mode needs a normal start (not a link, not a URL search), real results and a positive
     * total. For example, totalCount "35" gives true, while null or "abc" parse to 0 and give
     * false.
     */
    public final boolean isMapMode() {
        int count = 0;

        try {
            count = Integer.parseInt(totalCount);
        } catch (Exception e) {

        }

        return !isOpenedByLinkOrFunc()
                && !fromUrlSearch
                && !emptyForceList
                && count > 0;
    }

    /**
     * The page number is pageIdx - 1, which is the page loaded last once pageIdx has advanced. The
     * list label depends on whether a community is selected.
     */
    public final void trackItemsShown(final List<Item> items) {
        sendItemListBundles(
                pageIdx - 1,
                pageSize,
                items,
                itemListView.getAdapter().hasSelectedCommunity() ? communityListLabel : regularListLabel
        );
    }

    public void loadFirstPage() {
        requestPage(pageIdx, null, null);
    }

    /**
     * Takes the condition for the current sortParam from conditionCache, or clones searchCondition
     * and caches the clone. When a sort key is given, the clone also gets a new unique id, no
     * previous id and a "sort" entry of [key, direction]. page and offset are then overwritten on
     * the cached object for each call, so page 3 gives page ["3"] and offset ["8"]. The loading
     * dialog shows only for page 1 of a link start.
     */
    public void requestPage(int page, String sortKey, String direction) {
        // conditions are cached per sort parameter
        ItemSearchCondition target = conditionCache.get(sortParam);

        if (target == null) {
            LOG.debug("iscond == null");
            try {
                target = (ItemSearchCondition) searchCondition.clone();
                conditionCache.put(sortParam, target);
                if (sortKey != null) {
                    target.setUniqueId(ItemSearchHistoryStore.generateUuid());
                    target.setPrevUniqueId(null);
                    Map condition = target.getCondition();
                    List<String> sortTuple = new ArrayList<>();
                    sortTuple.add(sortKey);
                    sortTuple.add(direction);
                    condition.put("sort", sortTuple);
                }
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }

        Map condition = target.getCondition();
        condition.put("page", Arrays.asList(String.valueOf(page)));
        condition.put("offset", Arrays.asList(String.valueOf(pageSize)));
        if (isOpenedByLinkOrFunc() && page == 1) {
            showDefaultLoadingDialog();
        }
        new RequestTask(
                this,
                searchTask,
                target
        ).execute();
    }

    /**
     * The default-list subclass opens the map as a plain start, passing objind and the condition.
     * Other lists send analytics and open ItemMapSearchActivity with request code 5, whose OK
     * result onActivityResult passes to the caller.
     */
    public void onMapClicked() {
        if (isRepeatedTap()) {
            return;
        }

        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SellItemListActivity3.this instanceof SellItemListDefaultActivity) {
                    Intent intent = new Intent();
                    Bundle extra = new Bundle();
                    extra.putString("objind", getObjind());
                    extra.putSerializable("condition", searchCondition);
                    intent.putExtras(extra);
                    intent.setClass(
                            SellItemListActivity3.this,
                            SellItemListActivity3.this instanceof SellItemListDefaultActivity
                                    ? RentGroupItemMapActivity.class
                                    : ItemMapSearchActivity.class
                    );
                    startActivity(intent);
                    return;
                }

                sendAnalyticsEvent(
                        createAdapterEvent(EventNames.mapHouseHunting)
                                .withLabels(
                                        "買屋搜尋結果",
                                        "地圖找屋",
                                        "點擊連結",
                                        "地圖"
                                )
                );
                createClickTracker().trackMapOpen();
                Intent intent = ItemMapSearchActivity.buildConditionIntent(
                        getContext(),
                        searchCondition,
                        false
                );
                startActivityForResult(intent, 5);
            }
        });
    }

    public List<ItemSearchOption2> getSearchOptions(String objind) {
        return new SrchMgr(this).getOptions(objind);
    }

    /**
     * back2form asks to go back to the search form. After a notification start, this list opens
     * SellSearchActivity3 itself; otherwise it returns the condition to its caller. In all other
     * cases every search field is replaced from the intent, the cached sort conditions are dropped
     * and the list is rebuilt from page 1 of the new result.
     */
    public void onBackFromAlter(Intent data) {
        LOG.debug("onBackFromAlter callback");
        String cond = data.getStringExtra("data");
        boolean back2form = data.getBooleanExtra("back2form", false);
        LOG.debug("data: " + cond);
        LOG.debug("back2form: " + back2form);

        if (back2form) {
            if (fromSearchForm) {
                Intent intent = new Intent(getContext(), SellSearchActivity3.class);
                intent.putExtra("data", cond);
                startActivity(intent);
                finish();
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("data", cond);
            intent.putExtra("back2form", back2form);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        emptyForceList = data.getBooleanExtra("isEmptyForceList", false);
        totalCount = data.getStringExtra("total");
        // updateMapButton runs after totalCount and emptyForceList are updated, because isMapMode
        // reads both.
        updateMapButton();
        condJson = cond;
        itemListView.reload();

        objind = data.getStringExtra("objind");
        searchCondition = (ItemSearchCondition) data.getSerializableExtra("itemSearchCondition");
        searchResult = (ItemSearchResult) data.getSerializableExtra("itemSearchResult");
        trackSearchResult();
        items = searchResult.getItems();
        conditionCache.clear();
        itemListView.setSelection(0);
        resetList();
        showResultList();
    }

    /**
     * Opens the option editor with the current condition, type and sort under request code 1. The
     * built description is only logged, and any exception is logged instead of opening the editor.
     */
    public void openSearchOptions() {
        LOG.debug("onCond callback");
        if (isRepeatedTap()) {
            return;
        }

        String objType = getObjind();
        try {
            LOG.debug("desc: " + SrchView.buildDescription(this, getSearchOptions(objType), condJson));

            Intent intent = new Intent(this, SearchOptAlterActivity.class);
            intent.putExtra("cond", condJson);
            intent.putExtra("objind", objType);
            intent.putExtra("sort", sortParam);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
    }
}
