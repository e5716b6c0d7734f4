/*
 * Shows a full-window popup over an activity that loads an ad link in a JavaScript-enabled
 * WebView. It waits for redirects to settle, then closes itself and passes the final page URL to
 * BannerUtils.openBannerLink. State is static, so one popup exists at a time: showWebViewPopup
 * first closes any previous one. closeWebViewPopup clears the shared WebView reference before
 * dismissing, so later callbacks from the old view are ignored. The close button stays hidden
 * until a page starts loading, and all calls touch Android views, so they belong on the UI thread.
 */
package com.evvavo.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvavo.sdk.android.resources.CloseButtons;
import com.evvavo.sdk.android.utils.BannerUtils;

public class WebViewPopup {
    private static PopupWindow webViewPopup;
    private static ImageView closeButton;
    private static WebView popupWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public static void showWebViewPopup(String url, Context context, Integer animationStyle) {
        //if popup is showing will close it
        if (context == null) return;
        // An Activity is needed for its window's decor view, which anchors the popup, and for the
        // finishing check; any other context returns without showing anything.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        // A finishing activity's window can no longer host a popup, so nothing is shown.
        if (activity.isFinishing()) return;
        // Dismisses the previous popup and destroys its WebView, keeping the one-popup-at-a-time
        // rule.
        if (webViewPopup != null) closeWebViewPopup();

        View containerRoot = ((Activity) context).getWindow().getDecorView();

        RelativeLayout popupLayout = new RelativeLayout(activity);
        popupLayout.setBackgroundColor(Color.TRANSPARENT);
        //create white background
        RelativeLayout mainLayout = new RelativeLayout(activity);
        // -1 is MATCH_PARENT for width and height, here and in the later addView and PopupWindow
        // calls.
        popupLayout.addView(mainLayout, -1, -1);
        // The one-pixel padding leaves a thin edge of the transparent outer layout around the
        // white area.
        mainLayout.setPadding(1, 1, 1, 1);
        mainLayout.setBackgroundColor(Color.rgb(255, 255, 255));


        //create close button
        float density = mainLayout.getResources().getDisplayMetrics().density;
        closeButton = new ImageView(activity);
        // 36 dp is converted to pixels, e.g. 72 px at density 2.0. It is added after mainLayout so
        // it draws above it, and the rule below puts it in the top-right corner.
        popupLayout.addView(closeButton, (int) (36 * density), (int) (36 * density));
        closeButton.setImageBitmap(CloseButtons.load(mainLayout.getResources().getDisplayMetrics().densityDpi));
        ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebViewPopup();
            }
        });

        //create webview
        final WebView webView = new WebView(activity);
        // Stored statically so the client callbacks can tell whether an event comes from the
        // current popup's view.
        popupWebView = webView;
        mainLayout.addView(webView, -1, -1);
        ((RelativeLayout.LayoutParams) webView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        webView.getSettings().setJavaScriptEnabled(true);
        // 0 is fully transparent, so the white mainLayout shows until the page paints.
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
                                     // marketshown stops the link being opened twice;
                                     // loadingFinished and redirect tell a final page from an
                                     // intermediate hop.
                                     boolean marketshown = false;
                                     boolean loadingFinished = true;
                                     boolean redirect = false;

                                     @Override
                                     public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                                         loadingFinished = false;
                                         // The close button becomes visible as soon as any page
                                         // starts loading.
                                         contentLoaded(true);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                         // Errors from a view that has already been replaced or
                                         // closed are ignored.
                                         if (view != popupWebView) return;
                                         closeWebViewPopup();
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                                         AdsLogger.Log(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), urlNewString));

                                         // A URL change while a page is still loading counts as a
                                         // redirect, so the next onPageFinished, for the
                                         // interrupted page, is not treated as final.
                                         if (!loadingFinished) {
                                             redirect = true;
                                         }

                                         loadingFinished = false;
                                         // Every navigation is loaded in this same WebView;
                                         // returning true tells the WebView the request was
                                         // handled here.
                                         view.loadUrl(urlNewString);
                                         return true;
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // Callbacks from a view that is no longer the current
                                         // popup's view do nothing.
                                         if (view != popupWebView) return;
                                         if (!redirect) {
                                             loadingFinished = true;
                                         }

                                         // Trace: page A starts and redirects to B mid-load, so
                                         // redirect is true; A's onPageFinished keeps
                                         // loadingFinished false and clears redirect; B's
                                         // onPageFinished then sets it true and opens B once.
                                         if (loadingFinished && !redirect && !marketshown) {
                                             closeWebViewPopup();
                                             // Gets the URL of the page that finished loading,
                                             // which after redirects differs from the URL first
                                             // passed in.
                                             BannerUtils.openBannerLink(url, activity);
                                             marketshown = true;
                                         } else {
                                             redirect = false;
                                         }
                                     }

                                 }

        );


        //create and show WebView inside of PopupWindow
        try {
            webViewPopup = new PopupWindow(popupLayout, -1, -1);
            // With null the PopupWindow keeps its default animation.
            if (animationStyle != null) webViewPopup.setAnimationStyle(animationStyle);
            // Centered on the activity's decor view, filling the window.
            webViewPopup.showAtLocation(containerRoot, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            AdsLogger.error("WebView creation failed!", e);
        }
        popupLayout.setVisibility(View.INVISIBLE);
        AdsLogger.Log(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
        webView.loadUrl(url);
        // Runs right after loadUrl so the button starts hidden; onPageStarted later makes it
        // visible.
        contentLoaded(false);
    }

    /**
     * Relies on closeButton being set, which showWebViewPopup does before any call reaches here.
     */
    private static void contentLoaded(boolean loaded) {
        if (loaded) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public static void closeWebViewPopup() {
        try {
            // The reference is cleared before dismiss, so callbacks the old view fires during
            // teardown fail the view != popupWebView checks and do nothing.
            WebView oldWebView = popupWebView;
            popupWebView = null;
            // With no popup open this does nothing beyond clearing the reference.
            if (null != webViewPopup) {
                webViewPopup.dismiss();
                webViewPopup = null;
            }
            // Destroyed after the dismiss has taken it out of the window.
            if (oldWebView != null) {
                oldWebView.stopLoading();
                oldWebView.destroy();
            }
        } catch (Exception e) {
            AdsLogger.error("Close WebView error!", e);
        }
    }
}
