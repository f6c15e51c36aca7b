/*
 * Tracks one screen's lifecycle in plain flags, and registers three app-internal broadcast
 * receivers in start that stop unregisters again, so the two calls have to alternate. App
 * functions go through runFunc, which first logs in by an app-link token when the params carry
 * one, and then through dispatchFunc. dispatchFunc hands the function to a FuncCallback screen, or
 * brings the main page forward with "act" and "params" extras that onNewIntent turns back into a
 * handleNavigation call. A member-only function waits in pendingFunc while the login opened under
 * REQUEST_LOGIN runs, and resumePendingFunc dispatches it afterwards. Page keys and site addresses
 * reach their screens through pagePath and pageClass, and events are assembled in a
 * PushMessageBuilder and handed to reportAnalyticsEvent.
 */
package com.zennotia.mobile.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.ItemAdActivity;
import com.zennotia.mobile.activity.ItemAdvActivity;
import com.zennotia.mobile.activity.LocalMessageHub;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.MemLoginActivity;
import com.zennotia.mobile.activity.MemSignupActivity;
import com.zennotia.mobile.activity.MortTrialActivity;
import com.zennotia.mobile.activity.PrivPolActivity;
import com.zennotia.mobile.activity.PtAdCentActivity;
import com.zennotia.mobile.activity.PtAdCentRentActivity;
import com.zennotia.mobile.activity.PtAdCentSellActivity;
import com.zennotia.mobile.activity.QuotActivity;
import com.zennotia.mobile.activity.RealpriceActivity;
import com.zennotia.mobile.activity.SellMktAnalyzeActivity;
import com.zennotia.mobile.activity.StartActivity;
import com.zennotia.mobile.activity.UserNeedsActivity;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.NcItem;
import com.zennotia.mobile.mgr.AppLinkRouter;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.mgr.ItemInquiryManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.NotifyManager;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.mgr.SrchMgr;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.MainApplication;
import app.util.AndroidUtils;
import badge.BadgeUtil;

/**
 * The helper each BaseActivity hands its common work to: page keys and app functions lead to
 * their screens, login and permission prompts, loading and message dialogs, calls and sharing,
 * and the analytics events the screens report (logged here; no analytics service is bundled).
 */
public class ActivityAdapter {

    /**
     * Shared by every instance. It receives the configuration and focus debug lines and each event
     * that reportAnalyticsEvent writes out.
     */
    public static final Logger log = LoggerFactory.getLogger(ActivityAdapter.class);

    /** Request code of the login that a member-only function waits for (see resumePendingFunc). */
    public static final int REQUEST_LOGIN = 1;
    /**
     * Answer code of requestMediaPermissions. onPermissionsResult passes the outcome to the
     * screen's onMediaPermissionResult whether it was granted or not.
     */
    public static final int REQUEST_PERMISSIONS = 9001;
    /**
     * Answer code of requestGpsPermission. onPermissionsResult refreshes the location only when
     * every requested permission was granted, and a denial does nothing.
     */
    public static final int REQUEST_LOCATION = 9002;
    /**
     * Answer code of requestCallPermission. onPermissionsResult acts only on the two codes above,
     * so a call-permission answer goes through it without any effect.
     */
    public static final int REQUEST_CALL = 9003;
    /** Taps closer together than this count as one. */
    public static final long CLICK_INTERVAL_MS = 500L;

    /**
     * getPermissions returns this array, and hasPermissions needs every entry granted, so the
     * media check fails as soon as either the camera or the storage permission is missing.
     */
    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * requestGpsPermission asks for both entries, but hasGpsPermission is satisfied by either one,
     * so holding only coarse location counts as having the location permission.
     */
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * A callback for a single chosen value, passed as a string.
     */
    public interface SelectionListener {
        void onSelected(String value);
    }

    public interface AdapterListener {
        /**
         * requestType names the request that failed, in the same way that sendFeedback reports its
         * result to the screen under "app.feedback.send".
         */
        void onError(String message, String requestType);

        void onNotifListChanged(Intent intent);
    }

    /** The main page: the adapter hands it the session, notification and install-code events. */
    public interface HostCallback {
        /**
         * The session of the main page is to be refreshed.
         */
        void onSessionRefresh();

        /**
         * The viewstate receiver in start calls this on the main page in place of the screen's
         * onNotifViewUpdate, so only one of the two handles each broadcast.
         */
        void onNotifStateUpdate(Intent intent);

        /**
         * Hands the main page an install code so that it can resolve the app link behind that
         * code.
         */
        void requestAppLink(String installCode);
    }

    /** A screen that opens app functions (favorites, home, item detail, map search) itself. */
    public interface FuncCallback {
        /**
         * Called by onNewIntent, dispatchFunc and handleInstallCode. Calls from onNewIntent and
         * dispatchFunc pass an empty map when there are no params.
         */
        void handleNavigation(String funcName, Map params);
    }

    /**
     * The constant's name becomes part of the share event, for example "share_favList" for a share
     * from the favorites list.
     */
    public enum ShareFrom {
        favList, itemDetail
    }

    /**
     * The screen that owns this adapter. Dialogs, intents, permissions and managers are all
     * created on it.
     */
    public final BaseActivity activity;
    /**
     * Set only by attach. isAttached treats a null value as not yet attached.
     */
    public Context baseContext;
    /**
     * Created lazily on the first showLoadingDialog and reused afterwards. It cannot be cancelled
     * by the user, so only dismissLoadingDialog (or destroy) removes it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Kept so that showRatingDialog can tell whether a rating dialog is already on screen.
     */
    public AlertDialog ratingDialog;
    /**
     * The elapsedRealtime, in milliseconds, of the last tap that was let through. Zero means no
     * tap has been accepted yet.
     */
    public long lastClickAt;
    /**
     * Set true by onCreate and false by destroy. isReady and isPrepared read it.
     */
    public boolean created;
    /**
     * Set by start and cleared by stop. isRunning and isVisible both return it.
     */
    public boolean started;
    /**
     * Set by resume and cleared by pause. isActive returns it.
     */
    public boolean resumed;
    /**
     * Loose screen settings written by saveSettings, saveItem and filterItems. setParams never
     * stores null here, so callers may use the map without a null check.
     */
    public Map<String, Object> params = new HashMap<>();
    /**
     * The function that runFuncAfterLogin keeps while its login runs. resumePendingFunc reads it
     * and then clears it.
     */
    public String pendingFunc;
    /**
     * Params that belong to pendingFunc and are always cleared together with it.
     */
    public Map pendingFuncParams;
    public String adapterTag;
    public String pageTag;
    public String adapterKey;
    public String category;
    /**
     * The chat room whose message was last cleared by clearMessageNotifLog. getCurrentPage looks
     * up its unread count.
     */
    public Long currentId;
    /**
     * The chat room that clearChatroomNotifLogs last cleared.
     */
    public Long lastId;
    public Long userId;
    public Object data;
    public int adapterCode;
    public boolean adapterFlag;
    /**
     * Every receiver that register added since the last stop. stop unregisters each of them and
     * then empties the list.
     */
    public final List<BroadcastReceiver> receivers = new ArrayList<>();

    /**
     * Only stores the screen. Nothing is registered until start runs.
     */
    public ActivityAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    // ---- lifecycle ----

    public void attach(Context context) {
        // The base context from the screen's attachBaseContext. It may arrive before onCreate.
        baseContext = context;
    }

    public void attachBaseContext(Context context) {
        // Delegates so that both lifecycle names lead to the same single assignment.
        attach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Only marks the screen as created. The saved state is left to the screen itself.
        created = true;
    }

    /** A main page opened with an app function ("act" and "params" extras) or an app link runs it. */
    public void onNewIntent(Intent intent) {
        // A null intent, or a screen that cannot navigate by itself, ends the call here.
        if (intent == null || !(activity instanceof FuncCallback)) {
            return;
        }
        // An "act" extra takes precedence over the intent's data, so a link is routed only when
        // there is no app function. route is null when AppLinkRouter gives no match.
        AppLinkRouter route = intent.hasExtra("act") ? null : AppLinkRouter.route(intent.getData());
        if (route != null) {
            ((FuncCallback) activity).handleNavigation(route.func.name(), route.params);
            // The link has been handled, so the extras are not looked at.
            return;
        }
        if (!intent.hasExtra("act")) {
            // Neither a routed link nor an app function was found, so nothing is opened.
            return;
        }
        // A missing or non-Map "params" extra becomes an empty HashMap, so handleNavigation always
        // receives a map.
        Serializable funcParams = intent.getSerializableExtra("params");
        ((FuncCallback) activity).handleNavigation(intent.getStringExtra("act"),
                funcParams instanceof Map ? (Map) funcParams : new HashMap());
    }

