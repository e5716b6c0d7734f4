// Stand-in for part of the evvavo ad SDK's MRAID support (outside SDK, not rebuilt): the web view a creative runs in.
package com.evvavo.sdk.android.utils.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the creative; links it opens go to the native feature listener instead of the view.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
class MRAIDWebView extends WebView {
    interface PageListener {
        void onPageLoaded();
    }

    MRAIDWebView(Context context, String baseUrl, String html, String[] supportedNativeFeatures,
                 final MRAIDNativeFeatureListener nativeFeatureListener, final PageListener pageListener) {
        super(context);
        final List<String> features = Arrays.asList(supportedNativeFeatures == null ? new String[0] : supportedNativeFeatures);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            private boolean loaded;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded) {
                    loaded = true;
                    pageListener.onPageLoaded();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (nativeFeatureListener == null) {
                    return true;
                }
                if (url.startsWith("tel:")) {
                    if (features.contains("tel")) nativeFeatureListener.mraidNativeFeatureCallTel(url);
                } else if (url.startsWith("sms:")) {
                    if (features.contains("sms")) nativeFeatureListener.mraidNativeFeatureSendSms(url);
                } else {
                    nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
                }
                return true;
            }
        });
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }
}
