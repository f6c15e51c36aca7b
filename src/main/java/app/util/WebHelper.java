/*
 * Provides WebView helpers: a regex lookup for the first captured group, and a page-load listener
 * that reports a 408 error when loading runs past a timeout. It also offers a WebViewClient that
 * sends the previously followed URL as the Referer, and a WebChromeClient that shows JavaScript
 * alert and confirm prompts as Android dialogs. The listener relies on a subclass to supply
 * getTimeoutMillis and to act on onPageError.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHelper {
    public static final Logger log = LoggerFactory.getLogger(WebHelper.class);

    public static String findFirstGroup(String pattern, String text) {
        // The pattern is compiled on every call. Only the first match is examined, and its groups
        // are scanned in order to return the first that took part. For example, "a(\d)|b(\d)" on
        // "b7" skips the null group 1 and returns "7". No match, no groups, or all groups null
        // give null.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        if (!m.find())
            return null;
        for (int i = 0; i < m.groupCount(); i++) {
            String result = m.group(i + 1);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static class LoadTimeoutListener implements AdvancedWebView.Listener {
        /**
         * Handler() binds to the Looper of the thread that creates the listener, so the timeout
         * runnable runs on that thread.
         */
        public Handler handler = new Handler();
        public volatile boolean timedOut;

        // Subclasses supply the timeout; the base class has none.
        public long getTimeoutMillis() {
            throw null;
        }

        public void scheduleTimeout(boolean enable, final String url) {
            // The delayed runnable checks this flag, so setting it false cancels a timeout even if
            // the runnable has already been dequeued. removeCallbacksAndMessages(null) also drops
            // every pending post on this handler.
            timedOut = enable;
            if (!enable) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!timedOut) return;
                    // This call also clears the flag and the pending posts, so one started page
                    // reports its timeout at most once.
                    onPageError(408, "Request Timeout", url);
                }
            }, getTimeoutMillis());
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            // Each start posts a new timeout, but all of them share one flag, so the first finish,
            // error, download or external request cancels them together.
            scheduleTimeout(true, url);
        }

        @Override
        public void onPageFinished(String url) {
            scheduleTimeout(false, url);
        }

        @Override
        public void onPageError(int errorCode, String description, String failingUrl) {
            scheduleTimeout(false, failingUrl);
        }

        @Override
        public void onHttpError(int errorCode, String description, String failingUrl) {
            onPageError(errorCode, description, failingUrl);
        }

        @Override
        public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            scheduleTimeout(false, url);
        }

        @Override
        public void onExternalPageRequest(String url) {
            scheduleTimeout(false, url);
        }
    }

    public static class ReferrerWebViewClient extends WebViewClient {
        public String referer;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded here, and the first one goes out with no Referer header.
            // The URL is then remembered so the next navigation sends it, and returning true stops
            // WebView from loading the URL a second time itself.
            if (referer == null)
                view.loadUrl(url);
            else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
            }
            referer = url;
            return true;
        }
    }

    public static class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Context context = view.getContext();
            // A dialog needs a live window, so for a closing Activity the prompt is cancelled at
            // once. Returning true in either path tells WebView the app handled the prompt, and
            // the page's script waits until confirm or cancel is called.
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                result.cancel();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtils.createThemedContext(view.getContext()));
            builder.setMessage(message);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            Context context = view.getContext();
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                result.cancel();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtils.createThemedContext(view.getContext()));

            builder.setMessage(message);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            // Back press or an outside touch cancels the dialog, and that path answers the page's
            // confirm with false.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.show();
            return true;
        }
    }
}
