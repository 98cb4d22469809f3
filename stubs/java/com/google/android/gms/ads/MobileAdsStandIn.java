/*
 * Plain stand-in for Google Mobile Ads, which no registry here serves and which is an ad service:
 * a load succeeds, on the main thread as the real one answers, for a non-empty ad unit id and
 * fails otherwise; a show only records in the log that it showed.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MobileAdsStandIn {

    private MobileAdsStandIn() {
    }

    public static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public static void recordShow(String kind, String adUnitId) {
        Log.i("MobileAdsStandIn", "Showed " + kind + " " + adUnitId);
    }
}
