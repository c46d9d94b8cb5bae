/*
 * Shows a web page in a WebView, reloading it on first view and each time the fragment is shown
 * again. The URL is the format for API 2702, filled with the company id and the current language.
 * The header with the back button is visible only when the WebView has history to go back to.
 */
package com.talvefen.Microwell.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvefen.Microwell.R;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_product)
public class FragmentProduct extends BaseFragment {

    @ViewById
    WebView webView;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    RelativeLayout header_layout;

    @AfterViews
    void initData() {
        initWeb();
    }

    @Click(R.id.header_left_btn)
    void initEnent() {
        // The button sits in header_layout, which onPageFinished shows only when canGoBack is
        // true.
        webView.goBack();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initWeb();
        }
    }

    /**
     * Reconfigures the WebView on every call and then starts a fresh load. It clears all cookies,
     * turns off caching and saved form data, and enables JavaScript, including opening windows.
     */
    private void initWeb() {
        // The format string receives the company id first and the language second.
        String pageUrl = String.format(RequestHelper.getUrlByAPI(2702),
                Configuration.getCompanyId(getActivity()), AndroidUtil.getLanguage());
        // CookieSyncManager must be created before CookieManager is used on older platform levels.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Checked after each finished page, so the header appears once the user navigates
                // past the first page and hides again at the start.
                if (webView.canGoBack()) {
                    header_layout.setVisibility(View.VISIBLE);
                } else {
                    header_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the spinner on load errors, since onPageFinished may not clear it.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are only logged, then passed to the default handling.
                LogUtil.i("url:" + url
                        + "\nmessage:" + message
                        + "\nresult:" + result);
                return super.onJsAlert(view, url, message, result);
            }
        });
        LogUtil.i("Open URL:" + pageUrl);
        // Loading an empty document first blanks the previously shown page before the new URL
        // loads.
        webView.loadData("", "text/html", null);
        webView.loadUrl(pageUrl);
    }
}
