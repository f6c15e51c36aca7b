/*
 * Shows a web page in an AdvancedWebView under a toolbar and turns certain links into native
 * screens, browser launches, shares or phone calls. onCreate must build the layout, which creates
 * header and webView, before onNewIntent runs, because onNewIntent uses both. Every loadPage
 * appends an entry to pageInfos2 beside the WebView's history; handleUrlOverride and handleWebBack
 * keep the two lists aligned by history index. Back, the toolbar close and resetQuery all go
 * through clearAdapterState, and every activity start first lets a member-sync dialog take over.
 * Subclasses change behaviour by overriding hooks such as isJsBridgeEnabled, shouldLoadUrl,
 * onPageLoaded and shouldHideOnError.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.synovel.UrlUtils;
import app.util.AndroidUtils;
import app.util.UniqueIdHelper;
import app.util.WebHelper;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.zennotia.mobile.ui.WebCallAppGaEventBridge;
import com.zennotia.mobile.ui.WebCallAppNativeBridge;

import im.delight.android.webview.AdvancedWebView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class WvActivity extends BaseActivity
        implements IActivityInfoProvider {
    public String title;
    public String url;
    public AdvancedWebView webView;
    /**
     * Created when the activity is constructed, so it posts to the main thread. It moves
     * JavaScript callbacks and back handling onto the UI thread.
     */
    public Handler handler = new Handler();
    public WvActivity.ActivityPageInfo currentPageInfo;
    public boolean showNav = true;
    /**
     * When true, the toolbar takes the document's own title after each load.
     */
    public boolean sameWebTitle = false;
    public ToolbarHelper header;
    /**
     * Set when a link load is passed on to the WebView and cleared at the next page start. A
     * finish event that arrives in between belongs to the page being left, so onPageFinished skips
     * it.
     */
    public boolean redirecting;
    /**
     * Holds one page-info entry per WebView history index. handleUrlOverride and handleWebBack
     * trim it so position i describes history item i.
     */
    public List<ActivityPageInfo> pageInfos2 = new ArrayList<>();
    /**
     * True while the current page URL ends in "/backClose"; back then leaves the screen instead of
     * stepping back.
     */
    public boolean backClose = false;

    public class JsImpl {
        @JavascriptInterface
        public void onout(final String html) {
            // @JavascriptInterface methods run on a WebView background thread, so the HTML is
            // posted to the handler before onHtmlReceived sees it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onHtmlReceived(html);
                }
            });
        }
    }

    @Override
    public ActivityPageInfo getPageInfo() {
        return currentPageInfo;
    }

    @Override
    public void clearAdapterState() {
        // Posted rather than run inline, so back and close handling always run on the main thread
        // after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetQuery();
            }
        });
    }

    private boolean handleSyncRedirect() {
        return showSyncRedirectDialog(null);
    }

    /**
     * Reads the URL of the current history item. If openMemLogin returns an intent for it, a
     * non-cancelable dialog is shown whose button starts that intent, and true tells callers to
     * stop what they were doing. Any exception, or an empty history, counts as no redirect and
     * gives false.
     */
    private boolean showSyncRedirectDialog(final IActivityInfoProvider provider) {
        try {
            if (webView != null) {
                WebBackForwardList forwardList = webView.copyBackForwardList();
                if (forwardList != null && forwardList.getSize() != 0) {
                    WebHistoryItem currentItem = forwardList.getCurrentItem();
                    if (currentItem != null) {
                        final Intent intent = openMemLogin(currentItem.getUrl());
                        if (intent != null) {
                            AlertDialog dialog = AndroidUtils.createMessageDialog(
                                    getContext(),
                                    "系統正在自動同步您的會員資料中<br>頁面重新導向，若造成不便請多包涵"
                            ).setNegativeButton("關閉視窗", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calls the base class directly to skip this class's override,
                                    // which would otherwise run this dialog check again.
                                    WvActivity.super.startActivityWithInfo(intent, provider);
                                }
                            }).setCancelable(false).create();
                            AndroidUtils.styleDialogWithMargins(getContext(), dialog, Color.BLACK, Color.BLACK, Color.BLACK, null);
                            dialog.show();
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    @Override
    public void startActivityWithInfo(Intent intent, IActivityInfoProvider provider) {
        // The provider is passed on so that the start made from the sync dialog keeps this
        // screen's page info.
        if (showSyncRedirectDialog(provider)) {
            return;
        }
        super.startActivityWithInfo(intent, provider);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void resetQuery() {
        // The base reset runs only when handleWebBack decides the screen should be left, not when
        // it stepped back in history.
        if (handleWebBack()) {
            super.resetQuery();
        }
    }

    public String getTitleText() {
        // A null or empty title falls back to the app name.
        return StringUtils.isEmpty(title) ? getString(R.string.app_name) : title;
    }

    public String matchGroup(String regex, String target) {
        return WebHelper.findFirstGroup(regex, target);
    }

    public String urlDecode(String url) {
        try {
            // Malformed escapes such as a lone "%" make decode throw, and the method then returns
            // null.
            return URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    public boolean shouldHideOnError() {return false;}

    public boolean isReloadUrl(String url) {
        return url.matches(".+?/mobile-web/close/reload$");
    }

    public boolean handleWebBack() {
        // Stepping back removes the pageInfos2 entry for the current index before goBack. For
        // example, with history 0..2, list size 3 and current index 2, entry 2 is dropped and the
        // list ends at the new current index 1. Returning false means the back press was used up.
        // Otherwise the result is true, meaning the screen may close, unless the sync dialog was
        // shown.
        if (!backClose && !(webView == null) &&
                webView.canGoBack()) {
            if(webView.copyBackForwardList().getCurrentIndex() <= pageInfos2.size()-1){
                pageInfos2.remove(webView.copyBackForwardList().getCurrentIndex());
            }
            webView.goBack();

            return false;
        }
        return !handleSyncRedirect();
    }

    public boolean isJsBridgeEnabled() {
        return false;
    }

    // Hooks the pages override; this page shows a title bar with its title, allows sharing, and
    // has no sorting, price hint or price trend.
    public boolean isTitleBarVisible() {
        return true;
    }

    public boolean isTitleHidden() {
        return false;
    }

    public boolean isShareEnabled() {
        return true;
    }

    public boolean isSortable() {
        return false;
    }

    public boolean showsPriceHint() {
        return false;
    }

    public boolean hasPriceTrend() {
        return false;
    }

    public void updateTitle() {
        // Does nothing until addHeader has created the toolbar.
        if (header == null)
            return;
        header.setTitle(getTitleText());
    }

    public void loadPage(String url) {
        // An entry is appended for every load, including the javascript: URL that requestHtml
        // sends.
        currentPageInfo = new WebViewActivityPageInfo(url);
        pageInfos2.add(currentPageInfo);
        // The bridges are switched only for http(s) URLs, so javascript: loads keep whatever state
        // the page already has. Pages on hosts that are not internal lose both bridges before they
        // load.
        if (url != null && url.matches("^https?://.+")) {
            setNativeBridgesEnabled(UrlUtils.isInternalHost(Uri.parse(url).getHost()));
        }
        webView.loadUrl(url);
    }

    private void setNativeBridgesEnabled(boolean enabled) {
        if (enabled) {
            // Page scripts reach these objects as the JavaScript globals CallAppNative and
            // CallAppSendGAEvent.
            webView.addJavascriptInterface(new WebCallAppNativeBridge(getContext()), "CallAppNative");
            webView.addJavascriptInterface(new WebCallAppGaEventBridge(this), "CallAppSendGAEvent");
        } else {
            webView.removeJavascriptInterface("CallAppNative");
            webView.removeJavascriptInterface("CallAppSendGAEvent");
        }
    }

    public void onPageLoaded(String url) {
    }

    public boolean shouldLoadUrl(String url) {
        return true;
    }

    /**
     * The checks run in a fixed order, and the first match wins. Returning true means the URL was
     * handled here and the WebView must not load it; false lets the WebView load it and makes
     * newPage current. index is the history position before this navigation.
     */
    public boolean handleUrlOverride(WebView view, String url) {
        int index = webView.copyBackForwardList().getCurrentIndex();
        ActivityPageInfo newPage = new WebViewActivityPageInfo(url);
        ActivityPageInfo oldPage = null;
        try {
            // An index past the end of pageInfos2 throws, and the exception leaves oldPage null,
            // which skips the bookkeeping at the end.
            oldPage = pageInfos2.get(index);
        } catch (Exception e) {
        }

        // handle close url
        if (url.matches(".+?/close$")) {
            // Checked before the reload test; a reload URL ends in "/close/reload", not "/close",
            // so the two never overlap.
            closeActivity();
            return true;
        }

        if (isReloadUrl(url)) {
            Intent intent = new Intent();
            // The "dirtyFav" result extra is set so the opening screen can tell this screen closed
            // through the reload URL.
            intent.putExtra("dirtyFav", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }

        // skip for outer link
        String host = matchGroup("s?://(.+?)/.*", url);
        if (!UrlUtils.isInternalHost(host)) {
            // Each native action here and below still returns true when isRepeatedTap reports a
            // repeated tap, so the WebView does not load the URL either.
            if (isRepeatedTap()) {
                return true;
            }
            openInBrowser(url);
            return true;
        }

        // handle share desc
        String content = url;
        // Everything after "desc=" to the end of the URL is taken, then URL-decoded. For example,
        // "…/share?x=1&desc=a%20b" shares "a b".
        String shareId = matchGroup("/share\\?.*?&?desc=(.*)&?", content);
        if (shareId != null) {
            if (isRepeatedTap()) {
                return true;
            }
            shareText(urlDecode(shareId));
            return true;
        }

        // handle sell result
        if (url.matches(".+?/sell/result$")) {
            if (isRepeatedTap()) {
                return true;
            }
            startActivity(new Intent(this, SellSearchActivity3.class));
            return true;
        }

        if (url.matches(".+?/search/rent_search$")) {
            if (isRepeatedTap()) {
                return true;
            }
            startActivity(new Intent(this, RentSearchActivity2.class));
            return true;
        }

        // handle detail id
        Matcher m2 = Pattern.compile("(sell|rent)_item/info\\?ehid=([^&]+)(?:&from=([^&]+))?(?:&from_id=([^&]+))?").matcher(url);
        // When the first pattern fails, m2 is reassigned inside the condition, so the group reads
        // below always use the matcher that matched.
        if (m2.find() || (m2 = Pattern.compile("(sell|rent)_item\\?ehid=([^&]+)(?:&from=([^&]+))?(?:&from_id=([^&]+))?").matcher(url)).find()) {
            if (isRepeatedTap()) {
                return true;
            }

            boolean sell = m2.group(1).equals("sell");
            String hid = m2.group(2);
            String type = sell ? "S" : "R";
            Intent intent = new Intent(this, sell ? SellItemDetailActivity3.class : RentItemDetailActivity3.class);
            intent.putExtra("hid", resolveAdapterName(hid));
            intent.putExtra("objind", type);
            // 紀錄來源
            String from = m2.group(3);
            if (!StringUtils.isEmpty(from)) {
                intent.putExtra("fromType", from);
            }
            String fromId = m2.group(4);
            if (!StringUtils.isEmpty(fromId)) {
                intent.putExtra("fromId", fromId);
            }

            // Only sale details receive this screen as the info provider; rent details get null.
            if (sell) {
                startActivityWithInfo(intent, this);
            } else {
                startActivityWithInfo(intent, null);
            }

            return true;
        }
        // A non-null intent means SellSearchActivity3 accepts this URL as a search.
        Intent intent = SellSearchActivity3.createIntent(getContext(), url, null);
        if (intent != null) {
            // 不重複打開已開啟的解析度結果頁
            SearchListActivityPageInfo currentSrch = (SearchListActivityPageInfo) findPageInfo(ActivityPageInfo.ActivityName.searchList);
            // This applies only when this page is the first history entry. If an open search list
            // already has the same parsed conditions, finishing returns to that list instead of
            // stacking a second one.
            if (currentSrch != null && index == 0) {
                SrchMgr.ConditionData parseSrch = SrchMgr.parseConditionFromUrl(url);
                if (parseSrch != null && containsPageInfo(new SearchListActivityPageInfo("S", parseSrch, true))) {
                    if (handleSyncRedirect()) {
                        return true;
                    }

                    finish();
                    return true;
                }
            }
            startActivityWithInfo(intent, this);
            return true;
        }

        URL uurl;
        try {
            uurl = new URL(url);
            // The community favourites list opens natively. A URL that new URL cannot parse falls
            // through to the normal load.
            if (UrlUtils.isInternalHost(uurl.getHost())
                    && url.matches("https?://.+?/favorite/list/community.*")) {
                if (handleSyncRedirect()) {
                    return true;
                }
                adapter.openCommunityList();
                return true;
            }
        } catch (Exception e) {
        }
        // 準備頁面分析資料
        if (oldPage != null) {
            // A link to the same page as the current entry acts as back: it steps back in history,
            // or closes the screen when there is none.
            if (oldPage.equals(newPage)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                else{
                    finish();
                }
                return true;
            } else {
                // Forward entries after index are dropped before the append, so the new page sits
                // at index + 1, which matches its history position. For example, size 4 and index
                // 1 gives toRemove 1; entries 2 and 3 are cleared and the new page becomes entry
                // 2. With size equal to index + 1, toRemove is -1 and nothing is cleared.
                int toRemove = (pageInfos2.size() - 1) - (index + 1);
                if (toRemove >= 0) {
                    pageInfos2.subList(index + 1, pageInfos2.size()).clear();
                }
                pageInfos2.add(newPage);
            }
        }

        currentPageInfo = newPage;
        return false;

    }

    public void onHtmlReceived(String html) {
    }

    public void requestHtml() {
        // The page calls JsImpl.onout through the "outstr" name, which is registered only when
        // isJsBridgeEnabled is true. The markup arrives in onHtmlReceived wrapped in head tags.
        loadPage("javascript:window.outstr.onout('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    public String buildUserAgent() {
        // With app_info "A", version "V", id "U", a cutout and member 42, this produces "notch A/V
        // (U; 42)". The closing parenthesis is added last so that the member part stays inside it.
        String ua = String.format("%s/%s (%s", getString(R.string.app_info), getAppVersionName(), UniqueIdHelper.getUniqueId(this));
        if (hasDisplayCutout()) {
            ua = String.format("notch %s", ua);
        }
        Member member = getMember();
        if (member != null) {
            ua = String.format("%s; %d", ua, member.getId());
        }
        return String.format("%s)", ua);
    }

    public void addHeader(ViewGroup vg) {
        getLayoutInflater().inflate(R.layout.layout_header, vg);
        // The close button takes the same path as the back key.
        header = new ToolbarHelper(vg)
                .setTitle(getTitleText())
                .setProgressVisibility(View.GONE)
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearAdapterState();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        clearAdapterState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to exist before onNewIntent, which sets the header title and loads into
        // webView.
        setupLayout();
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle data = getIntent().getExtras();
        // Without "loc" or "act" there is nothing to show, so the screen finishes.
        if (data == null || !(data.containsKey("loc") || data.containsKey("act"))) {
            finish();
            return;
        }

        url = data.getString("loc");
        if (!StringUtils.isEmpty(url) && !url.matches("^https?://.+")) {
            url = String.format("http://%s", url).trim();
        }
        title = data.getString("tit");
        showNav = data.getBoolean("nav", true);

        header.setTitle(getTitleText());
        header.setLeftVisibility(isNavVisible() ? View.VISIBLE : View.GONE);

        String act = data.getString("act");
        Set<String> keys = data.keySet();
        if(keys.contains("same_web_title")){
            sameWebTitle = data.getBoolean("same_web_title", false);
        }
        // "act" overrides any "loc": the URL is rebuilt from the key and the optional "ext"
        // parameter map.
        if (act != null) {
            Map<String, String> extData = (Map<String, String>) getIntent().getSerializableExtra("ext");
            url = getPageUrlWithParams(act, extData);
        }

        if (webView == null) {
            return;
        }
        logger.debug(String.format("url: %s", url));
        loadPage(url);
    }

    public void setupLayout() {
        LinearLayout main = new LinearLayout(this);
        main.setBackgroundColor(getResources().getColor(android.R.color.white));
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        addHeader(main);
        setupWebView(main);

        setContentView(main);
        // Shown at once; a page finish, an error or a vetoed start dismisses it.
        showLoadingDialog("資料讀取中");
    }

    public void setupWebView(ViewGroup vg) {
        webView = new AdvancedWebView(this);
        final WebSettings settings = webView.getSettings();
        // Remote debugging of web contents is enabled only in debug builds.
        WebView.setWebContentsDebuggingEnabled(isDebugBuild());
        // Both bridges start enabled; loadPage then switches them per host.
        setNativeBridgesEnabled(true);

        // set user agent
        String ua = String.format("%s %s", settings.getUserAgentString(), buildUserAgent());
        settings.setUserAgentString(ua);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        logger.debug("ua: " + settings.getUserAgentString());

        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setListener(this, new WebHelper.LoadTimeoutListener() {
            @Override
            public long getTimeoutMillis() {
                return getTimeoutMs();
            }

            public void updateBackClose(String url){
            // 返回鍵設定
            Pattern p = Pattern.compile("/backClose$");
            Matcher m = p.matcher(url);
            // Re-evaluated at every page start, so the flag always describes the page now loading.
            backClose = m.find();
            }
            public boolean isCloseUrl(String url) {
                // Any URL ending in "/close" returns true, including ones ending in
                // "/mobile-web/close".
                Pattern p1 = Pattern.compile("/mobile-web/close$");
                Matcher m1 = p1.matcher(url);
                if (m1.find()) {
                    return true;
                }

                Pattern p2 = Pattern.compile("/close$");
                Matcher m2 = p2.matcher(url);
                if (m2.find()) {
                    return true;
                }

                return false;
            }

            @Override
            public void onPageError(int sc, String desc, String url) {
                super.onPageError(sc, desc, url);
                logger.error(String.format("sc: %d, desc: %s, url: %s", sc, desc, url));
                dismissLoadingDialog();
                // With the hide hook on, an error for a subresource (a URL other than the main
                // page) is only logged. An error for the main page hides the WebView and shows the
                // connection-error view.
                if (shouldHideOnError()) {
                    if (!url.equals(webView.getUrl())) {
                        logger.error(String.format("ignore the resource error: %s", url));
                        return;
                    }
                    webView.setVisibility(View.GONE);
                    showConnectionError();
                }
            }

            @Override
            public void onPageFinished(String url) {
                logger.debug("shouldOverrideUrlLoading url2: " + url);
                super.onPageFinished(url);
                // Skips the finish event of a page being left, as described at the redirecting
                // field.
                if(redirecting){
                    return;
                }
                if (isJsBridgeEnabled()) {
                    requestHtml();
                }
                dismissLoadingDialog();
                if (isCloseUrl(url)) {
                    closeActivity();
                    return;
                }
                onPageLoaded(url);
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                super.onPageStarted(url, favicon);
                updateBackClose(url);
                redirecting = false;
                // shouldLoadUrl can veto a load after it starts; the load is stopped and the
                // dialog dismissed.
                if (!shouldLoadUrl(url)) {
                    webView.stopLoading();
                    dismissLoadingDialog();
                    return;
                }
                showLoadingDialog("資料讀取中");
            }
        });
        webView.setWebChromeClient(new WebHelper.JsDialogChromeClient());
        webView.setWebViewClient(new WebHelper.ReferrerWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The document's own title replaces the intent's title only when same_web_title
                // was set.
                if(sameWebTitle){
                header.setTitle(webView.getTitle());
            }}
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("shouldOverrideUrlLoading url: " + url);
                // App routing runs first; market: and tel: links are handled only for URLs it
                // leaves alone.
                if (handleUrlOverride(view, url)) {
                    dismissLoadingDialog();
                    return true;
                }

                if (url != null) {
                    // market
                    if (url.matches("^market://.+")) {
                        dismissLoadingDialog();
                        startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(url)));
                        return true;
                    }

                    //tel
                    Matcher tel = Pattern.compile("^tel:(.+)").matcher(url);
                    if (tel.matches()) {
                        dismissLoadingDialog();
                        String phoneStr = tel.group(1);
                        callPhoneNumbers(Arrays.asList(phoneStr));
                        return true;
                    }

                }
                showLoadingDialog("資料讀取中");
                // Marks the page being left so its finish event is skipped.
                redirecting = true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The "outstr" name is registered here only, so requestHtml works only in subclasses that
        // enable the bridge.
        if (isJsBridgeEnabled()) {
            webView.addJavascriptInterface(new JsImpl(), "outstr");
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        vg.addView(webView);
    }

    public boolean isNavVisible() {
        return showNav;
    }

    public long getTimeoutMs() {
        // Passed to the load-timeout listener; subclasses can override it for a different wait.
        return 15300L;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this screen first lets the sync dialog take over. When it shows, the
        // requested intent is dropped.
        if (handleSyncRedirect()) {
            return;
        }
        super.startActivity(intent);
    }
}
