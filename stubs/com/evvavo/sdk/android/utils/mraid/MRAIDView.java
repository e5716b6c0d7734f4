// Stand-in for part of the evvavo ad SDK's MRAID support (outside SDK, not rebuilt): an inline banner creative.
package com.evvavo.sdk.android.utils.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class MRAIDView extends FrameLayout {
    private final MRAIDWebView webView;

    public MRAIDView(Context context, String baseUrl, String html, String[] supportedNativeFeatures,
                     final MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
        super(context);
        webView = new MRAIDWebView(context, baseUrl, html, supportedNativeFeatures, nativeFeatureListener,
                new MRAIDWebView.PageListener() {
                    @Override
                    public void onPageLoaded() {
                        if (listener != null) {
                            listener.mraidViewLoaded(MRAIDView.this);
                        }
                    }
                });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Empties the banner.
     */
    public void clearView() {
        webView.loadUrl("about:blank");
    }
}
