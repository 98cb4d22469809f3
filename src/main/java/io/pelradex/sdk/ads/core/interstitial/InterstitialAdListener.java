/*
 * Callbacks through which a full screen ad reports loading, display, clicks and closing.
 * PelradexAdsActivity calls the displayed, clicked, hidden and failed-to-display ones.
 */
package io.pelradex.sdk.ads.core.interstitial;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(ErrorCodes errorCode);

    void onAdFailedToDisplay(ErrorCodes errorCode);

    void onAdDisplayed();

    void onAdClicked();

    /**
     * The ad was closed.
     */
    void onAdHidden();
}
