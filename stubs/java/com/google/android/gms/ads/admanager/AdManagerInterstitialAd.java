/*
 * Plain stand-in for Google Mobile Ads' Ad Manager interstitial; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAdsStandIn;

/**
 * Show only logs here, unlike the library, which displays a full-screen ad.
 */
public class AdManagerInterstitialAd {

    private final String adUnitId;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback callback) {
        MobileAdsStandIn.load(adUnitId, new AdManagerInterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        MobileAdsStandIn.recordShow("Ad Manager interstitial", adUnitId);
    }
}
