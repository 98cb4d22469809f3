package io.pelradex.sdk.ads.core.base.web;

import android.content.Context;
import android.webkit.WebView;

import io.pelradex.sdk.ads.core.banner.BannerAdView;

/**
 * A WebView that renders an html banner inside its BannerAdView.
 */
public class AdWebView extends WebView {

    private final BannerAdView bannerAdView;

    public AdWebView(Context context, BannerAdView bannerAdView) {
        super(context);
        this.bannerAdView = bannerAdView;
        getSettings().setJavaScriptEnabled(true);
    }

    public BannerAdView getBannerAdView() {
        return bannerAdView;
    }
}
