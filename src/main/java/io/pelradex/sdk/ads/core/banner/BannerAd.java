/*
 * Loads and shows one banner ad for a single placement, tracking whether it is loading, loaded,
 * showing or destroyed. load() checks SDK and placement state, sends a request through the API
 * client on the io scheduler and hands the parsed ad data to the BannerAdView on the main thread.
 * The view reports back through the BannerAdViewStateListener callbacks, which update those flags
 * and forward events to the BannerAdListener. A handler runs refreshAd every refreshRate
 * milliseconds, and it re-requests only while the banner is showing. destroy() stops the refreshes
 * and releases the view, after which load and show report ViewDestroyed.
 */
package io.pelradex.sdk.ads.core.banner;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.api.PelradexAdsApiClient;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.core.tracking.PelradexAdsTracker;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import io.pelradex.sdk.ads.reactivex.schedulers.PelradexAdsRxSchedulers;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class BannerAd extends BaseAd implements BannerAdView.BannerAdViewStateListener {

	private PelradexAds pelradexAds;
	private PelradexAdsApiClient pelradexAdsApiClient;
	private BannerAdView adView;
	private Handler refreshHandler;
	private BannerAdListener adListener;
	private PelradexAdsRxSchedulers pelradexAdsRxSchedulers;
	private PelradexAdsTracker pelradexAdsTracker;

	private BannerAdSize adSize = BannerAdSize.SMART_BANNER;
	private BannerAdPosition adPosition = BannerAdPosition.BOTTOM;
	private Runnable refreshRunnable;
	/**
	 * Set and cleared by the view's onAdViewVisible and onAdViewHide callbacks, not directly by
	 * show or hide.
	 */
	private boolean isShowing; // a banner that is shown on screen
	/**
	 * Delay in milliseconds between refresh attempts: 60000 is one minute. It is read again each
	 * time the runnable reposts itself.
	 */
	private int refreshRate = 60000;
	/**
	 * True once the current ad data's burl has been sent. refreshAd clears it for each new ad so
	 * that ad gets its own send.
	 */
	private boolean burlTracked;

	// Sometimes we want to destroy this ad
	// but still have an object reference to it. For
	// this scenario we do not allow calls to
	// load or show
	private boolean wasDestroyed;

	/**
	 * Takes every collaborator from the PelradexAds singleton. The view is built on the SDK
	 * context, and the handler on the SDK's main looper, so refreshes run on that looper's thread.
	 */
	public BannerAd(AdProvider provider, String placementId, BannerAdListener adListener) {
		this(provider,
				placementId,
				adListener,
				PelradexAds.getInstance(),
				PelradexAds.getPelradexAdsApiClient(),
				new BannerAdView(PelradexAds.getInstance().getContext()),
				new Handler(PelradexAds.getInstance().getMainLooper()),
				PelradexAds.getPelradexAdsRxSchedulers(),
				PelradexAds.getPelradexAdsTracker());
	}

	/**
	 * Lets each collaborator be passed in. A null listener throws IllegalArgumentException,
	 * because every path reports through it without a null check. The ad registers itself on the
	 * view before anything can call back.
	 */
	BannerAd(AdProvider provider, String placementId, BannerAdListener adListener, PelradexAds pelradexAds,
	         PelradexAdsApiClient pelradexAdsApiClient, BannerAdView adView, Handler refreshHandler,
	         PelradexAdsRxSchedulers pelradexAdsRxSchedulers, PelradexAdsTracker pelradexAdsTracker) {
		super(provider, new String[]{placementId});
		if (adListener == null) {
			throw new IllegalArgumentException("Ad listener cannot be null");
		}
		this.adListener = adListener;
		this.adView = adView;
		this.adView.setBannerAdViewStateListener(this);

		this.pelradexAds = pelradexAds;
		this.pelradexAdsApiClient = pelradexAdsApiClient;
		this.pelradexAdsRxSchedulers = pelradexAdsRxSchedulers;
		this.pelradexAdsTracker = pelradexAdsTracker;
		this.refreshHandler = refreshHandler;

		// Refreshes, then reposts itself, so the chain repeats every refreshRate ms until destroy
		// removes the callback. The lambda reads the refreshRunnable field when it runs, so the
		// self-reference is already set by then.
		refreshRunnable = () -> {
			refreshAd();
			if (refreshHandler != null) {
				refreshHandler.postDelayed(refreshRunnable, refreshRate);
			}
		};

		// The first refresh is scheduled at construction whether or not load is ever called.
		// refreshAd returns early unless the banner is showing.
		this.refreshHandler.postDelayed(refreshRunnable, refreshRate);
	}

	/**
	 * Sends the burl at most once per ad. The request is fire-and-forget, with no result or error
	 * handling. burlTracked is set as soon as the request is subscribed, not when it succeeds.
	 * This method expects adData to be set already.
	 */
	private void sendTrackingInfo() {
		if (!burlTracked && adData.getBurl() != null) {
			TrackingRequest trackingRequest = new TrackingRequest(pelradexAds.getContext(), adData.getBurl());
			pelradexAdsTracker.send(trackingRequest)
			                  .subscribeOn(pelradexAdsRxSchedulers.io())
			                  .observeOn(pelradexAdsRxSchedulers.mainThread())
			                  .subscribe();
			burlTracked = true;
		}
	}

	/**
	 * Removing the callback first means no refresh starts after teardown. wasDestroyed then blocks
	 * later load and show calls.
	 */
	public void destroy() {
		refreshHandler.removeCallbacks(refreshRunnable);
		adView.destroy();
		adView = null;
		wasDestroyed = true;
		isShowing = false;
		isLoaded = false;
		isLoading = false;
	}

	public BannerAdListener getAdListener() {
		return adListener;
	}

	/**
	 * Asks the view to hide. isShowing only becomes false when the view calls back onAdViewHide.
	 */
	public void hide() {
		if (!this.isShowing) {
			return;
		}

		if (wasDestroyed) {
			adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
			return;
		}

		if (adView != null) {
			adView.hide();
		}
	}

	boolean isBurlTracked() {
		return burlTracked;
	}

	public boolean isShowing() {
		return isShowing;
	}

	boolean isWasDestroyed() {
		return wasDestroyed;
	}

	/**
	 * Guards run in this order: already loading, SDK not initialized, null context, destroyed,
	 * missing placement id. Each failure is reported through onAdFailedToLoad and ends the call.
	 */
	@Override
	public void load() {
		if (isLoading) {
			return;
		}

		if (!pelradexAds.isInitialized()) {
			adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
			return;
		}

		Context context = pelradexAds.getContext();
		if (context == null) {
			adListener.onAdFailedToLoad(ErrorCodes.NullContext);
			return;
		}

		if (wasDestroyed) {
			adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
			return;
		}

		// An empty string is rejected too, not just null.
		if (placementIds == null || placementIds[0] == null || placementIds[0].isEmpty()) {
			adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
			return;
		}

		switch (provider) {
			case IMPROVE_DIGITAL:
				if (!pelradexAds.isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
					adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
					return;
				}

				ImproveDigitalRequest improveDigitalRequest =
						new ImproveDigitalRequest(context, placementIds[0], AdType.BANNER, RequestType.STATIC, null, adSize);

				// The network call runs on io and results are delivered on the main thread.
				// Success stores adData and has the view render it. isLoaded only becomes true
				// later, in onAdLoaded.
				pelradexAdsApiClient
						.loadAd(improveDigitalRequest)
						.subscribeOn(pelradexAdsRxSchedulers.io())
						.observeOn(pelradexAdsRxSchedulers.mainThread())
						.subscribe(adData -> {
							        this.adData = adData;
							        adView.loadAd(this, adSize, adPosition, adListener);
							        wasDestroyed = false;
						        },
								throwable -> {
									// Clearing isLoading lets a later load call pass the first
									// guard.
									this.isLoading = false;
									// Only PelradexAdsException reaches the listener. The API
									// client wraps its own failures in that type.
									if (throwable instanceof PelradexAdsException) {
										adListener.onAdFailedToLoad(((PelradexAdsException)throwable).getErrorCodes());
									}
								});
				// Once the request is under way, the guard at the top of load drops repeat calls
				// until a callback clears this flag.
				this.isLoading = true;
				break;
			// For any other provider, UnknownProvider is reported and isLoading stays false.
			default:
				adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
		}
	}

	@Override
	public void onAdClicked() {
		adListener.onAdClicked();
	}

	/**
	 * Reached when the presenter fails or the view finds no presenter for the ad type.
	 */
	@Override
	public void onAdError(PelradexAdsException e) {
		setLoading(false);
		adListener.onAdFailedToLoad(e.getErrorCodes());
	}

	/**
	 * This is the only place isLoaded becomes true, and show requires it.
	 */
	@Override
	public void onAdLoaded() {
		setLoading(false);
		setLoaded(true);
		adListener.onAdLoaded();
	}

	@Override
	public void onAdViewHide() {
		isShowing = false;
		adListener.onAdHidden();
	}

	/**
	 * Called after the view is attached or made visible. Tracking is sent here, so the burl fires
	 * only once the banner is on screen.
	 */
	@Override
	public void onAdViewVisible() {
		isShowing = true;
		adListener.onAdDisplayed();
		sendTrackingInfo();
	}

	@Override
	public void onFailToAttachToRootView() {
		adListener.onAdFailedToDisplay(ErrorCodes.PlayerError);
	}

	/**
	 * Does nothing unless showing, and has no isLoading guard. On success it replaces adData and,
	 * unless destroyed, re-renders the view, resets burlTracked and sends tracking right away
	 * because the banner is already visible. Failures go to onAdFailedToDisplay rather than
	 * onAdFailedToLoad. A provider outside the switch does nothing.
	 */
	void refreshAd() {
		if (!isShowing) {
			return;
		}

		Context context = pelradexAds.getContext();
		if (context == null) {
			adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
			return;
		}

		switch (provider) {
			case IMPROVE_DIGITAL:
				ImproveDigitalRequest improveDigitalRequest =
						new ImproveDigitalRequest(context, placementIds[0], AdType.BANNER, RequestType.STATIC, null, adSize);

				pelradexAdsApiClient
						.loadAd(improveDigitalRequest)
						.subscribeOn(pelradexAdsRxSchedulers.io())
						.observeOn(pelradexAdsRxSchedulers.mainThread())
						.subscribe(adData -> {
							        this.adData = adData;
							        if (!wasDestroyed) {
								        adView.loadAd(this, adSize, adPosition, adListener);
								        burlTracked = false;
								        sendTrackingInfo();
							        }
						        },
								throwable -> {
									this.isLoading = false;
									if (throwable instanceof PelradexAdsException) {
										adListener.onAdFailedToDisplay(((PelradexAdsException)throwable).getErrorCodes());
									}
								});
				this.isLoading = true;
				break;
			default:
				break;
		}
	}

	public void setAdListener(BannerAdListener bannerAdListener) {
		this.adListener = bannerAdListener;
	}

	public void setAdPosition(BannerAdPosition adPosition) {
		this.adPosition = adPosition;
	}

	public void setAdSize(BannerAdSize adSize) {
		this.adSize = adSize;
	}

	public void setLayoutParameters(ViewGroup.LayoutParams layoutParams) {
		adView.setLayoutParams(layoutParams);
	}

	void setShowing(boolean showing) {
		this.isShowing = showing;
	}

	public void setVisibility(int visibility) {
		adView.setVisibility(visibility);
	}

	void setWasDestroyed(boolean wasDestroyed) {
		this.wasDestroyed = wasDestroyed;
	}

	/**
	 * A view that is already attached is made visible again; otherwise it is attached. Both paths
	 * end in onAdViewVisible, which sets isShowing. Note that NotInitialized is reported as a load
	 * failure, while NotLoaded and NullContext are reported as display failures.
	 */
	@Override
	public void show() {
		if (this.isShowing) {
			return;
		}

		if (wasDestroyed || adView == null) {
			adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
			return;
		}

		if (!pelradexAds.isInitialized()) {
			adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
			return;
		}

		if (!isLoaded) {
			adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
			return;
		}

		if (pelradexAds.getContext() == null) {
			adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
			return;
		}

		if (adView.isAttachedToRootView()) {
			adView.makeVisible();
		} else {
			adView.attachToRootView();
		}
	}
}
