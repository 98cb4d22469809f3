/*
 * Contract for both banner presenters: the caller sets a listener, calls load and later destroy.
 * Results come back through the nested listener, and each callback passes along the presenter that
 * raised it.
 */
package io.pelradex.sdk.ads.core.banner.presenter;

import android.view.View;

import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public interface BannerAdsPresenter {

    void load();

    void destroy();

    void setListener(BannerAdsPresenterListener mListener);

    interface BannerAdsPresenterListener {

        void onAdLoaded(BannerAdsPresenter bannerAdsPresenter, View view);

        void onAdError(BannerAdsPresenter bannerAdsPresenter, PelradexAdsException pelradexAdsException);

        void onAdClicked(BannerAdsPresenter bannerAdsPresenter);
    }
}
