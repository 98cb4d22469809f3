package io.pelradex.sdk.ads.core.tracking;

import io.pelradex.sdk.ads.core.network.PelradexAdsHttpClient;
import io.reactivex.Observable;

public class PelradexAdsTracker {

    private final PelradexAdsHttpClient pelradexAdsHttpClient;

    public PelradexAdsTracker(PelradexAdsHttpClient pelradexAdsHttpClient) {
        this.pelradexAdsHttpClient = pelradexAdsHttpClient;
    }

    /**
     * Nothing is sent until the caller subscribes.
     */
    public Observable<String> send(TrackingRequest trackingRequest) {
        return pelradexAdsHttpClient.loadRequest(trackingRequest);
    }
}
