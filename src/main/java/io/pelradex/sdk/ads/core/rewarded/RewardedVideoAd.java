/*
 * load() checks SDK state, context, placement and provider, then requests a VAST ad on the io
 * scheduler and reports the outcome to the listener on the main thread. show() hands this object
 * to PelradexAdsActivity through a static setter and starts that activity. The inherited
 * isLoading, isLoaded and adData fields carry the result from load() to show(), so show() only
 * proceeds after a successful load.
 */
package io.pelradex.sdk.ads.core.rewarded;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.api.PelradexAdsApiClient;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.core.ui.PelradexAdsActivity;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import io.pelradex.sdk.ads.reactivex.schedulers.PelradexAdsRxSchedulers;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Rewarded video for a single placement: load() fetches ad data off the main thread, and show()
 * opens PelradexAdsActivity to play it.
 */
public class RewardedVideoAd extends BaseAd {

    private RewardedVideoAdListener adListener;
    private PelradexAds pelradexAds;
    private PelradexAdsApiClient pelradexAdsApiClient;
    private PelradexAdsRxSchedulers pelradexAdsRxSchedulers;
    private LoggingUtilAds loggingUtilAds;


    /**
     * Takes its collaborators from the PelradexAds statics; the package-private constructor lets
     * them be passed in instead.
     */
    public RewardedVideoAd(AdProvider provider, String placementId, RewardedVideoAdListener adListener) {
        this(provider, placementId, adListener,
                PelradexAds.getInstance(), PelradexAds.getPelradexAdsApiClient(),
                PelradexAds.getPelradexAdsRxSchedulers(), PelradexAds.getLoggingUtilAds());
    }

    RewardedVideoAd(AdProvider provider, String placementId, RewardedVideoAdListener adListener,
                    PelradexAds pelradexAds, PelradexAdsApiClient pelradexAdsApiClient,
                    PelradexAdsRxSchedulers pelradexAdsRxSchedulers, LoggingUtilAds loggingUtilAds) {
        // The single placement id is wrapped in a one-element array for the base class; a null or
        // empty id is not rejected here, but load() reports it as NullPlacementId.
        super(provider, new String[]{placementId});
        // Every failure path in load() and show() calls the listener directly, so the constructor
        // refuses a null one.
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }
        this.adListener = adListener;
        this.pelradexAds = pelradexAds;
        this.pelradexAdsApiClient = pelradexAdsApiClient;
        this.pelradexAdsRxSchedulers = pelradexAdsRxSchedulers;
        this.loggingUtilAds = loggingUtilAds;
    }

    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }

    @Override
    public void load() {
        // A second load() while a request is in flight returns at once and triggers no callback.
        if (isLoading) {
            return;
        }
        // Checks run in a fixed order (SDK initialized, context, placement id, provider), and each
        // failure reports a distinct code and stops.
        if (!pelradexAds.isInitialized()) {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }

        Context context = pelradexAds.getContext();
        if (context == null) {
            adListener.onAdFailedToLoad(ErrorCodes.NullContext);
            return;
        }

        if (placementIds == null || placementIds[0] == null || placementIds[0].isEmpty()) {
            adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
            return;
        }


        // IMPROVE_DIGITAL is the only provider served; any other provider reports UnknownProvider.
        // That provider's own initialization is checked separately from the SDK's.
        if (provider == AdProvider.IMPROVE_DIGITAL) {
            if (!pelradexAds.isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
                adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
                return;
            }
            ImproveDigitalRequest improveDigitalRequest = new ImproveDigitalRequest(
                    context, placementIds[0], AdType.REWARDED_VIDEO, RequestType.VAST, null, null);
            // The network call runs on the io scheduler, and observeOn moves both handlers to the
            // main thread, so listener callbacks and the field updates happen there.
            pelradexAdsApiClient.loadAd(improveDigitalRequest)
                    .subscribeOn(pelradexAdsRxSchedulers.io())
                    .observeOn(pelradexAdsRxSchedulers.mainThread())
                    .subscribe(adData -> {
                        // The data is stored before isLoaded is set, so show() never sees isLoaded
                        // true without adData.
                        this.adData = adData;
                        isLoading = false;
                        isLoaded = true;
                        adListener.onAdLoaded();
                    }, e -> {
                        isLoading = false;
                        // Only a PelradexAdsException reaches the listener, with its error code;
                        // any other throwable just clears isLoading.
                        if (e instanceof PelradexAdsException) {
                            PelradexAdsException pelradexAdsException = (PelradexAdsException) e;
                            adListener.onAdFailedToLoad(pelradexAdsException.getErrorCodes());
                        }
                    });
            // Marks the request in flight so repeated load() calls return early; both handlers
            // clear it.
            isLoading = true;
        } else {
            adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
        }

    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }


    @Override
    public void show() {
        // The same ordered checks as load() apply: initialized, loaded, then context. Each failure
        // goes to onAdFailedToDisplay instead.
        if (!pelradexAds.isInitialized()) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotInitialized);
            return;
        }

        if (!isLoaded) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
            return;
        }
        Context context = pelradexAds.getContext();
        if (context == null) {
            adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
            return;
        }

        // Serializes the whole ad data with Gson only for the debug log.
        loggingUtilAds.debug("Showing rewarded ad with data: " + new Gson().toJson(adData));
        // The activity gets this ad through a static field, not the intent, so the field must be
        // set before startActivity.
        PelradexAdsActivity.setRewardedVideoAd(this);
        Intent intent = new Intent(context, PelradexAdsActivity.class);
        intent.putExtra("adType", "rewardedVideo");
        intent.putExtra("provider", getProvider().toString());
        // The context is not guaranteed to be an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
