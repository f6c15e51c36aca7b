/*
 * Base activity that hands almost all of its screen services to one ActivityAdapter built around
 * this instance, including loading dialogs, toasts, permission checks, analytics, favorites, item
 * requests and page transitions. The adapter is created with the activity and receives the base
 * context only in attachBaseContext, after super has set it. Launches and finishes go through
 * overrides that call the framework first and then apply an adapter transition. Each
 * setContentView is followed by applyWindowStyle. logBehavior is the one method that builds and
 * starts a request itself, and the empty callback overrides ignore their events unless a subclass
 * overrides them.
 */
package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.mgr.ItemInquiryManager;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterActivity extends BaseActivity {

    /**
     * Named after the runtime class through getClass(), so a subclass logs under its own name.
     */
    public final Logger logger8 = LoggerFactory.getLogger(getClass());

    /**
     * Created during construction, before attachBaseContext runs, so at that point the activity it
     * holds has no base context yet.
     */
    public ActivityAdapter adapter8 = new ActivityAdapter(this);

    @Override
    public String getAppVersionName() {
        return adapter8.getAppVersionName();
    }

    @Override
    public boolean hasCallPermission() {
        return adapter8.hasCallPermission();
    }

    @Override
    public boolean hasLocationPermission() {
        return adapter8.hasLocationPermission();
    }

    @Override
    public void showDefaultLoadingDialog() {
        adapter8.showDefaultLoadingDialog();
    }

    @Override
    public void logAnalyticsEvent(String event) {
        adapter8.logAnalyticsEvent(event);
    }

    @Override
    public boolean isDebugBuild() {
        return adapter8.isDebugBuild();
    }

    @Override
    public void showLoadingDialog(String message) {
        adapter8.showLoadingDialog(message);
    }

    @Override
    public void sendPageEventPair(String objind, String event) {
        adapter8.sendPageEventPair(objind, event);
    }

    @Override
    public void addFavorite(final String hid, String fromId, String fromType, FavMgr.FavAddCallback favAddCallback) {
        adapter8.addFavorite(hid, fromId, fromType, favAddCallback);
    }

    @Override
    public boolean isOpenedByLinkOrFunc() {
        return adapter8.isOpenedByLinkOrFunc();
    }

    @Override
    public boolean isRepeatedTap() {
        return adapter8.isRepeatedTap();
    }

    @Override
    public void clearAdapterState() {
        adapter8.clearAdapterState();
    }

    @Override
    public void showLongToast(String message) {
        adapter8.showLongToast(message);
    }

    @Override
    public boolean isMemberLoggedIn() {
        return adapter8.isMemberLoggedIn();
    }

    @Override
    public void showShortToast(String message) {
        adapter8.showShortToast(message);
    }

    @Override
    public void requestRmsgSignup(RmsgManager.SignupCallback signupCallback) {
        adapter8.requestRmsgSignup(signupCallback);
    }

    @Override
    public boolean hasLoggedInMember() {
        return adapter8.hasLoggedInMember();
    }

    /**
     * Calls super.startActivity directly and so bypasses this class's startActivity override,
     * which means applyStartTransition does not also run.
     */
    @Override
    public void startActivityOptional(Intent intent, final boolean isOptional) {
        // The transition is applied after the launch so it animates into the new activity.
        // isOptional picks the adapter's variant, otherwise the default one.
        super.startActivity(intent);
        if (isOptional)
            adapter8.applyTransition(isOptional);
        else
            adapter8.applyDefaultTransition();
    }

    public void saveSettings(String key, Long value, final boolean notify) {
        adapter8.saveSettings(key, value, notify);
    }

    public int getPageCount() {
        return adapter8.getPageCount();
    }

    public int getCurrentPage() {
        return adapter8.getCurrentPage();
    }

    /**
     * Delegates to a static ActivityAdapter method rather than to the adapter8 instance.
     */
    @Override
    public String resolveAdapterName(String defaultName) {
        return ActivityAdapter.resolveAdapterName(defaultName);
    }

    public void setUserId(Long userId) {
        adapter8.setUserId(userId);
    }

    @Override
    public void dismissLoadingDialog() {
        adapter8.dismissLoadingDialog();
    }

    /**
     * Empty, so visibility changes are ignored unless a subclass overrides this.
     */
    @Override
    public void onVisibilityChanged(boolean shown) {
    }

    @Override
    public void openInBrowser(String searchText) {
        adapter8.openInBrowser(searchText);
    }

    /**
     * Returns this activity itself, and getContext below does the same.
     */
    @Override
    public AdapterActivity getActivity() {
        return this;
    }

    @Override
    public void onMediaPermissionResult(boolean resultHandled) {
    }

    public Map<String, Object> getAdapterParams() { // getParams() is ContextWrapper's own name on API 35
        return adapter8.getParams();
    }

    @Override
    public int dpToPx(float dp) {
        return adapter8.dpToPx(dp);
    }

    @Override
    public void refreshLocation(boolean retry) {
    }

    public void submitItem(Long hid, String reason, String content, String name, String mobile, String fromType, String fromId, ItemInquiryManager.ReportCallback reportCallback) {
        adapter8.submitItem(hid, reason, content, name, mobile, fromType, fromId, reportCallback);
    }

    /**
     * super runs first so the activity's base context is set before the adapter is handed newBase.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        adapter8.attachBaseContext(newBase);
    }

    @Override
    public void stopLocationUpdates() {
        adapter8.stopLocationUpdates();
    }

    public void setParams(Map<String, Object> params) {
        adapter8.setParams(params);
    }

    @Override
    public void showConnectionError() {
        adapter8.showConnectionError();
    }

    public void requestData(final Map<String, Object> params, ItemInquiryManager.AdvanceContactCallback advanceContactCallback) {
        adapter8.requestData(params, advanceContactCallback);
    }

    public void requestItemAction(Long hid, Integer mode, String note, ItemActionManager.ModeCallback actionCallback) {
        adapter8.requestItemAction(hid, mode, note, actionCallback);
    }

    public void publishItems(Long hid, final List<Map<String, Object>> amounts, List<Map<String, Object>> items, ItemActionManager.AmountCallback callback) {
        adapter8.publishItems(hid, amounts, items, callback);
    }

    /**
     * Calls super.finish rather than this class's finish, so the exit transition is not applied
     * twice: with notify true the adapter's applyTransition(false) runs once, and with false no
     * transition is applied here.
     */
    @Override
    public void finishAndNotify(boolean notify) {
        super.finish();
        if (notify)
            adapter8.applyTransition(false);
    }

    @Override
    public void requestCallPermission() {
        adapter8.requestCallPermission();
    }

    public void saveItem(String title, String prop, String imageSize, String imagePos, Boolean forceBehave) {
        adapter8.saveItem(title, prop, imageSize, imagePos, forceBehave);
    }

    /**
     * Every plain finish() call applies the adapter's exit transition after the framework has
     * finished the activity.
     */
    @Override
    public void finish() {
        super.finish();
        adapter8.applyTransition(false);
    }

    public void showLoginPrompt(String title, String message, String loginText, String cancelText, Boolean cancelable, Boolean keep) {
        adapter8.showLoginPrompt(title, message, loginText, cancelText, cancelable, keep);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void setBadge(String key, final Integer count) {
        adapter8.setBadge(key, count);
    }

    @Override
    public void showLocationPermissionDialog() {
        adapter8.showLocationPermissionDialog();
    }

    public void sendFeedback(String category, String content, String contact, boolean sendApp) {
        adapter8.sendFeedback(category, content, contact, sendApp);
    }

    public void showError(String message) {
        adapter8.showError(message);
    }

    public void logEvent(final String event) {
        adapter8.logEvent(event);
    }

    /**
     * objind and hid go into the request only when non-empty, and StringUtils.isEmpty treats null
     * and "" alike, so logBehavior(path, "", "42") sends only {hid=42}.
     */
    public void logBehavior(String path, final String objind, final String hid) {
        final Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(objind))
            params.put("objind", objind);
        if (!StringUtils.isEmpty(hid))
            params.put("hid", hid);
        // The callback supplies this activity as the request context, and its failure and success
        // handlers both do nothing.
        new RequestTask(new RequestTask.RequestCallback() {
            @Override
            public Context getContext() {
                return AdapterActivity.this.getContext();
            }

            @Override
            public void onRequestFailed(ApiResult r) {
            }

            @Override
            public void onRequestSuccess(ApiResult r) {
            }
        }, "item.behavior.line", params).start();
        // The LINE link opens right after the request starts, without waiting for its result.
        openInBrowser(path);
    }

    public void trackReportPhone() {
        adapter8.trackReportPhone();
    }

    @Override
    public void onSelected(String value) {
    }

    public void setCategory(String value) {
        adapter8.setCategory(value);
    }

    public void filterItems(String publishUser, final Long category, final boolean relevance, final boolean notifyChanges) {
        adapter8.filterItems(publishUser, category, relevance, notifyChanges);
    }

    /**
     * super.onBackPressed is not called, so what Back does is decided by the adapter alone.
     */
    @Override
    public void onBackPressed() {
        adapter8.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter8.onConfigurationChanged(newConfig);
    }

    /**
     * Permission results are forwarded to the adapter without calling super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        adapter8.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The three request callbacks below are empty, so errors and results are ignored unless a
     * subclass overrides them.
     */
    @Override
    public void onError(String message, String requestType) {
    }

    @Override
    public void onRequestSuccess(ApiResult r) {
    }

    @Override
    public void onRequestFailed(ApiResult r) {
    }

    /**
     * Exceptions from restoring saved state are caught and logged by message, so the activity
     * keeps starting with whatever state was restored instead of crashing.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            logger8.error(e.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasWindowFocus());
        adapter8.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns at once when AndroidUtils.isCompatible() is false. Otherwise it stops location
     * updates, shows the toolbar logo, hides the header on SellItemDetailActivity3 and
     * RentItemDetailActivity3 screens, and makes the status bar transparent. Any exception is
     * logged, and the steps after it are skipped.
     */
    @Override
    public void applyWindowStyle() {
        if(!AndroidUtils.isCompatible())return;
        stopLocationUpdates();
        try {
            ToolbarHelper toolBarHelper = new ToolbarHelper(getActivity());
            toolBarHelper.showLogo();
            if (this instanceof SellItemDetailActivity3 || this instanceof RentItemDetailActivity3) {
                toolBarHelper.hideHeader();
            }
            AndroidUtils.makeStatusBarTransparent(this);
        } catch (Exception e) {
            logger8.error(e.getMessage());
        }
    }

    public void trackItemAction(final String objind, final String label, String position, final Long value) {
        adapter8.trackItemAction(objind, label, position, value);
    }

    @Override
    public void shareText(String name) {
        adapter8.shareText(name);
    }

    public void searchItems(String sitemCode, final Long hid, String keyword, ItemActionManager.UpdateCallback updateCallback) {
        adapter8.searchItems(sitemCode, hid, keyword, updateCallback);
    }

    public int getPendingCount() {
        return adapter8.getPendingCount();
    }

    /**
     * applyWindowStyle runs after super so its work happens on the newly set layout; the View
     * overload below follows the same order.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyWindowStyle();
    }

    /**
     * The start transition is applied after the launch, and startActivityForResult below does the
     * same.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        adapter8.applyStartTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        adapter8.applyStartTransition();
    }

    @Override
    public Member getMember() {
        return adapter8.getMember();
    }

    @Override
    public void confirmAction(String message, String title, String cancelText, Runnable task, LocalMessageHub messageHub) {
        adapter8.confirmAction(message, title, cancelText, task, messageHub);
    }

    /**
     * Empty, so notification list changes are ignored unless a subclass overrides this.
     */
    @Override
    public void onNotifListChanged(Intent intent) {
    }

    /**
     * Same guard as the one-argument overload, used for the variant that also restores persistable
     * state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            logger8.error(e.getMessage());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyWindowStyle();
    }
}
