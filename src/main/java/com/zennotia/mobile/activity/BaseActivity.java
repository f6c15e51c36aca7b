/*
 * Serves as the abstract base for the app's screens, handing most actions, checks and tracking
 * calls to an ActivityAdapter created with the activity itself. Lifecycle callbacks forward to the
 * adapter, and setContentView re-styles the window after each layout. Page history rides between
 * screens in an intent extra: it is attached when a screen is started through startActivityInner
 * or startActivityResultInner, read back in onCreate and onNewIntent, and kept in pageInfos. Item
 * tracking data is turned into bundles carrying a one-based position and page before being sent.
 * The inner LocationController walks the checks for permission, location settings and provider
 * before it delivers a fix to a LocationCallback.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.NcItem;
import com.zennotia.mobile.data.NullItem;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.mgr.ItemInquiryManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.NotifyManager;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.service.RmsgService;
import com.zennotia.mobile.ui.SlidingMenuBuilder;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.core.EventNames;
import app.core.MainApplication;
import app.util.AndroidUtils;
import app.util.BundleUtils;
import app.util.ImageUtils;
import base.ActivityBase;
import db.AppDatabaseHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.core.app.ActivityCompat;
import org.apache.commons.lang3.StringUtils;
import widget.SoftKeyboardResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends ActivityBase implements RequestTask.RequestCallback,
        ActivityAdapter.SelectionListener, ActivityAdapter.AdapterListener {

    /**
     * Intent extra key under which the page-history list travels; attachPageInfo writes it and
     * restorePreInfo reads it back.
     */
    private static final String PRE_ACTIVITY_INFO = "pre_activity_info";

    /**
     * Set only by initSlidingMenu, so it stays null on screens that never call it.
     */
    public SlidingMenu slidingMenu;
    /**
     * Holds at most one controller; setLocationController refuses a second, different instance,
     * and refreshLocation and onDestroy skip their work while this is null.
     */
    public LocationController locationController;
    /**
     * Named after the runtime class, so log lines show the concrete screen rather than this base.
     */
    public final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Built during construction with this activity, before any context is attached;
     * attachBaseContext passes the context on to it later.
     */
    public ActivityAdapter adapter = new ActivityAdapter(this);
    /**
     * Page history of the screens that led here, oldest first; restorePreInfo replaces the whole
     * list with the list from an intent, and getLastPageInfo reads its final entry.
     */
    public List<IActivityInfoProvider.ActivityPageInfo> pageInfos = new ArrayList<>();
    /**
     * The -1 stored here and the -2 in noPageIndex are the same literal values the tracking
     * methods test: -1 asks for default paging, -2 for items with no position.
     */
    public final int defaultPageIndex;
    public final int noPageIndex;

    public BaseActivity() {
        defaultPageIndex = -1;
        noPageIndex = -2;
    }

    /**
     * Static accessor, so the location listener can reach whichever controller is currently
     * attached to a given activity.
     */
    public static LocationController locationControllerOf(BaseActivity activity) {
        return activity.locationController;
    }

    public String getAppVersionName() {
        return adapter.getAppVersionName();
    }

    /**
     * First of a chain of overloads: each fills one more argument with null (memo view type, then
     * receipt callback, then the follow-up Runnable) until callContactOrRun hands everything to
     * the adapter.
     */
    public void callContact(List<String> query, String action, Long eventId, String checkAndId, String functionType) {
        callContactWithMemo(query, action, eventId, checkAndId, functionType, null);
    }

    public void openPageWithRefresh(String name, String url, boolean isOptional, boolean isNew) {
        openPageInternal(name, url, isOptional, null);
    }

    public boolean isAdapterReady() {
        return adapter.isReady();
    }

    public void callContactWithMemo(List<String> query, String action, Long eventId, String checkAndId,
            String filterType, String viewType) {
        callContactWithCallback(query, action, eventId, checkAndId, filterType, viewType, null);
    }

    public void openCommunityInfo(String zip, String name) {
        openCommunityInfo(zip, name, null);
    }

    public boolean isAdapterActive() {
        return adapter.isActive();
    }

    public void callContactWithCallback(List<String> query, String action, Long eventId, String checkAndId,
            String filterType, String viewType, NotifyManager.ReceiptCallback callback) {
        callContactOrRun(query, action, eventId, checkAndId, filterType, viewType, callback, null);
    }

    /**
     * Finishes instead of reopening when the same community page is already in the page history.
     */
    public void openCommunityInfo(String zip, String name, IActivityInfoProvider provider) {
        if (provider != null && containsPageInfo(new IActivityInfoProvider.WebViewActivityCommunityDetailPageInfo(zip, name))) {
            finish();
            return;
        }
        // The adapter event receives the community as a map keyed "zipcode" and "name";
        // setOption(true) is passed along as is.
        Map<String, String> map = new HashMap<>();
        map.put("zipcode", zip);
        map.put("name", name);
        adapter.newEvent("community_info").setParams(map).setOption(true).start();
    }

    /**
     * Only reports what the adapter says; isLocationAvailable and LocationController.checkGpsPerms
     * both base their decisions on it.
     */
    public boolean hasGpsPermission() {
        return adapter.hasGpsPermission();
    }

    public void callContactOrRun(List<String> query, String action, Long eventId,
            String checkAndId, String filterType, String viewType, NotifyManager.ReceiptCallback callback,
            Runnable listener) {
        adapter.callContact(query, action, eventId, checkAndId, filterType, viewType, callback, listener);
    }

    public void trackAppFunc(AppFunc value) {
        adapter.trackAppFunc(value);
    }

    public boolean isAdapterEnabled() {
        return adapter.isEnabled();
    }

    public void clearPendingFunc() {
        adapter.clearPendingFunc();
    }

    public void trackScreen(String name) {
        adapter.trackScreen(name);
    }

    public boolean isAdapterAttached() {
        return adapter.isAttached();
    }

    public void showMessage(String message) {
        adapter.showMessage(message);
    }

    public void trackScreenWithSource(String name, String from) {
        adapter.trackScreenWithSource(name, from);
    }

    public void addFavorite(String hid, String fromId, String fromType, FavMgr.FavAddCallback callback) {
        adapter.addFavorite(hid, fromId, fromType, callback);
    }

    public boolean isCampaignTrackable() {
        return adapter.isCampaignTrackable();
    }

    public void showLoginDialog() {
        // The dialog cannot be cancelled, so its one button is the only way out, and that button
        // closes this screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(2131952205)
                .setPositiveButton(2131951762, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.this.finish();
                    }
                }).show();
    }

    public void sendAnalyticsEvent(ActivityAdapter.PushMessageBuilder builder) {
        adapter.track(builder);
    }

    public void addFavoriteCommunity(int index, String value, String from, FavMgr.FavAddCallback callback) {
        adapter.addFavoriteCommunity(index, value, from, callback);
    }

    public boolean isAdapterPrepared() {
        return adapter.isPrepared();
    }

    public void launchAppFuncWithMap(Map params, AppFunc value) {
        adapter.launchFunc(null, null, params, value);
    }

    public void sendItemListWithoutIndex(List<Item> items, String action) {
        // The -2 pair flags the list as having no positions; each resulting bundle gets 0 for both
        // "index" and "object_list_page".
        sendItemListBundles(-2, -2, items, action);
    }

    /**
     * Returns the same intent object. With no provider, or a provider without page info, nothing
     * is added. Otherwise the extra holds the provider's page info, and for a result request this
     * screen's latest page info comes first. For example, history [A, B] with provider info C
     * gives [B, C] when isForResult is true and [C] when it is false.
     */
    public final Intent attachPageInfo(Intent intent, IActivityInfoProvider provider, boolean isForResult) {
        if (provider != null) {
            IActivityInfoProvider.ActivityPageInfo pageInfo = provider.getPageInfo();
            if (pageInfo != null) {
                ArrayList<IActivityInfoProvider.ActivityPageInfo> infos = new ArrayList<>();
                if (isForResult) {
                    IActivityInfoProvider.ActivityPageInfo lastInfo = getLastPageInfo();
                    if (lastInfo != null) {
                        infos.add(lastInfo);
                    }
                }
                infos.add(pageInfo);
                intent.putExtra(PRE_ACTIVITY_INFO, infos);
            }
        }
        return intent;
    }

    public boolean isAdapterRunning() {
        return adapter.isRunning();
    }

    public void sendEventPair(String first, String last) {
        adapter.sendEventPair(first, last);
    }

    public void sendItemEvent(Item item, String action) {
        // Position -2 and page size -2 give a bundle whose "index" and "object_list_page" are both
        // 0.
        sendItemBundleEvent(item, action, -2, -2);
    }

    public void closeAdapter() {
        adapter.closeAdapter();
    }

    public boolean checkGrantResults(int[] grantResults) {
        return adapter.checkGrantResults(grantResults);
    }

    public void sendEventPairAlt(String first, String last) {
        adapter.sendEventPairAlt(first, last);
    }

    public void sendItemDetailEvent(Item item, String from, String itemType, String action, int pageIndex,
            int pageSize, boolean isAd) {
        // Only ad items are reported; any other item returns at once without building a bundle.
        if (!isAd) {
            return;
        }
        try {
            // Any failure while building or sending ends the call quietly, because the catch below
            // swallows every exception.
            Bundle data = getItemBundle(item, pageIndex, pageSize);
            if (data == null) {
                return;
            }
            // Bundle.getDouble returns 0.0 when the tracking data has no numeric "price", so the
            // event still goes out with a zero value.
            sendAnalyticsEvent(getAdapterTracker().detail(from, itemType, action, data, data.getDouble("price")));
        } catch (Exception ex) {
        }
    }

    public void shareText(String last) {
        adapter.shareText(last);
    }

    /**
     * Matching uses the page info's own equals, so two infos built from the same values count as
     * equal only if that class defines equality by value; an empty or null history gives false.
     */
    public boolean containsPageInfo(IActivityInfoProvider.ActivityPageInfo pageInfo) {
        List<IActivityInfoProvider.ActivityPageInfo> infos = pageInfos;
        if (infos != null && !infos.isEmpty()) {
            for (IActivityInfoProvider.ActivityPageInfo info : pageInfos) {
                if (pageInfo.equals(info)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void runFuncAfterLogin(String key, String func, Map params) {
        adapter.runFuncAfterLogin(key, func, params);
    }

    public void sendCallToActionAlt(Item item, String from, String itemType, String action, String itemId) {
        try {
            // Uses the item's call-to-action data layer, not the general one that getItemBundle
            // reads; if the conversion returns null, nothing is sent.
            Bundle gaData = BundleUtils.toBundle(item.getGaDataLayer4CallToAction());
            if (gaData == null) {
                return;
            }
            sendAnalyticsEvent(getAdapterTracker().callToActionAlt(from, itemType, action, itemId, gaData,
                    gaData.getDouble("price")));
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a login intent but does not start it; the caller gets null when no member is waiting
     * to log in. With a non-empty url the intent is tagged "redirectUrl" and carries the url;
     * otherwise it is tagged "mainPage". Both carry the "WaitLoginMember" marker.
     */
    public Intent openMemLogin(String url) {
        if (new MemberManager(getContext()).newWaitLoginStore().loadWaitLoginMember() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("WaitLoginMember", "WaitLoginMember");
            String from;
            if (!StringUtils.isEmpty(url)) {
                from = "redirectUrl";
                params.put("redirectUrl", url);
            } else {
                from = "mainPage";
            }
            return MemLoginActivity.createIntent(getContext(), from, params);
        }
        return null;
    }

    public boolean isMainPageNotAtRoot() {
        return !getMyApplication().isMainPageAtRoot();
    }

    public void runHomeFunc(Map params) {
        adapter.runHomeFunc(null, null, params);
    }

    public void sendCallToAction(Item item, String from, String itemType, String action, String itemId) {
        try {
            // Same data and checks as sendCallToActionAlt; the two differ only in which tracker
            // method builds the event.
            Bundle gaData = BundleUtils.toBundle(item.getGaDataLayer4CallToAction());
            if (gaData == null) {
                return;
            }
            sendAnalyticsEvent(getAdapterTracker().callToAction(from, itemType, action, itemId, gaData,
                    gaData.getDouble("price")));
        } catch (Exception ex) {
        }
    }

    public boolean isPageVisible() {
        return isAdapterVisible();
    }

    public boolean isAdapterIdle() {
        return adapter.isIdle();
    }

    public void sendObjectEvent(String action, String name, String id, String type, String extra, Object params) {
        adapter.sendObjectEvent(action, name, id, type, extra, params);
    }

    /**
     * Sends the tracking bundles of a listing page; a page index of -2 means the items carry no index.
     */
    public void sendItemListBundles(int pageIndex, int pageSize, List<Item> items, String interactionType) {
        // Must be read before the reset below, which turns every page index under 1 into 1 and so
        // would erase the -2 marker.
        boolean hasNoPageIndex = pageIndex == -2;
        // In practice any value under 1 becomes page 1, including the -1 default and the -2
        // marker, so the position formula below always works from page 1 or later.
        if (pageIndex == -1 && pageSize <= 0 || pageIndex < 1) {
            pageIndex = 1;
        }
        try {
            List<Bundle> bundles = new ArrayList<>();
            // The loop counter still advances over NullItem entries, so the positions of the items
            // after a skipped slot keep their place in the list.
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (!(item instanceof NullItem)) {
                    // This is the zero-based overall position, and getItemBundle adds one to it.
                    // Example: page 2, size 10, fourth item (i = 3) gives 13 here, and
                    // getItemBundle then stores index 14 on page 2. With the default -1/-1 pair
                    // the page is reset to 1, so the position is just i.
                    int index = (pageIndex - 1) * pageSize + i;
                    if (hasNoPageIndex) {
                        index = -2;
                    }
                    bundles.add(getItemBundle(item, index, pageSize));
                }
            }
            // An empty list, or one made only of NullItem entries, returns here, before
            // items.get(0) would be called.
            if (bundles.isEmpty()) {
                return;
            }
            String fromType = items.get(0).getFromType();
            // The regular list is reported with an empty action; any other list reports its first
            // item's from-type.
            String action = "ListRegular".equals(fromType) ? "" : fromType;
            sendAnalyticsEvent(getAdapterTracker().bundleList(action, interactionType, bundles));
        } catch (Exception ex) {
        }
    }

    public void openForgotPasswordPage() {
        adapter.openForgotPasswordPage();
    }

    public boolean isAdapterVisible() {
        return adapter.isVisible();
    }

    public void sendGaDataWithCommunity(String from, String itemType, String action, String itemId, String extra,
            ItemSearchResult.Community community) {
        adapter.sendGaDataWithCommunity(from, itemType, action, itemId, extra, community);
    }

    public void sendItemListDefault(List<Item> items, String itemType) {
        // Default paging: the page is forced to 1 and the position is the list index, so
        // getItemBundle stores index i + 1 on page 1 because the page size is not positive.
        sendItemListBundles(-1, -1, items, itemType);
    }

    public void markQuotationPushesRead() {
        adapter.markQuotationPushesRead();
    }

    public boolean isTapAllowed(boolean flag) {
        return adapter.isTapAllowed(flag);
    }

    public void openInBrowser(String value) {
        adapter.openInBrowser(value);
    }

    public void sendItemWithDetail(String event, Item item, String itemType, String effect, String itemId,
            String name, int pageIndex, int pageSize, boolean isAd) {
        try {
            // An empty or null event name sends nothing; a null or empty effect is sent as "".
            if (StringUtils.isEmpty(event)) {
                return;
            }
            Bundle data = getItemBundle(item, pageIndex, pageSize);
            if (data == null) {
                return;
            }
            String effectValue = StringUtils.isEmpty(effect) ? "" : effect;
            // The name becomes the adapter's tag before the event is sent and stays set after this
            // call; clearAdapterTag resets it to null.
            setAdapterTag(name);
            sendAnalyticsEvent(getAdapterTracker().itemWithDetail(event, itemType, effectValue, itemId, name,
                    data, data.getDouble("price"), isAd));
        } catch (Exception ex) {
        }
    }

    public void clearFilterState() {
        adapter.clearFilterState();
    }

    /**
     * Cases: when checkPermission is true and permission is missing, the result is false. When the
     * system location mode is off, the result is false. When permission is held, at least one
     * enabled provider is also needed. When permission is missing but checkPermission is false, a
     * location mode other than off is enough to return true, and providers are not consulted.
     */
    public boolean isLocationAvailable(boolean checkPermission) {
        boolean hasPermission = hasGpsPermission();
        if (checkPermission && !hasPermission) {
            logger.debug(String.format(">>> isSystemLocationable: >>>hasGpsPerms: %s<<<", Boolean.FALSE));
            return false;
        }

        // LOCATION_MODE is read with OFF as the fallback, so a missing setting counts as location
        // switched off.
        boolean isLocationEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        if (!isLocationEnabled) {
            logger.debug(String.format(">>> isSystemLocationable: >>>isLocationEnabled: %s<<<", isLocationEnabled));
            return false;
        }

        logger.debug(String.format(">>> isSystemLocationable: isHasGpsPerms>>>%s<<<", hasPermission));

        if (hasPermission) {
            // getProviders(true) lists only the providers that are currently enabled.
            List<String> providers = ((LocationManager) getSystemService(LOCATION_SERVICE)).getProviders(true);
            if (providers == null || providers.isEmpty()) {
                logger.debug(String.format(">>> isSystemLocationable, providers: >>>%s<<<", providers));
                return false;
            }
        }
        return true;
    }

    public void startDataSync(DataSyncManager.DataCallback callback) {
        adapter.startDataSync(callback);
    }

    /**
     * Sends the general item bundle under the item's own from-type; a null bundle, which
     * getItemBundle returns for empty data or on failure, sends nothing.
     */
    public void sendItemBundleEvent(Item item, String itemType, int pageIndex, int pageSize) {
        try {
            Bundle data = getItemBundle(item, pageIndex, pageSize);
            if (data == null) {
                return;
            }
            sendAnalyticsEvent(getAdapterTracker().itemBundle(item.getFromType(), itemType, data));
        } catch (Exception ex) {
        }
    }

    public void markNewListingPushesRead() {
        adapter.markNewListingPushesRead();
    }

    public final void goBack() {
        onBackPressed();
    }

    public void showDefaultLoadingDialog() {
        adapter.showDefaultLoadingDialog();
    }

    public void sendGaEvent(Item item, String itemType, String event) {
        try {
            Bundle gaData = BundleUtils.toBundle(item.getGaDataLayer());
            // Unlike the call-to-action senders, this checks that the converted data is not empty;
            // any exception, including one from a null conversion, is swallowed by the catch.
            if (gaData.isEmpty()) {
                return;
            }
            sendAnalyticsEvent(getAdapterTracker().gaEvent(itemType, event, gaData, gaData.getDouble("price")));
        } catch (Exception ex) {
        }
    }

    public void resetQuery() {
        adapter.resetQuery();
    }

    public boolean isAdapterLoaded() {
        return adapter.isLoaded();
    }

    public void startActivityWithInfo(Intent intent, IActivityInfoProvider provider) {
        startActivityInner(intent, provider, false);
    }

    public void sendSearchEvent(String value, Map<String, Object> dict) {
        try {
            // The extra search parameters become a bundle attached to a site-search event named
            // with the search value; if the conversion returns null, nothing is sent.
            Bundle additionalQueries = BundleUtils.toBundle(dict);
            if (additionalQueries == null) {
                return;
            }
            sendAnalyticsEvent(createAdapterEvent(EventNames.SITE_SEARCH)
                    .setAction("site_item_search")
                    .setName(value)
                    .withBundle(additionalQueries));
        } catch (Exception ex) {
        }
    }

    public void clearChatroomNotifLogs(Long value) {
        adapter.clearChatroomNotifLogs(value);
    }

    public void sendTrackEvent(String action, Map params) {
        adapter.sendTrackEvent(action, params);
    }

    /**
     * Calls super.startActivity, not this class's startActivity; the override there routes back
     * here, so calling it would loop forever. The adapter is told only after the launch call
     * returns.
     */
    public void startActivityInner(Intent intent, IActivityInfoProvider provider, boolean isForResult) {
        super.startActivity(attachPageInfo(intent, provider, isForResult));
        adapter.markStarted();
    }

    public void openClassPage(Class name) {
        adapter.openClassPage(name);
    }

    public void clearMessageNotifLog(Long value) {
        adapter.clearMessageNotifLog(value);
    }

    public void sendNamedEvent(String id) {
        adapter.sendNamedEvent(id);
    }

    /**
     * Starts the intent without page info and without markStarted. An optional start marks a
     * transition on the adapter; a non-optional one clears it.
     */
    public void startActivityOptional(Intent intent, boolean isOptional) {
        super.startActivity(intent);
        if (isOptional) {
            adapter.markTransition(isOptional);
        } else {
            adapter.clearTransition();
        }
    }

    public void saveSortOrder(String value, List<Long> ids, String from, String extra, ItemActionManager.UpdateCallback callback) {
        adapter.saveSortOrder(value, ids, from, extra, callback);
    }

    /**
     * Copies the item's tracking data and adds its position ("index") and page ("object_list_page").
     */
    public final Bundle getItemBundle(Item item, int pageIndex, int pageSize) {
        // Both the -2 marker and an unset page index are mapped to position 1 below, but the
        // marker also zeroes the stored "index" and "object_list_page".
        boolean hasNoPageIndex = pageIndex == -2;
        boolean shouldResetPageSize = pageSize <= 0;
        int index;
        // Converts the caller's zero-based position to one-based: 0 becomes 1, 9 becomes 10, and
        // any negative value becomes 1.
        if (pageIndex < 0) {
            index = 1;
        } else {
            index = pageIndex + 1;
        }

        try {
            int remainder = shouldResetPageSize ? 0 : index % pageSize;
            // Ceiling division of position by page size. Position 13, size 10: remainder 3, so
            // page 1 + 1 = 2. Position 10, size 10: remainder 0, page 1. A page size of 0 or less
            // skips the division and gives page 1.
            int page = shouldResetPageSize ? 1 : (index / pageSize + (remainder > 0 ? 1 : 0));

            Bundle data0 = BundleUtils.toBundle(item.getGaDataLayer());
            // The copy is the bundle that gets returned, so the extra keys are added to it and not
            // to the converted data.
            Bundle data1 = new Bundle(data0);

            // An item with no tracking data produces null, and every caller treats null as "send
            // nothing".
            if (data0.isEmpty()) {
                return null;
            }

            data1.putLong("index", hasNoPageIndex ? 0L : index);
            data1.putLong("object_list_page", !hasNoPageIndex ? page : 0L);

            return data1;
        } catch (Exception ex) {
            return null;
        }
    }

    public void refreshUiState() {
        adapter.refreshUiState();
    }

    public void startActivityResultWithInfo(Intent intent, int requestCode, IActivityInfoProvider provider) {
        startActivityResultInner(intent, requestCode, provider, false);
    }

    public NotifyManager.NotifySettings getNotifySettings() {
        return adapter.getNotifySettings();
    }

    public Map<Long, Integer> getUnreadCountsByChatroom() {
        return adapter.getUnreadCountsByChatroom();
    }

    /**
     * Uses the superclass method for the same reason as startActivityInner: the
     * startActivityForResult override routes back here.
     */
    public void startActivityResultInner(Intent intent, int requestCode, IActivityInfoProvider provider,
            boolean isForResult) {
        super.startActivityForResult(attachPageInfo(intent, provider, isForResult), requestCode);
        adapter.markStarted();
    }

    public void onTrackEvent(String eventName, Map details) {
    }

    public List<String> getNotifMessageIds(Long id) {
        return adapter.getNotifMessageIds(id);
    }

    public void markReservationPushesRead() {
        adapter.markReservationPushesRead();
    }

    public String resolveAdapterName(String name) {
        return ActivityAdapter.resolveName(name);
    }

    public void handleBack() {
        adapter.handleBack();
    }

    public void markRecommendPushesRead() {
        adapter.markRecommendPushesRead();
    }

    public void dismissLoadingDialog() {
        adapter.dismissLoadingDialog();
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void openInWebView(String value) {
        adapter.openInWebView(value);
    }

    public void requestCallPermission() {
        adapter.requestCallPermission();
    }

    public void onMediaPermissionResult(boolean focus) {
    }

    /** The realtime channel's messages (RmsgService), handed to the screen while it is resumed. */
    public BroadcastReceiver rmsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("messageArrived".equals(intent.getStringExtra("act"))) {
                onRmsgMessageArrived(intent.getStringExtra("id"), intent.getStringExtra("msg"));
            } else {
                onRmsgDeliveryComplete(intent.getStringExtra("msg"));
            }
        }
    };

    public void onRmsgMessageArrived(String id, String msg) {
    }

    public void onRmsgDeliveryComplete(String msg) {
    }

    public void trackEvent(String event) {
        adapter.logEvent(event);
    }

    /**
     * The picture at uri as base64 JPEG, at most 1024 px a side; one that can't be read throws
     * with the cause (FileNotFoundException for a missing file).
     */
    public String readPhotoBase64(Uri uri) {
        return ImageUtils.scaledBase64(this, uri, 1024, 1024, 80);
    }

    /** The picked avatar as base64 JPEG, within the avatar size and quality of the app's config. */
    public String readAvatarBase64(Uri uri) {
        // The upload settings are read from a fresh DataSyncManager on every call, so config
        // changes apply to the next avatar.
        DataSyncManager.UploadSettings settings = new DataSyncManager(this).getConfigValues();
        return ImageUtils.scaledBase64(this, uri, settings.getAvatarMaxWidth(), settings.getAvatarMaxHeight(),
                settings.getCompQuality());
    }

    /** The member is dropped and the app starts over as a guest (MainPageActivity rebuilds itself instead). */
    public void dropMemberAndRestart() {
        new MemberManager(this).clearAllMemberData();
        startActivity(StartActivity.createLoadingIntent(this, true));
        finish();
    }

    public void logAnalyticsEvent(String value) {
        adapter.logAnalyticsEvent(value);
    }

    public int dpToPx(float dp) {
        return adapter.dpToPx(dp);
    }

    public void refreshLocation(boolean retry) {
        LocationController controller = locationController;
        if (controller != null) {
            controller.retryLocate(retry);
        }
    }

    public void reloadWindow() {
        adapter.reloadWindow();
    }

    /**
     * The adapter gets the base context only after super has attached it to the activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        adapter.attach(newBase);
    }

    public void stopLocationUpdates() {
        adapter.stopLocationUpdates();
    }

    public void showConnectionError() {
        adapter.showConnectionError();
    }

    public void setPageTag(String label) {
        adapter.setPageTag(label);
    }

    public void resetLocation() {
        adapter.resetLocation();
    }

    public void setAdapterFlag(boolean value) {
        adapter.setAdapterFlag(value);
    }

    public void refreshPages() {
        adapter.refreshPages();
    }

    /** Opens the member's reservation list (a personal message's "advance" link). */
    public void openReservationList() {
        adapter.openReservations();
    }

    /** A notification changed what the pages show (the viewstate broadcast): the screen reloads. */
    public void onNotifViewUpdate(Intent intent) {
        // Both hooks run in this order and do nothing here; subclasses override whichever they
        // need.
        onIntentReceived(intent);
        onNotifListChanged(intent);
    }

    public void onIntentReceived(Intent intent) {
    }

    public void openLocationSettings() {
        adapter.openLocationSettings();
    }

    public boolean openIfSiteLink(String query) {
        // The adapter's checker looks at the query; the name says a site link is opened, and the
        // result reports whether the query qualified.
        return adapter.new ValidQueryChecker(query).check();
    }

    public void openFavoriteMapSearch() {
        adapter.newEvent("favorite_map_search").setOption(true).setExtra(Boolean.TRUE).start();
    }

    public void fetchMember(MemberManager.MemberCallback callback) {
        adapter.fetchMember(callback);
    }

    @SuppressWarnings("unchecked")
    public final void restorePreInfo(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.keySet().contains(PRE_ACTIVITY_INFO)) {
                pageInfos = (List<IActivityInfoProvider.ActivityPageInfo>) bundle.get(PRE_ACTIVITY_INFO);
            }
        }
    }

    public void openSalePlanPage() {
        adapter.openSalePlanPage();
    }

    /**
     * Goes straight to the superclass finish, skipping this class's finish override, so the
     * transition is marked only when notify is true.
     */
    public void finishAndNotify(boolean notify) {
        super.finish();
        if (notify) {
            adapter.markTransition(false);
        }
    }

    public void requestMediaPermissions() {
        adapter.requestMediaPermissions();
    }

    public void setAdapterCode(int value) {
        adapter.setAdapterCode(value);
    }

    /**
     * Every ordinary finish, including the ones from dialogs and openCommunityInfo, marks a
     * transition as not optional after leaving.
     */
    @Override
    public void finish() {
        super.finish();
        adapter.markTransition(false);
    }

    public void refreshGpsDefault() {
        refreshGps(false);
    }

    public void openCustomerManagePage() {
        adapter.openCustomerManagePage();
    }

    public void sendIntegerEvent(String value, String from, Integer code) {
        adapter.sendIntegerEvent(value, from, code);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void refreshGps(boolean value) {
        adapter.refreshGps(value);
    }

    public void openSignup(Integer number) {
        adapter.openSignup(number);
    }

    public void sendKeyIndexEvent(String value, Integer index) {
        adapter.sendKeyIndexEvent(value, index);
    }

    public String parseUriText(Uri uri) {
        return adapter.parseUriText(uri);
    }

    public void requestGpsPermission() {
        adapter.requestGpsPermission();
    }

    public void sendLabelEvent(String label) {
        adapter.sendLabelEvent(label);
    }

    public String parseUriPath(Uri uri) {
        return adapter.parseUriPath(uri);
    }

    /**
     * Only one controller may be attached; attaching it starts locating.
     */
    public void setLocationController(LocationController controller) {
        // Attaching the same instance again is allowed and restarts locating. Pending functions
        // are cleared before the controller is stored, and locating starts only after it is
        // stored.
        LocationController current = locationController;
        if (current != null && controller != current) {
            throw new RuntimeException("only one dealer can do this job");
        }
        clearPendingFunc();
        locationController = controller;
        controller.startLocating();
    }

    @Deprecated
    public void openLineAddFriend(String lineId) {
        adapter.openLineAddFriend(lineId);
    }

    public int getOptions() {
        return adapter.getOptions();
    }

    public void sendAdvanceContactRequest(Long hid, Integer isAdvance, Map<String, Object> params, String fromType,
            String fromId, String adNo, ItemInquiryManager.AdvanceContactCallback callback) {
        adapter.sendAdvanceContactRequest(hid, isAdvance, params, fromType, fromId, adNo, callback);
    }

    /**
     * All four values go to the "loan_calc" event as strings under the keys "ehid", "price",
     * "page_location" and "from".
     */
    public void openLoanCalc(String ehid, String price, String pageLocation, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("ehid", ehid);
        map.put("price", price);
        map.put("page_location", pageLocation);
        map.put("from", from);
        adapter.newEvent("loan_calc").setExtra(Boolean.TRUE).setParams(map).start();
    }

    public String getPageUrl(String key) {
        return adapter.getPageUrl(key);
    }

    public void sendSmsVerifyCode(String tel, String ident, String fromFlow, MemberManager.SmsCallback callback) {
        adapter.sendSmsVerifyCode(tel, ident, fromFlow, callback);
    }

    public void openMemberVerifyPage(Long value, Integer index) {
        adapter.openMemberVerifyPage(value, index);
    }

    public String buildPageUrl(String key, Map<String, String> map) {
        return adapter.buildPageUrl(key, map);
    }

    public void clearAdapterTag() {
        setAdapterTag(null);
    }

    public void openMarketAnalysis() {
        adapter.openMarketAnalysis(null);
    }

    @Override
    public void onSelected(String value) {
    }

    public String getPageUrlWithParams(String key, Map<String, String> map) {
        return adapter.getPageUrlWithParams(key, map);
    }

    public void setAdapterTag(String last) {
        adapter.setAdapterTag(last);
    }

    public void openNcItemInfo(String ehid) {
        Map<String, String> map = new HashMap<>();
        map.put("ehid", ehid);
        adapter.newEvent("nc_item_info").setExtra(Boolean.TRUE).setOption(true).setParams(map).start();
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void initSlidingMenu() {
        // Builds the menu from this activity; subclasses that want a sliding menu must call this
        // before using slidingMenu.
        slidingMenu = SlidingMenuBuilder.buildMenu(getActivity());
    }

    public void setAdapterKey(String key) {
        adapter.setAdapterKey(key);
    }

    /**
     * Back handling belongs entirely to the adapter; the superclass behaviour is not invoked, so
     * the screen closes only if the adapter finishes it.
     */
    @Override
    public void onBackPressed() {
        adapter.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.onConfigChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registered back callback goes to goBack, which calls onBackPressed, so both routes
        // end in the adapter's handler.
        AndroidUtils.registerBackCallback(this, this::goBack);
        adapter.onCreate(savedInstanceState);
        // Restoring the page history runs before the campaign check returns, so every screen gets
        // its history whether it tracks campaigns or not.
        restorePreInfo(getIntent());

        if (!isCampaignTrackable()) {
            return;
        }

        // track the campaign parameters of a deep link
        Uri uri = getIntent().getData();
        if (uri != null) {
            String source = uri.getQueryParameter("utm_source");
            String medium = uri.getQueryParameter("utm_medium");
            String campaign = uri.getQueryParameter("utm_campaign");
            String term = uri.getQueryParameter("utm_term");
            String content = uri.getQueryParameter("utm_content");

            // A campaign event needs utm_source, utm_medium and utm_campaign; utm_term and
            // utm_content are passed along even when null.
            if (!StringUtils.isEmpty(source) && !StringUtils.isEmpty(medium) && !StringUtils.isEmpty(campaign)) {
                sendAnalyticsEvent(createAdapterEvent("campaign_details")
                        .setCampaign(source, medium, campaign, term, content));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is torn down first, then the controller's listener is removed from the
        // LocationManager, and the superclass runs last.
        adapter.destroy();
        LocationController controller = locationController;
        if (controller != null) {
            controller.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        adapter.onNewIntent(intent);
        restorePreInfo(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so realtime messages reach the screen only
        // while it is in the foreground; the receiver must have been registered there first.
        unregisterReceiver(rmsgReceiver);
        adapter.pause();
    }

    @Override
    public void onRequestFailed(ApiResult result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        adapter.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
    }

    /**
     * Errors thrown while the superclass restores state are logged by message and ignored, so the
     * screen keeps going with whatever state was restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED restricts the broadcast to senders inside this app, such as
        // RmsgService.
        AndroidUtils.registerActivityReceiver(this, rmsgReceiver, new IntentFilter(RmsgService.INTERNAL_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
        adapter.resume();
    }

    @Override
    public void onStart() {
        // An exception from the superclass start is only logged, and the adapter still receives
        // its start call.
        try {
            super.onStart();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        adapter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasWindowFocus());
        adapter.onWindowFocus(hasFocus);
    }

    public MainApplication getMyApplication() {
        return (MainApplication) getApplication();
    }

    /**
     * Applies the status bar and toolbar style once the content view is set.
     */
    public void applyWindowStyle() {
        // These three screens keep their own window look and are left untouched.
        if (this instanceof StartActivity || this instanceof GuidePagerActivity || this instanceof IntroActivity) {
            return;
        }

        if (!AndroidUtils.isCompatible()) {
            return;
        }
        // The main page only gets a transparent status bar. It returns before stopLocationUpdates.
        if (this instanceof MainPageActivity) {
            AndroidUtils.makeStatusBarTransparent(this);
            return;
        }
        stopLocationUpdates();

        try {
            // Map screens hide the toolbar header and show only the logo over a transparent status
            // bar.
            if (this instanceof SellLocationGroupItemMapActivity
                    || this instanceof ItemNearLsMapActivity
                    || this instanceof GroupItemMapActivity
                    || this instanceof SellSingleItemMapActivity) {

                ToolbarHelper th = new ToolbarHelper(getActivity());
                th.hideHeader();
                th.showLogo();
                AndroidUtils.makeStatusBarTransparent(this);
            } else {
                new ToolbarHelper(getActivity()).showLogo();
                AndroidUtils.makeStatusBarTransparent(this);

                // These input-heavy screens also resize their layout when the soft keyboard opens.
                if (this instanceof Post2Activity3 || this instanceof Post2Activity4
                        || this instanceof PostApi2Activity2 || this instanceof ProposalActivity
                        || this instanceof ChatActivity2) {
                    SoftKeyboardResizer.attach(this);
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    public void sendWindowEvent() {
        adapter.sendWindowEvent();
    }

    /**
     * Returns an empty map when no member is known; otherwise the only entry is "member_id".
     */
    public Map<String, String> getMemberParams() {
        Map<String, String> map = new HashMap<>();
        Member member = getMember();
        if (member != null) {
            map.put("member_id", String.valueOf(member.getId()));
        }
        return map;
    }

    public void sendTagEvent(String value) {
        adapter.sendTagEvent(value);
    }

    public void openRentPlanPage() {
        adapter.openRentPlanPage();
    }

    @Override
    public void onError(String message, String requestType) {
    }

    public AppDatabaseHelper getMdHelper() {
        // Returns the database helper through its getInstance factory for this context.
        return AppDatabaseHelper.getInstance(this);
    }

    public void shareItems(List<Item> items, ActivityAdapter.ShareFrom shareFrom) {
        adapter.shareItems(items, shareFrom);
    }

    public void sendResumeEvent() {
        adapter.sendResumeEvent();
    }

    public Location getLastLocation() {
        return adapter.getLastLocation();
    }

    public void shareNcItems(List<NcItem> items, ActivityAdapter.ShareFrom shareFrom) {
        adapter.shareNcItems(items, shareFrom);
    }

    public void confirmLogout() {
        adapter.confirmLogout();
    }

    /**
     * Both setContentView overloads re-apply the window style after the layout is set, because the
     * toolbar helper needs the views that the layout provides.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        applyWindowStyle();
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityWithInfo(intent, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityResultWithInfo(intent, requestCode, null);
    }

    public FavoriteTracker createFavoriteTracker() {
        return new FavoriteTracker();
    }

    public void showPermissionDialog() {
        // This dialog cannot be cancelled either; its single button only dismisses the loading
        // dialog and leaves the screen open.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(2131951760)
                .setMessage(2131951759)
                .setNeutralButton(2131951762, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.this.dismissLoadingDialog();
                    }
                }).show();
    }

    public void sendOpenEvent() {
        adapter.sendOpenEvent();
    }

    public Member getMember() {
        return adapter.getMember();
    }

    public void openNewsLink(String en) {
        adapter.openNewsLink(en);
    }

    public void sendStartEvent() {
        adapter.sendStartEvent();
    }

    /**
     * Matches on the class name of each entry against the name's class string and returns the
     * first hit, or null on an empty history.
     */
    public IActivityInfoProvider.ActivityPageInfo findPageInfo(IActivityInfoProvider.ActivityPageInfo.ActivityName actName) {
        List<IActivityInfoProvider.ActivityPageInfo> infos = pageInfos;
        if (infos != null && !infos.isEmpty()) {
            for (IActivityInfoProvider.ActivityPageInfo pageInfo : pageInfos) {
                if (pageInfo.getClass().getName().equals(actName.activityVoClassName)) {
                    return pageInfo;
                }
            }
        }
        return null;
    }

    public void requestAction(String hid, int mode, ItemActionManager.ModeCallback callback) {
        adapter.requestAction(hid, mode, callback);
    }

    public void sendVisitEvent() {
        adapter.sendVisitEvent();
    }

    public IActivityInfoProvider.ActivityPageInfo getLastPageInfo() {
        List<IActivityInfoProvider.ActivityPageInfo> infos = pageInfos;
        if (infos != null && !infos.isEmpty()) {
            return pageInfos.get(pageInfos.size() - 1);
        }
        return null;
    }

    public void requestActionWithRunnable(String hid, String message, String title, Runnable runnable,
            ItemActionManager.ModeCallback callback) {
        adapter.requestActionWithRunnable(hid, message, title, runnable, callback);
    }

    public void requestMediaPermissionsWithCode(Integer index) {
        adapter.requestMediaPermissionsWithCode(index);
    }

    @Override
    public void onNotifListChanged(Intent intent) {
    }

    public ItemActionManager.ActionState getActionState() {
        return adapter.getActionState();
    }

    public void shareMemberItems() {
        adapter.shareMemberItems();
    }

    public void sendLeaveEvent() {
        adapter.sendLeaveEvent();
    }

    public ActivityAdapter.ItemTracker getAdapterTracker() {
        return adapter.getAdapterTracker();
    }

    public void showShortToast(String query) {
        adapter.showShortToast(query);
    }

    public void openPageWithFlag(String name, String url, boolean isOptional) {
        openPageInternal(name, url, isOptional, null);
    }

    public ActivityAdapter.PushMessageBuilder createAdapterEvent(String action) {
        return adapter.createAdapterEvent(action);
    }

    public void callPhoneNumbers(List<String> query) {
        // Starts the contact call with every other argument null; see the overload chain that
        // begins at callContact.
        callContact(query, null, null, null, null);
    }

    public void openPageInternal(String name, String url, boolean isOptional, String from) {
        adapter.openPage(name, url, isOptional, from);
    }

    @Override
    public void onRestoreInstanceState(Bundle state, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(state, persistentState);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyWindowStyle();
    }

    public boolean isDebugBuild() {
        return adapter.isDebugBuild();
    }

    public boolean isOpenedByLinkOrFunc() {
        return adapter.isOpenedByLinkOrFunc();
    }

    public boolean isRepeatedTap() {
        return adapter.isRepeatedTap();
    }

    public boolean hasLoggedInMember() {
        return adapter.hasLoggedInMember();
    }

    public boolean isLocationOn() {
        return adapter.isLocationOn();
    }

    public boolean isPublishingMember() {
        return adapter.isPublishingMember();
    }

    public boolean hasCallPermission() {
        return adapter.hasCallPermission();
    }

    public boolean hasMediaPermissions() {
        return adapter.hasMediaPermissions();
    }

    public boolean hasLocationPermission() {
        return adapter.hasLocationPermission();
    }

    public boolean hasDisplayCutout() {
        return adapter.hasDisplayCutout();
    }

    public boolean isMemberLoggedIn() {
        return adapter.isMemberLoggedIn();
    }

    public void showLoadingDialog(String message) {
        adapter.showLoadingDialog(message);
    }

    public void sendPageEventPair(String objind, String event) {
        adapter.sendPageEventPair(objind, event);
    }

    public void showLongToast(String message) {
        adapter.showLongToast(message);
    }

    public void clearAdapterState() {
        adapter.clearAdapterState();
    }

    public void requestRmsgSignup(RmsgManager.SignupCallback callback) {
        adapter.requestRmsgSignup(callback);
    }

    public void showLocationPermissionDialog() {
        adapter.showLocationPermissionDialog();
    }

    public void confirmAction(String message, String title, String cancelText, Runnable task, LocalMessageHub hub) {
        adapter.confirmAction(message, title, cancelText, task, hub);
    }

    public void showFavoriteAddedDialog(String hid, String fromId, String fromType, Runnable runnable, LocalMessageHub hub) {
        adapter.showFavoriteAddedDialog(hid, fromId, fromType, runnable, hub);
    }

    public void rebuildScreen(boolean reload) {
        adapter.rebuildScreen(reload);
    }

    public void resumePendingFunc() {
        adapter.resumePendingFunc();
    }

    public void openQuotationListPage() {
        adapter.openQuotationListPage();
    }

    public int nextViewId() {
        // The platform hands out an id that does not clash with the ids built from layout
        // resources, which makes it suitable for views created in code.
        return View.generateViewId();
    }

    /**
     * Runs one locating round: startLocating resets the dialog flags, checkGpsPerms walks
     * permission and settings, and requestLocation serves the cached fix or listens to the best
     * provider. setActivity and setCallback must be called before use, since provider lookup, the
     * grant dialog and every result go through those fields.
     */
    public class LocationController {
        public LocationManager locationManager;
        public Location location;
        public LocationCallback callback;
        public BaseActivity activity;
        public boolean hasUpdated;
        /**
         * One-shot flag: when set, the next disabled provider triggers one silent recheck instead
         * of onProviderLost, and it is cleared again before that recheck and by onDialogClosed.
         */
        public boolean retryOnProviderDisabled;
        /**
         * True from onDialogShown until the dialog is closed or its settings button is pressed;
         * while true, startLocating and retryLocate do not ask for permission or a location again.
         */
        public boolean isDialogShowing;
        public boolean isFirstRequest;
        /**
         * Together with settingDialogShowed, this limits each dialog to one showing per round;
         * startLocating clears both flags.
         */
        public boolean permissionDialogShowed;
        public boolean settingDialogShowed;
        /**
         * With the default true, the listener unregisters after its first delivery, so
         * onLocationUpdated is reached only if this is set to false.
         */
        public boolean removeAfterUpdate = true;
        public final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                // The first fix after requestLocation is reported as the result and later fixes as
                // updates; for example, a cached fix gives onLocationResult, and a second provider
                // fix after that gives onLocationUpdated.
                location = newLocation;
                if (isFirstRequest) {
                    isFirstRequest = false;
                    callback.onLocationResult(location);
                } else {
                    hasUpdated = true;
                    callback.onLocationUpdated(location);
                }
                if (removeAfterUpdate) {
                    locationManager.removeUpdates(listener);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The stored fix is dropped whichever branch runs, so a stale position is not
                // reused after the provider goes away.
                location = null;
                if (retryOnProviderDisabled) {
                    retryOnProviderDisabled = false;
                    // Rechecks without showing dialogs; on failure the round ends through
                    // onDialogClosed, which also tells the callback.
                    if (!checkGpsPerms(false)) {
                        onDialogClosed();
                        return;
                    }
                    requestLocation();
                    return;
                }
                callback.onProviderLost();
            }

            @Override
            public void onProviderEnabled(String provider) {
                logger.debug(String.format(">>> onProviderEnabled: >>>provider: %s<<<", provider));
                // Goes through the activity's attached controller rather than this instance.
                locationControllerOf(BaseActivity.this).requestLocation();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LocationListener.super.onStatusChanged(provider, status, extras);
            }
        };

        public final void showEnableLocationDialog() {
            // The dialog is shown at most once per round; further calls return until startLocating
            // resets the flag.
            if (settingDialogShowed) {
                return;
            }
            settingDialogShowed = true;
            final BaseActivity owner = BaseActivity.this;
            AlertDialog dialog = AndroidUtils.createTitledMessageDialog(owner,
                    "\u5141\u8a31\u7bc4\u4f8bApp\u8a2a\u554f\u60a8\u7684\u4f4d\u7f6e",
                    "\u8acb\u554f\u60a8\u662f\u5426\u5141\u8a31\u7bc4\u4f8bApp\u4f7f\u7528\u73fe\u5728\u4f4d\u7f6e\uff0c\u6211\u5011\u80fd\u66f4\u6e96\u78ba\u5730\u70ba\u60a8\u63d0\u4f9b\u7269\u4ef6\u3002")
                    .setNegativeButton("\u53bb\u8a2d\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // The settings button dismisses rather than cancels, so the cancel
                            // listener, and with it onDialogClosed, does not run; isDialogShowing
                            // is therefore cleared by hand here.
                            callback.onSettingsOpened();
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            owner.startActivity(intent);
                            di.dismiss();
                            isDialogShowing = false;
                        }
                    }).setPositiveButton("\u95dc\u9589", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Cancelling, unlike dismissing, fires the cancel listener set below,
                            // which closes the round through onDialogClosed.
                            di.cancel();
                        }
                    }).create();
            AndroidUtils.styleDialogAll(owner, dialog, Color.parseColor("#FF7D0A"), null, Color.parseColor("#FF7D0A"),
                    null, false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    onDialogClosed();
                }
            });
            dialog.show();
            // The dialog is marked as showing only after it appears, which is what holds back
            // further permission requests from startLocating and retryLocate.
            onDialogShown();
        }

        public final void showGrantPermissionDialog() {
            if (permissionDialogShowed) {
                return;
            }
            permissionDialogShowed = true;
            // Built on the activity field rather than BaseActivity.this, so setActivity must have
            // run first.
            AlertDialog dialog = AndroidUtils.createTitledMessageDialog(activity,
                    "\u7121\u6cd5\u53d6\u5f97\u4f4d\u7f6e\u8cc7\u8a0a",
                    "\u60a8\u5fc5\u9808\u5141\u8a31\u61c9\u7528\u7a0b\u5f0f\u53d6\u5f97\u60a8\u7684\u4f4d\u7f6e\u8cc7\u8a0a")
                    .setNegativeButton("\u53bb\u8a2d\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            callback.onSettingsOpened();
                            // Opens the system details page for this app's own package, where
                            // location permission can be granted by hand.
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", BaseActivity.this.getPackageName(), null));
                            BaseActivity.this.startActivity(intent);
                            di.dismiss();
                            isDialogShowing = false;
                        }
                    }).setPositiveButton("\u95dc\u9589", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.cancel();
                        }
                    }).create();
            AndroidUtils.styleDialogAll(activity, dialog, Color.parseColor("#FF7D0A"), null, Color.parseColor("#FF7D0A"),
                    null, false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    onDialogClosed();
                }
            });
            dialog.show();
            onDialogShown();
        }

        public final boolean checkSystemLocationable(boolean showSettingDialog) {
            // Checks settings and providers but not permission; with permission held, an empty
            // list of enabled providers also counts as unavailable.
            boolean locationable = BaseActivity.this.isLocationAvailable(false);
            logger.debug(String.format(">>> checkSystemLocationable: isSystemLocationable>>>%s<<<", locationable));
            if (!locationable) {
                logger.debug(String.format(">>> checkSystemLocationable: isNeedShowSettingDialog>>>%s<<<, isEnableSystemLocationSettingDialogShowed: %s",
                        showSettingDialog, settingDialogShowed));
                if (showSettingDialog && !settingDialogShowed) {
                    showEnableLocationDialog();
                }
                return false;
            }
            return true;
        }

        public void startLocating() {
            // Clearing both flags lets each dialog appear once more in the new round.
            permissionDialogShowed = false;
            settingDialogShowed = false;
            if (!checkGpsPerms(true) && !isDialogShowing) {
                BaseActivity.this.requestGpsPermission();
            }
        }

        /**
         * Returns the enabled provider whose last known location is the most accurate.
         */
        public final String getBestLocationProvider() {
            // Lower accuracy values mean a tighter radius, so the smallest one wins. For example,
            // gps at 20 m beats network at 500 m. Providers without a last known fix are skipped,
            // and null comes back when none has one.
            LocationManager manager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);
            logger.debug(String.format(">>> getBestLocationProvider: >>>%s<<<", providers));
            String target = null;
            Location best = null;
            for (String provider : providers) {
                Location lastKnownLocation = manager.getLastKnownLocation(provider);
                if (lastKnownLocation == null) {
                    continue;
                }
                if (best == null || lastKnownLocation.getAccuracy() < best.getAccuracy()) {
                    target = provider;
                    best = lastKnownLocation;
                }
                logger.debug(String.format(">>> getBestLocationProvider: >>>target: %s, provider: %s, best.getAccuracy(): %s, l.getAccuracy(): %s, best: %s, l: %s<<<",
                        target, provider, best.getAccuracy(), lastKnownLocation.getAccuracy(), best, lastKnownLocation));
            }
            logger.debug(String.format(">>> getBestLocationProvider: >>>%s<<<", target));
            return target;
        }

        public final boolean checkGpsPerms(boolean showDialog) {
            // With permission held and location available, this starts a request and returns true;
            // with location unavailable it may show the settings dialog and returns false.
            if (BaseActivity.this.hasGpsPermission()) {
                if (checkSystemLocationable(showDialog)) {
                    requestLocation();
                    return true;
                }
                return false;
            }
            if (showDialog) {
                boolean fineDenied = !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION");
                boolean coarseDenied = !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION");
                // Both rationale checks returning false is taken to mean the user refused twice.
                // The first time, the grant dialog is shown; once it has been shown this round,
                // the callback gets a null result instead.
                boolean isDeniedTwice = fineDenied && coarseDenied;
                logger.debug(String.format(">>> onGpsPerms: isDenyedTwice>>>%s<<<, , isDenyedTwice1: %s, isDenyedTwice2: %s",
                        isDeniedTwice, fineDenied, coarseDenied));
                if (isDeniedTwice) {
                    if (permissionDialogShowed) {
                        callback.onLocationResult(null);
                    } else {
                        showGrantPermissionDialog();
                    }
                    return false;
                }
                if (!permissionDialogShowed) {
                    BaseActivity.this.requestGpsPermission();
                }
                return false;
            }
            // Without permission and without dialogs, this only reports whether the system
            // location is available and does not request a fix.
            return checkSystemLocationable(showDialog);
        }

        public void stopListening() {
            LocationManager manager = locationManager;
            if (manager != null && listener != null) {
                manager.removeUpdates(listener);
            }
        }

        public void retryLocate(boolean retry) {
            // Requests a location only when the checks failed, no dialog is showing, and the
            // caller asked for a retry.
            if (!checkGpsPerms(true) && !isDialogShowing && retry) {
                requestLocation();
            }
        }

        /**
         * Uses the cached location if there is one, else listens to the best provider.
         */
        public final void requestLocation() {
            // Marks the next delivery as the first one, so the listener reports it through
            // onLocationResult.
            isFirstRequest = true;
            if (locationManager == null) {
                locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
            }
            Location lastLocation = BaseActivity.this.getLastLocation();
            // A cached fix from the adapter is delivered straight through the listener, and no
            // provider is asked for updates.
            if (lastLocation != null) {
                listener.onLocationChanged(lastLocation);
                return;
            }
            String provider = getBestLocationProvider();
            if (provider == null) {
                callback.onLocationResult(null);
                return;
            }
            // Updates come at most every 15 000 ms and only after a move of at least 100 m.
            locationManager.requestLocationUpdates(provider, 15000L, 100.0F, listener);
        }

        public final void onDialogClosed() {
            // Also disarms the one-shot provider retry, so closing a dialog ends the round.
            isDialogShowing = false;
            retryOnProviderDisabled = false;
            callback.onDialogClosed();
        }

        public final void onDialogShown() {
            isDialogShowing = true;
            callback.onDialogShown();
        }

        public void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        public void setCallback(LocationCallback callback) {
            this.callback = callback;
        }
    }

    /** Leaves the screen without the adapter's transition notice. */
    public void finishWithoutNotify() {
        finishAndNotify(false);
    }

    public void markPriceCutPushesRead() {
        adapter.markPriceCutPushesRead();
    }

    public ClickTracker createClickTracker() {
        return new ClickTracker();
    }

    /** Reports the result list's item clicks, list views and map opens, each with its list mode. */
    public class ClickTracker {
        /**
         * Event names are the list mode appended to a fixed prefix, for example "item_click_" +
         * "map" gives "item_click_map".
         */
        public void trackItemClick(String listMode) {
            trackEvent("item_click_" + listMode);
        }

        public void trackListShown(String listMode) {
            trackEvent("list_shown_" + listMode);
        }

        public void trackMapOpen() {
            trackEvent("map_open");
        }
    }

    /** Opens an app function by its action name: forAction(action).withParams(params).open(). */
    public final PageRouter pageRouter = new PageRouter();

    public class PageRouter {
        public Route forAction(String action) {
            return new Route(action);
        }
    }

    public class Route {
        public final String action;
        public boolean autoLogin;
        public Boolean login;
        /**
         * Raw map type; withParams swaps in a fresh copy rather than holding on to the caller's
         * map.
         */
        public Map params = new HashMap();

        public Route(String action) {
            this.action = action;
        }

        /** The action may carry an app-link login token in its params, which logs the member in first. */
        public Route withAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        /** The action needs a member: without one, the login opens first and the action goes on after it. */
        public Route withLogin(Boolean login) {
            this.login = login;
            return this;
        }

        public Route withParams(Map params) {
            // Copies the caller's map, so later edits to it do not change this route; null becomes
            // an empty map.
            this.params = params == null ? new HashMap() : new HashMap(params);
            return this;
        }

        public void open() {
            // Only an explicit TRUE demands a login; null counts as no. Logged out with login
            // required: without auto-login, or without pending params, the login runs first with
            // the action as both key and function; with auto-login and pending params, the action
            // runs directly.
            if (Boolean.TRUE.equals(login) && !new MemberManager(BaseActivity.this).isLoggedIn()
                    && !(autoLogin && adapter.hasPendingParams(params))) {
                adapter.runFuncAfterLogin(action, action, params);
            } else {
                adapter.runFunc(action, params);
            }
        }
    }

    /**
     * Sends the add-to-favorite and navigation events of the pages that track them.
     */
    public class FavoriteTracker {
        /**
         * Stays null on screens outside the four checked below, and then every send method does
         * nothing.
         */
        public String pageName;

        public FavoriteTracker() {
            if (BaseActivity.this instanceof MainPageActivity) {
                pageName = "home_page";
            } else if (BaseActivity.this instanceof SellItemListActivity3) {
                pageName = "sell_item_list_regular";
            } else if (BaseActivity.this instanceof ItemMapSearchActivity) {
                pageName = "sell_item_list_map";
            } else if (BaseActivity.this instanceof SellItemDetailActivity3) {
                pageName = "sell_item_detail";
            }
        }

        public void trackFavorite(Item item) {
            trackFavoriteFromList(item, null);
        }

        /**
         * A null isMap leaves out the list type; true marks the map list and false the regular
         * list.
         */
        public void trackFavoriteFromList(Item item, Boolean isMap) {
            if (item != null && !StringUtils.isEmpty(pageName)) {
                sendAddFavorite(item.getObjind(), item.getFromType(), isMap);
            }
        }

        public final void sendAddFavorite(String objind, String fromType, Boolean isMap) {
            // Only items whose objind is "S", in any letter case, are reported.
            if ("S".equalsIgnoreCase(objind) && !StringUtils.isEmpty(pageName)) {
                Map<String, String> params = BaseActivity.this.getMemberParams();
                ActivityAdapter.PushMessageBuilder builder = BaseActivity.this.createAdapterEvent(EventNames.ADD_TO_FAVORITE);
                if (StringUtils.isNotEmpty(fromType)) {
                    builder.setFromType(fromType);
                }
                if (isMap != null) {
                    builder.setListType(isMap.booleanValue() ? "sell_map_list" : "sell_regular_list");
                }
                BaseActivity activity = BaseActivity.this;
                activity.sendAnalyticsEvent(builder
                        .setFavorite(pageName, "sell_add_favorite", params));
            }
        }

        public void sendGoMapSearch() {
            if (StringUtils.isEmpty(pageName)) {
                return;
            }
            BaseActivity activity = BaseActivity.this;
            activity.sendAnalyticsEvent(activity.createAdapterEvent(EventNames.SELECT_CONTENT)
                    .setNavigation(pageName, "go_map_search", null, null, null, BaseActivity.this.getMemberParams()));
        }

        public void sendGoSellItem(String label) {
            if (StringUtils.isEmpty(pageName)) {
                return;
            }
            BaseActivity activity = BaseActivity.this;
            activity.sendAnalyticsEvent(activity.createAdapterEvent(EventNames.SELECT_CONTENT)
                    .setNavigation(pageName, "go_sell_item", label, null, null, BaseActivity.this.getMemberParams()));
        }

        public void sendPageAction(String label) {
            if (StringUtils.isEmpty(pageName)) {
                return;
            }
            BaseActivity activity = BaseActivity.this;
            // Unlike the other navigation events, the page name goes in the second slot here and
            // the first slot is null.
            activity.sendAnalyticsEvent(activity.createAdapterEvent(EventNames.PAGE_ACTION)
                    .setNavigation(null, pageName, label, null, null, BaseActivity.this.getMemberParams()));
        }
    }

    /**
     * The controller uses only the six methods declared here; the LocationListener method it
     * implements is left empty. Per requestLocation call, onLocationResult comes first, at most
     * once, and any later fixes arrive through onLocationUpdated.
     */
    public abstract class LocationCallback implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        }

        public abstract void onLocationResult(Location location);

        public abstract void onLocationUpdated(Location location);

        public abstract void onSettingsOpened();

        public abstract void onProviderLost();

        public abstract void onDialogClosed();

        public abstract void onDialogShown();
    }
}
