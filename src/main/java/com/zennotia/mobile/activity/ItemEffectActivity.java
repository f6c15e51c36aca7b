/*
 * Shows a performance report screen with a Sell/Rent type switch, a date range, and two tabbed
 * pages for Sell: an account report and an item report. onCreate first fetches the sub-accounts
 * into userIdMap, and only on success does initViews wire the menu, pickers, tabs and switches.
 * loadEffectReport picks an API from currentType and the selected tab, and its callback fills
 * rentReport, accountReport or the item page, then onReportLoaded redraws the switch and rent
 * section. rentReport, accountReport and pendingLoad decide whether a switch or tab change reloads
 * or only redraws, and the submit button clears them before reloading. DatePickerFragment edits
 * the range fields and chains the start picker to the end picker and the end picker to submit.
 */
package com.zennotia.mobile.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.acmn.widget.TabLayoutFixed;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ReportData;
import com.zennotia.mobile.data.SellItemItem;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.NavigationMenu;
import com.zennotia.mobile.ui.SellItemAccountEffectView;
import com.zennotia.mobile.ui.SellItemItemEffectView;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.core.EventNames;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class ItemEffectActivity extends BaseActivity {
    // Guards the single load of the item tab report
    public static final Object LOCK = new Object();
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Insertion-ordered map from display name to user id, built in onCreate. An entry with id 0
     * stands for all accounts; loadEffectReport skips ids of 0 or less and the navigation menu
     * receives the same map.
     */
    public HashMap<String, Long> userIdMap;
    /**
     * Set in readIntentType before any request starts, so the anonymous callbacks can reach the
     * activity through it.
     */
    public ItemEffectActivity self;
    public ToolbarHelper titleBar;
    public PagerAdapter pagerAdapter;
    public ReportData rentReport;
    public ReportData accountReport;
    /**
     * Tag ("left" or "right") of the tab last passed to applyTab; null until then, which
     * isRightTabSelected treats as the left tab.
     */
    public String selectedTab;
    /**
     * 0 requests the report for every positive id in userIdMap; any other value requests that one
     * account only.
     */
    public int selectedUserId;
    public int headerBackgroundRes;
    public SlidingMenu slidingMenu;
    /**
     * Replaced in readIntentType by the intent's "objind" code when one is given.
     */
    public Objind currentType = Objind.Sell;
    @BindView(R.id.block_sell_section_sale)
    View sellTypeSellBlock; // 出售按鈕
    @BindView(R.id.block_sell_section_rent)
    View sellTypeRentBlock; // 出租按鈕
    @BindView(R.id.block_sell_date_range)
    View sellDateRange; // 日期範圍選擇整體
    @BindView(R.id.btn_query_aimr_date_range_submit)
    View btnQueryDateRangeSubmit; // 查詢按鈕
    @BindView(R.id.btn_goto_market_analysis)
    ImageView btnGotoMktAnalysis; // 市場分析入口
    @BindView(R.id.query_start_date)
    TextView mStartDate;
    @BindView(R.id.query_end_date)
    TextView mEndDate;
    @BindView(R.id.tv_rent_time_range)
    TextView rentTimeRange;
    @BindView(R.id.text_rent_item_browse)
    TextView rentItemBrowse;
    @BindView(R.id.text_rent_item_advance)
    TextView rentItemAdvance;
    @BindView(R.id.text_rent_item_phone_call_back)
    TextView rentItemPhoneCallBack;
    @BindView(R.id.text_rent_item_phonecall)
    TextView rentItemAdvancePhonecall;
    @BindView(R.id.tab_layout_aimr)
    TabLayoutFixed mTabs;
    @BindView(R.id.view_pager_aimr_sell_content)
    ViewPager mSellViewPagerContent;
    /**
     * Index 0 is the account page and index 1 the item page; loadEffectReport and the submit
     * button cast by these indices, so the add order in initViews must stay.
     */
    public List<View> pageViews = new ArrayList<>();
    /**
     * Set once an item report request is issued for the current query, so selecting the item tab
     * again does not reload; the submit button resets it, and a failed first page clears it.
     */
    public boolean pendingLoad;
    /**
     * Sort and 1-based page of the item report query; requestPage sets both and the submit button
     * resets the page to 1.
     */
    public SellItemItemEffectView.Sort sort = SellItemItemEffectView.defaultSort;
    public int page = 1;

    /**
     * Builds the API name and parameters from currentType and the selected tab, then sends one
     * request whose callback stores or shows the result and ends in onReportLoaded. The Rent
     * branch sends an empty parameter map.
     */
    private void loadEffectReport() {
        showLoadingDialog("\u8655\u7406\u4e2d");
        String apiName;
        HashMap param = new HashMap();
        switch (this.currentType) {
            case Rent: {
                apiName = "rentItem.get.effect.report";
                break;
            }
            default: {
                ArrayList<Integer> listUserId;
                apiName = "sellItem.get.account.effect.report";
                listUserId = new ArrayList<>();
                // With all accounts selected, every positive id is sent, e.g. {all: 0, main: 101,
                // sub: 202} gives [101, 202].
                if (this.selectedUserId == 0) {
                    for (Long userId : this.userIdMap.values()) {
                        if (userId.intValue() <= 0) continue;
                        listUserId.add(userId.intValue());
                    }
                } else {
                    listUserId.add(this.selectedUserId);
                }
                param.put("listUserId", listUserId);
                param.put("startDate", this.mStartDate.getText());
                param.put("endDate", this.mEndDate.getText());
                // The item tab switches to the item report API and adds filter, sort and paging
                // fields to the same account and date parameters.
                if (this.isRightTabSelected()) {
                    apiName = "sellItem.get.item.effect.report";
                    param.put("typecode", "all");
                    param.put("keyword", "");
                    param.put("sortType", this.sort.type);
                    param.put("sort", this.sort.sort);
                    param.put("page", this.page);
                }
            }
        }
        this.showDefaultLoadingDialog();
        new RequestTask(new RequestTask.RequestCallback() {

            @Override
            public Context getContext() {
                return self.getContext();
            }

            @Override
            public void onRequestFailed(ApiResult ret) {
                // A failed request dismisses the dialog and asks for login; onReportLoaded is not
                // called on this path.
                ItemEffectActivity.this.dismissLoadingDialog();
                showLoginDialog();
            }

            @Override
            public void onRequestSuccess(ApiResult ret) {
                ItemEffectActivity.this.dismissLoadingDialog();
                // The response carries a boolean "status"; "result" is read only when it is true.
                JsonObject data = new JsonParser().parse(ret.getJsonData()).getAsJsonObject();
                boolean status = data.get("status").getAsBoolean();
                Gson gson = new Gson();
                if (currentType == Objind.Rent) {
                    if (status) {
                        rentReport = gson.fromJson(data.get("result"), new com.google.gson.reflect.TypeToken<ReportData>() {
                        }.getType());
                    } else {
                        rentReport = null;
                    }
                } else {
                    JsonObject result = null;
                    if (status) {
                        result = data.get("result").getAsJsonObject();
                    }
                    if (isRightTabSelected()) {
                        // The item page is index 1 of pageViews; the same sort and page that were
                        // requested are handed back so the page can render them.
                        SellItemItemEffectView sellItemItemEffectView = (SellItemItemEffectView) pageViews.get(1);
                        if (status) {
                            ArrayList<SellItemItem> items = new ArrayList<SellItemItem>();
                            int count = result.get("count").getAsInt();
                            for (JsonElement item : result.get("list").getAsJsonArray()) {
                                items.add(gson.fromJson(item, new com.google.gson.reflect.TypeToken<SellItemItem>() {
                                }.getType()));
                            }
                            sellItemItemEffectView.showResults(items, count, sort, page);
                        } else {
                            sellItemItemEffectView.showResults(null, 0, sort, page);
                            // On failure of page 1, pendingLoad becomes false so selecting the tab
                            // again retries; for page 3, say, it keeps its value.
                            pendingLoad = page != 1 && pendingLoad;
                        }
                    } else {
                        SellItemAccountEffectView accountEffect = (SellItemAccountEffectView) pageViews.get(0);
                        if (status) {
                            accountReport = gson.fromJson(result.get("report"), new com.google.gson.reflect.TypeToken<ReportData>() {
                            }.getType());
                            // The account page gets the parsed report plus the item count; on
                            // failure it gets null and -1.
                            accountEffect.bindReport(accountReport, result.getAsJsonObject().get("itemCount").getAsInt());
                        } else {
                            accountEffect.bindReport(null, -1);
                        }
                    }
                }
                if (!status) {
                    // Falls back to a fixed message when "errorMessage" is absent or empty.
                    String msg = data.has("errorMessage") ? data.get("errorMessage").getAsString() : "\u7cfb\u7d71\u932f\u8aa4\uff0c\u8acb\u7a0d\u5019\u518d\u8a66\uff0c\u8b1d\u8b1d";
                    if ("".equals(msg)) {
                        msg = "\u7cfb\u7d71\u932f\u8aa4\uff0c\u8acb\u7a0d\u5019\u518d\u8a66\uff0c\u8b1d\u8b1d";
                    }
                    showShortToast(msg);
                }
                // Runs after both success and status-false responses, so the switch and rent
                // section are redrawn either way.
                onReportLoaded();
            }
        }, apiName, param).start();
    }

    /**
     * Runs only after the sub-account request succeeds, so userIdMap is filled before the
     * navigation menu and the load paths use it.
     */
    private void initViews() {
        ButterKnife.bind(this);
        // Submit starts a fresh query: page 1, an empty item page, and no cached account report or
        // pending item load, then one reload for the current type and tab.
        this.btnQueryDateRangeSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemEffectActivity.this.page = 1;
                ((SellItemItemEffectView) pageViews.get(1)).reset();
                ItemEffectActivity.this.pendingLoad = false;
                ItemEffectActivity.this.accountReport = null;
                loadEffectReport();
            }
        });
        // The menu must exist before its background is set on the next line; createSlidingMenu
        // builds it only once.
        this.initSlidingMenu2();
        this.slidingMenu.setBackgroundResource(this.headerBackgroundRes);
        this.titleBar = new ToolbarHelper(this).setTitle("\u6210\u6548\u8ffd\u8e64").setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ItemEffectActivity.this.finish();
            }
        });
        ((ImageView)findViewById(R.id.iv_titlebar_drawer)).setColorFilter(getResources().getColor(R.color.white));
        this.titleBar.setMenuListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemEffectActivity.this.slidingMenu.toggle();
            }
        });
        int iconColor = Color.parseColor("#68686B");
        ((ImageView) findViewById(R.id.ItemEffectActivity_icon_calendar)).setColorFilter(iconColor);
        ((ImageView) findViewById(R.id.ItemEffectActivity_icon_calendar_next)).setColorFilter(iconColor);
        // Defaults the range only when the start date is empty: start is one calendar month ago,
        // end is today. A day past the previous month's end is clamped to that month's last day.
        if ("".equals(this.mStartDate.getText())) {
            String today;
            today = ItemEffectActivity.formatDate(DatePickerFragment.today().getTime());
            Calendar preMonth = Calendar.getInstance();
            preMonth.add(Calendar.MONTH, -1);
            String preMonthStr = ItemEffectActivity.formatDate(preMonth.getTime());
            this.mStartDate.setText(preMonthStr);
            this.mEndDate.setText(today);
        }
        // The end-date opener is passed to both pickers so the start picker can click it to chain
        // to the end picker.
        View nextButton = findViewById(R.id.ItemEffectActivity_date_range_next);
        findViewById(R.id.ItemEffectActivity_date_range_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the start date; the end field is passed as the other field.
                new DatePickerFragment(mStartDate, mEndDate, nextButton, btnQueryDateRangeSubmit).show(getSupportFragmentManager(), "dialog");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the end date; its positive button submits the query instead of chaining.
                new DatePickerFragment(mEndDate, mStartDate, nextButton, btnQueryDateRangeSubmit).show(getSupportFragmentManager(), "dialog");
            }
        });
        // Added first, so the account page takes index 0 and sits under the "left" tab.
        this.pageViews.add(new SellItemAccountEffectView(this, new SellItemAccountEffectView.OnInstockClickListener() {

            @Override
            public void onInstockClick() {
                ItemEffectActivity.this.logAnalyticsEvent(EventNames.btnSellItemEffectSellItemOnsale);
                ItemEffectActivity.this.adapter.setData(null);
                ItemEffectActivity.this.finish();
            }
        }));
        // Added second as index 1; its page requests store the sort and page before loading so the
        // callback renders them.
        this.pageViews.add(new SellItemItemEffectView(this, new SellItemItemEffectView.OnLoadListener() {

            @Override
            public void requestPage(SellItemItemEffectView.Sort sort, int page) {
                self.sort = sort;
                self.page = page;
                loadEffectReport();
            }

            @Override
            public void onNotFoundAction() {
                // Opens the post screen with the current type's one-letter code as the "objind"
                // extra.
                Intent post = new Intent(ItemEffectActivity.this, Post2Activity.class);
                post.putExtra("objind", currentType.objind);
                ItemEffectActivity.this.startActivity(post);
            }
        }));
        // the two tabs of the two pages, the item report's tagged "right" (isRightTabSelected)
        this.mTabs.addTab(this.mTabs.newTab().setText("帳號成效").setTag("left"));
        this.mTabs.addTab(this.mTabs.newTab().setText("物件成效").setTag("right"));
        // Page count follows the tab count, and each page is its prebuilt view, so
        // isViewFromObject compares by identity.
        this.mSellViewPagerContent.setAdapter(this.pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg1 == arg0;
            }

            @Override
            public int getCount() {
                return mTabs.getTabCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = pageViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        this.mTabs.addOnTabSelectedListener(new ViewPagerTabListener(this, this.mSellViewPagerContent));
        // Selecting tab 0 goes through ViewPagerTabListener, whose applyTab records the tag and
        // loads the account report for the first time.
        this.mTabs.getTabAt(0).select();
        // Swiping the pager moves the tab selection to match.
        this.mSellViewPagerContent.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.mTabs));
        // Switching to Sell loads only when nothing is cached for the tab: on the item tab when no
        // load is pending, on the account tab when accountReport is null; otherwise it only
        // redraws the switch.
        this.sellTypeSellBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentType = Objind.Sell;
                if (isRightTabSelected() ? !pendingLoad : accountReport == null) {
                    loadEffectReport();
                } else {
                    updateTypeSwitchViews();
                }
            }
        });
        this.sellTypeRentBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged only when the type actually changes to Rent.
                if (currentType != Objind.Rent) {
                    ItemEffectActivity.this.logAnalyticsEvent(EventNames.btnRentItemEffect);
                }
                currentType = Objind.Rent;
                // A cached rent report is reused; it is cleared only by a failed or status-false
                // load.
                if (rentReport == null) {
                    loadEffectReport();
                } else {
                    updateTypeSwitchViews();
                }
            }
        });
        // A number from 1 to 100 whose parity picks one of two images, e.g. 37 is odd and gives
        // the right-hand image.
        int randomNum = (int)(new Random(System.currentTimeMillis()).nextDouble() * 100.0) + 1;
        this.btnGotoMktAnalysis.setImageDrawable(this.getResources().getDrawable(randomNum % 2 == 0 ? R.drawable.btn_switch_small_money_size_poor_left : R.drawable.btn_switch_small_money_size_poor_right));
        this.btnGotoMktAnalysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemEffectActivity.this.logAnalyticsEvent(EventNames.btnSellItemEffectSellMarketAnalyze);
                ItemEffectActivity.this.openMarketAnalysis();
            }
        });
    }

    /**
     * Called at the end of every successful response; updateRentSection also redraws the type
     * switch.
     */
    public void onReportLoaded() {
        this.dismissLoadingDialog();
        this.updateRentSection();
    }

    public void initSlidingMenu2() {
        createSlidingMenu();
    }

    /**
     * Builds the menu once. Choosing an identity stores its id, resets the sort and clicks submit,
     * which resets paging and caches and reloads.
     */
    public void createSlidingMenu() {
        if (this.slidingMenu == null) {
            this.slidingMenu = new NavigationMenu(this, new NavigationMenu.IdentitySwitchListener() {

                @Override
                public void switchIdentity(Long userId) {
                    selectedUserId = userId.intValue();
                    sort = SellItemItemEffectView.defaultSort;
                    btnQueryDateRangeSubmit.performClick();
                }
            }, this.userIdMap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("retcod: " + resultCode + ", " + (resultCode == -1));
        logger.debug("reqcod: " + requestCode + ", " + (requestCode == 5));
        if (requestCode == 5) {
            if (data == null) {
                return;
            }
            if (!data.getBooleanExtra("edited", false)) {
                return;
            }
            this.btnQueryDateRangeSubmit.performClick();
        }
    }

    /**
     * The type and self are read from the intent before the layout is set and any request starts,
     * since the callbacks use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) this.findViewById(android.R.id.content);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        this.readIntentType();
        this.setContentView(R.layout.activity_item_effect);
        this.showDefaultLoadingDialog();
        // Fetches the sub-accounts with no parameters; the views are only initialised once this
        // succeeds with a true status, and every other outcome shows the login dialog.
        new RequestTask(new RequestTask.RequestCallback() {

            @Override
            public Context getContext() {
                return self.getContext();
            }

            @Override
            public void onRequestFailed(ApiResult apiResult) {
                ItemEffectActivity.this.dismissLoadingDialog();
                showLoginDialog();
            }

            @Override
            public void onRequestSuccess(ApiResult apiResult) {
                ItemEffectActivity.this.dismissLoadingDialog();
                String content = apiResult.getJsonData();
                JsonObject output = new JsonParser().parse(content).getAsJsonObject();
                if (output.get("status").getAsBoolean()) {
                    // Keys are display names, so a later entry with a name already in the map
                    // replaces the earlier id.
                    userIdMap = new LinkedHashMap<String, Long>();
                    userIdMap.put("\u7e3d\u9ad4\u6210\u6548", 0L);
                    // The main account's id comes from the stored member.
                    userIdMap.put("\u4e3b\u5e33\u865f", new MemberManager(this.getContext()).getMember().getId());
                    for (JsonElement sub : output.get("result").getAsJsonArray()) {
                        userIdMap.put(sub.getAsJsonObject().get("name").getAsString(), sub.getAsJsonObject().get("userId").getAsLong());
                    }
                    // A size of 2 means no sub-accounts were added, so the all-accounts entry is
                    // dropped and only the main account remains.
                    if (userIdMap.size() == 2) {
                        userIdMap.remove("\u7e3d\u9ad4\u6210\u6548");
                    }
                    ItemEffectActivity.this.initViews();
                } else {
                    showLoginDialog();
                }
            }
        }, "sellItem.account.sub.account", null).start();
        this.onNewIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    // Highlights the current type's switch and shows only the views belonging to it
    public final void updateTypeSwitchViews() {
        // Each type's toHideIds are hidden while that type is current and shown while the other
        // is; e.g. with Sell current, the bottom title is gone and Rent's five ids are visible.
        Objind old = this.currentType;
        Objind next = this.currentType == Objind.Sell ? Objind.Rent : Objind.Sell;
        // Each switch is a group whose child 0 is a label and child 1 a bar; the current type's
        // are orange and the other's grey.
        ViewGroup currentSwitch = (ViewGroup) this.findViewById(old.switchFuncId);
        ((TextView) currentSwitch.getChildAt(0)).setTextColor(Color.parseColor("#FF7D0A"));
        currentSwitch.getChildAt(1).setBackgroundColor(Color.parseColor("#FF7D0A"));
        ViewGroup otherSwitch = (ViewGroup) this.findViewById(next.switchFuncId);
        ((TextView) otherSwitch.getChildAt(0)).setTextColor(Color.parseColor("#909399"));
        otherSwitch.getChildAt(1).setBackgroundColor(Color.parseColor("#909399"));
        for (int id : old.toHideIds) {
            View v = this.findViewById(id);
            // The divider is made INVISIBLE so it keeps its space; the other views become GONE, and
            // the other type's views are made VISIBLE.
            if (id == R.id.ItemEffectActivity_switch_divider) {
                v.setVisibility(View.INVISIBLE);
                continue;
            }
            v.setVisibility(View.GONE);
        }
        for (int id : next.toHideIds) {
            this.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * For Sell only the switch is redrawn; for Rent the fields show the cached report, or "-" when
     * there is none.
     */
    public final void updateRentSection() {
        this.updateTypeSwitchViews();
        if (this.currentType == Objind.Sell) {
            return;
        }
        if (this.rentReport == null) {
            this.rentTimeRange.setText("-");
            this.rentItemBrowse.setText("-");
            this.rentItemAdvance.setText("-");
            this.rentItemPhoneCallBack.setText("-");
            this.rentItemAdvancePhonecall.setText("-");
            this.rentReport = null;
        } else {
            this.rentTimeRange.setText(this.rentReport.getMonth());
            // Counts go through formatTimes, e.g. 12 becomes "12" followed by a space and the
            // fixed suffix.
            this.rentItemBrowse.setText(ItemEffectActivity.formatTimes(this.rentReport.getView()));
            this.rentItemAdvance.setText(ItemEffectActivity.formatTimes(this.rentReport.getAdvance()));
            this.rentItemPhoneCallBack.setText(ItemEffectActivity.formatTimes(this.rentReport.getAdvanceCall()));
            this.rentItemAdvancePhonecall.setText(ItemEffectActivity.formatTimes(this.rentReport.getPhoneCall()));
        }
    }

    public final boolean isRightTabSelected() {
        return "right".equals(this.selectedTab);
    }

    /**
     * A new formatter per call, in the default locale and time zone, producing the yyyy-MM-dd text
     * that parseDate splits back.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static String formatWithPattern(int times, String pattern) {
        // A null pattern means "%s"; the count is turned into a string before formatting.
        return String.format(pattern == null ? "%s" : pattern, String.valueOf(times));
    }

    public static String formatTimes(int times) {
        return ItemEffectActivity.formatWithPattern(times, "%s \u6b21");
    }

    public final void readIntentType() {
        Intent intent = this.getIntent();
        // An "objind" code that matches no constant gives null from fromCode; without the extra
        // the type is Sell.
        this.currentType = intent.hasExtra("objind") ? Objind.fromCode(intent.getStringExtra("objind")) : Objind.Sell;
        this.self = this;
    }

    /**
     * Each constant holds its request code, display name, switch view id and the ids hidden while
     * it is current.
     */
    public static enum Objind {
        Sell("S", "\u51fa\u552e", R.id.ItemEffectActivity_switch_sell, new int[]{R.id.ItemEffectActivity_bottom_title_layout}),
        Rent("R", "\u51fa\u79df", R.id.ItemEffectActivity_switch_rent, new int[]{R.id.ItemEffectActivity_tab_layout, R.id.ItemEffectActivity_rent_content, R.id.ItemEffectActivity_rent_preview, R.id.ItemEffectActivity_public_divider, R.id.ItemEffectActivity_switch_divider});
        String objind;
        String objindName;
        int switchFuncId;
        int[] toHideIds;

        private Objind(String objind, String objindName, int switchFuncId, int[] toHideIds) {
            this.objind = objind;
            this.objindName = objindName;
            this.switchFuncId = switchFuncId;
            this.toHideIds = toHideIds;
        }

        /**
         * Linear scan comparing codes with equals on the constant's side, so a null or unknown
         * code returns null.
         */
        public static Objind fromCode(String objind) {
            Objind[] objindArray = Objind.values();
            int count = objindArray.length;
            int i = 0;
            while (i < count) {
                Objind type = objindArray[i];
                if (type.objind.equals(objind)) {
                    return type;
                }
                ++i;
            }
            return null;
        }

        public static Objind[] all() {
            return new Objind[]{Objind.Sell, Objind.Rent};
        }
    }

    /**
     * Date picker for one range field, built with the field it edits, the other field, the
     * end-date opener and the submit button.
     */
    public static class DatePickerFragment
            extends DialogFragment {
        /**
         * The earliest selectable date lies this many years before today.
         */
        public final int yearsBack = 3;
        public final String initialDate;
        public final TextView dateField;
        public final TextView otherDateField;
        public final View submitButton;
        public final View nextButton;
        public org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(this.getClass());

        public DatePickerFragment(TextView caller, TextView other, View nextButton, View submitButton) {
            // Snapshot of the field's text when the picker is opened; the cast needs the field to
            // hold a String.
            this.initialDate = (String) caller.getText();
            this.dateField = caller;
            this.otherDateField = other;
            this.submitButton = submitButton;
            this.nextButton = nextButton;
        }

        /**
         * The fragment manager's own rebuild after the screen is recreated. The date fields of the
         * screen that opened the picker are gone, so onCreate closes it.
         */
        public DatePickerFragment() {
            this.initialDate = null;
            this.dateField = null;
            this.otherDateField = null;
            this.submitButton = null;
            this.nextButton = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (this.dateField == null) {
                // With the dialog turned off, onCreateDialog is never reached, as it would read
                // the null dateField.
                this.setShowsDialog(false);
                this.dismissAllowingStateLoss();
            }
        }

        public static Calendar today() {
            return DatePickerFragment.currentCalendar();
        }

        public static Calendar currentCalendar() {
            return Calendar.getInstance();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // MONTH is 0-based.
            Calendar shown = this.parseDate(this.dateField);
            int year = shown.get(Calendar.YEAR);
            int month = shown.get(Calendar.MONTH);
            int day = shown.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog dialog = new DatePickerDialog(this.getContext(), R.style.DateTimePickerSpinnerStyle, new DatePickerDialog.OnDateSetListener(){

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Starts from the current time and sets only year, month and day, so the
                    // formatted result is just the picked date.
                    Calendar selected = DatePickerFragment.currentCalendar();
                    selected.set(Calendar.YEAR, year);
                    selected.set(Calendar.MONTH, month);
                    selected.set(Calendar.DAY_OF_MONTH, day);
                    dateField.setText(ItemEffectActivity.formatDate(selected.getTime()));
                    // The start field waits 500 ms, then clicks the end-date opener to open the
                    // next picker; the end field submits at once.
                    if (isNextMode()) {
                        dateField.postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                nextButton.performClick();
                            }
                        }, 500);
                    } else {
                        submitButton.performClick();
                    }
                }
            }, year, month, day);
            // With the dialog itself as the buttons' listener, the positive button delivers the
            // picked date to onDateSet.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "\u96e2\u958b", dialog);
            if (this.isNextMode()) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u4e0b\u4e00\u6b65", dialog);
            } else {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u67e5\u8a62", dialog);
            }
            DatePicker picker = dialog.getDatePicker();
            // Selectable range runs from three years before now up to now.
            picker.setMinDate(this.getMinDate().getTimeInMillis());
            picker.setMaxDate(this.computeMaxDate().getTimeInMillis());
            return dialog;
        }

        public final Calendar computeMaxDate() {
            Calendar max = DatePickerFragment.currentCalendar();
            return max;
        }

        public final Calendar getMinDate() {
            return this.computeMinDate();
        }

        public final Calendar computeMinDate() {
            Calendar today = Calendar.getInstance();
            today.add(Calendar.YEAR, -this.yearsBack);
            return today;
        }

        public final Calendar parseDate(TextView filed) {
            // Needs text in yyyy-MM-dd form; month "04" becomes Calendar.MONTH 3. Text without
            // three numeric dash-separated parts throws.
            Calendar c = Calendar.getInstance();
            String date = (String) filed.getText();
            String[] parts = date.split("-");
            c.set(Calendar.YEAR, Integer.parseInt(parts[0]));
            c.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
            return c;
        }

        // The start date picker leads on to the end date picker instead of submitting
        public final boolean isNextMode() {
            return this.dateField.getId() == R.id.query_start_date;
        }

    }

    /**
     * Extends the library listener so a selected tab also moves the pager, then applies the tab to
     * this screen.
     */
    public class ViewPagerTabListener extends TabLayout.ViewPagerOnTabSelectedListener {
        private ItemEffectActivity activity;

        public ViewPagerTabListener(ItemEffectActivity activity, ViewPager viewPager) {
            super(viewPager);
            this.activity = activity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            this.applyTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            // Unselection is reported before the new tab's applyTab, so selectedTab still names
            // the tab being left; the right tab thus gets tab_left, matching tab_left_selected in
            // applyTab.
            tab.view.setBackground(this.activity.getResources().getDrawable(this.activity.isRightTabSelected() ? R.drawable.tab_left : R.drawable.tab_right));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the first tab applies it again and then installs a listener that only
            // runs applyTab on selection and does nothing on reselection or unselection.
            if (tab.getPosition() == 0) {
                this.applyTab(tab);
                this.activity.mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        ViewPagerTabListener.this.applyTab(tab);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }
                });
            }
        }

        /**
         * Records the tab's tag, sets its background, hides the rent wrapper on the item tab and
         * logs an event only when the tag changes. Then it loads the item report unless one is
         * pending, or the account report unless one is cached.
         */
        public final void applyTab(TabLayout.Tab tab) {
            String oldSel;
            oldSel = ItemEffectActivity.this.selectedTab == null ? "" : ItemEffectActivity.this.selectedTab;
            ItemEffectActivity.this.selectedTab = (String) tab.getTag();
            boolean isRight = this.activity.isRightTabSelected();
            tab.view.setBackground(this.activity.getResources().getDrawable(isRight ? R.drawable.tab_left_selected : R.drawable.tab_right_selected));
            this.activity.findViewById(R.id.ItemEffectActivity_rent_wrapper).setVisibility(isRight ? View.GONE : View.VISIBLE);
            if (!ItemEffectActivity.this.selectedTab.equals(oldSel)) {
                activity.logAnalyticsEvent(isRight ? EventNames.btnSellItemItemEffect : EventNames.btnSellItemEffect);
            }
            if (isRight) {
                // pendingLoad is checked and set while holding LOCK, so the item report is
                // requested once per query until submit clears it.
                synchronized (ItemEffectActivity.LOCK) {
                    if (!ItemEffectActivity.this.pendingLoad) {
                        synchronized (ItemEffectActivity.LOCK) {
                            ItemEffectActivity.this.pendingLoad = true;
                            this.activity.loadEffectReport();
                        }
                    }
                }
            } else if (ItemEffectActivity.this.accountReport == null) {
                this.activity.loadEffectReport();
            }
        }
    }

}
