/*
 * Hosts the main screen: a four-tab host over a pager that cannot be swiped, plus a left publisher
 * menu and a right member menu. onCreate re-logs the stored member, then takes one of four routes:
 * read the store install referrer on first install, hand a link or function intent to onNewIntent,
 * open a redirect page, or show the login screen. Navigation to favorites that has to wait for
 * login or pending parameters is saved in pendingNav and consumed by onTabChanged when the fav tab
 * is chosen. Local broadcasts set pendingRefresh, which onResume acts on, or open a favorites
 * sheet, and activity results are routed to tab fragments by request code.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.acmn.widget.ViewPagerFixed;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.fragment.ActivityBridgeFragment;
import com.zennotia.mobile.activity.fragment.FavFragmentView;
import com.zennotia.mobile.activity.fragment.MainMenuFragment;
import com.zennotia.mobile.activity.fragment.MenuFragment;
import com.zennotia.mobile.activity.fragment.SearchHistoryFragment;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.NavigationMenu;
import com.zennotia.mobile.ui.PagedTabHost;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainPageActivity  extends BaseActivity2  implements ActivityAdapter.HostCallback, PagedTabHost.TabChangeListener, ActivityAdapter.FuncCallback {

    /**
     * Always a NavigationMenu built in initSlidingMenus, since setBadgeCount and refreshLeftMenu
     * cast it to one; its open and close events are relayed to the visible bridge fragments.
     */
    public SlidingMenu leftMenu;
    /**
     * Member menu built in initSlidingMenus; its callbacks open member pages, plan pages or the
     * logout confirmation.
     */
    public SlidingMenu rightMenu;
    public PagedTabHost tabHost;
    /**
     * Favorites navigation saved by saveNavigation when it cannot run at once; onTabChanged reads
     * and clears it when the fav tab is selected.
     */
    public PendingNavigation pendingNav;
    /**
     * Set true only on the first-install launch; requestAppLink does nothing while it is false.
     */
    public boolean ready;
    /**
     * Set by the login broadcast handler; onResume rebuilds the screen while it is true.
     */
    public boolean pendingRefresh;
    public LocalMessageHub messageReceiver;
    public final Handler handler = new Handler();
    public final int delayMs = 500;
    /**
     * Caches a passed phone-verification check for toggleLeftMenu; onStop clears it, so the next
     * opening after the activity stops checks the member again.
     */
    public boolean smsVerified;
    /**
     * Kept so showLeaveDialog does not stack a second dialog while one is still showing.
     */
    public androidx.appcompat.app.AlertDialog exitDialog;

    /**
     * Does nothing before initSlidingMenus has built the left menu.
     */
    public void setBadgeCount(int count) {
        if (leftMenu == null) return;
        ((NavigationMenu) this.leftMenu).setQuotBadnum(count);
    }

    /**
     * The extra is added only when firstInstall is true, so an intent built from a null or false
     * argument carries no extra, and onCreate takes the non-first-install route for it.
     */
    public static Intent createFirstInstallIntent(Context ctx, Boolean firstInstall) {
        Intent intent = new Intent(ctx, MainPageActivity.class);
        if (firstInstall != null && firstInstall) {
            intent.putExtra("firstInstall", firstInstall.booleanValue());
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.logger.debug(">>> onCreate callback");
        super.onCreate(savedInstanceState);
        // Order matters: the pager must exist before the tab host wraps it, and the tab host
        // before setupTabs adds tabs and touch listeners.
        setContentView(R.layout.main);
        ViewPagerFixed pager = findViewById(R.id.content);
        // With swiping off, the page changes only through the tab widget or setCurrentTab.
        pager.setPagingEnabled(false);
        tabHost = new PagedTabHost(this, getSupportFragmentManager(), pager);
        setupTabs();
        this.logger.debug(">>>>>>>>>>>>> reinit slide menu");
        initSlidingMenus();

        MemberManager memberManager = new MemberManager(this);
        // Runs asynchronously; a returned member is saved while its notification settings are
        // kept.
        memberManager.reloginMember(new MemberManager.MemberResultHandler() {
            @Override
            public void onResult(Member m, String errMsg) {
                if (m != null) {
                    memberManager.saveMemberKeepNotifications(m);
                }

                // The error is shown only when it has at least one character that is not an ASCII
                // letter or whitespace: "timeout" is dropped, while "error 500" or a Chinese
                // message is shown.
                if (!StringUtils.isEmpty(errMsg)  && errMsg.matches(".*[^A-Za-z\\s]+.*")) {
                    // The dialog cannot be cancelled, so leaving it always goes through
                    // dropMemberAndRestart.
                    AlertDialog dialog = AndroidUtils.createMessageDialog(MainPageActivity.this, errMsg).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dropMemberAndRestart();
                        }
                    }).setCancelable(false).create();

                    AndroidUtils.styleDialog(MainPageActivity.this, dialog);
                    dialog.show();
                }
            }
        });

        Intent intent  = this.getIntent();
        Bundle bundle = intent.getExtras();

        boolean firstInstallMarked = intent.hasExtra("firstInstall");
        if (firstInstallMarked) {
            // The extra exists here, so the bundle is non-null.
            Boolean firstInstall = (Boolean) bundle.get("firstInstall");
            if (firstInstall.booleanValue()) {
                // Must be set before the referrer connection so that requestAppLink, called from
                // the callback, actually sends the request.
                this.ready = true;
                // the store's install referrer: "installCode=<code>" when a link led to this install
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
                // The connection completes asynchronously; the lookup happens in the setup
                // callback.
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        try {
                            // The referrer is a bare query string, so "?" is prepended for Uri to
                            // parse it: "installCode=AB12&x=1" becomes "?installCode=AB12&x=1" and
                            // yields "AB12". A non-OK response gives null and no request is sent.
                            String installCode = responseCode != InstallReferrerClient.InstallReferrerResponse.OK ? null
                                    : Uri.parse("?" + referrerClient.getInstallReferrer().getInstallReferrer()).getQueryParameter("installCode");
                            if (StringUtils.isNotEmpty(installCode)) requestAppLink(installCode);
                        } catch (RemoteException e) {
                            logger.warn(e.getMessage());
                        }
                        // Closes the connection after both a successful read and a
                        // RemoteException.
                        referrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            }
        } else {
            // Otherwise the redirect extra, and failing that the login screen, decides the first
            // page.
            if (this.isOpenedByLinkOrFunc()) {
                onNewIntent(this.getIntent());
            } else {
                if (bundle != null && bundle.containsKey("redirectUrl")) {
                    String redirectUrl = (String) bundle.get("redirectUrl");
                    if (StringUtils.isNotEmpty(redirectUrl)) {
                        // The return also skips the receiver registration at the end of onCreate,
                        // which is why onDestroy checks messageReceiver for null.
                        openPageWithRefresh(null, buildPageUrl(redirectUrl, null), true, true);
                        return;
                    }
                }

                // openMemLogin returns null when no login page is needed; otherwise this activity
                // is hidden while the login activity runs.
                Intent loginViewIntent = openMemLogin(null);
                if (loginViewIntent != null) {
                    this.setVisible(false);
                    startActivity(loginViewIntent);
                }
            }
        }

        // Both handlers stay registered until onDestroy unregisters them.
        this.messageReceiver = (new LocalMessageHub(this)).addHandler(new LocalMessageHub.LoginedHandler() {
            @Override
            public void handleIntent(Intent intent) {
                // Only flags the refresh; the rebuild waits for onResume, when the activity is in
                // front again.
                MainPageActivity.this.pendingRefresh = true;
            }
        }).addHandler(new LocalMessageHub.FavHandler() {
            @Override
            public void onFavChanged(long itemId, boolean isChat, String act) {
                PagedTabHost tabs = MainPageActivity.this.tabHost;
                if (tabs == null) return;
                // Index 1 is the fav tab, from the order in setupTabs; the broadcast is dropped if
                // that fragment is not a FavFragmentView yet.
                Fragment fragment = tabs.getFragment(1);
                if (!(fragment instanceof FavFragmentView)) return;
                // The tab showing when the broadcast arrives is captured so the sheet's completion
                // callback returns the user to it after a 100 ms delay.
                final int currentTab = MainPageActivity.this.tabHost.getCurrentTabIndex();
                (new Handler()).postDelayed(() -> {
                    ((FavFragmentView) fragment).openSheetByObjind(act, itemId, isChat, () -> MainPageActivity.this.selectTab(currentTab));
                }, 100L);
            }
        }).registerReceivers();

    }

    @Override
    public void onStop() {
        super.onStop();
        this.smsVerified = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is rebuilt unless a login broadcast arrived since the flag was set.
        if (this.pendingRefresh) {
            this.rebuildScreen(true);
        }

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to handleBack; any other key returns false as
        // unhandled, without calling super.
        boolean handled = keyCode == KeyEvent.KEYCODE_BACK;
        if (!handled) return false;
        handleBack();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.logger.debug("onNewIntent callback");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageReceiver is null when onCreate returned early on the redirect route.
        if (this.messageReceiver != null) this.messageReceiver.unregisterReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // keep only the lower 16 bits of the request code
        int reqAct = requestCode & 65535;
        logger.debug("requestCode: " + requestCode + ", resultCode: " + resultCode + " : mark:" + reqAct);
        FragmentManager fManager = getSupportFragmentManager();
        // 3 goes to the home tab, 2 to the history tab, 6 to the first FavFragmentView found, and
        // 1 resumes a pending function; any other code is ignored. Fragments receive the masked
        // code.
        if (reqAct == 3) {
            Fragment homeFragment = fManager.findFragmentByTag("home");
            if (homeFragment == null) return;
            homeFragment.onActivityResult(reqAct, resultCode, data);
        } else if (reqAct == 2) {
            Fragment histFragment = fManager.findFragmentByTag("hist");
            if (histFragment == null) return;
            histFragment.onActivityResult(reqAct, resultCode, data);
        } else if (reqAct == 6) {
            // The favorites fragment is found by type, not by tag.
            List<Fragment> fragments = fManager.getFragments();
            for (Fragment frg : fragments) {
                if (frg instanceof FavFragmentView) {
                    frg.onActivityResult(reqAct, resultCode, data);
                    break;
                }
            }
        } else if (reqAct == 1) {
            this.resumePendingFunc();
        }

    }

    /**
     * Tab order fixes the indices used elsewhere: 0 home, 1 fav, 2 hist, 3 more. selectHomeTab,
     * selectFavTab, handleBack and getFragment(1) all rely on it.
     */
    public final void setupTabs() {
        tabHost.addTabWithIndicator("home", createTabViewFromRes(R.string.tab_home, R.drawable.ic_tab_home), MainMenuFragment.class);
        tabHost.addTabWithIndicator("fav", this.createTabViewFromRes(R.string.tab_favorite, R.drawable.ic_tab_fav), FavFragmentView.class);
        tabHost.addTabWithIndicator("hist", this.createTabViewFromRes(R.string.tab_history, R.drawable.ic_tab_hist), SearchHistoryFragment.class);
        tabHost.addTabWithIndicator("more", this.createTabViewFromRes(R.string.tab_more, R.drawable.ic_tab_more), MenuFragment.class);

        // Must come after the tabs are added, since it walks the tab widget's current children.
        setupTabTouchListeners();
    }

    public void setupTabTouchListeners() {
        TabWidget tabsGroup = tabHost.getTabWidget();

        // Starts at 1, so the home tab is never gated by isTapAllowed.
        for (int i = 1; i < tabsGroup.getTabCount(); ++i) {
            tabsGroup.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View anchorView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Consuming the press stops the tab from being selected when taps are not
                        // allowed.
                        if (!isTapAllowed(true)) return true;
                    }

                    // Clears the pressed state after 100 ms; returning false lets the tab widget
                    // handle the touch as usual.
                    anchorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            anchorView.setPressed(false);
                        }
                    }, 100L);
                    return false;
                }
            });
        }
    }

    public View createTabViewFromRes(int textId, Integer iconId) {
        String text = this.getString(textId);
        return createTabView(text, iconId);
    }

    public View createTabView(String text, Integer iconId) {
        // Inflated without a parent; the icon is set only when an id is given, while the label is
        // always set.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        boolean hasIcon = iconId != null;
        if (hasIcon) {
            ImageView icon = tabIndicator.findViewById(R.id.icon);
            icon.setImageResource(iconId.intValue());
        }

        TextView tv = tabIndicator.findViewById(R.id.text);
        tv.setText(text);
        return tabIndicator;
    }

    /**
     * Returns true for every tag but fav; for fav it returns false whenever it hands the opening
     * to runFuncAfterLogin.
     */
    @Override
    public boolean onTabChanged(String tagName) {
        if (!tagName.equals("fav")) {
            return true;
        }

        PendingNavigation tmp = this.pendingNav;
        Map params = null;
        // Only a saved favorites navigation is consumed here; a saved entry for any other function
        // is left untouched.
        boolean shouldNav = tmp != null && tmp.func == AppFunc.favls;
        boolean ready = false, defer = false;

        if (shouldNav) {
            params = tmp.params;
            // Cleared before the check, so a saved navigation is used at most once.
            clearPendingNav();
            if (this.hasPendingParams(params)) {
                runFuncAfterLogin(this.getString(R.string.adapter_key_mapmem_fav), this.getString(R.string.adapter_key_func_favls), params);
                return false;
            }
        }

        // Reached with no usable saved navigation, or with one whose params are not pending;
        // params is null in the first case.
        ready = this.hasLoggedInMember();
        defer = !ready;
        if (defer) {
            runFuncAfterLogin(this.getString(R.string.adapter_key_mapmem_fav), this.getString(R.string.adapter_key_func_favls), params);
            return false;
        } else {
            return true;
        }
    }

    public void selectHomeTab() {
        selectTab(0);
    }

    public SlidingMenu getLeftMenu() {
        return this.leftMenu;
    }

    public SlidingMenu getRightMenu() {
        return this.rightMenu;
    }

    public void selectFavTab() {
        selectTab(1);
    }

    /**
     * Without a tab host the request is only logged.
     */
    public void selectTab(int n) {
        PagedTabHost tabs = tabHost;
        if (tabs == null) {
            logger.debug("tabhost not found");
        } else {
            tabs.setCurrentTab(n);
        }
    }

    // the menu only opens for members whose phone number is verified
    public void toggleLeftMenu() {
        // Closing needs no check.
        if (leftMenu.isMenuShowing()) {
            leftMenu.toggle();
            return;
        }

        // A check already passed since the last onStop skips reloading the member.
        if (smsVerified) {
            leftMenu.toggle();
            return;
        }

        showDefaultLoadingDialog();
        new MemberManager(this).loadMember(new MemberManager.MemberLoadHandler() {
            @Override
            public void onLoaded(Member member, String errMsg) {
                try {
                    // On an error the message is shown and the menu stays closed.
                    if (errMsg != null) {
                        MainPageActivity.this.showMessage(errMsg);
                        return;
                    }

                    if (!member.hasVerifiedSms()) {
                        // An unverified member is sent to the verification page instead, and the
                        // flag stays false.
                        MainPageActivity.this.openMemberVerify(member.getId(), 1);
                        return;
                    }

                    MainPageActivity.this.smsVerified = true;
                    MainPageActivity.this.leftMenu.toggle();
                } finally {
                    // dismissLoadingDialog sits in finally so the loading indicator ends on every path,
                    // including an error or an exception.
                    MainPageActivity.this.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Runs one branch per function name; a name that matches none does nothing.
     */
    @Override
    public void handleNavigation(String funcName, Map params) {
        boolean gotoFav = funcName.equals("favls");
        boolean gotoHome = funcName.equals("home");
        boolean gotoSellItem = AppFunc.sellItemdetail.name().equals(funcName);
        boolean gotoSellChat = AppFunc.sellItemdetailChatRoom.name().equals(funcName);
        boolean gotoRentChat = AppFunc.rentItemdetailChatRoom.name().equals(funcName);
        boolean gotoRentItem = AppFunc.rentItemdetail.name().equals(funcName);
        boolean gotoMapse = AppFunc.mapsearch.name().equals(funcName);
        String act;
        Fragment favTab;
        BaseActivity2 that;
        String ehid;
        String type;
        Intent detailIntent;
        if (gotoFav) {
            // A favorites call without params is ignored, so act is never read from a null map.
            if (params == null) return;
            act = (String) params.get("act");
            boolean ready = this.hasLoggedInMember();
            // Deferred when no member is logged in or the params are still pending.
            boolean defer = !ready || this.hasPendingParams(params);
            favTab = this.tabHost.getFragment(1);
            // Nothing happens if the favorites fragment has not been created yet; a saved
            // navigation is not cleared in that case.
            if (!(favTab instanceof FavFragmentView)) return;
            if (!defer) {
                clearPendingNav();
                this.selectFavTab();
                (new Handler()).postDelayed(() -> {
                    openFavItem(favTab, act);
                }, 500L);
            } else {
                // Saved first, then the fav tab is selected, so the entry is present when
                // onTabChanged handles the fav tag.
                this.saveNavigation(AppFunc.favls, params);
                this.selectFavTab();
            }
        } else if (gotoHome) {
            if (hasPendingParams(params)) {
                runHomeFunc(params);
            }

        } else if (gotoSellItem || gotoRentItem || gotoSellChat || gotoRentChat) {
            if (params == null) return;
            Set<String> keys = params.keySet();
            // Item and chat-room links need an "ehid"; without one the call is ignored.
            if (!keys.contains("ehid")) return;
            ehid = (String) params.get("ehid");
            detailIntent = null;
            that = this.getActivity();
            // Pending params hand the whole request to launchAppFuncWithMap instead of building a
            // detail intent here.
            if (hasPendingParams(params)) {
                this.launchAppFuncWithMap(params, AppFunc.getByName(funcName));
                return;
            }

            if (gotoSellChat || gotoRentChat) {
                // "S" marks the sale variant and "R" the rent variant, for both chat room and item
                // detail.
                if (gotoSellChat) {
                    type = "S";
                } else {
                    type = "R";
                }

                detailIntent = SellItemDetailActivity3.funcIntentBuilder(that, type, SellItemDetailActivity3.Func.chatroom).ehid(ehid).build();
            } else {
                if (gotoSellItem || gotoRentItem) {
                    if (gotoSellItem) {
                        type = "S";
                    } else {
                        type = "R";
                    }

                    detailIntent = SellItemDetailActivity3.intentBuilder(that, type).ehid(ehid).build();
                }
            }

            if (detailIntent == null) throw new RuntimeException("錯誤，未實作");
            final Intent goDetail = detailIntent;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainPageActivity.this.startActivity(goDetail);
                }
            }, 2000L);
        } else if (gotoMapse){
            // Map search opens at once, without any checks on params.
            Intent intent = ItemMapSearchActivity.buildDefaultIntent(getContext(), true);
            startActivity(intent);
        }
    }

    public final void openFavItem(final Fragment fragment, String act) {
        final MainPageActivity that = this;
        ((FavFragmentView) fragment).openSheetByWvAct(act, false, () -> {
            that.returnToFavTab();
        });
    }

    public final void returnToFavTab() {
        selectFavTab();
    }

    /**
     * Decided by the application adapter; several navigation paths here defer or hand off when it
     * returns true.
     */
    public final boolean hasPendingParams(Map params) {
        return this.adapter.hasPendingParams(params);
    }

    /**
     * Holds one deferred navigation: the function and the params to run it with.
     */
    public class PendingNavigation {
        public AppFunc func;
        public Map params;

        @Override
        public String toString() {
            return ReflectionToStringBuilder.toString(this);
        }
    }

    /**
     * Replaces any earlier saved navigation, so only the latest one survives.
     */
    public final void saveNavigation(AppFunc func, Map params) {
        PendingNavigation pending = new PendingNavigation();
        this.pendingNav = pending;
        pending.func = func;
        pending.params = params;
    }

    public final void clearPendingNav() {
        this.pendingNav = null;
    }

    @Override
    public void onSessionRefresh() {
    }

    /**
     * Each menu is built only while its field is null, so calling this again keeps the existing
     * menus.
     */
    public void initSlidingMenus() {
        if (this.leftMenu == null) {
            NavigationMenu menu = new NavigationMenu(this, new MenuClickHandler(this));
            // Open and close events are relayed to the visible fragments through
            // onSlidingMenuStateChanged.
            menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
                @Override
                public void onClose() {
                    MainPageActivity.this.onSlidingMenuStateChanged(false);
                }
            });

            menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    MainPageActivity.this.onSlidingMenuStateChanged(true);
                }
            });

            this.leftMenu = menu;
        }

        if (this.rightMenu == null) {
            this.rightMenu = new NavigationMenu(this, new NavigationMenu.MemberActionListener() {
                @Override
                public boolean hasCustomerManagement() {
                    // Uses a new MemberManager's login state, while onMenuCreated uses
                    // hasLoggedInMember.
                    return new MemberManager(MainPageActivity.this.getContext()).isLoggedIn();
                }

                @Override
                public void openMyPage() {
                    Intent intent = new Intent(MainPageActivity.this, MyZennotiaActivity.class);
                    MainPageActivity.this.startActivity(intent);
                }

                @Override
                public boolean onMenuCreated() {
                    return MainPageActivity.this.hasLoggedInMember();
                }

                @Override
                public void openCustomerManagement() {
                    MainPageActivity.this.openCustomerManagePage();
                }

                @Override
                public void logout() {
                    MainPageActivity.this.confirmLogout();
                }

                @Override
                public void openOfficialMessages() {
                    Intent intent = new Intent(MainPageActivity.this, NewsActivity.class);
                    MainPageActivity.this.startActivity(intent);
                }

                @Override
                public void openRentPlans() {
                    MainPageActivity.this.openRentPlanPage();
                }

                @Override
                public void openSalePlans() {
                    MainPageActivity.this.openSalePlanPage();
                }

                @Override
                public void openPersonalMessages() {
                    Intent intent = new Intent(MainPageActivity.this, PrsnlNewsActivity.class);
                    MainPageActivity.this.startActivity(intent);
                }
            });
        }

    }

    /**
     * From any other tab back returns to home; only on the home tab does it offer to leave.
     */
    public void handleBack() {
        if (tabHost.getCurrentTabIndex() == 0) {
            this.showLeaveDialog();
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    public void showLeaveDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing.
        if (this.exitDialog == null
                || !this.exitDialog.isShowing()
        ) {
            this.exitDialog = (new androidx.appcompat.app.AlertDialog.Builder(this))
                    .setMessage("是否要離開\"晴居站\"?")
                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveApp();
                        }

                    }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /** Leaves the app from the exit dialog. */
    public void leaveApp() {
        finish();
    }

    /** The stored member could not log in again: it is dropped and the page built for a guest. */
    public void dropMemberAndRestart() {
        new MemberManager(this).clearAllMemberData();
        // Data is cleared before recreate, so the rebuilt activity starts without a member.
        recreate();
    }

    public void refreshLeftMenu() {
        if (leftMenu == null) {
            return;
        }

        NavigationMenu menu = (NavigationMenu) leftMenu;
        menu.refreshItems();
    }

    /**
     * Maps left-menu actions to list and post pages; every page gets the menu's function string as
     * the "objind" extra through createListIntent.
     */
    public class MenuClickHandler implements NavigationMenu.PublisherActionListener {
        private final MainPageActivity activity;

        public MenuClickHandler(final MainPageActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void openListed(String func) {
            (new ActiveItemListLauncher(this, func)).run();
        }

        @Override
        public void openQuotation() {
            this.activity.openQuotationListPage();
        }

        @Override
        public void openPublish(String func) {
            (new PostLauncher(this, func)).run();
        }

        @Override
        public void openRefreshSort(String func) {
            this.activity.startActivity(this.createListIntent(UpdateItemListActivity.class, func));
        }

        @Override
        public void openInventory(String func) {
            (new PubInStockListLauncher(this, func)).run();
        }

        @Override
        public void openClosed(String func) {
            (new EndItemListLauncher(this, func)).run();
        }

        @Override
        public void openDealt(String func) {
            this.activity.startActivity(this.createListIntent(ClosedItemListActivity.class, func));
        }

        /**
         * Shared by this class's direct launches and by the Runnable launchers below.
         */
        public Intent createListIntent(Class targetClass, String func) {
            Intent intent = new Intent(this.activity, targetClass);
            intent.putExtra("objind", func);
            return intent;
        }
    }

    /**
     * Opens the active item list for the given function when run.
     */
    public class ActiveItemListLauncher implements Runnable {
        private final MenuClickHandler menu;
        private final String objind;

        public ActiveItemListLauncher(MenuClickHandler menu, String func) {
            this.menu = menu;
            this.objind = func;
        }

        @Override
        public void run() {
            this.menu.activity.startActivity(this.menu.createListIntent(ActiveItemListActivity.class, this.objind));
        }
    }

    /**
     * Chooses the posting page by function string when run.
     */
    public class PostLauncher implements Runnable {
        private final MenuClickHandler menu;
        private final String objind;

        public PostLauncher(MenuClickHandler menu, String func) {
            this.menu = menu;
            this.objind = func;
        }

        @Override
        public void run() {
            Class activityClass;
            // Only "S" gets the quick post page; any other value, null included, gets
            // Post2Activity.
            boolean isPostSell = "S".equals(this.objind);
            if (isPostSell) {
                activityClass = Post2QuickActivity.class;
            } else {
                activityClass = Post2Activity.class;
            }

            Intent intent = this.menu.createListIntent(activityClass, this.objind);
            this.menu.activity.startActivity(intent);
        }
    }

    /**
     * Opens the in-stock item list for the given function when run.
     */
    public class PubInStockListLauncher implements Runnable {
        private final MenuClickHandler menu;
        private final String objind;

        public PubInStockListLauncher(MenuClickHandler menu, String func) {
            this.menu = menu;
            this.objind = func;
        }

        @Override
        public void run() {
            this.menu.activity.startActivity(this.menu.createListIntent(PubInStockItemListActivity.class, objind));
        }
    }

    /**
     * Opens the ended item list for the given function when run.
     */
    public class EndItemListLauncher implements Runnable {
        private final MenuClickHandler menu;
        private final String objind;

        public EndItemListLauncher(MenuClickHandler menu, String func) {
            this.menu = menu;
            this.objind = func;
        }

        @Override
        public void run() {
            this.menu.activity.startActivity(this.menu.createListIntent(EndItemListActivity.class, objind));
        }
    }

    /**
     * Passes the intent to every visible fragment that is an ActivityBridgeFragment.
     */
    @Override
    public void onNotifStateUpdate(Intent intent) {
        logger.debug("onNotifViewStateUpdate callback");
        List <Fragment> lis = this.getSupportFragmentManager().getFragments();
        for (Fragment frg : lis) {
            // A null entry ends the loop, so fragments after it are not reached.
            if (frg == null) {
                logger.debug("fragment not found");
                return;
            }

            boolean visi = frg.isVisible();
            if (visi) {
                logger.debug(String.format("tag: %s is visible", frg.getTag()));
                if (frg instanceof ActivityBridgeFragment) {
                    ((ActivityBridgeFragment) frg).onIntentReceived(intent);
                }
            }
        }
    }

    /**
     * Tells visible bridge fragments whether the left menu opened or closed; a null entry ends the
     * loop, as in onNotifStateUpdate.
     */
    public void onSlidingMenuStateChanged(boolean isOpen) {
        logger.debug("onMenuStateUpdate callback - open: " + isOpen);
        List<Fragment> lis = this.getSupportFragmentManager().getFragments();
        for(Fragment frg: lis) {
            if (frg == null) {
                logger.debug("fragment not found");
                return;
            }

            boolean visi = frg.isVisible();
            if (visi) {
                logger.debug(String.format("tag: %s is visible", frg.getTag()));
                if (frg instanceof ActivityBridgeFragment) {
                    ((ActivityBridgeFragment) frg).onVisibilityChanged(isOpen);
                }
            }
        }
    }

    @Override
    public void requestAppLink(String installCode) {
        // Sends nothing unless onCreate took the first-install route.
        if (this.ready) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("installCode", installCode);

            logger.debug(String.format("==>params: >>>%s<<<", params));
            RequestTask requestTask = new RequestTask(new RequestTask.ContextCallback(this.getContext()) {
                @Override
                public void onRequestFailed(ApiResult result) {

                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    String json = result.getJsonData();

                    // The reply must hold both "result" and "errMsg"; the code goes on only when
                    // errMsg is empty and result is true.
                    JsonObject content = (new JsonParser()).parse(json).getAsJsonObject();
                    boolean ok = content.getAsJsonPrimitive("result").getAsBoolean();
                    String errMsg = content.getAsJsonPrimitive("errMsg").getAsString();
                    if (!StringUtils.isNotEmpty(errMsg)) {
                        if (ok) {
                            boolean hasMember = content.has("member");
                            if (hasMember) {
                                // memberJson is null when "member" is present but not an object.
                                String memberJson = content.get("member").isJsonObject() ? content.get("member").getAsJsonObject().toString() : null;
                                boolean hasCustomURL = content.has("referLink");
                                // Missing "referLink" becomes an empty string and missing "params"
                                // an empty map, so handleInstallCode always gets non-null values
                                // for both.
                                String customURL = hasCustomURL ? content.getAsJsonPrimitive("referLink").getAsString() : "";
                                boolean hasParams = content.has("params");
                                Gson gson = new Gson();
                                Type mapType = (new TypeToken<Map<String, Object>>() {
                                }).getType();
                                Map<String, Object> funcParams = hasParams ? (Map) gson.fromJson(content.get("params"), mapType) : new HashMap<>();

                                adapter.handleInstallCode(installCode, customURL, funcParams, memberJson);
                            }
                        }

                    }
                }
            }, "app.member.applink.installcode", params);
            // Starts the request; its outcome arrives through the callback.
            requestTask.start();
        }
    }
}
