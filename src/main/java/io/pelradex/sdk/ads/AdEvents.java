/*
 * Logs, through LoggingUtil at debug level, that a rewarded video or an interstitial was not
 * displayed. The interstitial message also carries the condition id it was given.
 */
package io.pelradex.sdk.ads;

import android.app.Activity;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Records ad events in the log.
 */
public class AdEvents {

    public static void rewardVideoDidNotDisplay(Activity activity) {
        LoggingUtil.d("Ad event: rewardVideoDidNotDisplay");
    }

    public static void interstitialDidNotDisplay(Activity activity, String conditionId) {
        LoggingUtil.d("Ad event: interstitialDidNotDisplay, conditionId " + conditionId);
    }
}
