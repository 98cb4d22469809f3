package io.pelradex.sdk.ads.core.rewarded;

import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;

/**
 * The events of a full screen ad, plus the reward.
 */
public interface RewardedVideoAdListener extends InterstitialAdListener {

    /**
     * The video played to its end, so the user earned the reward.
     */
    void onAdRewarded();
}
