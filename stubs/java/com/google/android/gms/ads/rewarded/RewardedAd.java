/*
 * Plain stand-in for Google Mobile Ads' rewarded ad: show grants a reward of 1 at once; see
 * MobileAdsStandIn.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Show only logs and grants amount 1 at once here; the library displays the ad first.
 */
public class RewardedAd {

    private final String adUnitId;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        MobileAdsStandIn.load(adUnitId, new RewardedAd(adUnitId), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        MobileAdsStandIn.recordShow("rewarded ad", adUnitId);
        listener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "reward";
            }
        });
    }
}
