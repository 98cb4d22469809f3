package io.pelradex.sdk.ads.core.base.web;

import android.content.Context;
import android.webkit.WebView;

import io.pelradex.sdk.ads.core.banner.BannerAdView;

/**
 * A WebView that renders an html banner inside the given BannerAdView.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context, BannerAdView bannerAdView) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
