/*
 * WebView subclass that enables JavaScript, adds an app tag to the user agent, and keeps http and
 * https links inside itself. It accepts only its own client types. Before its first page load, it
 * copies stored session cookies into the shared CookieManager. The chrome client silently confirms
 * alerts and hands file-chooser requests to a FileChooserListener.
 */
package cn.fenvetix.pregnancytracker.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenvetix.pregnancytracker.bean.LocalCookie;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;

import java.util.List;

/**
 * A simple wrapper around {@link WebView} which performs default initialization,
 * injects the app session cookies and registers a {@link WebViewClient} that
 * keeps http and https navigation inside this view.
 * 
 */
public class BcWebView extends WebView {

    public BcWebView(Context context) {
        super(context);
        init();
    }

    public BcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BcWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public BcWebView(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    /**
     * The setWebViewClient override below accepts only a BcWebViewClient, so a plain client cannot
     * replace the one registered here.
     */
    private void init() {
        setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        String agent = settings.getUserAgentString() + " FenveTix App";
        settings.setUserAgentString(agent);
        setWebViewClient(new BcWebViewClient());
    }

    @Override
    public void loadUrl(String url) {
        // getUrl is null only before anything has loaded, so cookies are injected once per view.
        // Later navigations, including those from shouldOverrideUrlLoading, skip injection.
        if (getUrl() == null) {
            injectCookiesFromAppSession();
        }

        super.loadUrl(url);
    }

    private void injectCookiesFromAppSession() {
        Context context = getContext();
        // Cookies are copied only when the view sits in an Activity. Otherwise the method goes
        // straight to the sync call.
        if (context instanceof Activity
                && (context instanceof Activity)) {

            List<LocalCookie> cookies = SharedPreferencesUtil.getInstance()
                    .getCookies();
            // With no stored cookies the method logs and returns before syncing.
            if (cookies == null || cookies.size() < 1) {
                LogUtil.getInstance()
                        .e("Cookie is NULL");
                return;
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            for (LocalCookie c : cookies) {
                String cookieString = String.format("%s=%s; domain=%s%s",
                        c.getName(), c.getValue(), c.getDomain(), c.isSecure() ? "; secure" : "");
                String cookieUrl = String.format("%s://%s%s",
                        c.isSecure() ? "https" : "http", c.getDomain(),
                        c.getPath());
                cookieManager.setCookie(cookieUrl, cookieString);
            }

        }
        CookieSyncManager.getInstance()
                .sync();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // null also fails the instanceof test, so passing null throws rather than clearing the
        // client.
        if (!(client instanceof BcWebViewClient)) {
            throw new IllegalArgumentException(
                    "'client' must be an instance of BcWebViewClient");
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // As with the view client, null is rejected too.
        if (!(client instanceof BcWebChromeClient)) {
            throw new IllegalArgumentException(
                    "'client' must be an instance of BcWebChromeClient");
        }

        super.setWebChromeClient(client);
    }

    /**
     * Chrome client that confirms JavaScript alerts and forwards file chooser
     * requests to a {@link FileChooserListener}.
     */
    public static class BcWebChromeClient extends WebChromeClient {

        private FileChooserListener mFileChooserListener;

        public BcWebChromeClient(FileChooserListener listener) {
            mFileChooserListener = listener;
        }

        public BcWebChromeClient() {}

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Confirming at once shows no dialog and lets the page script continue. Returning true
            // tells WebView the alert was handled.
            result.confirm();
            return true;
        }

        /**
         * Each overload forwards only the callback, ignoring accept type and capture. Without a
         * listener the request is dropped.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mFileChooserListener != null) {
                mFileChooserListener.onFileRequested(uploadMsg);
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mFileChooserListener != null) {
                mFileChooserListener.onFileRequested(uploadMsg);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture) {
            if (mFileChooserListener != null) {
                mFileChooserListener.onFileRequested(uploadMsg);
            }
        }
    }

    public static class BcWebViewClient extends WebViewClient {
        /**
         * Disallow SSL errors.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // cancel stops the load instead of proceeding past the certificate error.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Only logs the failing URL and error. WebView's own error handling is left as is.
            LogUtil.getInstance()
                    .e(failingUrl);
            LogUtil.getInstance()
                    .e(errorCode + ": " + description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https URLs, in any letter case, are reloaded in the same view and reported
            // as handled. Other schemes and null URLs fall through to the default handling.
            if (url != null) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme)
                        || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Receives the WebView's upload callback for a file request.
     */
    public interface FileChooserListener {
        public void onFileRequested(ValueCallback<Uri> uploadMsg);
    }

}
