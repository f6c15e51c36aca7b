/*
 * Shows three item lists (price cuts, new listings, recommendations) as pager pages under a tab
 * bar, each page an ItemListView that loads pages of results from a backend task. Tabs and pages
 * share one order: tab i (priceCutTag, newItemTag, itemTag) pairs with pages.get(i), built from
 * pageTypes (GRID, MULTI, SINGLE), and indexOfTab relies on this to reach a page from a tag.
 * onCreate builds the views and then runs the same onNewIntent path that later intents take, which
 * reads extras, picks a tab from a notification type or from unread counts, and reloads every
 * page. Selecting a tab clears its unread mark and logs an analytics event. Opening an item
 * records its id and time, so onActivityResult can update that row when the detail screen returns.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.acmn.widget.TabLayoutFixed;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.ui.IconLabelView;
import com.zennotia.mobile.ui.ItemListView;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.core.EventNames;
import app.synovel.TimestampFormatter;
import app.util.AndroidUtils;

import com.google.android.material.tabs.TabLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IntelActivity extends BaseActivity {

    public static final Logger LOG = LoggerFactory.getLogger(IntelActivity.class);

    /**
     * Tags attached to the three tabs in initTabs; findTab, indexOfTab and the unread logic match
     * tabs by equals on these values.
     */
    public String priceCutTag = "price_cut";
    public String newItemTag = "new_item";
    public String itemTag = "item";
    /**
     * Read from the "hisid" extra; while it is set, loadPage sends it as the "hisid" parameter,
     * and onNotifListChanged clears it.
     */
    public String hisId;
    public String objind;

    public TabLayout tabLayout;

    /**
     * One listener shared by all three pages, so paging requests from any list go through
     * loadPage.
     */
    public ItemListView.ItemListListener itemListListener = new ItemListView.ItemListListener() {
        @Override
        public void onLoadPage(ItemListView view, int page) {
            loadPage(view, page);
        }

        @Override
        public void onEmptyActionClick() {
            // The empty-list action opens the search screen and closes this one.
            startActivityOptional(new Intent(getActivity(), SellSearchActivity3.class), false);
            finish();
        }

        @Override
        public void onItemClick(int type, Item item) {

            // Returns early when isRepeatedTap reports a repeat, before any event is logged or
            // pending state is recorded.
            if (isRepeatedTap())
                return;

            String hint = null;

            // The list type picks the analytics event; an unknown type logs nothing but still
            // opens the detail screen.
            if (type == ItemListView.TYPE_GRID)
                hint = EventNames.goodHousePriceReduceItemDetail;
            else if (type == ItemListView.TYPE_MULTI)
                hint = EventNames.goodHouseNewListingItemDetail;
            else if (type == ItemListView.TYPE_SINGLE)
                hint = EventNames.goodHouseRecommendItemDetail;

            if (hint != null) {
                logAnalyticsEvent(hint);
            }

            // Kept until the detail screen returns with request code 1; flushPendingRecord then
            // shows this time as a relative label on the item.
            pendingHid = item.getHid();
            pendingTimestamp = new Date().getTime();

            // selectedIndex becomes the position of type in pageTypes, which is also the page's
            // position in pages, so the later update lands in the list that was tapped; for
            // example a TYPE_MULTI click gives 1.
            selectedIndex = 0; // Default.
            for (int i = 0; i < pageTypes.size(); i++) {
                if (pageTypes.get(i) == type) {
                    selectedIndex = i;
                    break;
                }
            }

            Intent intent = new Intent(IntelActivity.this, SellItemDetailActivity3.class);
            intent.putExtra("hid", item.getHid().toString());
            intent.putExtra("objind", "S");
            intent.putExtra("task", "itemCache.listDetail3");
            intent.putExtra("fromId", item.getFromId());
            intent.putExtra("fromType", item.getFromType());

            // Request code 1 is the code onActivityResult checks before flushing the pending
            // record.
            startActivityForResult(intent, 1);
        }

    };

    /**
     * One ItemListView per pageTypes entry, filled in initTabs in the same order; the pager
     * adapter serves views straight from this list.
     */
    public List<ItemListView> pages = new ArrayList<>();
    public Long pendingHid;
    public Long pendingTimestamp;
    public int selectedIndex;
    public ToolbarHelper titleBar;

    /**
     * Fixed order of list types; its index space is shared by pages, the tabs and selectedIndex.
     */
    public final List<Integer> pageTypes = Arrays.asList(ItemListView.TYPE_GRID, ItemListView.TYPE_MULTI, ItemListView.TYPE_SINGLE);

    /**
     * Marks the tab's IconLabelView read and marks that category's pushes read. An already-read
     * tab returns early, so the push calls run once per unread period even if the tab is selected
     * again. Expects every tab to carry a String tag and an IconLabelView custom view, as initTabs
     * sets them.
     */
    public void clearUnread(TabLayout.Tab tab) {

        String tag = (String) tab.getTag();

        LOG.debug("clearUnread tag: " + tag);

        if (((IconLabelView) tab.getCustomView()).isRead()) {
            LOG.debug("tag callback: " + tab.getTag());
            return;
        }

        ((IconLabelView) tab.getCustomView()).setRead(true);

        if (tag.equals(itemTag)) {
            markRecommendPushesRead();
        } else if (tag.equals(newItemTag)) {
            markNewListingPushesRead();
        } else if (tag.equals(priceCutTag)) {
            markPriceCutPushesRead();
        }

    }

    /**
     * Linear scan by tag that returns null when no tab matches. It reads tabLayout, so it only
     * works after initTabs.
     */
    public TabLayout.Tab findTab(String tag) {

        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab.getTag().equals(tag)) {
                return tab;
            }
        }

        return null;
    }

    /**
     * Same scan as findTab but returns the position, or -1; callers use that position to index
     * pages.
     */
    public int indexOfTab(String tag) {

        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab.getTag().equals(tag)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The backend task follows the view's type, and "hisid" is sent only while hisId is set. The
     * view travels as request state so the response reaches the list that asked.
     */
    public void loadPage(ItemListView view, int page) {

        // A view type outside the three known ones leaves task null.
        String task = null;
        if (view.getType() == ItemListView.TYPE_SINGLE)
            task = "recom.item.list";
        else if (view.getType() == ItemListView.TYPE_MULTI)
            task = "recom.new.item.list";
        else if (view.getType() == ItemListView.TYPE_GRID)
            task = "recom.item.price.list";

        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));

        if (hisId != null) {
            params.put("hisid", hisId);
        }

        // The view rides in the request state so handleItemResponse and handleItemError can find
        // the list that asked.
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("view", view);

        new RequestTask(new RequestTask.ContextCallback(IntelActivity.this) {

            @Override
            public void onRequestSuccess(ApiResult result) {
                handleItemResponse(result);
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                handleItemError(result);
            }

        }, task, params, state).start();
    }

    /**
     * On failure shows a busy toast, closes any loading dialog and ends the refresh of the
     * requesting list so its indicator stops.
     */
    public void handleItemError(ApiResult result) {

        showShortToast(getString(R.string.default_req_busy));
        dismissLoadingDialog();

        ItemListView view = (ItemListView) ((Map<String, Object>) result.getStateData()).get("view");
        if (view != null) {
            view.finishRefresh();
        }
    }

    public void handleItemResponse(ApiResult result) {

        ItemListView view = null;

        try {

            // The view is read first, so finally also ends the refresh on a non-OK status.
            view = (ItemListView) ((Map<String, Object>) result.getStateData()).get("view");

            if (!result.scOk()) {

                showShortToast(getString(R.string.default_req_busy));

                return;
            }

            view = (ItemListView) ((Map<String, Object>) result.getStateData()).get("view");

            // Parses the JSON payload into ItemSearchResult objects and appends them; the return
            // value is the number of entries added.
            int increased = view.appendResults((List<ItemSearchResult>) new Gson().fromJson(result.getJsonData(), new TypeToken<List<ItemSearchResult>>() {
            }.getType()));

            // Zero new entries stops further page loads by removing the refresh listener;
            // otherwise the view advances its page number for the next request.
            if (increased == 0) {
                view.removeRefreshListener();
            } else {
                view.incrementPage();
            }

        } catch (Exception ex) {
            // Parse or append errors are only logged; finally still closes the dialog and ends the
            // refresh.
            LOG.error("", ex);
        } finally {
            dismissLoadingDialog();
            if (view != null) {
                view.finishRefresh();
            }
        }
    }

    public void reloadAllPages() {
        for (ItemListView v : pages) {
            v.reload();
        }
    }

    /**
     * Reads from getIntent(), which is why onNewIntent calls setIntent first.
     */
    public void readIntent() {

        Intent intent = getIntent();
        hisId = intent.getStringExtra("hisid");
        objind = intent.getStringExtra("objind");
    }

    /**
     * Reads unread counts from NotifLogManager and marks each tab read only when its count is 0.
     * It then picks a tab: price cuts first, then new listings, then recommendations, and new
     * listings when all are zero. For example item=3, new=0, price=0 picks itemTag.
     */
    public void refreshUnread(boolean check) {

        NotifLogManager.NotifStats stats = new NotifLogManager(this).getStats();

        LOG.debug(String.format("unread: %s", stats));

        int itemCount = stats.getItemUnread();
        int newItemCount = stats.getNewItemUnread();
        int priceCutCount = stats.getPriceCutUnread();

        setTabRead(itemTag, itemCount);
        setTabRead(newItemTag, newItemCount);
        setTabRead(priceCutTag, priceCutCount);

        String unreadCandidate = null;

        if (priceCutCount > 0) {
            unreadCandidate = priceCutTag;
        } else if (newItemCount > 0) {
            unreadCandidate = newItemTag;
        } else if (itemCount > 0) {
            unreadCandidate = itemTag;
        } else {
            unreadCandidate = newItemTag;
        }

        TabLayout.Tab tab = findTab(unreadCandidate);

        // Selecting a tab that is already selected does not reach onTabSelected in TabLayout, so
        // that case calls clearUnread directly.
        if (check) {
            if (tab.isSelected()) {
                clearUnread(tab);
            } else {
                tab.select();
            }
        }
    }

    /**
     * Does nothing unless both pending values are set. Formats the click time with formatTimeAgo
     * and applies it to item pendingHid in the page at selectedIndex, then clears both so a later
     * result with no new click changes nothing.
     */
    public void flushPendingRecord() {

        if (pendingTimestamp == null || pendingHid == null)
            return;

        String val = TimestampFormatter.formatTimeAgo(pendingTimestamp);

        pages.get(selectedIndex).applyUpdate(pendingHid, val);

        pendingHid = null;
        pendingTimestamp = null;
    }

    public void setTabRead(String tag, int count) {

        TabLayout.Tab tab = findTab(tag);

        // A missing tab is logged and ignored.
        if (tab == null) {
            LOG.debug("not found, drop");
            return;
        }

        ((IconLabelView) tab.getCustomView()).setRead(count == 0);
    }

    /**
     * Inflates the shared title bar into parent and wires it: close finishes this screen, the menu
     * button opens NtSetActivity, and the left part is hidden.
     */
    public void initTitleBar(ViewGroup parent) {

        getLayoutInflater().inflate(R.layout.base_title_bar, parent);

        titleBar = new ToolbarHelper(parent)
                .setTitle(getString(R.string.act_intel_info))
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntelActivity.this.finish();
                    }
                });

        titleBar.setArrowIcon(R.drawable.bb_setup)
        .setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntelActivity.this.startActivity(new Intent(IntelActivity.this.getActivity(), NtSetActivity.class));
            }
        });

        titleBar.setLeftVisibility(View.GONE);
    }

    /**
     * Builds pages first, then adds the tab bar, a 1 dp divider and the pager to parent in that
     * vertical order. Tabs are added in pageTypes order so tab i matches page i. This must run
     * before anything calls findTab, because it assigns tabLayout.
     */
    public void initTabs(ViewGroup parent) {

        for (int p : pageTypes) {
            ItemListView v = new ItemListView(IntelActivity.this, p, itemListListener);
            pages.add(v);
        }

        final TabLayoutFixed tab = new TabLayoutFixed(this);

        tab.setHorizontalScrollBarEnabled(true);
        tab.setSelectedTabIndicatorColor(Color.parseColor("#FF8A00"));
        // The bar is 40 dp tall and uses a 4 dp indicator.
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40.0F)));

        tab.addTab(tab.newTab().setTag(priceCutTag).setCustomView(new IconLabelView(this, "降價物件", R.drawable.ci_drop_normal, R.drawable.ci_drop_active)));
        tab.addTab(tab.newTab().setTag(newItemTag).setCustomView(new IconLabelView(this, "新屋快報", R.drawable.ci_new_normal, R.drawable.ci_new_active)));
        tab.addTab(tab.newTab().setTag(itemTag).setCustomView(new IconLabelView(this, "好屋推薦", R.drawable.ci_like_normal, R.drawable.ci_like_active)));

        tab.setSelectedTabIndicatorHeight(dpToPx(4.0F));
        tab.applyLayout();

        tab.addTabListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                LOG.debug(">>>>onTabSeleted tag: " + tab.getTag());

                // Every selection, whether by tap, swipe or select(), clears that tab's unread
                // mark before the event is logged.
                clearUnread(tab);

                String tag = (String) tab.getTag();
                String hint = null;

                if (tag.equals(priceCutTag)) {
                    hint = EventNames.goodHousePriceReduce;
                } else if (tag.equals(newItemTag)) {
                    hint = EventNames.goodHouseNewListing;
                } else if (tag.equals(itemTag)) {
                    hint = EventNames.goodHouseRecommend;
                }

                if (hint == null)
                    return;

                logAnalyticsEvent(hint);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { /* do nothing */ }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { /* do nothing */ }
        });

        // Assigned here so findTab, indexOfTab and refreshUnread can run; onCreate calls initViews
        // before onNewIntent for this reason.
        this.tabLayout = tab;

        parent.addView(tab);

        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx((1.0F))));
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        parent.addView(divider);

        LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vpParams.topMargin = dpToPx((10.0F));

        ViewPager pager = new ViewPager(this);
        pager.setLayoutParams(vpParams);

        // Pages are created once and reused. instantiateItem attaches the existing view and
        // returns it as its own key, isViewFromObject compares by identity, and destroyItem
        // detaches it.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };

        pager.setAdapter(adapter);

        parent.addView(pager);

        // Two-way link: a tab selection moves the pager, and a page swipe selects the matching
        // tab, which in turn fires the listener added above.
        tab.addTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
    }

    /**
     * The vertical root holds the title bar, then the tabs, divider and pager.
     */
    public void initViews() {

        LinearLayout llMain = new LinearLayout(this);
        llMain.setBackgroundColor(Color.WHITE);
        llMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llMain.setOrientation(LinearLayout.VERTICAL);

        initTitleBar(llMain);
        initTabs(llMain);

        setContentView(llMain);
    }

    /**
     * Maps the "type" extra to a tab tag: 17, 16 and 15 give priceCutTag, newItemTag and itemTag.
     * Any other value, including the -1 default, gives null.
     */
    public String tagForNotiType(int notiType) {

        String tag = null;
        if (notiType == 17)
            tag = priceCutTag;
        else if (notiType == 16)
            tag = newItemTag;
        else if (notiType == 15)
            tag = itemTag;
        return tag;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only request code 1, started from onItemClick, flushes the pending record.
        if (reqCode == 1) {
            flushPendingRecord();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        AndroidUtils.enableRootLayoutTransition(this);
        // Sends the launch intent through the same path as later intents, after initViews so the
        // tabs exist.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {

        LOG.debug("onNewIntent callback");

        super.onNewIntent(intent);

        // setIntent must come before readIntent, which reads getIntent().
        setIntent(intent);

        readIntent();

        // With a notification type, refreshUnread(false) only updates the read marks, and the
        // type's tab is chosen here. If that tab is already selected, select() would not reach
        // onTabSelected, so clearUnread is called directly.
        if (intent.hasExtra("type")) {
            refreshUnread(false);
            int notiType = getIntent().getIntExtra("type", -1);
            String tag = tagForNotiType(notiType);

            // An unknown type returns before reloadAllPages, so the lists are not reloaded.
            if (tag == null) {
                LOG.debug(String.format("tag not found by notiType: %d, drop", notiType));
                return;
            }

            TabLayout.Tab tab = findTab(tag);

            if (tab.isSelected()) {
                clearUnread(tab);
            } else {
                tab.select();
            }

        } else {
            // Without a type, refreshUnread(true) chooses a tab from the unread counts and selects
            // it.
            refreshUnread(true);
        }
        reloadAllPages();
    }

    @Override
    public void onNotifListChanged(Intent intent) {

        LOG.debug(">>>> onNotifListUpdate");

        hisId = null;

        int notiType = intent.getIntExtra("type", -1);

        LOG.debug(">>> notiType: " + notiType);

        refreshUnread(false);

        String tag = tagForNotiType(notiType);

        if (tag == null) {
            LOG.debug(String.format("tag not found by notiType: %d, drop", notiType));
            return;
        }

        // Refresh view then.
        int idx = indexOfTab(tag);
        // The tab position indexes pages directly, which holds because tabs and pages share one
        // order.
        pages.get(idx).reload();

        TabLayout.Tab tab = findTab(tag);

        // Clears the mark only when that tab is already showing; otherwise the mark stays until
        // the user selects it.
        if (tab.isSelected()) {
            clearUnread(tab);
        }
    }
}
