/*
 * Connects an MraidView to one ad's data. The constructor registers this controller as the view's
 * listener, loadAd() passes the ad markup through MraidHtmlProcessor into the view, and view
 * events are forwarded to an optional MraidAdListener. Any link the page navigates to is treated
 * as a click and opened through ExternalAppIntentHandler instead of inside the view.
 */
package io.pelradex.sdk.ads.mraid;

import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.mraid.internal.MraidHtmlProcessor;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;
import io.pelradex.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

public class MraidController implements MraidViewListener {


    private MraidView mraidView;
    private MraidAdListener mraidAdListener;
    private ExternalAppIntentHandler externalAppIntentHandler;
    private AdData adData;

    public MraidController(MraidView mraidView, AdData adData, ExternalAppIntentHandler externalAppIntentHandler) {
        this.mraidView = mraidView;
        this.mraidView.setMraidViewEventListener(this);
        this.adData = adData;
        this.externalAppIntentHandler = externalAppIntentHandler;
    }

    /**
     * Destroys the view and drops both references; loadAd() dereferences the view, so it must not
     * run after this.
     */
    public void destroy() {
        this.mraidView.destroy();
        this.mraidView = null;
        this.mraidAdListener = null;
    }

    public void loadAd() {
        String processedHtml = MraidHtmlProcessor.processAdHtml(adData.getAdm());
        mraidView.loadHtmlAdData(processedHtml);
    }

    @Override
    public void onMraidViewError(PelradexAdsException e) {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdError(e);
        }
    }

    @Override
    public void onMraidViewFinishLoading() {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdLoaded(mraidView);
        }
    }

    public void setMraidAdListener(MraidAdListener mraidAdListener) {
        this.mraidAdListener = mraidAdListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdClicked();
        }
        externalAppIntentHandler.openUrl(mraidView.getContext(), url);
        // Returning true tells the view that the URL was handled, so it does not navigate to it
        // itself.
        return true;
    }
}
