/*
 * Plain stand-in for Google Mobile Ads: the callback of a InterstitialAd load; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
