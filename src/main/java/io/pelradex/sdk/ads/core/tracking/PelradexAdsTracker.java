package io.pelradex.sdk.ads.core.tracking;

import io.pelradex.sdk.ads.core.network.PelradexAdsHttpClient;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.Observable;

public class PelradexAdsTracker {

    private final PelradexAdsHttpClient pelradexAdsHttpClient;

    public PelradexAdsTracker(PelradexAdsHttpClient pelradexAdsHttpClient) {
        this.pelradexAdsHttpClient = pelradexAdsHttpClient;
    }

    /**
     * Nothing is sent until the caller subscribes. A failed send is only logged and then completes,
     * so callers need no error handler.
     */
    public Observable<String> send(TrackingRequest trackingRequest) {
        return pelradexAdsHttpClient.loadRequest(trackingRequest)
                                    .onErrorResumeNext(throwable -> {
                                        LoggingUtilAds.w("burl not sent: " + throwable);
                                        return Observable.empty();
                                    });
    }
}
