/*
 * Shows a paged list of published items from the item-list API, with keyword search, sorting,
 * load-more on reaching the bottom, and an empty-state panel. onCreate binds views and builds the
 * adapter through setupViews (using the subclass's createAdapter). It then calls either loadPage
 * or switchDownloadSource, depending on whether a right-menu function was found. loadPage sends
 * pageNum, sort and keyword, and requestCallback appends only items whose hid is not already
 * listed. Each reload path resets pageNum to 1, empties the adapter and selection, and re-attaches
 * the bottom listener before calling loadPage: sort change, search, an edit result, or
 * EditItem.listUpdate on resume.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.EditItem;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.PubItemAdapter;
import com.zennotia.mobile.ui.PullToRefreshNestedScrollView;
import com.zennotia.mobile.ui.SrchBar;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import app.util.AndroidUtils;

public abstract class PubItemListActivity extends PubItemActivity
{

    /**
     * Class names of the two subclasses that get the custom empty-state panel; setupEmptyView and
     * updateEmptyState compare getClass().getName() against this array.
     */
    public static String[] listClassNames = new String[]{

        // 庫存中
        PubInStockItemListActivity.class.getName(),
        // 曝光上架
        ActiveItemListActivity.class.getName()
    };

    @BindView(2131362591)
    protected ListView listView;

    @BindView(2131362796)
    protected View mNotFoundSecondSellPostView;

    /**
     * One-based page sent to the server; it advances only when a response adds at least one new
     * item.
     */
    public int pageNum = 1;
    /**
     * Parsed from each response's "total" and shown in the header text on page 1.
     */
    public long total = 0;
    public boolean allLoaded = false, refreshing = false, listUpdated = false;
    public boolean rightMenuEnabled = true;
    public ArrayAdapter<SimpleItem> itemAdapter;
    /**
     * Taken from the PubItemAdapter in setupViews; null before that and after onDestroy, hence the
     * null checks around it.
     */
    public HashSet<Integer> selectedPositions;
    public ToolbarHelper listTitleBar;

    /**
     * Current search text; null or empty means no filter, and loadPage trims it and leaves it out
     * when empty.
     */
    public String keyword;
    public boolean hasRightMenu;

    @BindView(2131363166)
    protected LinearLayout sortBar;

    @BindView(R.id.message)
    TextView message;

    @BindView(2131363299)
    TextView textNotFound;

    @BindView(2131362274)
    SrchBar mSrchBar;

    @BindView(2131362601)
    PullToRefreshNestedScrollView mScrView;

    public int backgroundRes;

    public void readIntentExtras()
    {
        // Re-reads the same extras onCreate reads, but here any non-null objind other than "S"
        // yields 出租, and the keyword and search bar are reset to empty.
        listType = getIntent().getStringExtra("objind");
        selectedPosition = getIntent().getIntExtra("isApiType", -1);

        //標題加上objind
        if (listType != null) {
            baseTitle = listType.equals("S") ? "出售" : "出租";
        }

        // src is 3 for a main member, otherwise 1.
        src = (1 == getMember().getIsMainMember()) ? 3 : 1;
        mSrchBar.setText(keyword = "");
    }

    public void setupRefresh()
    {
        // Loads the next page when the scroll view reaches the bottom; removeRefresh detaches this
        // once a page adds nothing, so every reload path must call setupRefresh again.
        mScrView.setOnRefreshListener(new PullToRefreshNestedScrollView.NestedScrollRefreshListener() {
            @Override
            public void onReachBottom(PullToRefreshNestedScrollView nestedScrollView) {
                loadPage();
            }
        });
    }

    public void removeRefresh()
    {
        mScrView.setOnRefreshListener(null);
    }

    @Override
    public void onSortChanged()
    {
        // Called before setupViews has created the adapter, there is nothing to reset, so the
        // change is ignored.
        if (itemAdapter == null) {
            return;
        }
        itemAdapter.clear();
        clearSelection();
        refreshing = true;
        allLoaded = false;
        pageNum = 1;
        setupRefresh();
        loadPage();
    }

    @Override
    public void setSortButtonIcon(View view, Integer response)
    {
        // Turns every TextView inside each child group of sortBar white before the superclass
        // styles view; each direct child of sortBar must be a ViewGroup or the cast throws.
        for (int i0 = 0; i0 < sortBar.getChildCount(); i0++) {
            ViewGroup parent = (ViewGroup) sortBar.getChildAt(i0);
            for (int i1 = 0; i1 < parent.getChildCount(); i1++) {
                View child = parent.getChildAt(i1);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.WHITE);
                }
            }
        }
        super.setSortButtonIcon(view, response);
    }

    public abstract ArrayAdapter<SimpleItem> createAdapter();

    /**
     * Returns how many items were really added, and 0 signals the end of the list to
     * requestCallback. For example, a page of 8 items where 3 hids are already shown adds 5 and
     * returns 5.
     */
    public int addNewItems(List<SimpleItem> items)
    {
        if (items.isEmpty()) {
            return 0;
        }
        List<SimpleItem> minusList = new ArrayList<>();
        for (SimpleItem item : items) {
            // containsHid checks only what is already in the adapter, so two items sharing a hid
            // within the same batch are both added.
            if (containsHid(item)) {
                continue;
            }
            minusList.add(item);
        }
        if (minusList.isEmpty()) {
            return 0;
        }
        logger.debug(">>>> minus size : " + minusList.size());
        itemAdapter.addAll(minusList);
        return minusList.size();
    }

    public boolean containsHid(SimpleItem item)
    {
        // Linear scan over the adapter for each incoming item; the incoming item's hid must be
        // non-null, since equals is called on it.
        ArrayAdapter<SimpleItem> adapter = itemAdapter;
        int count = adapter.getCount();
        for (int i0 = 0; i0 < count; i0++) {
            if (item.getHid().equals(adapter.getItem(i0).getHid())) {
                return true;
            }
        }
        return false;
    }

    public void showLoadError(String title, String msg)
    {
        // A repeated tap within the guard window shows nothing.
        if (isRepeatedTap()) {
            return;
        }
        findViewById(2131361957).setVisibility(View.GONE);
        showStatus(title, msg);
    }

    public String getKeyword()
    {
        return keyword;
    }

    public RequestTask.RequestCallback requestCallback = new RequestTask.ContextCallback(this) {

        @Override
        public void onRequestSuccess(ApiResult response)
        {
            try {
                // An empty result shows a toast and stops, but the finally block still dismisses
                // the dialog and resets the scroll triggers.
                if (response.empty()) {
                    logger.warn("empty, drop");
                    showShortToast(getString(2131952136));
                    return;
                }

                JsonObject jsonObject = new JsonParser().parse(response.getJsonData()).getAsJsonObject();
                List<SimpleItem> newItems;
                int appendCount;
                total = jsonObject.get("total").getAsLong();
                // The header is written only for the first page. For example, type name "X" and
                // total 12 give "X, 共有 <font color='#ff8a00'>12</font> 筆".
                if (pageNum == 1) {

                    String format = String.format(getMessageFormat(), getItemTypeName(), total);
                    message.setText(Html.fromHtml(format), TextView.BufferType.SPANNABLE);
                    message.setVisibility(View.VISIBLE);
                }
                newItems = new Gson().fromJson(jsonObject.get("items"), new TypeToken<ArrayList<SimpleItem>>() {
                }.getType());
                appendCount = addNewItems(newItems);
                boolean adapterEmpty = itemAdapter.isEmpty();
                // No new items ends paging: the bottom listener is removed so further scrolling
                // sends no request, and the "loaded" toast appears only if the list already has
                // rows.
                if (appendCount != 0) {
                    pageNum++;
                } else {
                    if (!adapterEmpty) {
                        showShortToast("已載入完畢！");
                    }
                    removeRefresh();
                }
                // An empty list shows the not-found text and hides the sort bar and header;
                // updateEmptyState may then swap in the custom panel.
                findViewById(2131363299).setVisibility(adapterEmpty ? View.VISIBLE : View.GONE);
                findViewById(2131363166).setVisibility(adapterEmpty ? View.GONE : View.VISIBLE);
                findViewById(R.id.message).setVisibility(adapterEmpty ? View.GONE : View.VISIBLE);

                mNotFoundSecondSellPostView.setVisibility(View.GONE);
                //空狀態處理
                updateEmptyState();
            } finally {
                // In finally, so the dialog and triggers are reset even if parsing throws.
                dismissLoadingDialog();
                mScrView.resetTriggers();
            }

        }

        @Override
        public void onRequestFailed(ApiResult response)
        {
            showLongToast(getString(2131952136));
            // The dialog is dismissed 500 ms later on the main looper, while the scroll triggers
            // are reset immediately.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    dismissLoadingDialog();
                }
            }, 500);
            mScrView.resetTriggers();
        }

    };

    public abstract String getItemTypeName();

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id)
        {
            logger.debug("onItemClick callback...");
            if (isRepeatedTap()) {
                return;
            }
            Intent intent = null;
            // Opens the sale or rent detail screen for the tapped row with its hid; request code 5
            // is what onActivityResult watches for.
            if ("S".equals(listType)) {
                intent = new Intent(getActivity(), SellItemDetailActivity3.class);
                intent.putExtra("hid", itemAdapter.getItem(position).getHid());
                intent.putExtra("publ", true);
                intent.putExtra("objind", listType);
            } else if ("R".equals(listType)) {
                intent = new Intent(getActivity(), RentItemDetailActivity3.class);
                intent.putExtra("hid", itemAdapter.getItem(position).getHid());
                intent.putExtra("publ", true);
                intent.putExtra("objind", listType);
            }
            startActivityForResult(intent, 5);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("retcod: " + resultCode + ", " + (resultCode == Activity.RESULT_OK));
        logger.debug("reqcod: " + requestCode + ", " + (requestCode == 5));

        // Code 5 reloads only when the detail screen returned edited=true, and code 6 only when it
        // returned succ=true; a null data intent or a false flag leaves the list as it is.
        if (requestCode == 5) {

            // 更新
            if (data == null) {
                return;
            }
            boolean edited = data.getBooleanExtra("edited", false);
            if (!edited) {
                return;
            }
            showLoadingDialog("下載物件清單中");
            onSortChanged();
        } else if (requestCode == 6) {

            if (data == null) {
                return;
            }
            boolean succ = data.getBooleanExtra("succ", false);
            if (!succ) {
                return;
            }
            showLoadingDialog("下載物件清單中");
            onSortChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, and binding must happen before
        // setupViews touches mSrchBar and the list.
        setContentView(2131558456);

        ViewGroup rootView = findViewById(android.R.id.content);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        ButterKnife.bind(this);

        listType = getIntent().getStringExtra("objind");
        selectedPosition = getIntent().getIntExtra("isApiType", -1);

        //標題加上objind
        if ("S".equals(listType)) {
            baseTitle = "出售";
        } else if ("R".equals(listType)) {
            baseTitle = "出租";
        }

        src = (1 == getMember().getIsMainMember()) ? 3 : 1;

        setupViews();
        showLoadingDialog("下載物件清單中");
        //load dialog
        listTitleBar = new ToolbarHelper(this)
                .setTitle(getString(2131951646))
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        logger.debug("onClick callanck>>>>");
                        if (getIntent().getBooleanExtra("fin", false)) {
                            finish();
                        } else {
                            finishWithResult();
                        }
                    }
                });

        refreshing = true;
        if (rightMenuEnabled) {
            RightMenuFuncData func = null;
            // With an isApiType extra, position 1 selects accType 1 and any other position selects
            // 2, with src forced to 1. Otherwise saved function data from MemberManager is used,
            // or the current values are saved when there is none.
            if (selectedPosition >= 0) {
                accType = (selectedPosition == 1) ? 1 : 2;
                src = 1;
                func = RightMenuFuncData.func0.find(accType, src);
            } else {
                MemberManager mMgr = new MemberManager(this);
                Map<String, String> data = mMgr.getInstockFunc(this.getClass(), listType);
                if (data != null) {
                    accType = Integer.parseInt(data.get("src"));
                    src = Integer.parseInt(data.get("accType"));
                    func = RightMenuFuncData.func0.find(accType, src);
                } else {
                    mMgr.saveFuncData(this.getClass(), listType, accType, src);

                }
            }

            // Without a matching right-menu function the first page loads directly; otherwise
            // switchDownloadSource starts the download.
            hasRightMenu = func != null;
            if (!hasRightMenu) {
                loadPage();
            } else {
                switchDownloadSource(func.funcType);
            }
        }
        // Cleared here so the onResume that follows creation does not trigger a second full
        // reload.
        EditItem.listUpdate = false;
        listView.setOnItemClickListener(itemClickListener);
    }

    /** The checked rows are positions, which point at other items once the list reloads. */
    public void clearSelection()
    {
        // Null until setupViews has run and again after onDestroy.
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        selectedPositions = null;
        listTitleBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a logged-in member the id is 0 and nothing is refreshed.
        if(getMemberId().longValue() == 0L){
            return;
        }
        // A set EditItem.listUpdate flag forces a full reload from page 1; otherwise the existing
        // rows are only redrawn.
        if (EditItem.listUpdate) {
            EditItem.listUpdate = false;
            itemAdapter.clear();
            clearSelection();
            pageNum = 1;
            setupRefresh();
            allLoaded = false;
            refreshing = true;
            listUpdated = true;
            loadPage();
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }

    public int getPageOffset()
    {
        // Page size sent as pageOffset; a subclass can override it.
        return 8;
    }

    public int getPageNum()
    {
        return pageNum;
    }

    public String getMessageFormat()
    {
        // Takes the item type name (%s) and the total count (%d), rendered as HTML.
        return "%s, 共有 <font color='#ff8a00'>%d</font> 筆";
    }

    public Long getMemberId(){
        Member member = getMember();
        // 0 stands for no member; onResume and loadPage rely on this.
        return Long.valueOf(member == null ? 0 : member.getId());
    }


    /**
     * 初始化空物件view
     */
    public final void setupEmptyView(){
        //判斷是否屬於資料為空時的頁面
        String className = getClass().getName();
        // The panel starts hidden for every subclass, and only the two classes in listClassNames
        // get its title, body and post button filled in. The button opens Post2Activity with the
        // current objind and finishes this screen.
        mNotFoundSecondSellPostView.setVisibility(View.GONE);
        if (!org.apache.commons.lang3.ArrayUtils.contains(PubItemListActivity.listClassNames, className)){
            return;
        }
        //判斷是庫存中還是曝光上架
        String keyword = className.equals(PubInStockItemListActivity.class.getName()) ? "庫存中" : "曝光上架";

        String extraMsg = className.equals(PubInStockItemListActivity.class.getName()) ?
                "建議你將「可銷售」物件放進庫存中，<br>佳居將提供物件優勢分析！幫你掌握買<br>家喜好,洞察市場競爭！"
                : "快去庫存中找找優勢分析的可售庫存！<br>還是手邊還有尚未刊登到佳居的物件？";
        ((TextView) mNotFoundSecondSellPostView.findViewById(2131363303)).setText(
                Html.fromHtml(String.format("<b>目前%s沒有物件</b>",keyword)));
        ((TextView) mNotFoundSecondSellPostView.findViewById(2131363301)).setText(
                Html.fromHtml(extraMsg));
        View postBtn = mNotFoundSecondSellPostView.findViewById(2131363302);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PubItemListActivity.this, Post2Activity.class);
                intent.putExtra("objind",listType);
                startActivity(intent);
                finish();
            }
        });


    }

    public final void setupViews()
    {
        mSrchBar.setHandle(new SrchBar.ActionListener() {
            @Override
            public void onClear()
            {
                // Clearing calls search(null), which reloads only if a keyword was active.
                mSrchBar.clear();
                search(null);
            }

            @Override
            public void onSearch(FormEditText v)
            {
                search(v.getEditableText().toString().trim());
            }
        });

        showRightMenu();
        slidingMenu.setBackgroundResource(backgroundRes);

        // createAdapter must return a PubItemAdapter, or the cast below throws; the adapter has to
        // exist before the scroll listener can trigger loadPage.
        listView = (ListView) findViewById(2131362591);
        itemAdapter = createAdapter();

        PubItemAdapter pAdpt = ((PubItemAdapter) itemAdapter);
        selectedPositions = pAdpt.getSelectedPositions();
        listView.setAdapter(itemAdapter);

        setupRefresh();
        listView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));
        message = (TextView) findViewById(R.id.message);
        //空狀態設置
        setupEmptyView();
    }

    public boolean isSellMode()
    {
        return "S".equals(listType);
    }

    public void loadPage()
    {
        // uid is "0" when no member is logged in, and sort is added only when non-empty. For
        // example, keyword " abc " on page 2 sends pageNum 2, pageOffset 8 and keyword "abc"; a
        // blank keyword sends no keyword key.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", getMemberId().toString());
        map.put("listType", getListType());
        map.put("pageNum", getPageNum());
        map.put("pageOffset", getPageOffset());

        map.put("src", getAccType());
        map.put("accType", getSrc());

        map.put("objind", getObjind());

        List<String> sort = getSortParams();

        if (sort != null && !sort.isEmpty()) {
            map.put("sort", sort);
        }
        String filterKw = getKeyword();

        filterKw = (filterKw == null) ? filterKw : filterKw.trim();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterKw)) {
            map.put("keyword", filterKw.trim());
        }
        new RequestTask(requestCallback, ApiUrls.PUB_ITEM_LIST, map).execute();
    }

    /**
     * 處理空狀態
     */
    public void updateEmptyState()
    {
        // Only the two listed subclasses in sale mode with an empty adapter switch to the panel,
        // which replaces the not-found text while the header stays visible.
        if (org.apache.commons.lang3.ArrayUtils.contains(PubItemListActivity.listClassNames, this.getClass().getName())
                && this.isSellMode() && itemAdapter.isEmpty()){
            //隱藏原本的空view
            message.setVisibility(View.VISIBLE);
            textNotFound.setVisibility(View.GONE);
            //顯示空狀態view
            mNotFoundSecondSellPostView.setVisibility(View.VISIBLE);
        }
    }

    public void search(String kw)
    {
        // Going from no keyword to no keyword sends no request. For example, an active keyword
        // "abc" followed by a cleared box resets keyword to null and reloads all items.
        if ((keyword == null || keyword.length() == 0) && (kw == null || kw.length() == 0)) {
            logger.debug("kw keep empty,  drop");
            return;
        }

        keyword = kw;
        pageNum = 1;
        setupRefresh();
        itemAdapter.clear();
        clearSelection();
        showLoadingDialog("下載物件清單中");
        loadPage();
    }

}
