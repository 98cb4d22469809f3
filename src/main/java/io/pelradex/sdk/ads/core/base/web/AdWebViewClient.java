/*
 * Turns WebView page events into ad listener callbacks for either a banner or an interstitial,
 * chosen by isBanner. Only the matching ad reference is used, so the other may be null. When the
 * main page finishes, a banner is marked loaded, or an interstitial is reported displayed and its
 * burl tracking request is sent. A main-frame network or HTTP error reports a display failure and,
 * for an interstitial, closes the activity. Every navigation is reported as a click and opened
 * outside the WebView with an ACTION_VIEW intent.
 */
package io.pelradex.sdk.ads.core.base.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.tracking.PelradexAdsTracker;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AdWebViewClient extends WebViewClient {

    private Activity activity;
    private boolean isBanner;
    private InterstitialAd interstitialAd;
    private BannerAd bannerAd;
    private PelradexAdsTracker pelradexAdsTracker;
    /**
     * Set by either error callback and never reset, so for the life of this client no
     * page-finished event is reported after a main-frame error.
     */
    private boolean pageFailed;

    public AdWebViewClient(Activity activity, boolean isBanner, InterstitialAd interstitialAd, BannerAd bannerAd, PelradexAdsTracker pelradexAdsTracker) {
        this.activity = activity;
        this.isBanner = isBanner;
        this.interstitialAd = interstitialAd;
        this.bannerAd = bannerAd;
        this.pelradexAdsTracker = pelradexAdsTracker;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The WebView also finishes a page that failed; that failure has been reported already.
        if (pageFailed) {
            return;
        }

        // Clears loading before setting loaded, so the listener sees the final state when
        // onAdLoaded runs.
        if (isBanner) {
            bannerAd.setLoading(false);
            bannerAd.setLoaded(true);
            bannerAd.getAdListener().onAdLoaded();
        } else {
            interstitialAd.getAdListener().onAdDisplayed();
            // burl is optional; with null, the display is reported but no tracking request is
            // made.
            if (interstitialAd.getAdData().getBurl() != null) {
                TrackingRequest trackingRequest = new TrackingRequest(activity, interstitialAd.getAdData().getBurl());
                // The request uses the activity as its context, runs on the computation scheduler
                // and is observed on the main thread. Its outcome is not checked here.
                pelradexAdsTracker.send(trackingRequest)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the page itself failing fails the ad, not an image or script inside it.
        if (!request.isForMainFrame()) {
            return;
        }
        // Set before the listener is told, so the page-finished event that follows is skipped.
        pageFailed = true;

        if (isBanner) {
            bannerAd.setLoading(false);
            // A banner is only marked as not loading and is left to its owner.
            bannerAd.getAdListener().onAdFailedToDisplay(ErrorCodes.PlayerError);
        } else {
            interstitialAd.getAdListener().onAdFailedToDisplay(ErrorCodes.PlayerError);
            if (activity != null) {
                // For an interstitial, the hosting activity is closed once the failure has been
                // reported.
                activity.finish();
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only the page itself failing fails the ad, not an image or script inside it.
        if (!request.isForMainFrame()) {
            return;
        }
        pageFailed = true;

        if (isBanner) {
            bannerAd.setLoading(false);
            // The same PlayerError code as for network errors, so listeners cannot tell an HTTP
            // failure from a network one.
            bannerAd.getAdListener().onAdFailedToDisplay(ErrorCodes.PlayerError);
        } else {
            interstitialAd.getAdListener().onAdFailedToDisplay(ErrorCodes.PlayerError);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isBanner) {
            bannerAd.getAdListener().onAdClicked();
        } else {
            interstitialAd.getAdListener().onAdClicked();
        }

        try {
            // A null activity throws NullPointerException, and a URL no app can handle throws
            // ActivityNotFoundException. Both are printed and swallowed after the click has
            // already been reported.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (NullPointerException | ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // Returning true keeps the WebView on the ad page instead of loading the URL inside it.
        return true;
    }
}
