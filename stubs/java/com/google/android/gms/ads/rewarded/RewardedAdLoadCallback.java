/*
 * Plain stand-in for Google Mobile Ads: the callback of a RewardedAd load; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
