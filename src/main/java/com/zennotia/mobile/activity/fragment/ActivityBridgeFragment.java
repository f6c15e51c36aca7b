/*
 * Gives fragments one place to reach their host activity: nearly every method checks that
 * getActivity() is a BaseActivity2 and forwards to the matching host method, so subclasses call
 * these instead of casting. The lifecycle overrides tie into the host: onStart reports the screen
 * and onStop hides the loading indicator. Navigation goes through startPageWithProvider, which
 * prefers the host's startActivityInner and otherwise falls back to startActivity. Both
 * startActivity overrides play the same page transition afterwards. Empty hooks for request
 * results, page selection, incoming intents and visibility let subclasses override only what they
 * need.
 */
package com.zennotia.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.AndroidUtils;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.activity.IActivityInfoProvider;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.ui.PagedTabHost;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Fragment wrapper that delegates to the host BaseActivity2 for common operations.
 * Provides convenient access methods to the parent activity.
 */
public class ActivityBridgeFragment extends Fragment implements RequestTask.RequestCallback, PagedTabHost.PageSelectListener {

    /**
     * Every host call below checks the result of getActivity() against BaseActivity2 first. If the host is
     * not one, setters do nothing and getters return fallbacks: "" from decodeHostHid and
     * getHostVersionName, null from the lookups, and false from the boolean checks.
     */
    public final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Called from onStop, so the host is asked to hide its fragment loading indicator each time
     * this fragment stops; pairs with showHostLoading.
     */
    public void hideHostLoading() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).hideFragmentLoading();
    }

    /**
     * The result of getActivity() is used here with no null or type check, so call this only while that
     * value is non-null. A true argument selects one animation pair and false selects the other.
     */
    public void applyPageTransition(boolean reversed) {
        if (reversed) {
            // Uses the app's in_from_left for the incoming page and the platform fade_out for the
            // outgoing one; applyPageTransitionIn always takes this branch.
            this.getActivity().overridePendingTransition(R.anim.in_from_left, android.R.anim.fade_out);
            return;
        }

        // The other pair: the platform fade_in for the incoming page and the app's out_to_right
        // for the outgoing one.
        this.getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
    }

    public NotifLogManager.NotifStats getHostNotifStats() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).getNotifStats();

        return null;
    }

    public String decodeHostHid(String key) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).decodeHid(key);

        return "";
    }

    /**
     * Unlike the guarded methods, this casts getActivity() directly, so call it only while the
     * fragment is attached to a BaseActivity2; otherwise the cast or the call throws.
     */
    public int toHostPixels(float dpValue) {
        return ((BaseActivity2) this.getActivity()).toPixels(dpValue);
    }

    public void loadAds(MemberManager.AdCallback callback) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).loadAds(callback);

    }

    /**
     * Empty hook; subclasses override it to react to an Intent.
     */
    public void onIntentReceived(Intent intent) {
    }

    public int nextHostViewId() {
        // Same precondition as toHostPixels: the cast is unchecked, so an attached BaseActivity2
        // host is required.
        return ((BaseActivity2) this.getActivity()).nextFragmentViewId();
    }

    public String lookupHostString(String key) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).lookupString(key);

        return null;
    }

    public String lookupHostStringWithParams(String key, Map<String, String> params) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).lookupStringWithParams(key, params);

        return null;
    }

    public boolean isHostLinkEmpty(String permission) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).isEmptyLink(permission);

        return false;
    }

    public void applyPageTransitionIn() {
        // Always passes true, so every start made through this class slides the new page in from
        // the left.
        this.applyPageTransition(true);
    }

    public BaseActivity.FavoriteTracker createHostFavoriteTracker() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).createFavoriteTracker();

        return null;
    }

    public Member getCurrentMember() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).getCurrentMember();

        return null;
    }

    public void startActivityWithProvider(Intent intent, IActivityInfoProvider provider) {
        // Starts a plain activity, not one for a result, by passing useForResult false.
        this.startPageWithProvider(intent, provider, false);
    }

    public void startPageWithProvider(Intent intent, IActivityInfoProvider provider, boolean useForResult) {
        // With a BaseActivity2 host, its startActivityInner launches the intent with the provider
        // and the for-result flag, and the transition is applied here. Without one, the provider
        // and the flag are dropped and the overridden startActivity runs, which applies the same
        // transition, so both branches end with applyPageTransitionIn.
        BaseActivity base = this.getHostActivity();
        if (base != null) {
            base.startActivityInner(intent, provider, useForResult);
            this.applyPageTransitionIn();
            return;
        }

        this.startActivity(intent);
    }

    /**
     * Get the host BaseActivity2, returns null if not available.
     */
    public final BaseActivity2 getHostActivity() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return (BaseActivity2) activity;

        return null;
    }

    public void requireHostVerifiedPhone(String fieldName, String value) {
        FragmentActivity activity = this.getActivity();
        // Passes the field name and value through unchanged to the host's requireVerifiedPhone.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).requireVerifiedPhone(fieldName, value);

    }

    public String getHostVersionName() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).getVersionName();

        return "";
    }

    public boolean hasHostNotch() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).hasNotch();

        return false;
    }

    public boolean isHostBusy() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).isBusy();

        return false;
    }

    public boolean isHostTapAllowed(boolean flag) {
        FragmentActivity activity = this.getActivity();
        // The result is whatever the host's applyFlag returns for the given flag.
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).applyFlag(flag);

        return false;
    }

    public boolean isHostMemberSmsVerified() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            return ((BaseActivity2) activity).isMemberSmsVerified();

        return false;
    }

    public void openHostLogin(String message) {
        FragmentActivity activity = this.getActivity();
        // Hands the message to the host's openLogin.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openLogin(message);

    }

    public void reloginViaHost() {
        FragmentActivity activity = this.getActivity();
        // Delegates to the host's refresh().
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).refresh();

    }

    @Override
    public void onStop() {
        super.onStop();
        this.hideHostLoading();
    }

    public void initViewBinder(View view) {
        // Does nothing unless AndroidUtils.isCompatible() returns true.
        if (!AndroidUtils.isCompatible())
            return;

        try {
            // A MainMenuFragment only makes one view visible and skips the toolbar setup. Any
            // other subclass gets a ToolbarHelper that shows the logo and resets the icon margin.
            if ((this instanceof MainMenuFragment)) {
                view.findViewById(2131363195).setVisibility(View.VISIBLE);
                return;
            }

            ToolbarHelper helper = new ToolbarHelper(view);
            helper.showLogo();
            helper.resetIconMargin();
        } catch (Exception error) {
            // Any exception here, including a null from findViewById when the layout lacks that
            // view, is logged as a warning rather than thrown, so the view still loads.
            this.logger.warn(error.getMessage());
        }

    }

    public void shareHostText(String eventType) {
        FragmentActivity activity = this.getActivity();
        // The event type string is passed through unchanged to the host's shareFragmentText.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).shareFragmentText(eventType);

    }

    public void dialHostPhones(List<String> items) {
        FragmentActivity activity = this.getActivity();
        // The whole list of numbers goes to the host's dialPhones in one call.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).dialPhones(items);

    }

    public void showHostLoading() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).showFragmentLoading();

    }

    public void showHostMessage(String message) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).showMessage(message);

    }

    @Override
    public void onAttach(Context context) {
        this.logger.debug("onAttach callback");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        this.logger.debug("onDetach callback");
        super.onDetach();
    }

    public void showHostVerifyPhoneDialog(String pageTitle, String pageUrl) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).showVerifyPhoneDialog(pageTitle, pageUrl);

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
    }

    @Override
    public void onRequestFailed(ApiResult result) {
    }

    /**
     * The payload is forwarded only when isAdded() returns true. Exceptions from the host are logged
     * and swallowed.
     */
    public void showHostShortToast(String payload) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            try {
                if (this.isAdded())
                    ((BaseActivity2) activity).showFragmentToast(payload);

            } catch (Exception error) {
                this.logger.warn(error.getMessage());
            }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen on every start, not only the first one, so returning to the fragment
        // is tracked again.
        this.trackHostScreen();
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.applyPageTransitionIn();
    }

    public void recordHostEvent(String eventName) {
        FragmentActivity activity = this.getActivity();
        // Routes to the host's recordEvent; trackHostEvent routes to the host's trackFragmentEvent
        // instead.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).recordEvent(eventName);

    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void openHostMarketAnalysis() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openMarketAnalysisOrIntro();

    }

    public void updateHostState() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).updateState();

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.applyPageTransitionIn();
    }

    public void openHostExternalUrl(String message) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openExternalUrl(message);

    }

    public void chooseHostCity() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).chooseSearchCity();

    }

    public void openHostItemEffect() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openItemEffect();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void openHostReservations() {
        FragmentActivity activity = this.getActivity();
        // Calls the host's reset().
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).reset();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void openHostRealprice() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openRealprice();

    }

    public void openHostUserNeeds() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openUserNeeds();

    }

    public void openHostWebViewPage(String url, String title, boolean newTab) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).openWebViewPage(url, title, newTab);

    }

    public void trackHostScreen() {
        FragmentActivity activity = this.getActivity();
        // Passes this.getClass(), so the host receives the concrete subclass and each subclass is
        // tracked under its own class.
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).trackFragmentScreen(this.getClass());

    }

    public void trackHostEvent(String id) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity2)
            ((BaseActivity2) activity).trackFragmentEvent(id);

    }

    public void trackHostItemList(List<Item> items, String category) {
        try {
            // When there is no BaseActivity2 host, getHostActivity() returns null and the call
            // throws; that exception is ignored, as is any failure inside the host.
            this.getHostActivity().trackItemList(items, category);
        } catch (Exception ignored) {
        }
    }

    /**
     * As with trackHostItemList, any failure, including the lack of a host, is swallowed.
     */
    public void trackHostItem(Item item, String id) {
        try {
            this.getHostActivity().sendItemEvent(item, id);
        } catch (Exception ignored) {
        }
    }

    /** Opens the screen of the intent. */
    public void openScreen(Intent intent) {
        // Passes a null provider; the host's startActivityInner receives it as is, and without a
        // host the plain startActivity path runs.
        this.startActivityWithProvider(intent, null);
    }

    /** Logs the member out (the host asks first). */
    public void confirmHostLogout() {
        BaseActivity2 host = this.getHostActivity();
        if (host != null)
            host.confirmLogout();
    }

    public void showMainPage() {
        FragmentActivity activity = this.getActivity();
        // Checks for MainPageActivity rather than BaseActivity2, so the home tab is selected only
        // when that activity is the host; under any other host the call does nothing.
        if (activity != null && activity instanceof MainPageActivity)
            ((MainPageActivity) activity).selectHomeTab();

    }

}
