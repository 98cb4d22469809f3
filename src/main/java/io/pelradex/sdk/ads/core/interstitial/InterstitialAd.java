package io.pelradex.sdk.ads.core.interstitial;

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
 * Interstitial ad that loads its data through the API client and shows it in PelradexAdsActivity.
 * Only the IMPROVE_DIGITAL provider is handled; any other provider reports UnknownProvider on
 * load.
 */
public class InterstitialAd extends BaseAd {

    private PelradexAds pelradexAds;
    private PelradexAdsApiClient pelradexAdsApiClient;
    private PelradexAdsRxSchedulers pelradexAdsRxSchedulers;
    private LoggingUtilAds loggingUtilAds;
    private InterstitialAdListener adListener;

    public InterstitialAd(AdProvider provider, String placementId, InterstitialAdListener adListener) {
        this(provider, new String[]{placementId}, adListener,
                PelradexAds.getInstance(),
                PelradexAds.getPelradexAdsApiClient(),
                PelradexAds.getPelradexAdsRxSchedulers(),
                PelradexAds.getLoggingUtilAds());
    }

    /**
     * The second id is used only when the first request errors, and that fallback request asks for
     * STATIC rendering instead of VAST.
     */
    public InterstitialAd(AdProvider provider, String placementId, String fallbackPlacementId, InterstitialAdListener adListener) {
        this(provider, new String[]{placementId, fallbackPlacementId}, adListener,
                PelradexAds.getInstance(),
                PelradexAds.getPelradexAdsApiClient(),
                PelradexAds.getPelradexAdsRxSchedulers(),
                PelradexAds.getLoggingUtilAds());
    }

    /**
     * Dependencies are passed in here instead of read from PelradexAds, and the public
     * constructors delegate with the singleton's values. A null listener throws
     * IllegalArgumentException after the superclass has stored the ids.
     */
    InterstitialAd(AdProvider provider, String[] placementIds, InterstitialAdListener adListener,
                   PelradexAds pelradexAds,
                   PelradexAdsApiClient pelradexAdsApiClient,
                   PelradexAdsRxSchedulers pelradexAdsRxSchedulers,
                   LoggingUtilAds loggingUtilAds) {
        super(provider, placementIds);

        if(adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }

        this.adListener = adListener;

        this.pelradexAds = pelradexAds;
        this.pelradexAdsApiClient = pelradexAdsApiClient;
        this.pelradexAdsRxSchedulers = pelradexAdsRxSchedulers;
        this.loggingUtilAds = loggingUtilAds;
    }

    public InterstitialAdListener getAdListener() {
        return this.adListener;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Checks run in a fixed order: loading, SDK initialized, context, placement ids, provider.
     * Each failure reports through onAdFailedToLoad and returns, except a call while a load is in
     * flight, which returns with no callback.
     */
    public void load() {
        // If ad is already loading return
        if (isLoading) {
            return;
        }

        // Check if interface is initialized
        if (!pelradexAds.isInitialized()) {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }

        // Get application context
        final Context context = pelradexAds.getContext();
        if(context == null) {
            adListener.onAdFailedToLoad(ErrorCodes.NullContext);
            return;
        }

        // Check if placementId is given
        if(placementIds == null) {
            adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
            return;
        }

        if(getProvider() == AdProvider.IMPROVE_DIGITAL) {
            if(!pelradexAds.isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
                adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
                return;
            }

            // Create a request to load ad data for provider with provided placement id
            ImproveDigitalRequest request = new ImproveDigitalRequest(context, placementIds[0], AdType.INTERSTITIAL, RequestType.VAST, null, null);

            pelradexAdsApiClient
                    .loadAd(request)
                    .subscribeOn(pelradexAdsRxSchedulers.io())
                    // if first requests fail try the fallback one, or the only one, with static render
                    .onErrorResumeNext(error -> {
                        ImproveDigitalRequest fallbackRequest = new ImproveDigitalRequest(context, placementIds[placementIds.length - 1], AdType.INTERSTITIAL, RequestType.STATIC, null, null);
                        return pelradexAdsApiClient.loadAd(fallbackRequest);
                    })
                    .observeOn(pelradexAdsRxSchedulers.mainThread())
                    .subscribe(adData -> {
                        this.adData = adData;
                        isLoading = false;
                        isLoaded = true;
                        this.adListener.onAdLoaded();
                    }, error -> {
                        isLoading = false;

                        // Only PelradexAdsException errors reach the listener; other error types
                        // just reset isLoading.
                        if (error instanceof PelradexAdsException) {
                            PelradexAdsException exception = ((PelradexAdsException) error);
                            this.adListener.onAdFailedToLoad(exception.getErrorCodes());
                        }
                    });

            // start loading it
            isLoading = true;
        } else {
            this.adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
        }
    }

    /**
     * Show the ad
     */
    public void show() {
        // Check if interface is initialized
        if(!pelradexAds.isInitialized()) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotInitialized);
            return;
        }

        // If the ad is not loaded
        if (!isLoaded) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
            return;
        }

        Context context = pelradexAds.getContext();
        if (context == null) {
            adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
            return;
        }

        // Save ad as the one to be displayed
        loggingUtilAds.debug("Showing interstitial ad with data: " + new Gson().toJson(adData));
        // Stored before the activity is started so the ad is available when the activity runs.
        PelradexAdsActivity.setInterstitialAd(this);

        // Initialize Intent, set parameters and start activity
        Intent intent = new Intent(context, PelradexAdsActivity.class);
        intent.putExtra("adType", "interstitial");
        intent.putExtra("provider", getProvider().toString());
        // Required when starting an activity from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
