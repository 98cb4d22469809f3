/*
 * Callbacks through which a banner reports its load, display, hide and click events; both failure
 * callbacks carry an ErrorCodes value.
 */
package io.pelradex.sdk.ads.core.banner;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

public interface BannerAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(ErrorCodes errorCode);

    void onAdFailedToDisplay(ErrorCodes errorCode);

    void onAdDisplayed();

    void onAdHidden();

    void onAdClicked();
}
