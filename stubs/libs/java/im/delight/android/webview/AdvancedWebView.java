/*
 * Stand-in for Android-AdvancedWebView (im.delight.android.webview), which no registry serves;
 * written from the app's calls. A platform WebView that reports page starts, finishes, errors and
 * download requests to one Listener, while the WebViewClient the caller sets still gets every call.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onHttpError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient customClient;

    public AdvancedWebView(Context context) {
        super(context);
        super.setWebViewClient(new ReportingClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /** The host would serve file uploads, which the app never asks for; only the listener is kept. */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /**
     * The fragment is ignored, as the activity is in the other overload; the library keeps it to
     * start the file chooser and receive its result.
     */
    public void setListener(Fragment fragment, Listener listener) {
        this.listener = listener;
    }

    /** The caller's client gets every call after the listener has been told. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private class ReportingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (customClient != null) customClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (customClient != null) customClient.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            if (customClient != null) customClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (listener != null && request.isForMainFrame()) {
                listener.onHttpError(response.getStatusCode(), response.getReasonPhrase(), request.getUrl().toString());
            }
            if (customClient != null) customClient.onReceivedHttpError(view, request, response);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This stub only asks the caller's client and never calls onExternalPageRequest,
            // unlike the library, which reports a URL outside its permitted hostnames to the
            // listener and does not load it.
            return customClient != null && customClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customClient != null && customClient.shouldOverrideUrlLoading(view, url);
        }
    }
}
