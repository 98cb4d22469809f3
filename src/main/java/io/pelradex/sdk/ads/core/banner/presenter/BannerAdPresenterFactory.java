/*
 * Chooses and builds the banner presenter for an ad from its type string. "image" gives an image
 * presenter bound to an ImageAdView, and "html" wraps an MRAID view in an MraidController inside
 * an MRAID presenter. Both presenters share the external-app intent handler from PelradexAds, and
 * any other type gives null.
 */
package io.pelradex.sdk.ads.core.banner.presenter;

import android.content.Context;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.ui.ImageAdView;
import io.pelradex.sdk.ads.mraid.MraidController;
import io.pelradex.sdk.ads.mraid.MraidView;

public class BannerAdPresenterFactory {

    public BannerAdsPresenter createPelradexAdsPresenter(Context context, AdData adData, BannerAdViewFactory bannerAdViewFactory) {
        switch (adData.getType()) {
            case "image":
                // The cast works only if the view factory returns an ImageAdView for "image"; any
                // other view type throws ClassCastException here.
                return new ImageBannerAdPresenter(context, adData, PelradexAds.getExternalAppIntentHandler(), (ImageAdView) bannerAdViewFactory.createBannerAdView(context, "image"));
            case "html":
                MraidController mraidController = new MraidController((MraidView) bannerAdViewFactory.createBannerAdView(context, adData.getType()), adData, PelradexAds.getExternalAppIntentHandler());
                return new MraidBannerAdPresenter(mraidController);
            default:
                // Callers must handle null, which is returned for unknown types.
                return null;
        }
    }
}
