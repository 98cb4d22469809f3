/*
 * Plain stand-in for Google Mobile Ads: the callback of a AdManagerInterstitialAd load; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
