/*
 * Shows one sale listing in full. IntentBuilder picks the sale or rent screen, and onCreate wires
 * the fixed UI before passing the launch intent to onNewIntent, which finds an item id from a deep
 * link, a publ extra or plain extras and starts loading it. The detail result arrives in
 * onRequestSuccess and goes to handleItemDetailResponse. That method binds the item, contact,
 * community info, nearby real price and nearby items, rebuilds the ItemDetailView through
 * setupItemDetailView, and then runs any favorite or chat request queued by the intent. Bottom
 * toolbar tabs scroll to sections of that view and are re-highlighted on every scroll. Keyword
 * taps start a new search, which handleSearchResponse either returns to an item-list caller or
 * opens in a list screen.
 */
package com.zennotia.mobile.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import api.ApiUrls;
import app.core.EventNames;
import app.synovel.ImageResourceHelper;
import app.synovel.UrlUtils;
import api.ApiStatus;
import app.util.AndroidUtils;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunityInfo;
import com.zennotia.mobile.data.ItemContact;
import com.zennotia.mobile.data.ItemDetailAppLinkData;
import com.zennotia.mobile.data.ItemDetailRealPrice;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.Landmark;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.RentItem;
import com.zennotia.mobile.data.SellItem;
import com.zennotia.mobile.data.SortTime;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.AdavanceForm;
import com.zennotia.mobile.ui.HouseListAdapter;
import com.zennotia.mobile.ui.ItemDetailView;
import com.zennotia.mobile.ui.QuickLoginDialog;
import com.zennotia.mobile.ui.SrchView;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SellItemDetailActivity3 extends ItemDetailActivity {
    public final Logger logger = LoggerFactory.getLogger(SellItemDetailActivity3.class);

    /**
     * The close button of this toolbar calls resetQuery, so closing the screen returns a result in
     * the same way as the back key.
     */
    public ToolbarHelper toolbar;
    /**
     * Kept from onCreate so that setupItemDetailView can hand it to each new ItemDetailView it
     * builds.
     */
    public Bundle savedInstance;
    /**
     * onReportSent shows this toolbar's header only when the field is non-null.
     */
    public ToolbarHelper pendingToolbar = null;
    /**
     * Hids of recommended items booked through the card dialog in onItemCardClick.
     * onCompareButtonClick checks this set to draw those cards' buttons as already booked. The set
     * lives only as long as this activity instance.
     */
    public Set<String> addedHids = new HashSet<>();

    /**
     * The detail view from the latest setupItemDetailView call. It is null until the first
     * successful load, which is why the favorite callbacks return early on null.
     */
    public ItemDetailView itemDetailView;
    /**
     * Read from the fav extra in onNewIntent. handleItemDetailResponse consumes and clears it once
     * the item is bound, so the favorite toggle runs only after the item's current favorite state
     * is known.
     */
    public boolean pendingFav;
    /**
     * Set in onNewIntent from the chat extra, a Func.chatroom extra or chat app-link data.
     * handleItemDetailResponse clears it and calls startChat after the item has loaded.
     */
    public boolean pendingChat;

    /**
     * Created in onCreate. Its success listener adds as a favorite the item that
     * showQuickLoginIfBlocked put into its extra params.
     */
    public QuickLoginDialog quickLoginDialog;
    /**
     * The cond extra of the launching intent. onKeywordClick passes it to
     * SrchView.buildSelectionWithLandmark as the starting search condition.
     */
    public String originCond;
    public boolean deepLinked;
    /**
     * The from extra. isFromChat and isFromItemList compare it with chat and itemlist; null makes
     * both return false.
     */
    public String fromPage;

    /**
     * Shared by the title-bar menu and the detail view's share callback. Each sends its own
     * tracking event first and then delegates here.
     */
    public View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareItemFrom(ActivityAdapter.ShareFrom.itemDetail);
        }
    };

    /**
     * Collects the item id and source info and turns them into an intent for the sale or rent
     * detail screen. The setter aliases all write the same fields, and build checks that a hid was
     * set.
     */
    public static class IntentBuilder {

        public String hid;
        public String type;
        public Context context;
        public Func func;

        /**
         * from ends up in fromPage through onNewIntent. fromType and fromId are passed from there
         * to loadItemDetail.
         */
        public String from;
        public String fromType;
        public String fromId;

        /**
         * Stored next to the decoded hid, but build puts only hid into the intent, not this value.
         */
        public String encodedHid;

        public IntentBuilder(Context context, String type, Func func) {
            this.context = context;
            this.type = type;
            this.func = func;
        }

        public IntentBuilder setFrom(String from) {
            this.from = from;
            return this;
        }

        public IntentBuilder setSource(String from) {
            return setFrom(from);
        }

        public IntentBuilder setFrom(String fromType, String fromId) {
            return setFromTypeAndId(fromType, fromId);
        }

        public IntentBuilder from(String fromType, String fromId) {
            return setFromTypeAndId(fromType, fromId);
        }

        public IntentBuilder setFromTypeAndId(String fromTyp, String fromId) {
            this.fromType = fromTyp;
            this.fromId = fromId;
            return this;
        }

        public IntentBuilder setHid(String hid) {
            this.hid = hid;
            return this;
        }

        public IntentBuilder setItemId(String hid) {
            return setHid(hid);
        }

        public IntentBuilder hid(String hid) {
            return setHid(hid);
        }

        /**
         * Decodes the encoded id with ActivityAdapter.toHid into hid. Calling setHid afterwards,
         * or this after setHid, replaces the hid, so the last call wins.
         */
        public IntentBuilder setEncodedHid(String ehid) {
            this.encodedHid = ehid;
            this.hid = ActivityAdapter.toHid(ehid);
            return this;
        }

        public IntentBuilder setEhid(String ehid) {
            return setEncodedHid(ehid);
        }

        public IntentBuilder ehid(String ehid) {
            return setEncodedHid(ehid);
        }

        /**
         * Throws a RuntimeException when hid is null or empty. Type S selects
         * SellItemDetailActivity3 and any other value, null included, selects
         * RentItemDetailActivity3; for example type R with hid 123 gives a rent intent carrying
         * hid=123. from, fromType and fromId are added only when non-empty, and func only when
         * non-null, so the receiver sees a missing key instead of an empty string.
         */
        public Intent build() {

            if (StringUtils.isEmpty(hid)) {
                throw new RuntimeException("必須帶hid or ehid");
            }

            boolean isSale = "S".equals(type);
            Intent intent = new Intent(context, isSale ? SellItemDetailActivity3.class : RentItemDetailActivity3.class);
            intent.putExtra("hid", hid);

            if (StringUtils.isNotEmpty(from)) {
                intent.putExtra("from", from);
            }

            if (StringUtils.isNotEmpty(fromType)) {
                intent.putExtra("fromType", fromType);
            }

            if (StringUtils.isNotEmpty(fromId)) {
                intent.putExtra("fromId", fromId);
            }

            if (null != func) {
                // Func is an enum, so it travels as a Serializable extra, and onNewIntent reads it
                // back with getSerializable.
                intent.putExtra("func", func);
            }

            return intent;
        }
    }

    /**
     * The static factories below are aliases. Each creates a fresh IntentBuilder, and only
     * builderWithFunc and funcIntentBuilder pass a Func.
     */
    static public IntentBuilder builder(Context context, String type) {
        return builderWithFunc(context, type, null);
    }

    static public IntentBuilder builderWithFunc(Context context, String type, Func func) {
        return new IntentBuilder(context, type, func);
    }

    static public IntentBuilder intentBuilder(Context context, String type) {
        return builder(context, type);
    }

    static public IntentBuilder newIntentBuilder(Context context, String type) {
        return builder(context, type);
    }

    static public IntentBuilder createIntent(Context context, String type) {
        return builder(context, type);
    }

    static public IntentBuilder funcIntentBuilder(Context context, String type, Func func) {
        return builderWithFunc(context, type, func);
    }

    /**
     * When isAdvanceUserBlocked reports a block, this shows the tracking quick-login dialog and
     * returns true so that callers stop their own flow. The current detail item goes into the
     * extra params under item, and the dialog's success listener in onCreate reads it back to add
     * it as a favorite. Otherwise it returns false with no side effects.
     */
    public final boolean showQuickLoginIfBlocked() {
        if (isAdvanceUserBlocked()) {
            quickLoginDialog.withExtraParams(new HashMap() {{
                put("item", getDetailItem());
            }}).showTrackingDialog();
            return true;
        }
        return false;
    }

    /**
     * Static wrapper called from anonymous listeners, which pass the enclosing activity
     * explicitly.
     */
    public static boolean checkLoginBlocked(SellItemDetailActivity3 self) {
        return self.showQuickLoginIfBlocked();
    }

    /**
     * Null passes through unchanged. Each # becomes 轉 with a space on each side, so 02-2345#67
     * becomes 02-2345 轉 67.
     */
    public String formatTel(String tel) {
        if (null == tel) {
            return tel;
        }

        return tel.replace("#", " 轉 ");
    }

    /**
     * Selects the bottom toolbar tab whose section contains the current scroll position. Each
     * section's top is its offset inside the scroll view minus the toolbar and header heights, and
     * these are subtracted only while the sliding panel is expanded. The detail, special and
     * nearby tabs end 10 dp before the next section's top, while the community and real-price tabs
     * span their own block's height. Example: with specialY 900, funcY 1500 and a 30 px gap, the
     * special tab is selected for scrollY 900 to 1470.
     */
    public final void updateTabHighlights(
            final ScrollView scrollView,
            final ItemDetailView detailView
    ) {

        final int barH = findViewById(R.id.toolbar2).getHeight();
        final int navH = bottomToolbar.headerView.getHeight();
        final int offset = (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) ? (barH + navH) : 0;

        int scrollY = scrollView.getScrollY();

        final View detailView2 = detailView.getDetailTitleText();
        final View special1 = detailView.getSpecialTagTitleText();
        final View special2 = detailView.getSpecialDescTitleText();
        final View func = detailView.getNearbyTitleText();
        final View map = detailView.getMapLayout();
        final View community = detailView.getCommunityInfoBlock();
        final View realprice = detailView.getNonCommunityRealpriceBlock();

        // The special section follows the tag title when it exists and is visible, and otherwise
        // falls back to the description title. The same choice decides which height is used.
        final boolean specialExists = (null != special1 && special1.getVisibility() == View.VISIBLE);
        final boolean communityVisible = (null != community && community.getVisibility() == View.VISIBLE);
        final boolean realpriceVisible = (null != realprice && realprice.getVisibility() == View.VISIBLE);

        final int detailY = getViewOffset(scrollView, detailView2) - offset;
        final int specialY = getViewOffset(scrollView, specialExists ? special1 : special2) - offset;
        final int funcY = getViewOffset(scrollView, func) - offset;
        final int mapY = getViewOffset(scrollView, map) - offset;
        // Hidden community or real-price blocks get 0 for both position and height, and their tabs
        // are skipped further down.
        final int communityY = communityVisible ? getViewOffset(scrollView, community) - offset : 0;
        final int realpriceY = realpriceVisible ? getViewOffset(scrollView, realprice) - offset : 0;

        final int detailH = detailView2.getHeight();
        final int specialH = specialExists ? special1.getHeight() : special2.getHeight();
        final int funcH = func.getHeight();
        final int communityH = communityVisible ? community.getHeight() : 0;
        final int realpriceH = realpriceVisible ? realprice.getHeight() : 0;

        final int communityOffset = communityVisible ? (communityY + communityH) : 0;
        final int realpriceOffset = realpriceVisible ? (realpriceY + realpriceH) : 0;

        // Without the gap, a scroll position exactly on the next section's top would select two
        // tabs at once. A position inside the gap selects neither tab of that pair.
        final int gap = dpToPx(10.0F);
        boolean special = (scrollY >= specialY && scrollY <= funcY - gap);
        boolean func2 = (scrollY >= funcY && scrollY <= mapY - gap);

        bottomToolbar.detailTab.setSelected(scrollY >= detailY && scrollY <= specialY - gap);
        bottomToolbar.specialTab.setSelected(special);
        bottomToolbar.nearbyTab.setSelected(func2);

        // Only visible blocks update their tab, so the tab of a hidden block keeps whatever
        // selected state it had before.
        if (communityVisible) {
            bottomToolbar.communityTab.setSelected(scrollY >= communityY && scrollY <= communityOffset);
        }

        if (realpriceVisible) {
            bottomToolbar.realpriceTab.setSelected(scrollY >= realpriceY && scrollY <= realpriceOffset);
        }
    }

    // fills the nearby items with the extra fields delivered next to them
    public final List<Item> applyNearbyDetails(List<Item> items, JsonArray details) {
        // Pairs details and items by index, so items must hold at least details.size() entries.
        // Every key read here must be present and non-null in each detail, because JsonObject.get
        // returns null for a missing key and the next call then throws; the inner catch in
        // handleItemDetailResponse logs such a failure. Each item's image array becomes a
        // one-element array holding the new cover. The whole detail object is kept as other data,
        // which onItemCardClick later reads for isEnableAdvance and displayPhone.
        for (int i = 0; i < details.size(); i++) {
            JsonObject detail = details.get(i).getAsJsonObject();
            String[] covers = new String[1];
            Item item = items.get(i);
            item.setHname(detail.get("name").getAsString());
            item.setTotalSize(detail.get("totalsize").getAsString());
            item.setCover(detail.get("image").getAsString());
            covers[0] = item.getCover();
            item.setImages(covers);
            item.setMainSize(detail.get("mainsize").getAsString());
            item.setFindate(detail.get("hage").getAsString());
            item.setFloors(detail.get("floor").getAsString());
            item.setUnitPrice(detail.get("unitprice").getAsString());
            item.setParking(String.format("%s", detail.get("parkings").getAsString()));
            item.setOtherData(detail);
        }
        return items;
    }

    public boolean isFromChat() {
        return (null != fromPage) && fromPage.equals("chat");
    }

    public boolean isFromItemList() {
        return (null != fromPage) && fromPage.equals("itemlist");
    }

    /**
     * True when the contact's user id equals the logged-in member's id. With no member the id 0 is
     * compared, so a contact whose user id is 0 counts as owned. Both contact and its user id must
     * be non-null, since the id is unboxed here.
     */
    public boolean isCurrentUserOwner() {
        Member member = getMember();

        Long userId = 0L;
        if (null != member) {
            userId = member.getId();
        }

        return (contact.getUserId().longValue() == userId.longValue());
    }

    /**
     * Fades the scroll content from transparent to opaque, or back, over 333 ms. setFillAfter
     * keeps the final alpha applied until the listener sets the matching visibility and clears the
     * animation.
     */
    public void animateContentVisibility(final boolean showing) {
        final View content = findViewById(R.id.scroll_view_contnet);
        Animation animation = new AlphaAnimation(showing ? 0.0f : 1.0f, showing ? 1.0f : 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(333);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                content.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
                content.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        content.startAnimation(animation);
    }

    /**
     * Hiding takes effect at once with GONE. Showing sets VISIBLE and then fades in from alpha 0
     * through animateContentVisibility(true). onCreate and onNewIntent call it with true before a
     * load starts, and handleItemDetailResponse calls it with false once the new item is bound.
     */
    public void setContentHidden(boolean hidden) {
        findViewById(R.id.scroll_view_contnet).setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (hidden) {
            findViewById(R.id.scroll_view_contnet).setVisibility(View.GONE);
        } else {
            animateContentVisibility(hidden == false);
        }
    }

    @Override
    public void onFavoriteSuccess() {
        // Both favorite callbacks do nothing until the first detail load has built itemDetailView.
        // After that they update the trace button and the loaded item's favorite flag, which
        // setResultAndFinish later reports as isFav.
        if (null == itemDetailView) {
            return;
        }

        itemDetailView.highlightTrace();
        getDetailItem().setFavorite(true);
    }

    @Override
    public void onFavoriteRemoved() {
        if (null == itemDetailView) {
            return;
        }

        itemDetailView.resetTraceState();
        getDetailItem().setFavorite(false);
    }

    @Override
    public void onFavoriteStateChanged(long hidValue, boolean favorite) {
        Item item = getDetailItem();
        if (null != item) {
            Long itemHid = item.getHid();
            if (null != itemHid && itemHid.longValue() == hidValue && null != itemDetailView) {
                if (itemHid.longValue() != hidValue) {
                    return;
                }

                if (favorite) {
                    itemDetailView.highlightTrace();
                } else {
                    itemDetailView.resetTraceState();
                }
            }
        }
    }

    /**
     * Closing from the toolbar ends here, finishing with RESULT_OK and the extras built by
     * setResultAndFinish.
     */
    @Override
    public void resetQuery() {
        setResultAndFinish(true);
    }

    @Override
    public void refreshAdvanceForm() {
        // Does nothing when no advance form has been set up.
        AdavanceForm advanceForm = getAdvanceForm();
        if (null == advanceForm) {
            return;
        }

        advanceForm.refresh();
    }

    /**
     * Back is routed to setResultAndFinish instead of the default handler, so the caller receives
     * the result extras.
     */
    @Override
    public void onBackPressed() {
        setResultAndFinish(true);
    }

    /**
     * The layout is set before any setup helper looks up views, and the content is hidden before
     * loading starts, so nothing shows until handleItemDetailResponse reveals it. The launch
     * intent goes through onNewIntent, so a first start and a reused instance load an item by the
     * same path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate callback");

        savedInstance = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_itemdetail3);

        toolbar = new ToolbarHelper(getActivity());
        toolbar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetQuery();
            }
        });

        setupAdvanceForm();
        setupActionButton();

        setupFuncbarTouch();
        initSlidingPanel();

        setupContactButtons();

        setupReportView();

        setContentHidden(true);
        // getItemType returns S, so objind is S on this screen.
        objind = getItemType();

        // After a quick login succeeds, favHandler is reset and the item from the extra map is
        // added as a favorite. An error string from the add is shown as a toast; otherwise the
        // change is announced through rentFavHandler with the item's hid.
        quickLoginDialog = new QuickLoginDialog(this, new QuickLoginDialog.OnQuickLoginListener() {
            @Override
            public void onSuccess(Map extra) {
                favHandler.reset();

                if (null != extra && extra.containsKey("item")) {
                    final Item item = (Item) extra.get("item");
                    if (null != item) {
                        addFavorite(String.valueOf(item.getHid()), item.getFromId(), item.getFromType(), new FavMgr.FavAddCallback() {
                            @Override
                            public void onItemAdded(String fromType, String fromId, String tag, String error) {
                                if (StringUtils.isNotEmpty(error)) {
                                    showShortToast(error);
                                    return;
                                }

                                long hidValue = item.getHid();
                                rentFavHandler.notifyFavoriteChanged(hidValue, true);
                            }

                            @Override
                            public void onCommunityAdded(int communityId,
                                                         String subtype,
                                                         String fromType,
                                                         String fromId,
                                                         boolean liked,
                                                         String error) {

                            }
                        });
                    }
                }
            }
        });

        onNewIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Resolves the item to show from one of three sources and starts its load. The first is a data
     * URI whose ehid parameter is decrypted to a numeric hid. The second is a publ extra carrying
     * hid as a long, which reloads the item and returns at once. The third is plain extras with a
     * string hid plus task, fromId and fromType. A data URI without ehid finishes the activity,
     * and missing extras finish it without notifying. Apart from these returns, the pending chat
     * and favorite flags are then recomputed from the intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setContentHidden(true);

        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which the extras read just below depend
        // on.
        setIntent(intent);

        toggleFuncbarLayout();

        extras = getIntent().getExtras();
        referer = intent.getStringExtra("advanceNo");
        originCond = intent.getStringExtra("cond");
        fromPage = intent.getStringExtra("from");

        if (hasDataUri()) {
            String action = intent.getAction();
            Uri data = intent.getData();

            logger.debug("action: " + action);
            if (null == data) {
                logger.debug("data is null when deep linking");
                finish();
                return;
            }

            // Here hid holds the ehid as read from the URL, and openItemByHid gets the decrypted
            // value. handleItemDetailResponse later overwrites hid with the loaded item's numeric
            // hid.
            deepLinked = true;

            logger.debug("data: " + data.toString());
            hid = UrlUtils.getUrlParam(data.toString(), "ehid");
            if (StringUtils.isNotEmpty(hid)) {
                trackAppFunc(isSaleItem() ? AppFunc.sellItemdetail : AppFunc.rentItemdetail);

                logger.debug(">>>> ehid: " + hid);
                String decHid = decryptHid(hid);

                logger.debug(">>>> __dec_hid: " + decHid);
                showLoadingDialog("下載物件資料中");
                // Long.valueOf throws NumberFormatException if the decrypted text is not a decimal
                // number.
                openItemByHid(Long.valueOf(decHid));
            } else {
                finish();
            }
        } else {
            if (intent.hasExtra("publ")) {
                showLoadingDialog("下載物件資料中");
                // In the publ path hid arrives as a long, unlike the string hid in plain extras.
                // The method returns before the chat and favorite flags below are set, so they
                // keep their earlier values.
                hid = String.valueOf(extras.getLong("hid"));
                reloadItem(hid);
                return;
            } else {
                if (null == extras) {
                    finishWithoutNotify();
                    return;

                } else {
                    hid = extras.getString("hid");
                    showLoadingDialog("下載物件資料中");
                    String task = extras.getString("task");
                    String fromId = extras.getString("fromId");
                    String fromType = extras.getString("fromType");
                    loadItemDetail(hid, task, fromId, fromType);
                }
            }
        }

        // pendingChat becomes true from the chat boolean extra or a Func.chatroom extra. Otherwise
        // the sale and then the rent chat-room app links are checked, and the first one with link
        // data wins. Link data with a login token relaunches that app function with chat, the
        // current hid value under ehid and the token, and then finishes this screen. Without a
        // token, the chat just waits for the item to load.
        boolean chatFromIntent = intent.getBooleanExtra("chat", false);
        Func func = null;
        if (null != extras && extras.containsKey("func")) {
            func = (Func) extras.getSerializable("func");
        }

        pendingChat = (chatFromIntent || ((null != func) && (func == Func.chatroom)));
        if (false == pendingChat) {
            AppFunc[] chatFuncs = new AppFunc[]{AppFunc.sellItemdetailChatRoom, AppFunc.rentItemdetailChatRoom};
            for (AppFunc appFunc : chatFuncs) {
                ItemDetailAppLinkData data = (ItemDetailAppLinkData) appLink.getLinkData(intent, appFunc);
                pendingChat = (null != data);
                if (pendingChat) {
                    String token = data.getLoginToken();
                    if (StringUtils.isNotEmpty(token)) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("chat", true);
                        map.put("ehid", hid);
                        map.put("loginToken", token);
                        launchAppFuncWithMap(map, appFunc);
                        finish();
                        return;
                    }
                    break;
                }
            }
        }

        // Defaults to false when the fav extra is absent. handleItemDetailResponse consumes it
        // after binding.
        pendingFav = intent.getBooleanExtra("fav", false);
    }

    /**
     * A timeout retries only the detail and contact tasks named here and is otherwise ignored
     * without a toast. Any other failure shows a network-error toast. After that, the advance
     * contact task only dismisses the loading dialog, getItemContactInfo2 leaves the screen open,
     * and every other task finishes the activity.
     */
    @Override
    public void onRequestFailed(ApiResult result) {
        if (ApiStatus.TIMEOUT.equals(result.getStatusCode())) {
            String task = result.getTask();
            if (task.equals("itemCache.listDetail") ||
                    task.equals("itemContact.getItemContactInfo")) {
                retryRequest();
            }
            return;
        }

        showShortToast(getString(R.string.network_error_message));

        String task = result.getTask();
        if (task.equals("item.advance.contact")) {
            dismissLoadingDialog();
            return;
        }

        if (!task.equals("itemContact.getItemContactInfo2")) {
            getActivity().finish();
        }
    }

    /**
     * The finally block dismisses the loading dialog even if logging or the toast throws.
     * Keyword-search failures and empty search results also end here.
     */
    public void handleRequestError(ApiResult result) {
        try {
            logger.info(String.format("err: %s", result.getMessage()));
            showShortToast(getResources().getString(R.string.no_mobileno_text));
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Routes results by task name. The listDetail2 and listDetail3 tasks and both ApiUrls detail
     * tasks go to handleItemDetailResponse, a report add goes to onReportResult, and a chat init
     * goes to onChatroomCreated. Any other task is ignored.
     */
    @Override
    public void onRequestSuccess(ApiResult result) {
        String task = result.getTask();

        if (task.equals("itemCache.listDetail2")) {
            handleItemDetailResponse(result);
        }

        if (task.equals("itemCache.listDetail3")) {
            handleItemDetailResponse(result);
        } else if (task.equals("item.inform.add")) {
            onReportResult(result);
        } else if (task.equals("interactive.chat.init")) {
            onChatroomCreated(result);
        } else if (task.equals(ApiUrls.DETAIL_TASK)) {
            handleItemDetailResponse(result);
        } else if (task.equals(ApiUrls.DETAIL_TASK_EXT)) {
            handleItemDetailResponse(result);
        }
    }

    @Override
    public void onReportSent() {
        if (null == pendingToolbar) {
            return;
        }

        pendingToolbar.showHeader();
    }

    /**
     * Maps the previous page from getLastPageInfo to the event name used as the tracking page key.
     * Map search, favorites and resvList each have a fixed name. The search list gives the
     * community or the regular name, depending on hasLandmark. A previous detail page passes on
     * its own page location when that is non-empty. Anything else, including having no previous
     * page, gives an empty string.
     */
    @Override
    public String getFeatureFrom() {
        IActivityInfoProvider.ActivityPageInfo info = getLastPageInfo();
        if (null == info) {
            return "";
        }

        switch (info.activityName) {
            case itemMapSearch:
                return EventNames.sellMapListTab;

            case searchList:
                IActivityInfoProvider.SearchListActivityPageInfo info2 = (IActivityInfoProvider.SearchListActivityPageInfo) info;

                return info2.hasLandmark() ? EventNames.sellCommunityList : EventNames.sellRegularList;

            case favorite:
                return EventNames.favoriteRegularList;

            case resvList:
                return EventNames.sellFinishList;

            case itemDetail:
                IActivityInfoProvider.ItemDetailActivityPageInfo info3 = (IActivityInfoProvider.ItemDetailActivityPageInfo) info;
                String pageLocation = info3.getPageLocation();
                if (false == StringUtils.isEmpty(pageLocation)) {
                    return pageLocation;
                }
                break;

            default:
                break;
        }
        return "";
    }

    /**
     * Sends the item-action and page events for a report before delegating to reportClick. The
     * sale or rent event name depends on isSaleItem.
     */
    @Override
    public void onReportClicked(View buttonView) {
        Item item2 = getDetailItem();
        trackItemAction(item2.getObjind(), "檢舉", "聯絡人資訊區塊下方", -500L);
        sendPageEventPair(item2.getObjind(),
                isSaleItem() ? EventNames.itemReport : EventNames.rentItemReport);
        reportClick.onClick(buttonView);
    }

    /**
     * Builds the result intent for the caller unless isFinishing2 says the activity is already
     * finishing. With a loaded item it carries isFav and hid, plus resvedHid when the action
     * button is disabled. dirtyFav is added only when the favorite state changed during the visit.
     * Passing false for doFinish only sets the result.
     */
    public void setResultAndFinish(boolean doFinish) {

        if (isFinishing2()) {
            return;
        }

        Intent intent = new Intent();
        Item item2 = getDetailItem();

        boolean hasItem2 = (null != item2);
        if (hasItem2 && (actionButton.isEnabled() == false)) {
            intent.putExtra("resvedHid", String.valueOf(item2.getHid()));
        }

        if (favoriteChanged) {
            intent.putExtra("dirtyFav", favoriteChanged);
        }

        if (hasItem2) {
            intent.putExtra("isFav", item2.isFavorite());
            intent.putExtra("hid", String.valueOf(item2.getHid()));
        }

        setResult(Activity.RESULT_OK, intent);

        if (doFinish) {
            finish();
        }
    }

    public List<ItemSearchOption2> loadSearchOptions(String objind) {
        return new SrchMgr(getActivity()).getOptions(objind);
    }

    /**
     * Handles the keyword search started in onKeywordClick. An empty result goes to
     * handleRequestError, and zero hits shows a toast. Otherwise the tag, condition and cond
     * stored as state data are read back, and the condition's unique id is saved as the previous
     * search. The result is then returned under data to an item-list caller, or opened in a list
     * screen under cond. The finally block dismisses the loading dialog on every path.
     */
    public void handleSearchResponse(ApiResult result) {
        try {
            String json = result.getJsonData();
            if (result.empty()) {
                logger.debug(String.format("incorrect data: %s", json));
                handleRequestError(result);
                return;
            }

            ItemSearchResult itemSearchResult = new Gson().fromJson(json, ItemSearchResult.class);
            if ((null == itemSearchResult) || (itemSearchResult.getNumFound() == 0)) {
                showShortToast("很抱歉！目前沒有符合您需求的物件，請放寬搜尋條件或重新搜尋。");
                return;
            }

            {
                String tag = (String) ((Map) result.getStateData()).get("tag");
                itemSearchResult.setTag(tag);
            }

            logger.debug("----- sret : " + itemSearchResult);

            ItemSearchCondition condition = (ItemSearchCondition) ((Map) result.getStateData()).get("itemSearchCondition");
            String cond = (String) ((Map) result.getStateData()).get("cond");

            savePrevId(condition.getUniqueId());

            Intent intent = new Intent();

            intent.putExtra("objind", String.format("%s", objind));
            intent.putExtra("total", String.valueOf(itemSearchResult.getNumFound()));
            intent.putExtra("itemSearchResult", itemSearchResult);
            intent.putExtra("itemSearchCondition", condition);

            if (isFromItemList()) {
                intent.putExtra("data", cond);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            } else {
                intent.putExtra("cond", cond);

                // objind is S on this screen, so the search opens SellItemListActivity3.
                boolean isSale = objind.equals("S");
                intent.setClass(this, isSale ? SellItemListActivity3.class : RentItemListActivity.class);
                startActivity(intent);
            }
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Returns S, which selects SellItem when the detail JSON is parsed and becomes objind in
     * onCreate.
     */
    public String getItemType() {
        return "S";
    }

    /**
     * Counts each char below 256 as one column and every other char as two. ABCD gives 4, a
     * four-character CJK name gives 8, and a character outside the BMP is two surrogate chars and
     * so counts 4.
     */
    public int getDisplayWidth(String val) {
        int dnum = 0;
        for (int i = 0; i < val.length(); i++) {
            int k = (int) val.charAt(i);
            if (k < 256) {
                dnum++;
            } else {
                dnum += 2;
            }
        }
        return dnum;
    }

    /**
     * Sets the text, then hides the view when the text is null or empty. Any exception, such as a
     * missing view or one that is not a TextView, is printed and swallowed, so a bad id does not
     * stop the rest of the binding.
     */
    public void setTextAndVisibility(View contactView, int id, String val) {
        try {
            ((TextView) contactView.findViewById(id)).setText(val);
            setVisibilityByText(contactView, id, val);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and the empty string give GONE, and anything else gives VISIBLE, so whitespace counts
     * as text. Errors are printed and ignored.
     */
    public void setVisibilityByText(View contactView, int id, String val) {
        try {
            if (null == val || val.equals("")) {
                contactView.findViewById(id).setVisibility(View.GONE);
            } else {
                contactView.findViewById(id).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the contact card found under contactView: avatar, name, phone rows, service fee,
     * verify text, company, franchise type, branch, franchise name, title and role. Most rows are
     * hidden when their text is empty, and for company, franchise type and branch the parent row
     * is hidden along with them.
     */
    public void bindContactView(View contactView, ItemContact contact) {
        ImageView cover = (ImageView) contactView.findViewById(R.id.imgIcon);
        ImageLoader.getInstance().displayImage(contact.getImage(), cover);

        setTextAndVisibility(contactView, R.id.tv_communityName, contact.getName());
        setVisibilityByText(contactView, R.id.tv_communityName_container, contact.getName());

        // 聯絡人超過10個字元顯示效果
        String name = contact.getName();
        // A display width above 10 stacks the name container vertically and widens the row under
        // the name to full width. Six CJK characters, width 12, trigger this; ten ASCII letters do
        // not.
        if (null != name) {
            int len = getDisplayWidth(name);
            if (len > 10) {
                ((LinearLayout) contactView.findViewById(R.id.tv_communityName_container)).setOrientation(LinearLayout.VERTICAL);
                LinearLayout nameUnder = (LinearLayout) contactView.findViewById(R.id.communityName_bottom);
                LinearLayout.LayoutParams paramsW = (LinearLayout.LayoutParams) nameUnder.getLayoutParams();
                paramsW.width = LinearLayout.LayoutParams.MATCH_PARENT;
                nameUnder.setLayoutParams(paramsW);
            }
        }

        // When isPrtdphone is false, the tel1 and tel2 rows are both filled and the phone report
        // button is hidden. When it is true, only tel1 is shown, placed in the company-phone row
        // and its number field; the mobile row is hidden and the report button is shown.
        if (false == contact.isPrtdphone()) {
            // 無虛擬號碼
            String tel1 = formatTel(contact.getTel1());
            String tel2 = formatTel(contact.getTel2());

            setTextAndVisibility(contactView, R.id.tv_tel1, tel1);
            setVisibilityByText(contactView, R.id.mobile_phone, tel1);

            setTextAndVisibility(contactView, R.id.tv_tel2, tel2);
            setVisibilityByText(contactView, R.id.company_phone, tel2);

            setTextAndVisibility(contactView, R.id.tv_phone_companphone_number, tel2);
            setTextAndVisibility(contactView, R.id.tv_phone_cellphone_number, tel1);
            contactView.findViewById(R.id.btnReportPhone).setVisibility(View.GONE);
        } else {
            // 有虛擬號碼
            String tel1 = formatTel(contact.getTel1());
            setVisibilityByText(contactView, R.id.mobile_phone, null);
            setTextAndVisibility(contactView, R.id.tv_tel2, tel1);
            setVisibilityByText(contactView, R.id.company_phone, tel1);
            setTextAndVisibility(contactView, R.id.tv_phone_companphone_number, tel1);
            contactView.findViewById(R.id.btnReportPhone).setVisibility(View.VISIBLE);
        }

        setTextAndVisibility(contactView, R.id.tv_service_fee, contact.getServiceFee());

        setTextAndVisibility(contactView, R.id.tv_tel3, contact.getVerifyText());
        setVisibilityByText(contactView, R.id.line_phone, contact.getVerifyText());

        //公司
        setTextAndVisibility(contactView, R.id.text_company, contact.getCompanyName());
        setVisibilityByText(contactView, R.id.text_company, contact.getCompanyName());
        View text_company = (View) contactView.findViewById(R.id.text_company).getParent();
        if (StringUtils.isEmpty(contact.getCompanyName())) {
            text_company.setVisibility(View.GONE);
        } else {
            text_company.setVisibility(View.VISIBLE);
        }

        //品牌
        TextView text_franchise_type = (TextView) contactView.findViewById(R.id.text_franchise_type);
        // getFranchiseType must be non-null, since equals is called on it. The text is set only
        // when it is non-empty, and the visibility calls below then hide the view and its parent
        // for an empty value.
        if(!contact.getFranchiseType().equals("")){
            text_franchise_type.setText(contact.getFranchiseType());
        }
        setVisibilityByText(contactView, R.id.text_franchise_type, contact.getFranchiseType());
        View text_franchise_type_parent = (View) contactView.findViewById(R.id.text_franchise_type).getParent();
        if (StringUtils.isEmpty(contact.getFranchiseType())) {
            text_franchise_type_parent.setVisibility(View.GONE);
        }else{
            text_franchise_type_parent.setVisibility(View.VISIBLE);
        }

        //店別
        setTextAndVisibility(contactView, R.id.text_branch_name, contact.getBranchName());
        setVisibilityByText(contactView, R.id.text_branch_name, contact.getBranchName());
        View text_branch_name = (View) contactView.findViewById(R.id.text_branch_name).getParent();
        if (StringUtils.isEmpty(contact.getBranchName())) {
            text_branch_name.setVisibility(View.GONE);
        } else {
            text_branch_name.setVisibility(View.VISIBLE);
        }

        //加盟
        setTextAndVisibility(contactView, R.id.text_franchise_name, contact.getFranchiseName());
        setVisibilityByText(contactView, R.id.text_franchise_name, contact.getFranchiseName());

        //統編
        contact.getTaxId();
        if (!StringUtils.isEmpty("")) {
            setTextAndVisibility(contactView, R.id.text_tax_id, String.format("統一編號：%s", ""));
            setVisibilityByText(contactView, R.id.text_tax_id, contact.getTaxId());
        }

        String cpName = String.format("%s", contact.getCompanyName());
        // getIdent must be non-null. An ident that starts with 屋主 sets the title to 屋主; any other
        // ident uses the company name.
        boolean isPhoneUseCompanName = contact.getIdent().matches("^屋主.*$");
        ((TextView) contactView.findViewById(R.id.text_contact_title)).setText(isPhoneUseCompanName ? "屋主" : cpName);

        setTextAndVisibility(contactView, R.id.text_contact_name, contact.getName());
        setVisibilityByText(contactView, R.id.text_contact_name, contact.getName());

        setTextAndVisibility(contactView, R.id.text_contact_declare, contact.getOwnerAgentDeclare());
        setVisibilityByText(contactView, R.id.text_contact_declare, contact.getOwnerAgentDeclare());

        // Applies only when the view's context is one of the detail activities. The line-phone
        // row, the second verify layout and the VIP date are hidden, and the role text is set. The
        // map button is hidden unless license verification is true, and a null license flag counts
        // as false.
        if (contactView.getContext() instanceof SellItemDetailActivity3 || contactView.getContext() instanceof RentItemDetailActivity3) {
            contactView.findViewById(R.id.line_phone).setVisibility(View.GONE);
            setTextAndVisibility(contactView, R.id.tv_contact_role, contact.getIdent());

            contactView.findViewById(R.id.layout_item_detail_verify_2).setVisibility(View.GONE);
            contactView.findViewById(R.id.tv_vipdate).setVisibility(View.GONE);

            if (contact.getLicenseVerify() == null || !contact.getLicenseVerify()) {
                contactView.findViewById(R.id.btnMap).setVisibility(View.GONE);
            }
            setTextAndVisibility(contactView, R.id.vid_text, contact.getVipTitle());
        }
    }

    /**
     * Handles a detail response in stages. An empty result shows a toast and finishes after 3
     * seconds. Otherwise the JSON is parsed into the item, contact, community info, nearby real
     * price, nearby items and sort time; a parse error is only logged, and binding continues with
     * whatever state was already set. A status other than L or N outside publ mode also finishes
     * after 3 seconds. The rest builds the title bar, contact card, detail view, images and
     * buttons, reveals the content, runs the pending favorite and chat, and sends the sale GA
     * event.
     */
    public void handleItemDetailResponse(ApiResult result) {

        try {
            try {
                if (result.empty()) {
                    showLongToast("查無此物件");
                    // finish runs 3000 ms later on the calling thread's looper, so the toast
                    // appears while the screen is still up.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();

                        }
                    }, 3000);
                    return;
                }

                String json = result.getJsonData();
                JsonElement wrapJobj = new JsonParser().parse(json);
                JsonObject jobj = wrapJobj.getAsJsonObject();

                logger.debug(">>>> jobj: " + jobj.toString());
                Gson gson = new Gson();

                // getItemType picks SellItem or RentItem for the item JSON. bindItem must run
                // before getDetailItem below can return the new item.
                bindItem((Item) gson.fromJson(jobj.get("item"), getItemType().equals("S") ? SellItem.class : RentItem.class));
                Item item2 = getDetailItem();

                logger.debug(">>>> fromId: " + item2.getFromId() + ", fromType: " + item2.getFromType());

                hid = String.valueOf(item2.getHid());
                contact = gson.fromJson(jobj.get("contact"), ItemContact.class);
                // communityInfo and realPrice are replaced only when their key is present and
                // holds an object, so a response without them keeps the earlier values.
                if (jobj.has("communityInfo")) {
                    JsonElement ja = jobj.get("communityInfo");
                    if (ja.isJsonObject()) {
                        communityInfo = gson.fromJson(ja, ItemCommunityInfo.class);
                    }
                }

                if (jobj.has("nearRealPrice")) {
                    JsonElement ja = jobj.get("nearRealPrice");
                    if (ja.isJsonObject()) {
                        realPrice = gson.fromJson(ja, ItemDetailRealPrice.class);
                    }
                }

                // The Item list and the detail objects are both read from the same nearList array,
                // which lets applyNearbyDetails pair them index by index. A missing or null
                // nearList gives an empty list. The recommendation list event is sent only for
                // sale items outside advance-recommend mode.
                JsonElement ja = jobj.has("nearList") ? jobj.get("nearList") : null;

                if (null != ja && !ja.isJsonNull()) {
                    images = (List) gson.fromJson(ja, new com.google.gson.reflect.TypeToken<ArrayList<Item>>() {
                    }.getType());

                    if (isSaleItem()) {
                        images = applyNearbyDetails(images, ja.getAsJsonArray());
                        if (!isAdvRecom()) {
                            sendItemListDefault(images, EventNames.sellRecommendList);
                        }
                    }
                } else {
                    images = new ArrayList<Item>();
                }

                sortTime = gson.fromJson(jobj.get("sortTime"), SortTime.class);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            // This runs even when parsing failed above, using whatever item getDetailItem holds at
            // that point. An exception from here on lands in the outer catch, which prints it and
            // moves on to setupPhoneButton.
            final Item item2 = getDetailItem();
            final String status = item2.getStatus();
            // An empty status, L or N passes. Any other status, such as X, finishes the screen
            // unless isPublMode is true.
            if (!StringUtils.isEmpty(status) &&
                    ((status.equals("L") || status.equals("N")) == false) &&
                    !isPublMode()) {
                showLongToast("查無此物件");

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                return;
            }

            // Screens that are instances of either Ext class get the item name prefixed with 推薦物件
            // and a dash.
            String title = (this instanceof SellItemDetailActivity3Ext)
                    || (this instanceof RentItemDetailActivity3Ext)
                    ? String.format("推薦物件 - %s", item2.getHname()) : item2.getHname();

            ToolbarHelper titleBar = new ToolbarHelper(getActivity()).setTitle(title);
            // In publ mode the title bar opens the publ menu, but the menu icon and listener are
            // removed again when the function bar is not hidden. Otherwise the primary button
            // shares the item. The secondary button, set up through showArrow with the item's
            // favorite state, toggles the favorite.
            if (isPublMode()) {
                logger.debug("isFromPubl callback");
                setupPublBar();

                titleBar.setArrowIcon(R.drawable.menu_icon).setMenuListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPublMenu();
                    }
                });

                if (!isFuncbarHidden()) {
                    titleBar.setArrowIcon(0).setMenuListener(null);
                }
            } else {
                titleBar.setArrowIcon(R.drawable.favorite);
                titleBar.setMenuListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPageEventPair(item2.getObjind(), isSaleItem() ? EventNames.itemShare : EventNames.rentItemShare);
                        shareClick.onClick(v);
                    }
                });

                titleBar.showArrow(R.drawable.close_icon, item2.isFavorite());
                titleBar.setSecondaryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackItemAction(item2.getObjind(), "加入追蹤", "標題區塊", 100L);

                        // If hasLoggedInMember is false, a blocked advance user gets the
                        // quick-login dialog, and anyone else goes through showLoginPrompt. The
                        // favorite is not toggled in either case.
                        if (!hasLoggedInMember()) {
                            if (checkLoginBlocked(SellItemDetailActivity3.this)) {
                                return;
                            }

                            showLoginPrompt(getString(R.string.tip_favorite_member_title),
                                    getString(R.string.tip_favorite_member_message),
                                    objind, hid, Boolean.TRUE);
                            return;
                        }

                        toggleFavoriteItem();
                    }
                });
            }

            setContactMemo(contact.getItemMemo());

            bindContactView(findViewById(android.R.id.content), contact);
            setupItemDetailView();

            setupImageViewPager(buildImageList());
            // contactViewable and phoneProtected come from the freshly parsed contact, which must
            // be non-null at this point.
            contactViewable = canViewContact(contact);
            phoneProtected = contact.isPrtdphone();

            TextView ownerText = (TextView) findViewById(R.id.layout1);
            if (false == (null == ownerText)) {
                ownerText.setText(contact.getIdent() + ":");
            }

            findViewById(R.id.btnCallerInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calling needs a phone number on the contact. Without one, a toast replaces
                    // the call and no tracking is sent.
                    if (!contact.hasTel()) {
                        showShortToast("無電話號碼可供撥打");
                        return;
                    }

                    trackItemAction(item2.getObjind(), "撥打電話", "置底列表", 250L);
                    sendPageEventPair(item2.getObjind(), isSaleItem() ? EventNames.itemCall : EventNames.rentItemCall);
                    callPhoneOrLogin();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the outer catch, so it executes even when the binding above failed.
        setupPhoneButton();

        // An isOnline value of 1 shows the placeholder image over the content; null counts as
        // offline.
        if (contact != null && null != contact.getIsOnline() && contact.getIsOnline().intValue() == 1) {
            ImageResourceHelper.showPlaceholder(findViewById(android.R.id.content));
        }

        View toggle = (LinearLayout) findViewById(R.id.layout_warning_toggle);
        if (null != toggle) {
            // The warning toggle refuses the user's own item. Otherwise it selects the advance
            // radio button, scrolls to the advance form anchor and anchors the panel.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOwnItem()) {
                        showShortToast("很抱歉！您無法預約自己的物件！");
                        return;
                    }

                    ((RadioButton) findViewById(R.id.toggle_ad)).performClick();
                    smoothScrollToView((ScrollView) findViewById(R.id.scroll_view_contnet), findViewById(R.id.advance_form_anchor));
                    anchorPanel();
                }
            });
        }

        Item item2 = getDetailItem();
        // Items without advance support hide the warning toggle, the bottom bar and the form
        // anchor. This branch needs findViewById to have found the toggle.
        if (!item2.isAdv()) {
            View layout = (LinearLayout) findViewById(R.id.layout_advance_bottom_bar);
            toggle.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            findViewById(R.id.advance_form_anchor).setVisibility(View.GONE);
        }

        findViewById(R.id.ad_wrap).setVisibility(View.VISIBLE);

        setContentHidden(false);

        // hide advance tab form
        if (isOwnItem()) {
            findViewById(R.id.advance_form_anchor).setVisibility(View.GONE);
        }

        dismissLoadingDialog();

        // Posting the scroll defers it until after the new content has been laid out, so the view
        // starts at the top of the newly bound item.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) findViewById(R.id.scroll_view_contnet)).scrollTo(0, 0);
            }
        });

        findViewById(R.id.btnReportPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackReportPhone();
            }
        });

        // continue to complete the pending tasks
        if (pendingFav) {
            // The favorite request from the intent is consumed once. If the item is already a
            // favorite, it is only tracked and a toast is shown, and the method returns there,
            // which skips the pending chat and the GA event below. Otherwise toggleFavoriteItem
            // adds it.
            pendingFav = false;
            if (item2.isFavorite()) {
                createFavoriteTracker().trackFavoriteFromList(getDetailItem(), advanceUser);
                showShortToast("已經是追蹤物件");
                return;
            }
            toggleFavoriteItem();
        }

        if (pendingChat) {
            pendingChat = false;
            startChat();
        }

        // The page key from getFeatureFrom goes with the sale GA event; rent items send none here.
        String pageKey = getFeatureFrom();
        if (isSaleItem()) {
            sendGaEvent(item2, item2.getFromType(), pageKey);
        }
    }

    /**
     * Saves the unique id under the item type, S on this screen, through SrchMgr.
     */
    public void savePrevId(String uniqueId) {
        SrchMgr mgr = new SrchMgr(this);
        mgr.savePrevUniqueId(objind, uniqueId);
    }

    /**
     * Replaces the detail view: the old view drops its optional layouts, the container is emptied,
     * and a new ItemDetailView built with savedInstance is added. Its callback routes taps back
     * into this activity, bindItem fills it, the bottom toolbar tab buttons are pointed at its
     * sections, and scroll changes re-run updateTabHighlights. The tab click listeners are
     * replaced on each call, so they follow the view built last.
     */
    public void setupItemDetailView() {
        if (null != itemDetailView) {
            itemDetailView.removeOptionalLayouts();
        }

        ViewGroup container = (LinearLayout) findViewById(R.id.layout_item_detail);
        container.removeAllViews();

        final ItemDetailView detailView = new ItemDetailView(this, savedInstance);
        detailView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        container.addView(detailView);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view_contnet);

        detailView.setHandle(new ItemDetailView.ItemDetailCallback() {

            @Override
            public void onItemCardClick(final Item item, final int position) {
                JsonObject otherData = item.getOtherData();
                String phone = null;
                // A card whose other data has isEnableAdvance equal to 1 opens the advance form in
                // a dialog. Any other card calls the displayPhone number from its other data when
                // one is set, and does nothing when that is missing or empty.
                if (null != otherData && otherData.has("isEnableAdvance") == true && !otherData.get("isEnableAdvance").isJsonNull() && otherData.get("isEnableAdvance").getAsInt() == 1) {
                    View view = getLayoutInflater().inflate(R.layout.advance_form2, null);

                    final AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setView(view)
                            .create();

                    new AdavanceForm(view, new AdavanceForm.AdvanceFormCallback() {

                        @Override
                        public String getReferer() {
                            return referer;
                        }

                        @Override
                        public void onClose(View view) {

                        }

                        @Override
                        public void onSubmit(Map<String, Object> data) {
                            // putFromInfoWithType tags the submitted form data with
                            // item_similarBtn as its source.
                            putFromInfoWithType(data, "item_similarBtn");
                        }

                        @Override
                        public void onResult(String hid, String ehid, Boolean isLoggedIn, String errorMessage) {
                            dialog.dismiss();

                            // add successfully
                            if (StringUtils.isEmpty(errorMessage)) {
                                String hidStr = String.valueOf(item.getHid());
                                addedHids.add(hidStr);
                                detailView.updateRecommendFilter(hidStr);
                            }
                        }

                        @Override
                        public String getPageKey() {
                            return getFeatureFrom();
                        }

                        @Override
                        public boolean isSaleMode() {
                            return isSaleItem();
                        }

                        @Override
                        public Item getItem() {
                            return item;
                        }

                        @Override
                        public int getIndex() {
                            return position;
                        }
                    }, SellItemDetailActivity3.this);

                    dialog.show();

                } else {
                    if (null != otherData && otherData.has("displayPhone") && !otherData.get("displayPhone").isJsonNull()) {
                        phone = otherData.get("displayPhone").getAsString();
                    }

                    if (StringUtils.isNotEmpty(phone)) {
                        callContact(Arrays.asList(phone),
                                item.getObjind(), item.getHid(),
                                item.getFromType(), item.getFromId());
                    }
                }
            }

            @Override
            public void showLoading() {
                showDefaultLoadingDialog();
            }

            @Override
            public void onTraceClick(View view) {
                Item item = getDetailItem();
                trackItemAction(item.getObjind(), "加入追蹤", "聯絡人資訊區塊下方", 100L);

                // Same login gate as the title-bar favorite button: a blocked advance user gets
                // the quick-login dialog, other guests get the login prompt, and the favorite is
                // toggled only for a logged-in member.
                if (!hasLoggedInMember()) {
                    if (checkLoginBlocked(SellItemDetailActivity3.this)) {
                        return;
                    }

                    showLoginPrompt(getString(R.string.tip_favorite_member_title),
                            getString(R.string.tip_favorite_member_message),
                            objind, hid, Boolean.TRUE);
                    return;
                }

                toggleFavoriteItem();
            }

            @Override
            public void onCompareButtonClick(Item cItem, Button btnCompare, View ad) {
                // Items booked in this session get a disabled "booked" button. All others get the
                // compact book-now style.
                if (addedHids.contains(String.valueOf(cItem.getHid()))) {
                    btnCompare.setText("已成功預約");
                    btnCompare.setTextColor(Color.parseColor("#666666"));
                    AndroidUtils.setViewBackground(btnCompare, getResources().getDrawable(R.drawable.sea_rect_4dp));
                    btnCompare.setEnabled(false);
                    return;
                }

                HouseListAdapter.styleBookNowButton(btnCompare);
            }

            public String getFeaturePage() {
                return getFeatureFrom();
            }

            // True when getContext() is an instance of either detail screen class, subclasses
            // included, because instanceof is used.
            public final boolean isDetailActivity() {
                return (getContext() instanceof SellItemDetailActivity3) ||
                        (getContext() instanceof RentItemDetailActivity3);
            }

            @Override
            public void onFavoriteChanged(View view, boolean expanded) {
                if (expanded) {
                    trackEvent(EventNames.itemDetailExpand);
                }
            }

            @Override
            public void onReportClick(View view) {
                onReportClicked(view);
            }

            @Override
            public Map<String, Object> getInquiryDraft() {
                return getResvFormData();
            }

            @Override
            public int getScreenHeight() {
                return AndroidUtils.getScreenHeight(SellItemDetailActivity3.this);
            }

            @Override
            public void onAddressClick(View view) {
                addressClick.onClick(view);
            }

            @Override
            public Member getCurrentMember() {
                return getMember();
            }

            @Override
            public void submitInquiry(Map<String, Object> data) {
                SellItemDetailActivity3.this.keepResvFormData(data);
                refreshAdvanceForm();
            }

            @Override
            public void onInteractiveMessageClick(View view) {
                // A screen opened from chat only clears the adapter state. Otherwise chatting with
                // one's own item is refused, tracking is sent, a guest is asked to log in, and a
                // logged-in member starts the chat.
                actionHelper.onChatClicked();

                if (isFromChat()) {
                    clearAdapterState();
                    return;
                }

                Member member = getCurrentMember();

                Long userId = 0L;
                if (null != member) {
                    userId = member.getId();
                }

                if (contact.getUserId().longValue() == userId.longValue()) {
                    showShortToast("您無法跟自己物件開啟對話");
                    return;
                }

                final Item item2 = getDetailItem();
                trackItemAction(item2.getObjind(), "互動訊息", "置底列表", 250L);
                sendPageEventPair(item2.getObjind(), isSaleItem() ? EventNames.itemChat : EventNames.rentItemChat);

                if (!hasLoggedInMember()) {
                    showLoginPromptWithExtra(getString(R.string.tip_chat_member_title),
                            getString(R.string.tip_chat_member_message),
                            objind, hid, null, Boolean.TRUE);
                    return;
                }

                startChat();
            }

            @Override
            public void onLoanCalcClick(View view, String keyNumber) {
                loanCalcClick.onClick(view);
            }

            @Override
            public void onAskButtonClick() {
                // Works only on the detail screens. The local objind uses exact class equality, so
                // SellItemDetailActivity3 gets S, RentItemDetailActivity3 gets R and any subclass
                // gets null. The line URL is logged for both types, but only sale items call
                // onLineClicked.
                if (false == isDetailActivity()) {
                    return;
                }

                String objind = getActivity().getClass().equals(SellItemDetailActivity3.class) ? "S" :
                        getActivity().getClass().equals(RentItemDetailActivity3.class) ? "R" : null;
                Item item = getDetailItem();

                boolean isSaleItem = isSaleItem();
                trackEvent(isSaleItem ? EventNames.itemLine : EventNames.rentItemLine);
                logBehavior(contact.getLineUrl(), objind, String.valueOf(item.getHid()));

                if (isSaleItem) {
                    actionHelper.onLineClicked();
                }
            }

            // Turns a tapped keyword into a recommended-item search. The keyword loses one leading
            // # and is added as a landmark on top of originCond. Unless the screen came from an
            // item list, the search is narrowed to the item's zipcode, use code and type code and
            // to a price band of plus or minus one tenth around the raw price divided by 10000.
            // The result goes to handleSearchResponse, or to handleRequestError on failure.
            @Override
            public void onKeywordClick(View view, Map<String, String> data) {
                if (isRepeatedTap()) {
                    return;
                }

                String keyword = data.get("keyword");

                keyword = keyword.replaceFirst("^#", "");

                String fromType = data.get("fromType");
                String fromId = data.get("fromId");

                logger.info(String.format("--------  keyword: %s, fromType: %s, fromId: %s, origin cond: %s",
                        keyword, fromType, fromId, originCond));

                List<ItemSearchOption2> optionList = loadSearchOptions(objind);

                Landmark landmark = new Landmark();
                landmark.setName(keyword);

                Map condition = SrchView.buildSelectionWithLandmark(SellItemDetailActivity3.this, optionList, originCond, landmark);
                SrchMgr mgr = new SrchMgr(SellItemDetailActivity3.this);

                if (false == isFromItemList()) {
                    Item item = getDetailItem();
                    condition.putAll(mgr.buildZipcodeCondition(item.getZipcode()));
                    condition.put("usecode", new HashSet<>(Arrays.asList(String.valueOf(item.getUsecode()))));
                    condition.put("typecode", new HashSet<>(Arrays.asList(item.getTypecode())));
                    logger.debug("rawPrice: " + item.getRawPrice());

                    // Worked example: a raw price of 12,500,000 gives mainPrice 1250, diff 125 and
                    // the band 1125,1375. Integer division makes diff 0 when mainPrice is below
                    // 10, so mainPrice 8 gives 8,8. A mainPrice of 0 leaves the lower end empty
                    // and gives ,0.
                    int mainPrice = (int) (item.getRawPrice() / 10000);
                    int diff = mainPrice / 10;

                    int lowerPrice = mainPrice - diff;
                    int upperPrice = mainPrice + diff;

                    condition.put("price", new LinkedHashSet<>(Arrays.asList(
                            String.format("%s,%s", lowerPrice > 0 ? String.valueOf(lowerPrice) : "", String.valueOf(upperPrice)))));
                }

                // Serialized before page, offset, fromType and fromId are added, so the cond
                // handed back later holds only the filter itself.
                String psCondition = new Gson().toJson(condition);

                // produce complete serach filter and perform a query
                condition.put("page", new HashSet<>(Arrays.asList("1")));
                condition.put("offset", new HashSet<>(Arrays.asList("8")));
                condition.put("fromType", new HashSet<>(Arrays.asList(fromType)));
                condition.put("fromId", new HashSet<>(Arrays.asList(fromId)));

                logger.info("----- " + condition);

                ItemSearchCondition itemSearchCondition = mgr.createCondition(objind, condition);

                // The keys itemSearchCondition, cond and tag match the ones handleSearchResponse
                // reads from the result's state data.
                Map stateData = new TreeMap();
                stateData.put("itemSearchCondition", itemSearchCondition);
                stateData.put("cond", psCondition);
                stateData.put("tag", keyword);

                showLoading();
                // objind is S on this screen, so the request uses sellItem.search.recom; other
                // types use rentItem.search.new.
                new RequestTask(new RequestTask.ContextCallback(SellItemDetailActivity3.this) {
                    @Override
                    public void onRequestFailed(ApiResult result) {
                        handleRequestError(result);
                    }

                    @Override
                    public void onRequestSuccess(ApiResult result) {
                        handleSearchResponse(result);
                    }
                }, objind.equals("S") ? "sellItem.search.recom" : "rentItem.search.new", itemSearchCondition, stateData).execute();
            }

            @Override
            public void onSiteAgreementClick() {
                openPageWithRefresh("privacy", null, true, true);
            }

            @Override
            public void hideLoading() {
                dismissLoadingDialog();
            }

            @Override
            public boolean isCallEnabled() {
                // Enabled only on a detail screen whose contact has a non-empty line URL.
                if (isDetailActivity()) {
                    return !StringUtils.isEmpty(contact.getLineUrl());
                }
                return false;
            }

            @Override
            public void onInquiryShown() {
                Item item2 = getDetailItem();
                // Both inquiry callbacks call the ItemDetailActivity implementations through
                // super, so any override in this class or a subclass is bypassed. They always pass
                // the fixed sell_item_detail_consult label.
                SellItemDetailActivity3.super.sendItemDetailEvent(item2, item2.getFromType(), getFeaturePage(),
                        "sell_item_detail_consult", -1, -1, true);
            }

            @Override
            public void onInquirySuccess(String question, String url) {
                Item item2 = getDetailItem();
                SellItemDetailActivity3.super.sendItemWithDetail(question, item2, item2.getFromType(), getFeaturePage(),
                        "sell_item_detail_consult", url, -1, -1, isSaleItem());
            }

            @Override
            public void onMapClick(View view) {
                logger.debug(">>> onMap callback");
                openNearbyMap();
            }

            @Override
            public int getScreenWidth() {
                return AndroidUtils.getScreenWidth(SellItemDetailActivity3.this);
            }

            @Override
            public void onWebLinkClick(String url) {
                openInfoPage(null, url, true, getString(R.string.info_dialog_title));
            }

            @Override
            public void onShareClick(View view) {
                Item item2 = getDetailItem();
                trackItemAction(item2.getObjind(), "分享", "聯絡人資訊區塊下方", 100L);

                sendPageEventPair(item2.getObjind(), isSaleItem() ? EventNames.itemShare : EventNames.rentItemShare);

                shareClick.onClick(view);
            }

            @Override
            public void onConditionClick(HashMap<String, Set<String>> data) {
                // When the previous search list reports isHidePencel, parseConditionData is
                // applied to the condition map first. The search screen opens only when
                // createIntent returns an intent.
                IActivityInfoProvider.SearchListActivityPageInfo pageInfo = (IActivityInfoProvider.SearchListActivityPageInfo) findPageInfo(IActivityInfoProvider.ActivityPageInfo.ActivityName.searchList);
                if ((pageInfo != null) && pageInfo.isHidePencel()) {
                    SrchMgr.parseConditionData(data);
                }

                Intent i = SellSearchActivity3.createIntent(getContext(), null, data);
                if (null != i) {
                    startActivityWithInfo(i, SellItemDetailActivity3.this);
                }
            }

            @Override
            public void onCommunityClick(View view) {
                smoothScrollToView(scrollView, view);
            }

            @Override
            public void onRecommendItemClick(View view, Item item, int position) {
                // Recommendation taps send tracking for both item types and open the tapped item.
                // Sale items also send a bundle event with the tapped position.
                boolean isSale = isSaleItem();
                Item item2 = getDetailItem();
                logger.debug("onRcmd callback");
                trackItemAction(item2.getObjind(), "物件廣告", "推薦物件", 150L);
                sendPageEventPair(item2.getObjind(), isSale ? EventNames.itemRecommend : EventNames.rentItemRecommend);
                openRecommendItem(view, item);
                if (isSale) {
                    sendItemBundleEvent(item, EventNames.sellRecommendList, position, -1);
                }
            }

            @Override
            public void onCommunityDetailClick(String url, String zipCode, String title) {
                openExternalLink(title, url, SellItemDetailActivity3.this);
            }

            @Override
            public void onInquiryFailed() {
                showShortToast(getString(R.string.inquiry_failed_message));
            }

            @Override
            public void onRealpriceQueryClick() {
                // Opens the nearby real-price route with the item's ehid, with login required.
                Map<String, String> params = new HashMap<>();
                params.put("ehid", getDetailItem().geteHid());
                appLink.route("realprice_nearby").withLogin(true).withParams(params).open();
            }
        });

        // The recommendation list goes only to screens that are not instances of either Ext class
        // and are outside advance-recommend mode. Community info and real price go only to sale
        // items. The ownership flag requires contact to be set.
        detailView.bindItem(getDetailItem(), contact,
                !(this instanceof SellItemDetailActivity3Ext) && !(this instanceof RentItemDetailActivity3Ext) && !isAdvRecom()
                        ? images : null,
                isSaleItem() ? communityInfo : null,
                isSaleItem() ? realPrice : null,
                isPublMode(), isCurrentUserOwner());
        itemDetailView = detailView;

        bottomToolbar.detailTab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollToView(scrollView, detailView.getDetailTitleText());
            }
        });

        bottomToolbar.specialTab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the tag title when it exists and is visible, and otherwise to the
                // description title, the same choice that updateTabHighlights makes.
                View tagTitle = detailView.getSpecialTagTitleText();
                View target = (null == tagTitle || tagTitle.getVisibility() != View.VISIBLE) ? detailView.getSpecialDescTitleText() : tagTitle;
                smoothScrollToView(scrollView, target);
            }
        });
        // Because && binds tighter than ||, the tab shows when the tag title exists at all, or
        // when the description title exists and is visible.
        bottomToolbar.specialTab.setVisible(detailView.getSpecialTagTitleText() != null
                || detailView.getSpecialDescTitleText() != null && detailView.getSpecialDescTitleText().getVisibility() == View.VISIBLE);

        bottomToolbar.communityTab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollToView(scrollView, detailView.getCommunityInfoBlock());
            }
        });
        bottomToolbar.communityTab.setVisible(detailView.getCommunityInfoBlock() != null
                && detailView.getCommunityInfoBlock().getVisibility() == View.VISIBLE);

        // Tapping the toolbar header scrolls to the nearby section.
        bottomToolbar.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollToView(scrollView, detailView.getNearbyTitleText());
            }
        });

        bottomToolbar.realpriceTab.setVisible(detailView.getNonCommunityRealpriceBlock() != null
                && detailView.getNonCommunityRealpriceBlock().getVisibility() == View.VISIBLE);
        bottomToolbar.realpriceTab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollToView(scrollView, detailView.getNonCommunityRealpriceBlock());
            }
        });

        // API 23 and later use View.setOnScrollChangeListener, which replaces any earlier
        // listener; older versions add a listener to the view tree observer. Either way, every
        // scroll re-runs updateTabHighlights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateTabHighlights(scrollView, detailView);
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    updateTabHighlights(scrollView, detailView);
                }
            });
        }

        // Tabs are enabled only after their scroll targets exist in the new detail view.
        bottomToolbar.setTabsEnabled(true);
    }

    /**
     * Gives the caller action button the red background. The button is looked up locally and not
     * stored.
     */
    public void setupActionButton() {
        Button actionButton = (Button) findViewById(R.id.btnCallerAction);
        actionButton.setBackgroundResource(R.drawable.red_button);
    }

    /**
     * Values travel as the func intent extra. chatroom makes onNewIntent queue a chat to start
     * after the item loads.
     */
    public enum Func {
        chatroom,   // 互動對話
        ;
    }
}
