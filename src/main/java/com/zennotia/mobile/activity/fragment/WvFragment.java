/*
 * Shows a web page in a fragment under a toolbar and sends the page's links to native screens,
 * sharing, dialing or an outside app. onCreateView builds the header, the view binder and a
 * WebView wrapped in a swipe-refresh layout, then posts the first load of baseUrl with params.
 * Later page selections reload that URL, and in both cases only once the member passes SMS
 * verification. Loading state lives in needReload, redirected and the swipe spinner: a page start
 * shows loading, while a page finish, an error or a handled link hides it. Hook methods such as
 * shouldInjectScript, onClose and onUrlFinished do little or nothing here, and subclasses may
 * override them.
 */
package com.zennotia.mobile.activity.fragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.UniqueIdHelper;
import app.util.WebHelper;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.RentItemDetailActivity3;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import im.delight.android.webview.AdvancedWebView;

import widget.LoadingSwipeRefreshLayout;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WvFragment extends ActivityBridgeFragment {
    public final Logger logger = LoggerFactory.getLogger(WvFragment.class);

    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * While true, loading is shown as the swipe spinner instead of a host message.
     * hideHostLoading clears it and onPageSelected sets it again.
     */
    public boolean needReload = true;
    /**
     * Set when shouldOverrideUrlLoading passes a link to the WebView itself, and cleared by the
     * next onPageStarted, so a finish callback that arrives in between is ignored.
     */
    public boolean redirected;
    public String currentUrl;
    public Handler handler = new Handler();
    /**
     * Becomes true only after the first load posted from onCreateView has run, and onPageSelected
     * drops its calls until then.
     */
    public boolean viewReady;

    public AdvancedWebView webView;

    public ToolbarHelper titleBar;

    public String title, baseUrl;
    public Map params;

    /**
     * Wraps the message in a full-height flex box that centres it; a null message uses the
     * network-error string resource, and with no attached activity the result is empty.
     */
    public String buildErrorHtml(String deco) {
        Context context = getActivity();
        if (context == null) {
            return "";
        }
        if (deco == null) {
            deco = context.getString(R.string.network_error_desc);
        }
        // The %% keeps a literal percent sign in "height:100%" through String.format.
        return String.format(
            "<div style='display:flex;align-items:center;height:100%%;justify-content:center;'>"
                + "<p>%s</p></div>", deco);
    }

    @Override
    public void hideHostLoading() {
        // Clearing the flag first makes later showHostMessage calls go to the host rather than the
        // spinner until onPageSelected sets it again.
        needReload = false;
        setRefreshingDelayed(false);
        super.hideHostLoading();
    }

    public boolean shouldInjectScript() {
        return false;
    }

    public void onErrorShown() {}

    /**
     * Builds the text appended to the WebView's user agent, for example app name "App", version
     * "1.0", id "abc", a notch and member 42 give "notch App/1.0 (abc; 42)".
     */
    public String buildUserAgentSuffix() {
        String buf =
            String.format("%s/%s (%s", getString(R.string.app_name),
                getHostVersionName(), UniqueIdHelper.getUniqueId(getContext()));
        if (hasHostNotch()) {
            buf = String.format("notch %s", buf);
        }
        Member member = getCurrentMember();
        if (member != null) {
            buf = String.format("%s; %d", buf, member.getId());
        }
        // The closing parenthesis is added last because the member id may or may not be inserted
        // before it.
        buf = String.format("%s)", buf);
        return buf;
    }

    public void addHeader(ViewGroup v) {
        getLayoutInflater().inflate(R.layout.transparent_header, v);
        // The toolbar is built on the inflated header, and its close button returns to the main
        // page instead of finishing the activity.
        titleBar = new ToolbarHelper(v).setTitle(getTitle())
            .setProgressVisibility(View.GONE);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showMainPage();
            }
        });
    }

    public void addWebView(ViewGroup v) {
        Context context = getContext();
        webView = new AdvancedWebView(context);

        // wv init
        WebSettings ws = webView.getSettings();
        String ua = ws.getUserAgentString();
        // The stock user agent is kept and the suffix is appended after one space.
        ua = String.format("%s %s", ua, buildUserAgentSuffix());
        ws.setUserAgentString(ua);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setListener(this, null);
        // The listener receives page start, finish and error callbacks and uses getTimeoutMillis
        // for the load timeout.
        webView.setListener(this, new WebHelper.LoadTimeoutListener() {
            @Override public long getTimeoutMillis() {
                return WvFragment.this.getTimeoutMillis();
            }
            // Treats any URL ending in "/close" as a request to close, and onPageFinished then
            // calls onClose instead of onUrlFinished.
            public boolean isCloseUrl(String url) {
                Matcher m = Pattern.compile("/mobile-web/close$").matcher(url);
                if (!m.find()) {
                    m = Pattern.compile("/close$").matcher(url);
                    if (!m.find()) {
                        return false;
                    }
                }
                return true;
            }
            @Override public void onPageError(int sc, String desc,
                    String url) {
                super.onPageError(sc, desc, url);
                logger.error(String.format("sc: %d, desc: %s, url: %s", sc, desc, url));
                hideHostLoading();
                if (shouldShowErrorPage()) {
                    // Errors whose description ends in the disconnected or timed-out code always
                    // replace the page with the error page, whatever URL failed.
                    if (desc.matches(".*(ERR_INTERNET_DISCONNECTED|ERR_TIMED_OUT)")) {
                        webView.loadHtml(buildErrorPage());
                        onErrorShown();
                    } else if (!url.equals(webView.getUrl())) {
                        logger.error(String.format("ignore the resource error: %s", url));
                    } else {
                        webView.loadHtml(buildErrorPage());
                        onErrorShown();
                    }
                }
            }
            @Override public void onPageFinished(String url) {
                logger.debug("shouldOverrideUrlLoading url2: " + url);
                super.onPageFinished(url);
                if (redirected) {
                    return;
                }
                // The head HTML is requested before loading is hidden, and the reply comes back
                // later through JsImpl.onout.
                if (shouldInjectScript()) {
                    requestHeadHtml();
                }
                hideHostLoading();
                if (isCloseUrl(url)) {
                    onClose();
                    return;
                }
                onUrlFinished(url);
            }
            @Override public void onPageStarted(String url, Bitmap favicon) {
                super.onPageStarted(url, favicon);
                // A new start clears the flag set when a link was passed on, so this page's finish
                // is handled normally.
                redirected = false;
                // Subclasses can veto a load here, which stops it and hides the loading message
                // without showing anything.
                if (!shouldStartLoading(url)) {
                    webView.stopLoading();
                    hideHostLoading();
                    return;
                }
                showHostMessage("\u8cc7\u6599\u8b80\u53d6\u4e2d");
            }
        });
        webView.setWebChromeClient(new WebHelper.JsDialogChromeClient());
        webView.setWebViewClient(new WebHelper.ReferrerWebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                logger.debug("shouldOverrideUrlLoading url: " + url);
                // handleUrl comes first, so site routes, shares and foreign hosts never reach the
                // market or tel checks.
                if (handleUrl(view, url)) {
                    hideHostLoading();
                    return true;
                }
                if (url != null) {
                    // Play Store links are handed to the system with a view intent rather than
                    // loaded in the WebView.
                    Matcher m = Pattern.compile("^market://.+").matcher(url);
                    if (m.matches()) {
                        hideHostLoading();
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                        return true;
                    }
                    // The number goes to the host as a one-item list, which dials it;
                    // "tel:123" yields "123".
                    m = Pattern.compile("^tel:(.+)").matcher(url);
                    if (m.matches()) {
                        hideHostLoading();
                        String tel = m.group(1);
                        dialHostPhones(Arrays.asList(new String[] {
                            tel
                        }));
                        return true;
                    }
                }
                // Any other link loads in this WebView, so loading is shown and the flag is set
                // until onPageStarted clears it.
                showHostMessage("\u8cc7\u6599\u8b80\u53d6\u4e2d");
                redirected = true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The "outstr" bridge, JavaScript and DOM storage are enabled only when script injection
        // is on, and requestHeadHtml depends on that bridge.
        if (shouldInjectScript()) {
            webView.addJavascriptInterface(new JsImpl(), "outstr");
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
        }

        webView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        refreshLayout = new LoadingSwipeRefreshLayout(getContext());
        // The swipe layout is disabled for gestures and is used only to show the refresh spinner.
        refreshLayout.setEnabled(false);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        refreshLayout.addView(webView);
        v.addView(refreshLayout);
    }

    public long getTimeoutMillis() {
        return 15300L;
    }

    /**
     * Showing the spinner is posted with no delay, while hiding waits 334 ms, so a quick show
     * followed by a hide still shows the spinner briefly.
     */
    public void setRefreshingDelayed(final boolean b) {
        try {
            refreshLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(b);
                }
            }, b ? 0 : 334);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public String getTitle() {
        // An empty or null title falls back to the mobile-web title resource.
        return org.apache.commons.lang3.StringUtils.isEmpty(title) ? getString(R.string.mobile_web_title)
            : title;
    }

    @Override public void showHostMessage(String desc) {
        if (needReload) {
            setRefreshingDelayed(true);
        } else {
            super.showHostMessage(desc);
        }
    }

    @Override public void onPageSelected(int newPage) {
        logger.debug(String.format("onPageSelected callback: %d", newPage));
        // Before the first posted load has run, the call is dropped so the page is not loaded
        // twice.
        if (!viewReady) {
            logger.debug("yield to onCreateView load, drop");
            return;
        }
        logger.error("need reload page");
        needReload = true;
        if (isHostMemberSmsVerified()) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(baseUrl)) {
                // The URL is rebuilt from baseUrl and params on each selection, so parameter
                // changes take effect on reload.
                currentUrl = lookupHostStringWithParams(baseUrl, params);
                loadUrl(currentUrl);
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        // The built view is kept and returned again, so the WebView and its loaded page survive
        // view re-creation.
        if (rootView != null) {
            return rootView;
        }
        Context context = getActivity();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // The order sets the layout's children: header on top, then whatever initViewBinder adds,
        // then the web view filling the rest.
        this.addHeader(ll);
        this.initViewBinder(ll);
        this.addWebView(ll);
        rootView = ll;
        // Loading waits until the view is attached. viewReady is set even when isHostMemberSmsVerified
        // fails.
        rootView.post(new Runnable() {
            @Override public void run() {
                if (isHostMemberSmsVerified()) {
                    currentUrl = lookupHostStringWithParams(baseUrl, params);
                    loadUrl(currentUrl);
                }
                viewReady = true;
            }
        });
        return rootView;
    }

    public void onClose() {}

    /**
     * Returns true when the URL was handled natively and the WebView must not load it; each branch
     * is tried in order and the first match wins.
     */
    public boolean handleUrl(WebView view, String url) {
        if (url.matches(".+?/close$")) {
            onClose();
            return true;
        }

        boolean isShare = false;
        String domain = matchRegex("s?://(.+?)/.*", url);
        boolean notAllowed = false;
        if (domain != null) {
            // Hosts outside the site's domain pattern are opened outside the app and never loaded here.
            isShare =
                domain.matches("(?:.+?\\.)?homesite(?:\\.com)?\\.example$") ? false : true;
            notAllowed = isShare;
        }
        if (notAllowed) {
            // When the host is busy the link is still consumed, so it neither opens nor loads, and
            // the same holds in the branches below.
            if (isHostBusy()) {
                return true;
            }
            openHostExternalUrl(url);
            return true;
        }

        // The captured text runs from "desc=" to the end of the URL, for example
        // "/share?desc=Hi%20there" is decoded to "Hi there" and shared as text.
        String tt = matchRegex("/share\\?.*?&?desc=(.*)&?", url);
        isShare = tt != null;
        if (isShare) {
            if (isHostBusy()) {
                return true;
            }
            tt = decodeUrl(tt);
            shareHostText(tt);
            return true;
        }

        Matcher m;
        // These two paths open the native sell and rent search screens instead of loading the web
        // page.
        if (url.matches(".+?/sell/result$")) {
            if (isHostBusy()) {
                return true;
            }
            Context from = getActivity();
            if (from == null) {
                return true;
            }
            Intent in = new Intent(from, SellSearchActivity3.class);
            startActivity(in);
            return true;
        }

        if (url.matches(".+?/search/rent_search$")) {
            if (isHostBusy()) {
                return true;
            }
            Context from = getActivity();
            if (from == null) {
                return true;
            }
            Intent in = new Intent(from, RentSearchActivity2.class);
            startActivity(in);
            return true;
        }

        boolean committed = false;
        // Shared tail for item links: group 2 is ehid, group 3 the optional from, group 4 the
        // optional from_id, with group 1 set by the prefix below.
        String rookie = "ehid=([^&]+)(?:&from=([^&]+))?(?:&from_id=([^&]+))?";
        // The "/info?" form is tried first, then the bare "item?" form, for example
        // "rent_item?ehid=X&from=list&from_id=9" gives rent, X, list and 9.
        m = Pattern.compile("(sell|rent|nc)_item/info\\?" + rookie).matcher(
            url);
        committed = m.find();
        if (!committed) {
            m = Pattern.compile("(sell|rent|nc)_item\\?" + rookie).matcher(
                url);
            committed = m.find();
        }
        if (committed) {
            if (isHostBusy()) {
                return true;
            }
            Context from = getActivity();
            if (from == null) {
                return true;
            }
            boolean nc = m.group(1).equals("nc");
            // "nc" items open in another web activity that keeps this title, with request code 7.
            if (nc) {
                Intent in = new Intent(getActivity(), WvActivity.class);
                in.putExtra("loc", url);
                in.putExtra("nav", true);
                in.putExtra("same_web_title", true);

                startActivityForResult(in, 7);
                return true;
            }

            // Sell and rent items open native detail screens with request code 6, and "S" or "R"
            // goes both to onItemTypeSelected and to the objind extra.
            boolean isSell = m.group(1).equals("sell");
            String ind = isSell ? "S" : "R";
            onItemTypeSelected(ind);
            Intent in = new Intent(from, //
                isSell ? SellItemDetailActivity3.class
                    : RentItemDetailActivity3.class);

            String hid = m.group(2);
            in.putExtra("hid", decodeHostHid(hid));
            in.putExtra("objind", isSell ? "S" : "R");
            hid = m.group(3);
            in.putExtra("fromType", decodeUrl(hid));
            if (!org.apache.commons.lang3.StringUtils.isEmpty(hid)) {
                in.putExtra("fromType", hid);
            }
            hid = m.group(4);
            if (!org.apache.commons.lang3.StringUtils.isEmpty(hid)) {
                in.putExtra("fromId", hid);
            }
            startActivityForResult(in, 6);

            return true;
        }

        // The name parameter is required by this pattern, so a zipcode-only community link is
        // loaded in the WebView as usual.
        m = Pattern.compile(
            "/community/info\\?zipcode=([^&]+)(?:&name=([^&]+))").matcher(url);
        committed = m.find();
        if (committed) {
            Context from = getActivity();
            if (from == null) {
                return true;
            }
            Intent in = new Intent(from, WvActivity.class);
            in.putExtra("loc", url);
            in.putExtra("nav", true);
            in.putExtra("same_web_title", true);
            startActivity(in);
            return true;
        }
        return false;
    }

    public boolean shouldStartLoading(String url) {
        return true;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void onUrlFinished(String url) {}

    public void onItemTypeSelected(String type) {}

    public void onHtmlReceived(String html) {}

    /**
     * Asks the page, through the "outstr" bridge, for the inner HTML of its html element wrapped
     * in head tags, and onHtmlReceived receives the result.
     */
    public void requestHeadHtml() {
        String js = "javascript:window.outstr.onout('<head>'+"
            + "document.getElementsByTagName('html')[0].innerHTML+'</head>');";
        loadUrl(js);
    }

    public String matchRegex(String pattern, String url) {
        return WebHelper.findFirstGroup(pattern, url);
    }

    /**
     * Decodes percent-escapes and plus signs as UTF-8, logging and returning null when decoding
     * fails.
     */
    public String decodeUrl(String raw) {
        try {
            return URLDecoder.decode(raw, "utf-8");
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    public boolean shouldShowErrorPage() {
        return true;
    }

    public String buildErrorPage() {
        return buildErrorHtml(null);
    }

    /**
     * Bridge object that the page's script calls as window.outstr.
     */
    public class JsImpl {
        @JavascriptInterface public void onout(final String html) {
            // The bridge is called off the main thread, so the HTML is posted to the fragment's
            // Handler before onHtmlReceived runs.
            handler.post(new Runnable() {
                @Override public void run() {
                    onHtmlReceived(html);
                }
            });
        }
    }
}
