package io.pelradex.sdk.ads.core.rewarded;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

public interface RewardedVideoAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(ErrorCodes errorCode);

    void onAdFailedToDisplay(ErrorCodes errorCode);

    void onAdDisplayed();

    void onAdClicked();

    /**
     * The video was closed.
     */
    void onAdHidden();

    /**
     * The video played to its end, so the user earned the reward.
     */
    void onAdRewarded();
}