    /**
     * Each call registers three more receivers. Without a stop in between, every broadcast would
     * then reach each receiver twice.
     */
    public void start() {
        started = true;
        // The server's request for a rating. showRatingDialog itself keeps a second dialog from
        // opening.
        register("com.zennotia.acmn.net.brdcst.rating", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showRatingDialog();
            }
        });
        // A password change elsewhere wipes the stored member and restarts the app at the loading
        // screen, with all open screens closed.
        register("com.zennotia.mobile.service.brdcst.pwdch", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new MemberManager(activity).clearAllMemberData();
                activity.startActivity(StartActivity.createLoadingIntent(activity, true));
            }
        });
        // A change in notification state. The main page takes it through HostCallback, and any
        // other screen through onNotifViewUpdate.
        register("com.zennotia.mobile.service.brdcst.viewstate", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (activity instanceof HostCallback) {
                    ((HostCallback) activity).onNotifStateUpdate(intent);
                } else {
                    activity.onNotifViewUpdate(intent);
                }
            }
        });
    }

    /**
     * Not exported, so only broadcasts from this app reach the receiver. Keeping it in the list
     * lets stop unregister it later.
     */
    public void register(String action, BroadcastReceiver receiver) {
        AndroidUtils.registerActivityReceiver(activity, receiver, new IntentFilter(action),
                Context.RECEIVER_NOT_EXPORTED);
        receivers.add(receiver);
    }

    /**
     * Unregisters only what start registered since the last stop. Clearing the list keeps a later
     * stop from unregistering the same receiver twice.
     */
    public void stop() {
        started = false;
        for (BroadcastReceiver receiver : receivers) {
            activity.unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    /**
     * Only the flag changes here. Work on resume belongs to the screen.
     */
    public void resume() {
        resumed = true;
    }

    /**
     * Clears the flag that isActive reports.
     */
    public void pause() {
        resumed = false;
    }

    /**
     * Dismisses the loading dialog so that it does not outlive the screen's window, then marks the
     * screen as not created.
     */
    public void destroy() {
        dismissLoadingDialog();
        created = false;
    }

    /**
     * Back always closes the screen. Screens that need a different back behaviour handle it
     * themselves.
     */
    public void onBackPressed() {
        activity.finish();
    }

    /**
     * Configuration changes are only logged at debug level.
     */
    public void onConfigChanged(Configuration config) {
        log.debug("configuration: {}", config);
    }

    /**
     * Both names go to the same logging method.
     */
    public void onConfigurationChanged(Configuration config) {
        onConfigChanged(config);
    }

    /**
     * Focus changes are only logged.
     */
    public void onWindowFocus(boolean hasFocus) {
        log.debug("window focus: {}", hasFocus);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        onWindowFocus(hasFocus);
    }

    /**
     * A location answer counts only when every result is granted, and then the location is
     * refreshed with retry on. A denied location answer is dropped silently, while a media answer
     * always reaches the screen as true or false.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION && checkGrantResults(grantResults)) {
            activity.refreshLocation(true);
        } else if (requestCode == REQUEST_PERMISSIONS) {
            // requestMediaPermissions's camera and picture request answered: the screen goes on (opens its picker)
            activity.onMediaPermissionResult(checkGrantResults(grantResults));
        }
    }

    /**
     * The screen's own callback name delegates to onPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- transitions ----

    /** After a screen is started: the new one slides in from the left. */
    public void markStarted() {
        // The entering screen slides in from the left while the one left behind fades out. This
        // has to run right after startActivity or finish to affect that transition.
        activity.overridePendingTransition(R.anim.in_from_left, android.R.anim.fade_out);
    }

    public void applyStartTransition() {
        markStarted();
    }

    /** true after an optional start, false after a close: the screen slides out to the right. */
    public void markTransition(boolean isOptional) {
        // An optional start uses the same slide-in as markStarted.
        if (isOptional) {
            markStarted();
        } else {
            // A close: the returning screen fades in and the closing one slides out to the right.
            activity.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
        }
    }

    public void applyTransition(boolean isOptional) {
        // The same as markTransition, under a second name.
        markTransition(isOptional);
    }

    public void applyDefaultTransition() {
        // "Default" here means no animation at all, through clearTransition.
        clearTransition();
    }

    public void clearTransition() {
        // Zero for both resources turns off the enter and exit animations of the pending
        // transition.
        activity.overridePendingTransition(0, 0);
    }

    // ---- state ----

    public boolean isReady() {
        // True between onCreate and destroy.
        return created;
    }

    public boolean isPrepared() {
        // Also false while the screen is finishing, so a dialog or intent is not started on a
        // closing screen.
        return created && !activity.isFinishing();
    }

    public boolean isAttached() {
        // True once attach has stored a context.
        return baseContext != null;
    }

    public boolean isEnabled() {
        // False as soon as the screen has started to finish.
        return !activity.isFinishing();
    }

    public boolean isRunning() {
        // The started flag, between start and stop.
        return started;
    }

    public boolean isVisible() {
        // Reads the same flag as isRunning, so visibility here means started, not resumed.
        return started;
    }

    public boolean isActive() {
        // The resumed flag, between resume and pause.
        return resumed;
    }

    public boolean isLoaded() {
        // peekDecorView returns null until the window's view hierarchy exists, so this stays false
        // before the content has been created.
        return activity.getWindow() != null && activity.getWindow().peekDecorView() != null;
    }

    public boolean isIdle() {
        // Idle when no loading dialog has been created yet, or when the one that exists is hidden.
        return loadingDialog == null || !loadingDialog.isShowing();
    }

    /** Debug builds: web contents debugging, longer map timeouts, extra logs. */
    public boolean isDebugBuild() {
        // Checks the FLAG_DEBUGGABLE bit of the installed application's flags, which the build
        // type sets.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The screen was opened by a link or with an app function. */
    public boolean isOpenedByLinkOrFunc() {
        Intent intent = activity.getIntent();
        // The screen counts as opened by a link when its intent has a data URI, and as opened with
        // a function when it has an "act" extra.
        return intent != null && (intent.getData() != null || intent.hasExtra("act"));
    }

    /** A second tap within CLICK_INTERVAL_MS of the last one: the caller ignores it. */
    public boolean isRepeatedTap() {
        // elapsedRealtime is monotonic, so a change of the wall clock cannot make a tap look
        // repeated or early.
        long now = SystemClock.elapsedRealtime();
        // A rejected tap does not move lastClickAt, so the window is measured from the last
        // accepted tap. Example: accepted at 1000, taps at 1300 (rejected, 300 < 500) and 1600
        // (accepted, 600 >= 500).
        if (lastClickAt != 0 && now - lastClickAt < CLICK_INTERVAL_MS) {
            return true;
        }
        // Only an accepted tap is stored, which starts a new 500 ms window.
        lastClickAt = now;
        return false;
    }

    /** true when the tap may go ahead; a flag of false lets every tap through. */
    public boolean isTapAllowed(boolean flag) {
        // A false flag returns true at once, without calling isRepeatedTap, so lastClickAt is left
        // as it was.
        return !flag || !isRepeatedTap();
    }

    /** A member is logged in. */
    public boolean hasLoggedInMember() {
        // Reads the stored member through a fresh MemberManager on every call.
        return getMember() != null;
    }

    /** Location services are on (and may be used). */
    public boolean isLocationOn() {
        // Asks the screen with true as its argument.
        return activity.isLocationAvailable(true);
    }

    /** The member publishes listings (an agent): reservation notices concern them. */
    public boolean isPublishingMember() {
        // The decision is MemberManager's isPublishableMember.
        return new MemberManager(activity).isPublishableMember();
    }

    /**
     * Another name for hasLoggedInMember.
     */
    public boolean isMemberLoggedIn() {
        return hasLoggedInMember();
    }

    /** Phone calls may be placed. */
    public boolean hasCallPermission() {
        // Only CALL_PHONE is checked, as a single-entry call to hasPermissions.
        return hasPermissions(Manifest.permission.CALL_PHONE);
    }

    /** Camera and picture access are granted. */
    public boolean hasMediaPermissions() {
        // Both media permissions must be granted.
        return hasPermissions(getPermissions());
    }

    /**
     * Location counts as granted when either fine or coarse location is held.
     */
    public boolean hasLocationPermission() {
        return hasGpsPermission();
    }

    /** The display has a cutout (notch). */
    public boolean hasDisplayCutout() {
        // The check itself is AndroidUtils.hasCutoutOrAsus.
        return AndroidUtils.hasCutoutOrAsus(activity);
    }

    public boolean isCampaignTrackable() {
        // Campaign tracking is switched on for every screen.
        return true;
    }

    /**
     * Stops at the first permission that is not granted. An empty argument list returns true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean hasGpsPermission() {
        // Index 0 is fine location and index 1 is coarse location, from LOCATION_PERMISSIONS.
        return ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    public String[] getPermissions() {
        // Returns the shared static array itself.
        return MEDIA_PERMISSIONS;
    }

    public boolean checkGrantResults(int[] grantResults) {
        // An interrupted permission request gives empty results, which counts as denied here.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // One denial among the results makes the whole answer false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the camera and picture permissions; the answer comes back under requestCode. */
    public void requestMediaPermissionsWithCode(Integer requestCode) {
        // onPermissionsResult handles only REQUEST_PERMISSIONS among media answers, so any other
        // code has to be handled by the screen itself.
        ActivityCompat.requestPermissions(activity, getPermissions(), requestCode);
    }

    public void requestMediaPermissions() {
        // With the standard code, the answer reaches onMediaPermissionResult.
        requestMediaPermissionsWithCode(REQUEST_PERMISSIONS);
    }

    public void requestGpsPermission() {
        // Both location permissions are asked for in one request, and the answer comes back under
        // REQUEST_LOCATION.
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION);
    }

    public void requestCallPermission() {
        // The answer comes back under REQUEST_CALL.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    public void showLocationPermissionDialog() {
        // The positive button asks for location again. The negative button has no listener, so it
        // only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("\u7121\u6cd5\u53d6\u5f97\u4f4d\u7f6e\u8cc7\u8a0a")
                .setMessage("\u8acb\u5141\u8a31\u61c9\u7528\u7a0b\u5f0f\u53d6\u5f97\u60a8\u7684\u4f4d\u7f6e\u8cc7\u8a0a")
                .setPositiveButton("\u5141\u8a31", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestGpsPermission();
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    public Location getLastLocation() {
        // Without either location permission the result is null, so the location API is never
        // queried.
        if (!hasGpsPermission()) {
            return null;
        }
        // Which last known fix counts as the best one is decided by AndroidUtils.
        return AndroidUtils.getBestLastKnownLocation(activity);
    }

    public void refreshGps(boolean retry) {
        // Delegates to the screen with the caller's retry flag.
        activity.refreshLocation(retry);
    }

    public void resetLocation() {
        // A refresh with retry off.
        activity.refreshLocation(false);
    }

    public void stopLocationUpdates() {
        // The screen's location controller may not exist, so this is a no-op when it is null.
        if (activity.locationController != null) {
            activity.locationController.stopListening();
        }
    }

    public void openLocationSettings() {
        // Opens the system location settings by their intent action string.
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    // ---- member ----

    public Member getMember() {
        // A new MemberManager is built on each call. The member is read from wherever it stores
        // it, and null means logged out.
        return new MemberManager(activity).getMember();
    }

    public void fetchMember(MemberManager.MemberCallback callback) {
        // The loaded member, or an error, arrives through the callback.
        new MemberManager(activity).loadMember(callback);
    }

    public void clearPendingFunc() {
        // Both fields are cleared together, so a stale params map can never be paired with a new
        // function.
        pendingFunc = null;
        pendingFuncParams = null;
    }

    public void setUserId(Long id) {
        userId = id;
    }

    /** The app's version, which also names the client in the web views' user agent. */
    public String getAppVersionName() {
        // A host application other than MainApplication reports "0".
        Application app = activity.getApplication();
        return app instanceof MainApplication ? ((MainApplication) app).loadVersionName() : "0";
    }

    public void sendSmsVerifyCode(String tel, String ident, String fromFlow, final MemberManager.SmsCallback callback) {
        // Sends the SMS code through MemberManager, with the flow that asked for it named by
        // fromFlow.
        new MemberManager(activity).sendSmsCode(tel, ident, fromFlow, callback);
    }

    /** Log out (after asking), then start over. */
    public void confirmLogout() {
        // The task runs only after the positive button. The loading dialog covers the logout
        // request.
        confirmAction("\u78ba\u5b9a\u8981\u767b\u51fa\u55ce\uff1f", "\u767b\u51fa", "\u53d6\u6d88", new Runnable() {
            @Override
            public void run() {
                showDefaultLoadingDialog();
                new MemberManager(activity).logout(new MemberManager.LogoutCallback() {
                    @Override
                    public void onLogout(String errMsg) {
                        // The restart follows whether or not errMsg reports a failure. The cleared
                        // task removes every open screen, and finish also closes this one.
                        dismissLoadingDialog();
                        activity.startActivity(StartActivity.createLoadingIntent(activity, true));
                        activity.finish();
                    }
                });
            }
        }, null);
    }

    // ---- app functions and pages ----

    /** Params that still carry an app-link login token: the member must be logged in by it first. */
    public boolean hasPendingParams(Map params) {
        // Only a non-empty String token counts. A missing, null, empty or non-string value lets
        // the function run without a login.
        return params != null && params.get("loginToken") instanceof String
                && StringUtils.isNotEmpty((String) params.get("loginToken"));
    }

    public void trackAppFunc(AppFunc func) {
        // The event name is "app_func_" followed by the function's string form.
        logEvent("app_func_" + func);
    }

    public void launchFunc(Object from, Object extra, Map params, AppFunc func) {
        // A null function is ignored. Otherwise the function runs through runFunc under its enum
        // name.
        if (func == null) {
            return;
        }
        runFunc(func.name(), params);
    }

    /** Logs in by the params' token if they carry one, then opens the function. */
    public void runFunc(final String funcName, final Map params) {
        // Params without a token go straight to dispatch.
        if (!hasPendingParams(params)) {
            dispatchFunc(funcName, params);
            return;
        }
        // The token is removed from the caller's map, so the params map has to be mutable. Once
        // dispatched, the params no longer pass hasPendingParams, so the login by token is not
        // repeated.
        final String token = (String) params.remove("loginToken");
        showDefaultLoadingDialog();
        new MemberManager(activity).loginWithAppLinkToken(token, new MemberManager.MemberCallback() {
            @Override
            public void onResult(Member member, String errMsg) {
                // The function runs after the login answer whether the login succeeded or not. A
                // failure shows its message as a toast, and the function then runs as a guest.
                dismissLoadingDialog();
                if (member != null) {
                    new MemberManager(activity).saveMember(member);
                } else if (errMsg != null) {
                    showShortToast(errMsg);
                }
                dispatchFunc(funcName, params);
            }
        });
    }

    public void dispatchFunc(String funcName, Map params) {
        // A null function name ends the call with nothing opened.
        if (funcName == null) {
            return;
        }
        // The screen handles the function itself, and null params become an empty map.
        if (activity instanceof FuncCallback) {
            ((FuncCallback) activity).handleNavigation(funcName, params == null ? new HashMap() : params);
            return;
        }
        // CLEAR_TOP closes the screens above the main page and SINGLE_TOP reuses its instance, so
        // an open main page receives the extras as a new intent. The params are copied into a
        // HashMap because an extra has to be Serializable.
        Intent intent = new Intent(activity, MainPageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("act", funcName)
                .putExtra("params", params == null ? new HashMap() : new HashMap(params));
        activity.startActivity(intent);
    }

    /**
     * A member-only function (key names what needs the member, func the function): with a login
     * token it logs in by it, without a member it opens the login and goes on in resumePendingFunc.
     */
    public void runFuncAfterLogin(String key, String func, Map params) {
        // When a token is present the login runs by that token, with no login screen.
        if (hasPendingParams(params)) {
            runFunc(func, params);
            return;
        }
        // Stored before the login opens, because only resumePendingFunc, after the login's result,
        // can finish the job.
        pendingFunc = func;
        pendingFuncParams = params;
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("func", func);
        // The login receives the function name under "func", and its result comes back under
        // REQUEST_LOGIN.
        activity.startActivityForResult(MemLoginActivity.createIntent(activity, key, loginParams), REQUEST_LOGIN);
    }

    public void runHomeFunc(Object key, Object func, Map params) {
        // key and func are not read, so the home function always runs, with the caller's params.
        runFunc(AppFunc.home.name(), params);
    }

    /** Back from the login that runFuncAfterLogin opened: the waiting function goes on once logged in. */
    public void resumePendingFunc() {
        // Copied and cleared before dispatch, so a second call does nothing. A cancelled or failed
        // login drops the function because no member is present then.
        String func = pendingFunc;
        Map funcParams = pendingFuncParams;
        clearPendingFunc();
        if (func != null && hasLoggedInMember()) {
            dispatchFunc(func, funcParams);
        }
    }

    /** The member of a first-install link: log in as it, then open its link (an app link as the app opens one) or function. */
    public void handleInstallCode(String installCode, final String referLink, final Map<String, Object> funcParams,
            String memberJson) {
        // One manager serves both the parsing and the saving of the member.
        final MemberManager manager = new MemberManager(activity);
        manager.parseLoginResponse(memberJson, new MemberManager.MemberCallback() {
            @Override
            public void onResult(Member member, String errMsg) {
                // An empty referLink gives no route. Otherwise the link is routed the same way
                // onNewIntent routes an intent's data.
                AppLinkRouter route = StringUtils.isEmpty(referLink) ? null : AppLinkRouter.route(Uri.parse(referLink));
                if (member != null) {
                    manager.saveMember(member);
                    // On a navigating screen with a routable link, the intent is replaced by one
                    // that carries only the link. rebuildScreen then restarts the screen, and its
                    // onNewIntent routing can open the link.
                    if (route != null && activity instanceof FuncCallback) {
                        // the page, built for a guest, is built again for the member and opens the link there
                        activity.setIntent(new Intent(activity, activity.getClass()).setData(Uri.parse(referLink)));
                        rebuildScreen(true);
                        // The rebuilt screen opens the link, so none of the guest branches below
                        // run.
                        return;
                    }
                    // the page below, built for a guest, is built again for the member at its next resume
                    new LocalMessageHub(activity).sendLoginedMessage();
                }
                // Reached without a member, or when the screen cannot rebuild for the link. A
                // routable link is still opened through handleNavigation.
                if (route != null && activity instanceof FuncCallback) {
                    ((FuncCallback) activity).handleNavigation(route.func.name(), route.params);
                } else if (StringUtils.isNotEmpty(referLink)) {
                    // A link that does not route opens as a page, marked as coming from
                    // "installcode".
                    openPage(null, referLink, true, "installcode");
                } else if (funcParams != null && funcParams.get("func") instanceof String) {
                    // Without a link, the "func" entry is taken out of the params and the rest of
                    // the params go to runFunc. Example: {func=home, x=1} runs home with {x=1}.
                    runFunc((String) funcParams.remove("func"), funcParams);
                }
            }
        });
    }

    /** A page key or site path without its leading slash and its query. */
    public static String pagePath(String key) {
        // Example: "/quot/list?page=2" becomes "quot/list", and "#" also ends the path. null
        // becomes "", which matches no page.
        return key == null ? "" : key.replaceFirst("^/", "").replaceFirst("[?#].*", "");
    }

    /** The title of a page that opens in WvActivity itself (the other pages' screens name themselves). */
    public static String pageTitle(String key) {
        // Only "customer/manage" has a title of its own, and a null title leaves naming to the
        // screen.
        return "customer/manage".equals(pagePath(key)) ? "\u5ba2\u6236\u7d93\u71df" : null;
    }

    /** The screen of a page key or site path (its query left aside); other pages open in WvActivity. */
    public static Class<? extends Activity> pageClass(String key) {
        // Keys are checked on their bare path. Example: "/advance/list?id=3" becomes
        // "advance/list" and picks ItemAdvActivity.
        String path = pagePath(key);
        if ("privacy".equals(path)) {
            return PrivPolActivity.class;
        }
        if ("loan_calc".equals(path)) {
            return MortTrialActivity.class;
        }
        // A prefix test, so every path under advance/ (list, detail and so on) opens the same
        // screen.
        if (path.startsWith("advance/")) {
            return ItemAdvActivity.class;
        }
        if (path.startsWith("quot/")) {
            return QuotActivity.class;
        }
        if ("point/sale_plan".equals(path)) {
            return PtAdCentSellActivity.class;
        }
        if ("point/rent_plan".equals(path)) {
            return PtAdCentRentActivity.class;
        }
        if ("point/adcenter".equals(path)) {
            return PtAdCentActivity.class;
        }
        // Also a prefix test, so a path that has more after "pay/deduct_confirm" still matches.
        if (path.startsWith("pay/deduct_confirm")) {
            return ItemAdActivity.class;
        }
        if ("realprice".equals(path)) {
            return RealpriceActivity.class;
        }
        if ("user_needs".equals(path)) {
            return UserNeedsActivity.class;
        }
        // Every path not listed above, including "", opens in the web view.
        return WvActivity.class;
    }

    /** Opens url, or the page of the key name when url is empty, in its screen (a site page's by its path). */
    public void openPage(String name, String url, boolean isOptional, String from) {
        Intent intent;
        // The key is cut from a URL only when the URL starts with web_url followed by a slash.
        String site = activity.getString(R.string.web_url) + "/";
        if (StringUtils.isNotEmpty(url)) {
            // Example: web_url + "/privacy" gives the key "privacy" and opens PrivPolActivity. A
            // foreign URL has no key, opens in WvActivity, and gets a null title.
            String key = url.startsWith(site) ? url.substring(site.length()) : null;
            // The full URL goes along as "loc", so the screen loads the exact address, query
            // included.
            intent = new Intent(activity, key != null ? pageClass(key) : WvActivity.class)
                    .putExtra("loc", url).putExtra("tit", pageTitle(key));
        } else if (StringUtils.isNotEmpty(name)) {
            // Without a URL the name is both the screen's key ("act") and the source of its class
            // and title. A non-empty url always takes precedence over name.
            intent = new Intent(activity, pageClass(name)).putExtra("act", name).putExtra("tit", pageTitle(name));
        } else {
            // Both empty: nothing opens.
            return;
        }
        if (from != null) {
            intent.putExtra("from", from);
        }
        // isOptional picks the screen's optional-start path, and markTransition handles the
        // animation of both kinds.
        activity.startActivityOptional(intent, isOptional);
    }

    public PageEvent newEvent(String key) {
        // Only the key is set here. The other settings come from the PageEvent setters before
        // start.
        return new PageEvent(key);
    }

    public void openClassPage(Class cls) {
        // A plain start, with no extras.
        activity.startActivity(new Intent(activity, cls));
    }

    public void openWebPage(Class<? extends Activity> cls, String key, Map<String, String> ext, int requestCode) {
        // The title is present only for "customer/manage" and is null otherwise.
        Intent intent = new Intent(activity, cls).putExtra("act", key).putExtra("tit", pageTitle(key));
        if (ext != null) {
            // Copied into a HashMap so that the extra is Serializable.
            intent.putExtra("ext", new HashMap<>(ext));
        }
        // A negative code, as the fixed page openers pass with -1, means that no result is
        // expected.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The address of a page key on the site, with its parameters as the query. */
    public String getPageUrlWithParams(String key, Map map) {
        // A null or empty key gives a null URL.
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (key.matches("^[a-z]+://.+")) {
            return key;
        }
        StringBuilder url = new StringBuilder(activity.getString(R.string.web_url)).append('/')
                .append(key.startsWith("/") ? key.substring(1) : key);
        if (map != null) {
            // An address that already has a query continues it with '&'.
            char sep = url.indexOf("?") < 0 ? '?' : '&';
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // Null values are left out entirely, not written as "null".
                if (e.getValue() == null) {
                    continue;
                }
                // Only values are URL-encoded. Example: key "/member/items" with {id=5} gives
                // web_url + "/member/items?id=5".
                url.append(sep).append(e.getKey()).append('=').append(encode(String.valueOf(e.getValue())));
                sep = '&';
            }
        }
        return url.toString();
    }

    public String buildPageUrl(String key, Map map) {
        return getPageUrlWithParams(key, map);
    }

    public String getPageUrl(String key) {
        return getPageUrlWithParams(key, null);
    }

    public static String encode(String value) {
        try {
            // Form encoding in UTF-8, so a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the value is returned unencoded.
            return value;
        }
    }

    /** 購買售屋方案 */
    public void openSalePlanPage() {
        // Opens a fixed page key with no extras as a plain start, as -1 requests no result.
        openWebPage(PtAdCentSellActivity.class, "point/sale_plan", null, -1);
    }

    /** 購買租屋方案 */
    public void openRentPlanPage() {
        openWebPage(PtAdCentRentActivity.class, "point/rent_plan", null, -1);
    }

    /** 客戶經營 */
    public void openCustomerManagePage() {
        openWebPage(WvActivity.class, "customer/manage", null, -1);
    }

    /** 報價單 */
    public void openQuotationListPage() {
        openWebPage(QuotActivity.class, "quot/list", null, -1);
    }

    /**
     * 選擇城市: the cities of the search options; the one picked becomes the city that searches
     * start in, and the screen is told through onSelected.
     */
    public void chooseCity() {
        // No cities means nothing can be chosen, so a failure toast is shown instead of a dialog.
        final Map<String, String> cities = new SrchMgr(activity).getCityNames();
        if (cities.isEmpty()) {
            showShortToast(activity.getString(R.string.base_failed));
            return;
        }
        // keySet and values of the same map iterate in the same order, so position "which" in the
        // list maps back to the id at ids[which].
        final String[] ids = cities.keySet().toArray(new String[0]);
        new AlertDialog.Builder(activity).setTitle("\u9078\u64c7\u57ce\u5e02")
                .setItems(cities.values().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is stored as an int, so it must be numeric. The screen is then
                        // told the id as a string.
                        MainApplication.setCityId(Integer.parseInt(ids[which]));
                        activity.onSelected(ids[which]);
                    }
                }).show();
    }

    /** The favorites tab on its community sheet (a page's /favorite/list/community link). */
    public void openCommunityList() {
        Map<String, Object> params = new HashMap<>();
        // The "act" entry tells the favorites function which sheet to open.
        params.put("act", "favorite_list_community");
        runFunc(AppFunc.favls.name(), params);
    }

    /** The agent's reservation list. */
    public void openReservations() {
        // A plain start of the fixed "advance/list" key.
        openWebPage(ItemAdvActivity.class, "advance/list", null, -1);
    }

    /** Member verification (phone, missing data); the result comes back under requestCode. */
    public void openMemberVerifyPage(Long memberId, Integer requestCode) {
        Map<String, String> ext = new HashMap<>();
        // A null memberId becomes the text "null".
        ext.put("id", String.valueOf(memberId));
        // A null requestCode becomes -1, a start without a result.
        openWebPage(WvActivity.class, "member/verify", ext, requestCode == null ? -1 : requestCode);
    }

    /** 忘記密碼 */
    public void openForgotPasswordPage() {
        openWebPage(WvActivity.class, "member/forgot_password", null, -1);
    }

    /** 註冊 */
    public void openSignup(Integer step) {
        // Without a step, the result comes back under REQUEST_LOGIN, the same code as a login.
        activity.startActivityForResult(new Intent(activity, MemSignupActivity.class).putExtra("act", "member/signup"),
                step == null ? REQUEST_LOGIN : step);
    }

    /** A link outside the app opens in the browser. */
    public void openInBrowser(String url) {
        // Any app that handles ACTION_VIEW for the URI may open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A link in a message opens in the app's web view. */
    public void openInWebView(String url) {
        // Not optional and with no source, so it follows openPage's key-to-screen rules.
        openPage(null, url, false, null);
    }

    /** A news entry's link. */
    public void openNewsLink(String href) {
        // An empty link is ignored. Otherwise it opens with "news" as its source.
        if (StringUtils.isEmpty(href)) {
            return;
        }
        openPage(null, href, false, "news");
    }

    /** Adds the LINE account as a friend in the LINE app (or its page in the browser). */
    @Deprecated
    public void openLineAddFriend(String lineId) {
        openInBrowser("https://line.me/R/ti/p/" + encode(lineId));
    }

    /** Shares the text that a web page asked to share. */
    public void shareText(String text) {
        // Another name for share.
        share(text);
    }

    public void share(String text) {
        // Plain text only. The chooser lets the user pick the target app each time.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
    }

    public void shareItems(List<Item> items, ShareFrom from) {
        StringBuilder text = new StringBuilder();
        NotifyManager notifyManager = new NotifyManager(activity);
        for (Item item : items) {
            // the listing's page on the site, a link that the app's own filters open (/item/sell, /item/rent)
            String page = activity.getString(R.string.web_url).replaceFirst("/web$", "")
                    + ("S".equals(item.getObjind()) ? "/item/sell" : "/item/rent");
            // Each listing becomes a name line and a link line with its encoded id as ehid. The
            // final trim drops the last newline.
            text.append(item.getHname()).append('\n').append(page).append("?ehid=").append(encode(item.geteHid())).append('\n');
            // Every shared listing is reported before the chooser opens, including when the user
            // backs out of the chooser.
            notifyManager.sendItemShare(item.getHid(), item.getFromType(), item.getFromId());
        }
        logEvent("share_" + from);
        share(text.toString().trim());
    }

    /**
     * Only the names are shared, with no links and no share reports.
     */
    public void shareNcItems(List<NcItem> items, ShareFrom from) {
        StringBuilder text = new StringBuilder();
        for (NcItem item : items) {
            text.append(item.getHname()).append('\n');
        }
        logEvent("share_" + from);
        share(text.toString().trim());
    }

    public void shareMemberItems() {
        Member member = getMember();
        // Without a member nothing is shared.
        if (member != null) {
            // Shares web_url + "/member/items?id=" followed by the member's id.
            share(getPageUrlWithParams("member/items", singleParam("id", String.valueOf(member.getId()))));
        }
    }

    public static Map<String, String> singleParam(String key, String value) {
        // A LinkedHashMap, so the single key keeps its place in a query that getPageUrlWithParams
        // builds.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Calls the listing's contact: the call is reported (item.behavior.call) and the phone opens on
     * the number, a list to choose from when there are several. Without phone numbers the listener
     * runs instead. The caller shows the loading through its screen (showDefaultLoadingDialog), which may hand
     * it to another adapter, so it is cleared through the screen too.
     */
    public void callContact(final List<String> phoneNums, String objind, final Long hid, String fromType,
            String fromId, String memo, final NotifyManager.ReceiptCallback callback, Runnable listener) {
        // A null or empty list skips the call report. The loading is cleared through the screen,
        // and the listener takes over.
        if (phoneNums == null || phoneNums.isEmpty()) {
            activity.dismissLoadingDialog();
            if (listener != null) {
                listener.run();
            }
            return;
        }
        // The number is dialled only after the call report answers, so the loading stays up while
        // the report runs.
        new NotifyManager(activity).sendItemCall(hid, fromType, fromId, new NotifyManager.ReceiptCallback() {
            @Override
            public void onDone(boolean isRecom) {
                activity.dismissLoadingDialog();
                // A single number is dialled directly. Several numbers give a titled list, and
                // dialling waits for a choice.
                if (phoneNums.size() == 1) {
                    dial(phoneNums.get(0));
                } else {
                    new AlertDialog.Builder(activity).setTitle(memo)
                            .setItems(phoneNums.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dial(phoneNums.get(which));
                                }
                            }).show();
                }
                // The callback runs right after the dial or after the list is shown, not after the
                // number is picked.
                if (callback != null) {
                    callback.onDone(isRecom);
                }
            }
        });
    }

    public void dial(String number) {
        // ACTION_DIAL only fills in the dialler with the number, so CALL_PHONE is not needed here.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    // ---- loading, messages and prompts ----

    public void showLoadingDialog(String message) {
        // A finishing screen shows nothing, since a dialog on a closing window cannot be shown.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
        }
        // A dialog that is already showing only changes its text, so repeated calls do not stack
        // dialogs.
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showDefaultLoadingDialog() {
        // The standard loading text.
        showLoadingDialog("\u8cc7\u6599\u8b80\u53d6\u4e2d");
    }

    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever created or when it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showShortToast(String message) {
        // Null or empty messages show no toast.
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLongToast(String message) {
        // The long toast has the same null and empty rule.
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void sendTagEvent(String message) {
        // Shows the message as a long toast.
        showLongToast(message);
    }

    public void showHintDialog(String title, String message) {
        // A finishing screen gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        // A single OK button that only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("\u78ba\u5b9a", null).show();
    }

    public void showMessage(String message) {
        // A short toast.
        showShortToast(message);
    }

    public void sendNamedEvent(String message) {
        showMessage(message);
    }

    public void showError(String message) {
        // A hint dialog with the fixed error title.
        showHintDialog("\u932f\u8aa4", message);
    }

    /** A request or page that failed to load. */
    public void showConnectionError() {
        // Any loading still showing is cleared first, so the error message stays visible.
        dismissLoadingDialog();
        showMessage(activity.getString(R.string.connection_err));
    }

    public void confirmAction(String message, String title, String cancelText, final Runnable task,
            final LocalMessageHub hub) {
        // Note the argument order: message first, then title. The positive label is fixed, while
        // the negative one comes from cancelText.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // task must not be null, since it runs without a check.
                        task.run();
                    }
                })
                .setNegativeButton(cancelText, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal (OK, cancel or back), so the hub's receivers are
                        // released however the dialog closes.
                        if (hub != null) {
                            hub.unregisterReceivers();
                        }
                    }
                }).show();
    }

    /** A feature for members only: the prompt's button opens the login. */
    public void showLoginPrompt(String title, String message, String loginText, String cancelText, Boolean cancelable,
            Boolean keep) {
        // A null cancelable counts as true.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(cancelable == null || cancelable)
                .setPositiveButton(StringUtils.defaultIfEmpty(loginText, "\u767b\u5165"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login opens with the "login" key as a plain start, so no
                                // result comes back to this screen.
                                activity.startActivity(MemLoginActivity.createIntent(activity, "login",
                                        new HashMap<String, String>()));
                            }
                        })
                .setNegativeButton(StringUtils.defaultIfEmpty(cancelText, "\u53d6\u6d88"), null).show();
    }

    /** The success dialog of a favorite whose listing offers an agent's follow-up. */
    public void showFavoriteAddedDialog(final String hid, String fromId, String fromType, final Runnable runnable,
            final LocalMessageHub hub) {
        // Cannot be cancelled, so the confirmation runs only through the button.
        new AlertDialog.Builder(activity).setTitle("\u6210\u529f\u52a0\u5165\u8ffd\u8e64")
                .setMessage("\u7269\u4ef6\u6709\u65b0\u6d88\u606f\u6642\uff0c\u5c07\u7b2c\u4e00\u6642\u9593\u901a\u77e5\u60a8\uff01")
                .setCancelable(false)
                .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (runnable != null) {
                            runnable.run();
                        }
                        if (hub != null) {
                            // hid must be numeric, because it is parsed as a long for the favorite
                            // message.
                            hub.sendFavMessage(Long.parseLong(hid), true, null);
                        }
                    }
                }).show();
    }

    /** The server's ask for a rating: one dialog at a time, until it is answered. */
    public void showRatingDialog() {
        // No dialog on a finishing screen or while one is still showing, so repeated broadcasts
        // give a single dialog.
        if (activity.isFinishing() || ratingDialog != null && ratingDialog.isShowing()) {
            return;
        }
        final NotifyManager manager = new NotifyManager(activity);
        ratingDialog = new AlertDialog.Builder(activity).setMessage("\u559c\u6b61\u9019\u500b App \u55ce\uff1f\u7d66\u6211\u5011\u4e00\u500b\u8a55\u5206\u5427\uff01")
                .setPositiveButton("\u53bb\u8a55\u5206", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A positive answer reports 1 and opens the app's store page in the
                        // browser.
                        manager.sendRating(1);
                        openInBrowser(AndroidUtils.buildMarketUrl(activity.getPackageName()));
                    }
                })
                .setNegativeButton("\u4e0b\u6b21\u518d\u8aaa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" reports 0. Dismissing with back reports nothing.
                        manager.sendRating(0);
                    }
                }).show();
    }

    /** Closes the screen (its close button, or back on screens that close on back). */
    public void clearAdapterState() {
        // Closes the screen without a result.
        activity.finish();
    }

    public void resetQuery() {
        activity.finish();
    }

    public void handleBack() {
        activity.finish();
    }

    public void closeAdapter() {
        // Closes the screen through finishAndNotify with true.
        activity.finishAndNotify(true);
    }

    public void reloadWindow() {
        // recreate rebuilds the same instance through the lifecycle.
        activity.recreate();
    }

    public void refreshUiState() {
        // Also recreates the screen.
        activity.recreate();
    }

    /** After a member change: the screen is built anew for the member (none of its old fragments kept). */
    public void rebuildScreen(boolean reload) {
        // A false argument does nothing.
        if (reload) {
            activity.finish();
            // Finishing first and then starting the current intent gives a fresh instance. The
            // intent used is whatever setIntent last set, as handleInstallCode does.
            activity.startActivity(activity.getIntent());
        }
    }

    /** A personal message's call-back row: its link is the reservation list. */
    public void refreshPages() {
        // Opens the agent's reservation list.
        openReservations();
    }

    /** Shows the screen's list anew once it has loaded: a reload rebuilds the screen. */
    public void refreshList(boolean reload, boolean keepState, boolean listLoaded) {
        // The screen is recreated only when a reload is asked for and the list has already loaded.
        if (reload && listLoaded) {
            activity.recreate();
        }
    }

    /** The quotation opened: its pushes (22) are read. */
    public void markQuotationPushesRead() {
        dismissLoadingDialog();
        // Clears the stored notification logs of the quotation type.
        new NotifLogManager(activity).clearType22();
    }

    /** The reservation list opened: its pushes (6, 7) are read. */
    public void markReservationPushesRead() {
        dismissLoadingDialog();
        // Clears the reservation types in one call.
        new NotifLogManager(activity).clearTypes6And7();
    }

    public int dpToPx(float dp) {
        // The conversion uses the screen's display density.
        return AndroidUtils.dpToPxSize(activity, dp);
    }

    // ---- manager calls ----

    public void addFavorite(String hid, String fromId, String fromType, FavMgr.FavAddCallback callback) {
        // A single listing added to favorites, with its source, through FavMgr.
        new FavMgr(activity).addFavorite(hid, fromId, fromType, callback);
    }

    public void addFavoriteCommunity(int communityId, String fromId, String fromType, FavMgr.FavAddCallback callback) {
        // A community is added to favorites by its numeric id.
        new FavMgr(activity).addCommunityFavorite(communityId, fromId, fromType, callback);
    }

    public void publishItems(Long hid, List<Map<String, Object>> amounts, List<Map<String, Object>> items,
            ItemActionManager.AmountCallback callback) {
        // Listings' amounts and items sent through ItemActionManager.updateItems.
        new ItemActionManager(activity).updateItems(hid, amounts, items, callback);
    }

    public void requestItemAction(Long hid, Integer mode, String note, ItemActionManager.ModeCallback callback) {
        // Sets the mode of the listing with this hid, with an optional note.
        new ItemActionManager(activity).setItemMode(hid, mode, note, callback);
    }

    public void searchItems(String sitemCode, Long hid, String keyword, ItemActionManager.UpdateCallback callback) {
        // Only sitemCode and hid go to updateSortOrder.
        new ItemActionManager(activity).updateSortOrder(sitemCode, hid, callback);
    }

    public ItemActionManager.ActionState getActionState() {
        // Running while the loading dialog is showing, idle otherwise.
        return isIdle() ? ItemActionManager.ActionState.idle : ItemActionManager.ActionState.running;
    }

    public void requestData(Map<String, Object> params, ItemInquiryManager.AdvanceContactCallback callback) {
        // Posts the advance contact form's params.
        new ItemInquiryManager(activity).postAdvanceContact(params, callback);
    }

    public void sendAdvanceContactRequest(Long hid, Integer isAdvance, Map<String, Object> params, String fromType,
            String fromId, String adNo, ItemInquiryManager.AdvanceContactCallback callback) {
        // All contact details go to ItemInquiryManager in one call.
        new ItemInquiryManager(activity).sendAdvanceContact(hid, isAdvance, params, fromType, fromId, adNo, callback);
    }

    public void submitItem(Long hid, String reason, String content, String name, String mobile, String fromType,
            String fromId, ItemInquiryManager.ReportCallback callback) {
        // A listing report with its reason, the reporter's name and mobile, and its source.
        new ItemInquiryManager(activity).sendReport(hid, reason, content, name, mobile, fromType, fromId, callback);
    }

    public void startDataSync(DataSyncManager.DataCallback callback) {
        // Fetches the config data, with the result returned through the callback.
        new DataSyncManager(activity).fetchConfigData(callback);
    }

    public void requestRmsgSignup(RmsgManager.SignupCallback callback) {
        // Asks RmsgManager for the signup.
        new RmsgManager(activity).requestSignup(callback);
    }

    /** Saves the listings' new order (their hids first to last) in the sort list of sitemCode. */
    public void saveSortOrder(String sitemCode, List<Long> hids, String keyword, String extra,
            ItemActionManager.UpdateCallback callback) {
        // extra is not passed on. The keyword goes with the ordered hids.
        new ItemActionManager(activity).updateSortHids(sitemCode, hids, keyword, callback);
    }

    public NotifyManager.NotifySettings getNotifySettings() {
        // Reflects only whether the system lets the app post notifications.
        return new NotifyManager.NotifySettings(NotificationManagerCompat.from(activity).areNotificationsEnabled());
    }

    public Map<Long, Integer> getUnreadCountsByChatroom() {
        // Unread notification counts per chat room, keyed by group id.
        return new NotifLogManager(activity).countByGroup();
    }

    public List<String> getNotifMessageIds(Long groupId) {
        // The message ids of one chat room's logs.
        return new NotifLogManager(activity).getMsgIdsByGroup(groupId);
    }

    public int getPendingCount() {
        // The number of pending logs, as NotifLogManager counts them.
        return new NotifLogManager(activity).countPending();
    }

    public int getPageCount() {
        // The number of chat rooms that have logs, which is the size of the count map, not the
        // number of messages.
        return getUnreadCountsByChatroom().size();
    }

    public int getCurrentPage() {
        // The unread count of currentId's room. A null currentId, or a room with no logs, gives 0.
        Integer count = currentId == null ? null : getUnreadCountsByChatroom().get(currentId);
        return count == null ? 0 : count;
    }

    /** A chat room's message was read: its notification log goes. */
    public void clearMessageNotifLog(Long messageId) {
        // Remembers the message id before deleting its log.
        currentId = messageId;
        new NotifLogManager(activity).deleteByMsgId(messageId);
    }

    /** A chat room left: the notification logs of its messages go. */
    public void clearChatroomNotifLogs(Long chatroomId) {
        // Remembers the room before deleting its logs.
        lastId = chatroomId;
        new NotifLogManager(activity).deleteByGroupId(chatroomId);
    }

    /** Sends the member's feedback (app.feedback.send); with sendApp the device and version go along. */
    public void sendFeedback(String category, String content, String contact, boolean sendApp) {
        // A LinkedHashMap, so the request body keeps the order category, content, contact, device.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("category", category);
        body.put("content", content);
        body.put("contact", contact);
        if (sendApp) {
            // The device line is the model, the SDK level and the app version joined by "; ".
            body.put("device", android.os.Build.MODEL + "; " + android.os.Build.VERSION.SDK_INT + "; " + getAppVersionName());
        }
        showDefaultLoadingDialog();
        new RequestTask(new RequestTask.ContextCallback(activity) {
            @Override
            public void onRequestSuccess(ApiResult result) {
                dismissLoadingDialog();
                // Success also goes to the screen's onError, with a null message, so the screen
                // distinguishes success by that null.
                activity.onError(null, "app.feedback.send");
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                dismissLoadingDialog();
                // Failure passes the server's message under the same request type.
                activity.onError(result.getMessage(), "app.feedback.send");
            }
        }, "app.feedback.send", body).start();
    }

    // ---- analytics ----

    public ItemTracker getAdapterTracker() {
        // A new tracker on each call. It builds events through this adapter's createAdapterEvent.
        return new ItemTracker();
    }

    public PushMessageBuilder createAdapterEvent(String name) {
        // Each event starts with only its name. The parameters are added by the chained calls.
        return new PushMessageBuilder(activity.getApplication()).setName(name);
    }

    public void track(PushMessageBuilder builder) {
        // Every event goes out through the static reporter.
        reportAnalyticsEvent(activity, builder);
    }

    /** Reports the event: no analytics service is bundled, so it goes to the log. */
    public static void reportAnalyticsEvent(Context context, PushMessageBuilder builder) {
        // Writes the name and the bundle at info level, and nothing is sent anywhere else.
        log.info("event {} {}", builder.name, builder.bundle);
    }

    public void logEvent(String name) {
        // An event with a name and no parameters.
        track(createAdapterEvent(name));
    }

    public void trackScreen(String name) {
        // With a null third argument Java picks the String, String, Map overload, so the bundle
        // gets page_name="screen_name" and action=name.
        track(createAdapterEvent("screen_view").withParams("screen_name", name, null));
    }

    public void trackScreenWithSource(String name, String from) {
        // A String third argument selects the key and value overload, so the bundle gets
        // screen_name=name and extra=from.
        track(createAdapterEvent("screen_view").withParams("screen_name", name, from));
    }

    public void logAnalyticsEvent(String event) {
        logEvent(event);
    }

    public void sendPageEventPair(String objind, String event) {
        // The null third argument selects the Map overload again, giving page_name="objind" and
        // action equal to objind's value.
        track(createAdapterEvent(event).withParams("objind", objind, null));
    }

    public void sendPairEventAlt(String event) {
        logEvent(event);
    }

    public void sendEventPair(String category, String label) {
        // Resolves like sendPageEventPair: page_name="label" and action=label.
        track(createAdapterEvent(category).withParams("label", label, null));
    }

    public void sendEventPairAlt(String category, String label) {
        sendEventPair(category, label);
    }

    public void sendLabelEvent(String label) {
        // The event is always "select_content", with page_name="label" and action=label.
        track(createAdapterEvent("select_content").withParams("label", label, null));
    }

    public void sendKeyIndexEvent(String event, Integer index) {
        // A null index becomes the text "null", which put stores, because it skips only null
        // references.
        track(createAdapterEvent(event).withParams("index", String.valueOf(index), null));
    }

    public void sendIntegerEvent(String event, String from, Integer code) {
        // The key and value overload: from=from and extra=code. A null code is stored as "null".
        track(createAdapterEvent(event).withParams("from", from, String.valueOf(code)));
    }

    public void sendTrackEvent(String action, Map params) {
        // An empty action becomes "login". Every params entry is stored as text.
        track(createAdapterEvent(StringUtils.defaultIfEmpty(action, "login")).withParams(null, null, params));
    }

    public void sendObjectEvent(String action, String name, String id, String type, String extra, Object value) {
        // Positional mapping: category=name, action=id, label=type, value=extra, and item gets the
        // value as text.
        track(createAdapterEvent(action).withLabels(name, id, type, extra, String.valueOf(value)));
    }

    public void sendGaDataWithCommunity(String from, String itemType, String action, String itemId, String extra,
            ItemSearchResult.Community community) {
        // The community's id goes in as item. Without a community, item is left out.
        track(createAdapterEvent(action).withLabels(from, itemType, itemId, extra,
                community == null ? null : String.valueOf(community.getId())));
    }

    /** The item's button pressed on a detail page (call, favorite, share, report ...). */
    public void trackItemAction(String objind, String label, String position, Long value) {
        // A null value is stored as the text "null".
        track(createAdapterEvent("item_action").withLabels(objind, label, position, String.valueOf(value)));
    }

    public void trackReportPhone() {
        logEvent("report_phone");
    }

    /** 戰情分析 from a listing's performance page. */
    public void openMarketAnalysis(Object value) {
        // value is not read, and the market analysis screen opens plainly.
        openClassPage(SellMktAnalyzeActivity.class);
    }

    public void sendOpenEvent() {
        logEvent("app_open");
    }

    public void sendStartEvent() {
        logEvent("app_start");
    }

    public void sendResumeEvent() {
        logEvent("app_resume");
    }

    public void sendLeaveEvent() {
        logEvent("app_leave");
    }

    public void sendVisitEvent() {
        logEvent("page_visit");
    }

    public void sendWindowEvent() {
        logEvent("window");
    }

    public void setAdapterTag(String tag) {
        adapterTag = tag;
    }

    public void setPageTag(String tag) {
        pageTag = tag;
    }

    public void setAdapterKey(String key) {
        adapterKey = key;
    }

    public void setAdapterCode(int code) {
        adapterCode = code;
    }

    public void setAdapterFlag(boolean flag) {
        adapterFlag = flag;
    }

    public void setCategory(String value) {
        category = value;
    }

    /** The count on the app's launcher icon. */
    public void setBadge(String key, Integer count) {
        BadgeUtil.setCount(activity, count == null ? 0 : count);
    }

    public void setData(Object value) {
        data = value;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> value) {
        // A null map becomes an empty one, so params is never null.
        params = value == null ? new HashMap<String, Object>() : value;
    }

    public int getOptions() {
        // Returns the code that setAdapterCode stored.
        return adapterCode;
    }

    public void saveSettings(String key, Long value, boolean notify) {
        // Stores the value under key in params. notify shows a saved toast.
        params.put(key, value);
        if (notify) {
            showShortToast("\u5df2\u5132\u5b58");
        }
    }

    public void saveItem(String title, String prop, String imageSize, String imagePos, Boolean force) {
        // Four display settings are put into params by name.
        params.put("title", title);
        params.put("prop", prop);
        params.put("imageSize", imageSize);
        params.put("imagePos", imagePos);
    }

    public void filterItems(String publishUser, Long category, boolean relevance, boolean notifyChanges) {
        params.put("publishUser", publishUser);
        params.put("category", category);
    }

    /** Sets the mode of the listing whose hid is value. */
    public void requestAction(String value, int mode, ItemActionManager.ModeCallback callback) {
        // value must be a numeric hid, since Long.valueOf throws on anything else.
        requestItemAction(Long.valueOf(value), mode, null, callback);
    }

    /** The same after asking: message, then the runnable and the change once confirmed. */
    public void requestActionWithRunnable(final String value, String message, String title, final Runnable runnable,
            final ItemActionManager.ModeCallback callback) {
        // The confirmation's positive button runs runnable first, and then the mode change.
        confirmAction(message, title, "\u53d6\u6d88", new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
                // The mode is passed as null, so ItemActionManager decides what a change without a
                // mode means.
                requestItemAction(Long.valueOf(value), null, null, callback);
            }
        }, null);
    }

    public String parseUriText(Uri uri) {
        // The raw query, or null for a null URI.
        return uri == null ? null : uri.getQuery();
    }

    public String parseUriPath(Uri uri) {
        // The path, or null for a null URI.
        return uri == null ? null : uri.getPath();
    }

    public void clearFilterState() {
        // Clears everything in params, including the settings saveSettings stored.
        params.clear();
    }

    /** A tab of 好屋來找你 turned read: its pushes (new 16, recommended 15, price cut 17) are read. */
    public void markNewListingPushesRead() {
        // Each tab reports its own event and clears only its own push type.
        logEvent("goodhouse_newlisting");
        new NotifLogManager(activity).clearType16();
    }

    public void markRecommendPushesRead() {
        logEvent("goodhouse_recommend");
        new NotifLogManager(activity).clearType15();
    }

    public void markPriceCutPushesRead() {
        logEvent("goodhouse_pricecut");
        new NotifLogManager(activity).clearType17();
    }

    // ---- static helpers ----

    /** The number in a listing's encoded id, e.g. 12 for "e12". */
    public static int parseInteger(String ehid) {
        // Example: "e12" becomes "12" and then 12. A null id, or one without digits, makes
        // parseInt throw.
        return Integer.parseInt(toHid(ehid));
    }

    public static String toHid(String ehid) {
        // Every non-digit is removed, so "a1b2" becomes "12".
        return ehid == null ? null : ehid.replaceAll("\\D", "");
    }

    public static String resolveName(String name) {
        // An underscore goes before each capital that follows a lower-case letter: "itemDetail"
        // becomes "item_detail". "URLPath" becomes "urlpath", because no capital there follows a
        // lower-case letter.
        return name == null ? null : name.replaceAll("(?<=[a-z])([A-Z])", "_$1").toLowerCase();
    }

    public static String resolveAdapterName(String name) {
        // The same conversion under another name.
        return resolveName(name);
    }

    /** A web page opened by key: setParams fills its query, setOption shows its nav bar. */
    public class PageEvent {
        public final String key;
        /**
         * Copied into the "ext" extra on start, and a null map sends no "ext".
         */
        public Map params;
        /**
         * Sent as the "nav" extra.
         */
        public boolean option;
        /**
         * Only Boolean.TRUE turns on "same_web_title". Any other object, or null, turns it off.
         */
        public Object extra;

        public PageEvent(String key) {
            this.key = key;
        }

        public PageEvent setParams(Map value) {
            params = value;
            return this;
        }

        public PageEvent setOption(boolean value) {
            option = value;
            return this;
        }

        public PageEvent setExtra(Object value) {
            extra = value;
            return this;
        }

        public void start() {
            // The screen is chosen by pageClass, as openPage chooses it for a named page.
            Intent intent = new Intent(activity, pageClass(key)).putExtra("act", key).putExtra("nav", option)
                    .putExtra("same_web_title", Boolean.TRUE.equals(extra));
            if (params != null) {
                intent.putExtra("ext", new HashMap(params));
            }
            activity.startActivity(intent);
        }
    }

    /** A link the app itself opens: listings of the site open their detail page, other site pages the web view. */
    public class ValidQueryChecker {
        public final String query;

        public ValidQueryChecker(String query) {
            this.query = query;
        }

        public boolean check() {
            // An empty query is accepted as valid but opens nothing.
            if (StringUtils.isEmpty(query)) {
                return true;
            }
            String host = Uri.parse(query).getHost();
            // Only the host is compared with web_url's host. A relative link, or one with no host,
            // is refused.
            if (host == null || !host.equals(Uri.parse(activity.getString(R.string.web_url)).getHost())) {
                return false;
            }
            // A link of the site opens through openPage, which picks the listing screen or the web
            // view by its path.
            openPage(null, query, false, "link");
            return true;
        }
    }

    /** An analytics event: its name and parameters. */
    public static class PushMessageBuilder {
        /**
         * Kept with the event but not added to its bundle.
         */
        public final Application application;
        public String name;
        /**
         * Holds the event's parameters as strings, with a list of bundles only in bundleList.
         */
        public final Bundle bundle = new Bundle();

        public PushMessageBuilder(Application application) {
            this.application = application;
        }

        public PushMessageBuilder setName(String value) {
            name = value;
            return this;
        }

        public PushMessageBuilder setAction(String value) {
            // Stored under "action".
            return put("action", value);
        }

        public PushMessageBuilder put(String key, String value) {
            // A null value is skipped, so the key stays absent instead of holding null.
            if (value != null) {
                bundle.putString(key, value);
            }
            return this;
        }

        public PushMessageBuilder withBundle(Bundle extra) {
            // A null bundle adds nothing. Keys that are already present are overwritten by the
            // bundle's values.
            if (extra != null) {
                bundle.putAll(extra);
            }
            return this;
        }

        public PushMessageBuilder withParams(String pageName, String action, Map params) {
            // Null names or actions are skipped by put.
            put("page_name", pageName).put("action", action);
            if (params != null) {
                for (Object entry : params.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    // A null value in the map becomes the text "null".
                    put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            return this;
        }

        public PushMessageBuilder withParams(String key, Object value, Object extra) {
            // A null value or extra leaves its key absent.
            put(key, value == null ? null : String.valueOf(value));
            return put("extra", extra == null ? null : String.valueOf(extra));
        }

        public PushMessageBuilder withParams(Map params) {
            // Entries only, with no page_name or action.
            return withParams(null, null, params);
        }

        /** An event's own parameters, already in a bundle (a page's event through the web bridge). */
        public PushMessageBuilder withParams(Bundle params) {
            // Keys that are already present are overwritten.
            bundle.putAll(params);
            return this;
        }

        public PushMessageBuilder withLabels(String category, String action, String label, String value) {
            // Four fixed keys, each left out when its value is null.
            return put("category", category).put("action", action).put("label", label).put("value", value);
        }

        public PushMessageBuilder withLabels(String category, String action, String label, String value,
                String item) {
            // The same four keys plus "item".
            return withLabels(category, action, label, value).put("item", item);
        }

        public PushMessageBuilder setCampaign(String source, String medium, String campaign, String term,
                String content) {
            // The five campaign fields, each left out when null.
            return put("source", source).put("medium", medium).put("campaign", campaign).put("term", term)
                    .put("content", content);
        }

        public PushMessageBuilder setData(String source, String medium, String campaign, String content) {
            // term is always left out.
            return setCampaign(source, medium, campaign, null, content);
        }

        public PushMessageBuilder setFavorite(String pageName, String action, Map params) {
            // The same as withParams with a page name, an action and a map.
            return withParams(pageName, action, params);
        }

        public PushMessageBuilder setFromType(String value) {
            return put("from_type", value);
        }

        public PushMessageBuilder setListType(Object value) {
            // Any object is stored as text, and null is left out.
            return put("list_type", value == null ? null : String.valueOf(value));
        }

        public PushMessageBuilder setNavigation(String pageName, String action, Object label, Object item,
                Object value, Map params) {
            // The map is written first, so a "label", "item" or "value" entry in it is overwritten
            // by the arguments that are not null.
            withParams(pageName, action, params);
            return put("label", label == null ? null : String.valueOf(label))
                    .put("item", item == null ? null : String.valueOf(item))
                    .put("value", value == null ? null : String.valueOf(value));
        }
    }

    /** Builds the events of listings shown, opened and acted on. */
    public class ItemTracker {
        public PushMessageBuilder itemBundle(String from, String itemType, Bundle item) {
            // The item bundle's keys are merged in last, so they overwrite "from" and "item_type"
            // if the bundle has them.
            return createAdapterEvent("view_item").put("from", from).put("item_type", itemType).withBundle(item);
        }

        public PushMessageBuilder bundleList(String from, String interactionType, List<Bundle> items) {
            PushMessageBuilder builder = createAdapterEvent("view_item_list").put("from", from)
                    .put("interaction_type", interactionType);
            // The list is copied, so later changes to the caller's list do not change the event.
            builder.bundle.putParcelableArrayList("items", new ArrayList<>(items));
            return builder;
        }

        public PushMessageBuilder detail(String from, String itemType, String action, Bundle item, double price) {
            // Built like a view_item and then renamed to "select_item". Example: a price of 1200
            // is stored as "1200.0".
            return itemBundle(from, itemType, item).setName("select_item").put("action", action)
                    .put("price", String.valueOf(price));
        }

        public PushMessageBuilder gaEvent(String itemType, String event, Bundle item, double price) {
            // from is null, so it is left out.
            return itemBundle(null, itemType, item).setName(event).put("price", String.valueOf(price));
        }

        public PushMessageBuilder callToAction(String from, String itemType, String action, String itemId,
                Bundle item, double price) {
            // Renamed to "zennotia_call_to_action", with the action, item id and price added.
            return itemBundle(from, itemType, item).setName("zennotia_call_to_action").put("action", action)
                    .put("item_id", itemId).put("price", String.valueOf(price));
        }

        public PushMessageBuilder callToActionAlt(String from, String itemType, String action, String itemId,
                Bundle item, double price) {
            // The same event marked with alt="1".
            return callToAction(from, itemType, action, itemId, item, price).put("alt", "1");
        }

        public PushMessageBuilder itemWithDetail(String event, String itemType, String effect, String itemId,
                String name, Bundle item, double price, boolean isAd) {
            // The ad flag is stored as "true" or "false".
            return itemBundle(null, itemType, item).setName(event).put("effect", effect).put("item_id", itemId)
                    .put("name", name).put("price", String.valueOf(price)).put("ad", String.valueOf(isAd));
        }
    }
}
