/*
 * Plain stand-in for Google Mobile Ads, which no registry here serves: only the members that
 * AdMobManager and AdMobAdActivity call. It serves no ads; see MobileAdsStandIn.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
