/*
 * Drives one image banner. The constructor registers this presenter for the view's state events,
 * and load then hands the ad's adm string to the view. On success the listener receives the
 * ImageAdView itself as the banner view, and errors are passed through unchanged. A click first
 * notifies the listener, then opens the ad's click URL through the external-app handler. destroy
 * destroys the view and clears every reference, so late callbacks find the listener and handler
 * null and do nothing.
 */
package io.pelradex.sdk.ads.core.banner.presenter;

import android.content.Context;

import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.ui.ImageAdView;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;
import io.pelradex.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

public class ImageBannerAdPresenter implements BannerAdsPresenter, ImageAdView.ImageAdViewStateListener {

    private ImageAdView imageAdView;

    private Context context;

    private BannerAdsPresenterListener bannerAdsPresenterListener;

    private AdData adData;

    private ExternalAppIntentHandler externalAppIntentHandler;

    public ImageBannerAdPresenter(Context context, AdData adData, ExternalAppIntentHandler externalAppIntentHandler, ImageAdView imageAdView) {

        this.context = context;
        this.adData = adData;
        this.externalAppIntentHandler = externalAppIntentHandler;
        this.imageAdView = imageAdView;

        // Without this registration, load results would never reach the banner listener.
        imageAdView.setImageAdViewStateListener(this);
    }

    @Override
    public void load() {
        imageAdView.loadImage(this.adData.getAdm());
    }

    @Override
    public void destroy() {

        imageAdView.destroy();
        imageAdView = null;

        bannerAdsPresenterListener = null;

        context = null;
        adData = null;
        externalAppIntentHandler = null;
    }

    @Override
    public void onImageLoadSuccess() {
        // A result that arrives before setListener is called is dropped, not queued.
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdLoaded(this, imageAdView);
        }
    }

    @Override
    public void onImageLoadError(PelradexAdsException pelradexAdsException) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, pelradexAdsException);
        }
    }

    @Override
    public void setListener(BannerAdsPresenterListener mListener) {
        this.bannerAdsPresenterListener = mListener;
    }

    @Override
    public void onAdClicked() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdClicked(this);
        }

        // Null after destroy, so a click arriving then opens nothing.
        if (externalAppIntentHandler != null) {
            externalAppIntentHandler.openUrl(context, adData.getClickUrl());
        }
    }
}
