/*
 * Hosts in-app web pages for a BaseActivity, keeps its own page history beside the WebView's
 * back-forward list, and sends some link taps to native screens instead of loading them. The
 * constructor calls configureWebView, which installs a load-timeout listener, a chrome client and
 * a WebViewClient; these drive the loading dialog and report finish, close, error, title and phone
 * links to the WebViewListener. Each link tap first goes through handleUrl, which either consumes
 * it or updates pageHistory and currentPage and lets the load go on. pendingLoad is raised only
 * when a tap falls through to a normal load, and is cleared on page start, page finish and at the
 * end of handleUrl.
 */
package app.synovel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.IActivityInfoProvider;
import com.zennotia.mobile.activity.RentItemDetailActivity3;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.WebCallAppGaEventBridge;
import com.zennotia.mobile.ui.WebCallAppNativeBridge;

import app.util.AndroidUtils;
import app.util.UniqueIdHelper;
import app.util.WebHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

import im.delight.android.webview.AdvancedWebView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityWebView extends AdvancedWebView implements IActivityInfoProvider {
	public final Logger log = LoggerFactory.getLogger(ActivityWebView.class);
	public BaseActivity activity;
	public Context context;
	public WebViewListener listener;
	/**
	 * Same object as this, so the anonymous listener and client classes can reach the view
	 * directly.
	 */
	public ActivityWebView webView;
	public boolean debuggable;
	/**
	 * Returned by getPageInfo; replaced by loadUrl and by handleUrl whenever it lets a link load.
	 */
	public ActivityPageInfo currentPage;
	/**
	 * Indexed by the WebView's current back-forward index in handleUrl, so entries must stay in
	 * step with that list.
	 */
	public List<ActivityPageInfo> pageHistory = new ArrayList<>();
	/**
	 * Set in onPageStarted: true only when the started URL ends exactly in /backClose.
	 */
	public boolean backClose = false;
	/**
	 * Raised in shouldOverrideUrlLoading just before a normal load; while it is true,
	 * onPageFinished returns without dismissing the dialog or notifying the listener.
	 */
	public boolean pendingLoad;//用來判斷還有沒有請求要處理

	/**
	 * timeout may be null, in which case the load timeout is 15300 ms.
	 */
	public ActivityWebView(BaseActivity activity, final WebViewListener listener, final Long timeout) {
		super(activity.getContext());
		this.activity = activity;
		this.debuggable = activity.isDebugBuild();
		context = getContext();
		webView = this;
		this.listener = listener;

		configureWebView(timeout);
	}

	@Override
	public ActivityPageInfo getPageInfo() {
		return currentPage;
	}

	public String matchGroup(String pattern, String string) {
		return WebHelper.findFirstGroup(pattern, string);
	}

	public final boolean maybeShowSyncDialog() {
		return showSyncDialog(null);
	}

	/**
	 * Asks openMemLogin for an intent built from the current back-forward entry's URL; null means
	 * there is nothing to sync and the method returns false. Otherwise it shows a non-cancelable
	 * dialog whose only button starts the intent with the provider's page info and returns true.
	 */
	public final boolean showSyncDialog(final IActivityInfoProvider provider) {
		final Intent intent = activity.openMemLogin(webView.copyBackForwardList().getCurrentItem().getUrl());
		if (intent != null) {
			String hint = "系統正在自動同步您的會員資料中<br>頁面重新導向，若造成不便請多包涵";
			AlertDialog dialog = AndroidUtils.createMessageDialog(context, hint)
					.setNegativeButton("關閉視窗", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivityWithInfo(intent, provider);
						}
					})
					.setCancelable(false)
					.create();
			AndroidUtils.styleDialogWithMargins(context, dialog, Color.BLACK, Color.BLACK, Color.BLACK, null);
			dialog.show();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null when decoding fails, for example on a malformed % escape; "a%20b+c" decodes to
	 * "a b c" because URLDecoder also turns + into a space.
	 */
	public String decodeParam(String param) {
		String result = null;
		try {
			result = URLDecoder.decode(param, "utf-8");
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return result;
	}

	/**
	 * Every call appends to pageHistory, including javascript: URLs such as the one requestHtml
	 * loads.
	 */
	@Override
	public void loadUrl(String url) {
		super.stopLoading();
		currentPage = new WebViewActivityPageInfo(url);
		pageHistory.add((WebViewActivityPageInfo) currentPage);
		super.loadUrl(url);
	}
	
	public boolean shouldHideOnError() {
		return false;
	}

	/**
	 * Runs from the constructor, so subclass overrides of isJsEnabled are called before the
	 * subclass's own fields are set and must not depend on them.
	 */
	public final void configureWebView(final Long timeout) {
		WebSettings settings = getSettings();
		setWebContentsDebuggingEnabled(debuggable);
		addJavascriptInterface(new WebCallAppNativeBridge(context), "CallAppNative");
		addJavascriptInterface(new WebCallAppGaEventBridge(activity), "CallAppSendGAEvent");
		// Appends buildUserAgent's text, after one space, to the default user agent.
		settings.setUserAgentString(String.format("%s %s", settings.getUserAgentString(), buildUserAgent()));
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		log.debug("ua: " + settings.getUserAgentString());
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		setListener(activity, new WebHelper.LoadTimeoutListener() {
			@Override
			public long getTimeoutMillis() {
				return timeout == null ? 15300 : timeout;
			}

			// Example: ".../a/backClose" gives true, ".../a/backClose?x=1" gives false, because of
			// the end anchor.
			private void handleBackClose(String url){
				Pattern p = Pattern.compile("/backClose$");
				Matcher m = p.matcher(url);
				backClose = m.find();
			}

			@Override
			public void onPageStarted(String url, Bitmap favicon) {
				super.onPageStarted(url, favicon);
				handleBackClose(url);

				pendingLoad = false;

				// When a subclass rejects the URL, the load is stopped and any loading dialog from
				// an earlier tap is removed.
				if (ActivityWebView.this.shouldLoadPage(url)) {
					activity.showLoadingDialog("資料讀取中");
				} else {
					webView.stopLoading();

					activity.dismissLoadingDialog();
				}
			}

			@Override
			public void onPageFinished(String url) {
				try {
					log.debug("shouldOverrideUrlLoading url2: " + url);
					super.onPageFinished(url);

					// The finally block still clears the flag, so the next finish event runs the
					// full path.
					if (pendingLoad) {
						return;
					}
					
					if (isJsEnabled()) {
						requestHtml();
					}

					activity.dismissLoadingDialog();

					if (isCloseUrl(url)) {
						listener.onClose();
					}else{
						listener.onPageFinished(url);
					}

				} finally {
					pendingLoad = false;
				}
			}

			// True for any URL ending in /close, which includes ".../mobile-web/close".
			private boolean isCloseUrl(String url){
				Pattern p = Pattern.compile("/mobile-web/close$");
				Matcher m = p.matcher(url);
				if(m.find()) return true;

				p = Pattern.compile("/close$");
				m = p.matcher(url);
				if(m.find()) return true;
				else return false;
			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {
				super.onPageError(errorCode, description, failingUrl);
				log.error(String.format("sc: %d, desc: %s, url: %s", errorCode, description, failingUrl));
				activity.dismissLoadingDialog();

				// With the default false, errors only log and dismiss the dialog. When true,
				// errors for URLs other than the current page are treated as sub-resource errors
				// and only logged; a main-page error hides the view and notifies the listener.
				if (shouldHideOnError()) {
					if (!failingUrl.equals(webView.getUrl())) {
						log.error(String.format("ignore the resource error: %s", failingUrl));
					} else {
						webView.setVisibility(View.GONE);
						listener.onPageError(errorCode, description, failingUrl);
					}
				}
			}
		});

		webView.setWebChromeClient(new WebHelper.JsDialogChromeClient());
		webView.setWebViewClient(new WebHelper.ReferrerWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				listener.onTitleChanged(view.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.debug("shouldOverrideUrlLoading url: " + url);

				// handleUrl returning true means the tap was consumed, so no load starts and the
				// dialog must go.
				if (handleUrl(view, url)) {
					activity.dismissLoadingDialog();
					return true;
				}

				if (url != null) {
					if (url.matches("^market://.+")) {
						activity.dismissLoadingDialog();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						// try to intercept market:// uri and send default intent
						return true;
					}

					// The number is everything after "tel:", unparsed: "tel:123" passes "123" to
					// onTelCall.
					Matcher m = Pattern.compile("^tel:(.+)").matcher(url);
					if (m.matches()) {
						activity.dismissLoadingDialog();
						listener.onTelCall(m.group(1));
						return true;
					}
				}

				// Only links that reach this point load in the view.
				activity.showLoadingDialog("資料讀取中");

				// called before onPageStarted()
				pendingLoad = true;

				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		if (isJsEnabled()) {
			webView.addJavascriptInterface(new JsBridge(), "outstr");
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
		}
	}

	/**
	 * Needs at least one character before "/mobile-web/close/reload" and nothing after it.
	 */
	public boolean isReloadUrl(String url) {
		return url.matches(".+?/mobile-web/close/reload$");
	}

	/**
	 * Returns true when the link was handled natively and must not load. The foreign-host check
	 * comes before the share, search and item rules, so those apply only to internal hosts.
	 */
	private boolean handleUrl(WebView view, String url) {
		// If this index is past the end of pageHistory, the lookup throws, postionPage stays null
		// and the history step at the end is skipped.
		int postion = webView.copyBackForwardList().getCurrentIndex();
		ActivityPageInfo postionPage = null;
		WebViewActivityPageInfo pageInfo = new WebViewActivityPageInfo(url);
		try {
			postionPage = pageHistory.get(postion);
		} catch (Exception e) {
			
		}

		try {
			Matcher m = null;
			boolean isMatched;

			if(url.matches(".+?/close$")){
				listener.onClose();
				return true;
			}

			if(isReloadUrl(url)){
				listener.onReload();
				return true;
			}

			// A URL with no path gives a null host, so it counts as foreign. Foreign hosts are
			// never loaded here; the URL goes to openInBrowser instead.
			if(!UrlUtils.isZennotiaHost(matchGroup("s?://(.+?)/.*", url))) {
				// While isRepeatedTap is true, each native route consumes the link without
				// acting on it.
				if (activity.isRepeatedTap()) return true;
				
				activity.openInBrowser(url);
				
				return true;
			}

			// The greedy capture takes everything after desc= to the end: "/share?desc=a%20b&x=1"
			// captures "a%20b&x=1", which is shared as "a b&x=1".
			String shareInfo = matchGroup("/share\\?.*?&?desc=(.*)&?", url);			
			if (shareInfo != null) {
				if (activity.isRepeatedTap()) return true;

				String decode = decodeParam(shareInfo);
				activity.shareText(decode);
				return true;
			}

			if (url.matches(".+?/sell/result$")) {
				if (activity.isRepeatedTap()) return true;
				activity.startActivity((new Intent(context, SellSearchActivity3.class)));
				return true;
			}


			if (url.matches(".+?/search/rent_search$")) {
				if (activity.isRepeatedTap()) return true;
				activity.startActivity((new Intent(context, RentSearchActivity2.class)));
				return true;
			}

			// Groups: 1 sell or rent, 2 ehid, 3 from, 4 from_id; from and from_id are caught only
			// in that order right after ehid. ".../rent_item/info?ehid=abc&from=list" gives rent,
			// abc, list, null. The second pattern covers the path without /info.
			m = Pattern.compile("(sell|rent)_item/info\\?ehid=([^&]+)(?:&from=([^&]+))?(?:&from_id=([^&]+))?").matcher(url);

			isMatched = m.find();
			if (!isMatched) {
				m = Pattern.compile("(sell|rent)_item\\?ehid=([^&]+)(?:&from=([^&]+))?(?:&from_id=([^&]+))?").matcher(url);
				isMatched = m.find();
			}
			if (isMatched) {
				if (activity.isRepeatedTap()) return true;

				// Any value other than "sell" counts as rent, giving objind "R"; sell gives "S".
				boolean isRent = !m.group(1).equals("sell");
				String ehid = m.group(2);
				String objInd = isRent == true ? "R" : "S";
				Intent intent = new Intent(context, isRent ? RentItemDetailActivity3.class : SellItemDetailActivity3.class);

				intent.putExtra("hid", activity.resolveAdapterName(ehid));
				intent.putExtra("objind", objInd);

				String fromType = m.group(3);
				if (!StringUtils.isEmpty(fromType)) {
					intent.putExtra("fromType", fromType);
				}

				String fromId = m.group(4);
				if (!StringUtils.isEmpty(fromId)) {
					intent.putExtra("fromId", fromId);
				}

				// Rent details start without page info; sell details get this view's page info.
				if (isRent) {
					activity.startActivityWithInfo(intent, null);
				} else {
					activity.startActivityWithInfo(intent, this);
				}

				return true;
			}

			// A non-null intent means SellSearchActivity3 accepts this URL as a search URL.
			Intent intent = SellSearchActivity3.createIntent(context, url, null);
			if (intent != null) {
				if (activity.findPageInfo(ActivityPageInfo.ActivityName.searchList) != null && postion == 0) {//若是只有一層 則以回到searchList為主 
					SrchMgr.ConditionData data = SrchMgr.parseConditionFromUrl(url);
					if (data != null) {
						// When the activity already holds an equal search-list page for these
						// conditions, the view goes back to it instead of opening another, unless
						// a sync dialog takes over.
						if (activity.containsPageInfo(new SearchListActivityPageInfo("S", data,
						                                                              true))) {
							if(!maybeShowSyncDialog()){
								listener.onBack();
							}
							return true;
						}
					}
				}

				activity.startActivityWithInfo(intent, this);
				return true;
			}

			// A URL that fails to parse falls through silently to the history step.
			try {
				if (UrlUtils.isZennotiaHost((new URL(url)).getHost()) && url.matches("https?://.+?/favorite/list/community.*")) {
					if(!maybeShowSyncDialog()) {
						ActivityAdapter adapter = new ActivityAdapter(activity);
						adapter.openCommunityList();
					}
					return true;
				}
			} catch (Exception e) {}

			// A link to the same page as the current entry acts as back. Otherwise the user
			// branched from an earlier page, so the entries after the current index are dropped
			// before appending.
			if (postionPage != null) {
				if (postionPage.equals(pageInfo)) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					} else {
						listener.onBack();
						return true;
					}
				} else {
					// Example: size 5, postion 1, so indexes 4, 3 and 2 are removed one by one
					// (each time at index 2), leaving 2 entries; the add then makes 3.
					while ((pageHistory.size() - 1) >= (postion + 1)) {// 頁面發生分支 必須把後面的刪掉
						pageHistory.remove(postion + 1);
					}
					pageHistory.add(pageInfo);
				}
			}
			// Set even when postionPage is null, although pageHistory is then not appended.
			currentPage = pageInfo;
			return false;
		} finally {
			// Runs on every return path, including the early ones.
			pendingLoad = false;
		}
	}

	public boolean shouldLoadPage(String url) {
		return true;
	}

	/**
	 * Read both while configuring and on each page finish; true adds the outstr bridge and turns
	 * on JavaScript and DOM storage.
	 */
	public boolean isJsEnabled() {
		return false;
	}

	/**
	 * Works only when the outstr bridge is installed; the page's html innerHTML comes back wrapped
	 * in head tags through JsBridge.onout.
	 */
	public void requestHtml() {
		loadUrl("javascript:window.outstr.onout('<head>'"
		        + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}

	public void onHtmlReceived(String html) {
	}

	/**
	 * Exposed to pages as window.outstr; onout hands the HTML to onHtmlReceived through a Handler
	 * post instead of calling it directly.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void onout(final String html) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					onHtmlReceived(html);
				}
			});
		}
	}

	/**
	 * Example: "App/1.2 (id" becomes "notch App/1.2 (id" on a cutout display, then "notch App/1.2
	 * (id; 7" for member 7, and finally gets ")" appended.
	 */
	public String buildUserAgent() {
		String result = String.format("%s/%s (%s",
		                              context.getString(R.string.PROJECT_NAME),
		                              activity.getAppVersionName(),
		                              UniqueIdHelper.getUniqueId(context));

		if (activity.hasDisplayCutout()) {
			result = String.format("notch %s", result);
		}

		Member member = activity.getMember();
		if (member != null) {
			result = String.format("%s; %d", result, member.getId());
		}

		return String.format("%s)", result);
	}

	/**
	 * Callbacks from the view to its host; onClose and onReload fire from close and reload URLs
	 * caught in handleUrl or onPageFinished.
	 */
	public interface WebViewListener {
		void onPageFinished(String url);
		void onTitleChanged(String title);
		void onPageError(int errorCode, String description, String failingUrl);
		void onTelCall(String number);
		void onBack();
		void onClose();//回到原生app時用的
		void onReload();//重整當前頁面
	}
}
