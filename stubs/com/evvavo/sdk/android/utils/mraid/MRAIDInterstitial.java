// Stand-in for part of the evvavo ad SDK's MRAID support (outside SDK, not rebuilt): a full-screen creative in a dialog.
package com.evvavo.sdk.android.utils.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

public class MRAIDInterstitial {
    private final Activity activity;
    private final MRAIDInterstitialListener listener;
    private final MRAIDWebView webView;
    private boolean loaded;

    public MRAIDInterstitial(Activity activity, String baseUrl, String html, String[] supportedNativeFeatures,
                             MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
        this.activity = activity;
        this.listener = listener;
        webView = new MRAIDWebView(activity, baseUrl, html, supportedNativeFeatures, nativeFeatureListener,
                new MRAIDWebView.PageListener() {
                    @Override
                    public void onPageLoaded() {
                        loaded = true;
                        if (MRAIDInterstitial.this.listener != null) {
                            MRAIDInterstitial.this.listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
                        }
                    }
                });
    }

    /**
     * Shows the loaded creative full screen; closing the dialog hides it. Before the creative
     * has loaded nothing is shown.
     */
    public void show() {
        if (!loaded || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                if (listener != null) {
                    listener.mraidInterstitialHide(MRAIDInterstitial.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.mraidInterstitialShow(this);
        }
    }
}
