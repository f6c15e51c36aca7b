/*
 * Lets the tab fragments and home-grid tiles drive their host screen by passing each call on to a
 * BaseActivity helper, the shared adapter, or a manager built for that call. Several methods share
 * one helper, so fragments may use either name: applyFlag and isTouchAllowed, the three
 * loading-dialog openers, and the two closers. The verified-phone flow runs from
 * requireVerifiedPhone to showVerifyPhoneDialog, then to either the login or openMemberVerify with
 * REQUEST_VERIFY. Navigation methods build intents carrying the extras their target screens read,
 * for example "loc", "act" and "nav" for WvActivity.
 */
package com.zennotia.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zennotia.mobile.activity.fragment.ActivityBridgeFragment;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public abstract class BaseActivity2 extends BaseActivity {

    /** Request code of the member verification that the home grid's publishing service waits for. */
    public static final int REQUEST_VERIFY = 3;

    /**
     * The return type is narrowed to BaseActivity2, so fragments can reach the methods below
     * without a cast.
     */
    @Override
    public BaseActivity2 getActivity() {
        return this;
    }

    // ---- what the tab fragments ask of their host ----

    /** true when the tap may go ahead (not a second tap of the same press). */
    public boolean applyFlag(boolean flag) {
        return isTapAllowed(flag);
    }

    public boolean isTouchAllowed(boolean flag) {
        return isTapAllowed(flag);
    }

    /** A loading dialog is showing. */
    public boolean isBusy() {
        return !adapter.isIdle();
    }

    public boolean hasNotch() {
        return hasDisplayCutout();
    }

    /** The member is logged in with a verified phone. */
    public boolean isMemberSmsVerified() {
        Member member = getMember();
        // A guest (null member) counts as unverified, so this is false before login.
        return member != null && member.hasVerifiedSms();
    }

    public Member getCurrentMember() {
        return getMember();
    }

    public NotifLogManager.NotifStats getNotifStats() {
        // A new NotifLogManager is built on every call, so the stats are not cached here.
        return new NotifLogManager(this).getStats();
    }

    public String getVersionName() {
        return getAppVersionName();
    }

    public int nextFragmentViewId() {
        return nextViewId();
    }

    public int toPixels(float dp) {
        return dpToPx(dp);
    }

    public void updateState() {
        showDefaultLoadingDialog();
    }

    public void showFragmentLoading() {
        showDefaultLoadingDialog();
    }

    public void hideFragmentLoading() {
        dismissLoadingDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    public void showFragmentToast(String message) {
        showShortToast(message);
    }

    public void openExternalUrl(String url) {
        openInBrowser(url);
    }

    public void shareFragmentText(String text) {
        shareText(text);
    }

    public void recordEvent(String event) {
        logAnalyticsEvent(event);
    }

    public void trackFragmentEvent(String event) {
        logAnalyticsEvent(event);
    }

    public void trackFragmentScreen(Class<? extends ActivityBridgeFragment> page) {
        // The screen is tracked under the fragment class's simple name, without its package.
        trackScreen(page.getSimpleName());
    }

    public void trackItemList(List<Item> items, String itemType) {
        sendItemListDefault(items, itemType);
    }

    /** The page of a key on the site. */
    public String lookupString(String key) {
        return getPageUrl(key);
    }

    public String lookupStringWithParams(String key, Map<String, String> params) {
        return getPageUrlWithParams(key, params);
    }

    /** The listing id in an encoded one. */
    public String decodeHid(String ehid) {
        return ActivityAdapter.toHid(ehid);
    }

    /** A link with nothing to open is left alone. */
    public boolean isEmptyLink(String link) {
        return StringUtils.isEmpty(link);
    }

    public void openWebViewPage(String key, String url, boolean showNav) {
        // WvActivity finishes at once unless "loc" or "act" is present, and exactly one of them is
        // set here. A non-empty url goes in as "loc"; otherwise the key goes in as "act". For
        // example, openWebViewPage("k", "", true) sends act="k" and nav=true.
        Intent intent = new Intent(this, WvActivity.class).putExtra("nav", showNav);
        if (StringUtils.isNotEmpty(url)) {
            intent.putExtra("loc", url);
        } else {
            intent.putExtra("act", key);
        }
        startActivity(intent);
    }

    public void openLink(String url) {
        openPageWithFlag(null, url, false);
    }

    public void openCommunity(String zipcode, String name) {
        openCommunityInfo(zipcode, name);
    }

    public void openFavoriteMap() {
        openFavoriteMapSearch();
    }

    public void loadAds(MemberManager.AdCallback callback) {
        new MemberManager(this).fetchAds(callback);
    }

    /** The phone opens on the number, or on the one chosen when there are several. */
    public void dialPhones(final List<String> phoneNums) {
        // One number is dialled directly. Any other count shows a chooser, and an empty list gives
        // a chooser with no rows.
        if (phoneNums.size() == 1) {
            adapter.dial(phoneNums.get(0));
            return;
        }
        new AlertDialog.Builder(this).setItems(phoneNums.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position, and the array keeps the list order, so it indexes
                // phoneNums directly.
                adapter.dial(phoneNums.get(which));
            }
        }).show();
    }

    /** Opens the login for what the key names ("menu": the account button, "publishItem": posting). */
    public void openLogin(String key) {
        // The login gets an empty parameter map; the key alone says what the login is for.
        startActivity(MemLoginActivity.createIntent(this, key, new HashMap<String, String>()));
    }

    /** The relogin button: the stored member is logged in again and the page rebuilt for it. */
    public void refresh() {
        // The dialog is dismissed before either outcome is handled. On success the member is saved
        // with its notification data kept, and recreate() rebuilds every fragment for the new
        // member. When both member and errMsg are null, nothing is shown.
        showDefaultLoadingDialog();
        final MemberManager manager = new MemberManager(this);
        manager.reloginMember(new MemberManager.MemberResultHandler() {
            @Override
            public void onResult(Member member, String errMsg) {
                dismissLoadingDialog();
                if (member != null) {
                    manager.saveMemberKeepNotifications(member);
                    recreate();
                } else if (errMsg != null) {
                    showShortToast(errMsg);
                }
            }
        });
    }

    /** For members with a verified phone only: a guest's prompt leads to the login, a logged-in member's to the phone verification. */
    public void requireVerifiedPhone(String title, String message) {
        // Whether the phone is already verified is not checked here; callers decide that, for
        // example with isMemberSmsVerified. An empty title or message falls back to the defaults,
        // but in the guest branch only the title does and the message is passed on as given.
        if (getMember() != null) {
            showVerifyPhoneDialog(StringUtils.defaultIfEmpty(title, "需要驗證手機"), StringUtils.defaultIfEmpty(message, "請先完成手機驗證"));
            return;
        }
        adapter.showLoginPrompt(StringUtils.defaultIfEmpty(title, getString(com.zennotia.mobile.R.string.msg_login_required)),
                message, null, null, true, false);
    }

    /** Says why the feature needs a verified phone; its button opens the login or the verification. */
    public void showVerifyPhoneDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The member is read again at click time, because the login state can
                        // change while the dialog is open.
                        Member member = getMember();
                        if (member == null) {
                            openLogin("verify");
                        } else {
                            openMemberVerify(member.getId(), REQUEST_VERIFY);
                        }
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null).show();
    }

    public void openMemberVerify(Long memberId, int requestCode) {
        openMemberVerifyPage(memberId, requestCode);
    }

    /** Posting a new listing (sale when sell is true). */
    public void openPublish(boolean sell) {
        // "objind" uses "S" for sale and "R" for rent, the same codes WvActivity puts on detail
        // intents.
        startActivity(new Intent(this, Post2Activity.class).putExtra("objind", sell ? "S" : "R"));
    }

    // ---- the home grid's tiles ----

    /** 預約客戶 / 我的預約 */
    public void reset() {
        adapter.openReservations();
    }

    /** 成效追蹤 (its screen is named, it comes into the build with the performance reports) */
    public void openItemEffect() {
        // The screen is named by a class-name string, so no compile-time reference is needed. If
        // that class is not in the build, startActivity throws ActivityNotFoundException.
        startActivity(new Intent().setClassName(this, "com.zennotia.mobile.activity.ItemEffectActivity"));
    }

    /** 客需配案 */
    public void openUserNeeds() {
        startActivity(new Intent(this, UserNeedsActivity.class).putExtra("act", "user_needs"));
    }

    /** 戰情分析: its intro the first time, the analysis after it */
    public void openMarketAnalysisOrIntro() {
        // MemberManager.shouldShowIntro picks which of the two screens opens on each tap.
        startActivity(new Intent(this, new MemberManager(this).shouldShowIntro()
                ? SellMktAnalyzeIntroActivity.class : SellMktAnalyzeActivity.class));
    }

    /** 實價登錄 */
    public void openRealprice() {
        startActivity(new Intent(this, RealpriceActivity.class).putExtra("act", "realprice"));
    }

    /** 選擇城市: the city that searches start in. */
    public void chooseSearchCity() {
        adapter.chooseCity();
    }

    public void showLoadingProgress() {
        showDefaultLoadingDialog();
    }
}
