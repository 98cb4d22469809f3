/*
 * Plain stand-in for Google Mobile Ads' interstitial; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;

/**
 * Show only logs here; the library displays a full-screen ad.
 */
public class InterstitialAd {

    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        MobileAdsStandIn.load(adUnitId, new InterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        MobileAdsStandIn.recordShow("interstitial", adUnitId);
    }
}
