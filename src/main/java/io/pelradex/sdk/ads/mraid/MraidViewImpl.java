/*
 * A RelativeLayout hosts one full-size WebView that renders ad HTML and turns WebView callbacks
 * into MraidViewListener events. The pageFailed flag in AdWebViewClient decides whether a finished
 * load counts as success. A main-frame network or HTTP error reports AdHtmlNotLoaded and
 * suppresses the later finish event. Link navigations are passed to the listener to decide; with
 * no listener attached, the WebView follows them itself.
 */
package io.pelradex.sdk.ads.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class MraidViewImpl extends RelativeLayout implements MraidView {

    private WebView webView;

    private MraidViewListener mraidViewEventListener;

    public MraidViewImpl(Context context) {
        super(context);
        webView = createWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(webView);
    }


    private WebView createWebView(final Context context) {
        WebView webView = new WebView(context);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new AdWebViewClient());

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so the guard avoids calling
        // it on older devices; false lets ad media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        return webView;
    }


    /**
     * Detaches the listener, so later WebView events are ignored, and destroys the WebView, which
     * stops its scripts and media.
     */
    @Override
    public void destroy() {
        this.mraidViewEventListener = null;
        webView.destroy();
    }

    @Override
    public View getView() {
        // Returns this container rather than the inner WebView, so callers add the whole layout.
        return this;
    }

    @Override
    public void loadHtmlAdData(String data) {
        // Relative URLs in the ad markup resolve against the fixed base URL, and the page takes
        // that origin; the null argument leaves no history URL.
        webView.loadDataWithBaseURL("https://ad.360yield.com/", data, "text/html", "UTF-8", null);
    }

    @Override
    public void setMraidViewEventListener(MraidViewListener mraidViewEventListener) {
        this.mraidViewEventListener = mraidViewEventListener;
    }

    public class AdWebViewClient extends WebViewClient {

        /**
         * This flag is never reset, so once the main frame has failed, no later page finish on
         * this client reports success.
         */
        private boolean pageFailed;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Fires once the page finishes loading and counts as the ad being loaded, unless the page
         * failed, which the WebView also finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mraidViewEventListener != null && !pageFailed) {
                mraidViewEventListener.onMraidViewFinishLoading();
            }
        }

        /**
         * This overload is called for subresources too, but only the page itself failing reports
         * AdHtmlNotLoaded.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // OR-assignment lets the flag only go from false to true, so a later subresource error
            // cannot clear a main-frame failure.
            pageFailed |= request.isForMainFrame();
            if (mraidViewEventListener != null && request.isForMainFrame()) {
                mraidViewEventListener.onMraidViewError(new PelradexAdsException(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        /**
         * An HTTP error status on the page itself reports AdHtmlNotLoaded; one on a subresource
         * does not.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            pageFailed |= request.isForMainFrame();
            if (mraidViewEventListener != null && request.isForMainFrame()) {
                mraidViewEventListener.onMraidViewError(new PelradexAdsException(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * With no listener, for example before the controller registers, returning false lets the
         * WebView load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mraidViewEventListener != null) {
                return mraidViewEventListener.shouldOverrideUrlLoading(url);
            }
            return false;
        }
    }
}
