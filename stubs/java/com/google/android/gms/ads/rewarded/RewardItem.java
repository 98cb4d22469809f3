/*
 * Plain stand-in for Google Mobile Ads' reward; see MobileAdsStandIn.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
