/*
 * Adapts an MraidController to the banner presenter contract. The constructor makes this presenter
 * the controller's ad listener, and load and destroy are delegated to the controller. Loaded,
 * error and click events are relayed to the banner listener, with the loaded view taken from
 * MraidView.getView(). Unlike the image presenter, a click is only reported; this class opens no
 * URL.
 */
package io.pelradex.sdk.ads.core.banner.presenter;

import io.pelradex.sdk.ads.mraid.MraidAdListener;
import io.pelradex.sdk.ads.mraid.MraidController;
import io.pelradex.sdk.ads.mraid.MraidView;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class MraidBannerAdPresenter implements BannerAdsPresenter, MraidAdListener {

    private MraidController mraidController;

    private BannerAdsPresenterListener bannerAdsPresenterListener;

    public MraidBannerAdPresenter(MraidController mraidController) {

        this.mraidController = mraidController;
        // Registering here means any controller event after construction reaches this presenter,
        // even before setListener.
        this.mraidController.setMraidAdListener(this);
    }

    @Override
    public void load() {
        mraidController.loadAd();
    }

    @Override
    public void destroy() {

        mraidController.destroy();
        mraidController = null;

        // With the listener cleared, events that arrive after destroy are dropped by the null
        // checks.
        bannerAdsPresenterListener = null;
    }

    @Override
    public void onMraidAdLoaded(MraidView mraidView) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdLoaded(this, mraidView.getView());
        }
    }

    @Override
    public void onMraidAdError(PelradexAdsException pelradexAdsException) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, pelradexAdsException);
        }
    }

    @Override
    public void onMraidAdClicked() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdClicked(this);
        }
    }

    @Override
    public void setListener(BannerAdsPresenterListener mListener) {
        this.bannerAdsPresenterListener = mListener;
    }
}
