/*
 * Robolectric tests of BannerAd with AdProvider.IMPROVE_DIGITAL against the local ad server; the
 * placement id chooses what comes back: image, html or native banners, no fill, and so on. Each
 * test initializes the SDK through TestSdk and drives the ad with load, show, hide and destroy. It
 * then checks the events a Recorder kept, the view added to the activity's decor view, and the
 * request lines the server logged. HTML banners are reached by reflection through the view,
 * presenter and MRAID controller, so the test can fire WebViewClient callbacks by hand.
 */
package io.pelradex.sdk.ads.core.banner;

import static io.pelradex.sdk.ads.TestSdk.field;
import static io.pelradex.sdk.ads.TestSdk.serverGot;
import static io.pelradex.sdk.ads.TestSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.TestSdk;
import io.pelradex.sdk.ads.core.ui.ImageAdView;
import io.pelradex.sdk.ads.mraid.MraidView;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalProvider;
import io.pelradex.sdk.ads.providers.init.BaseAdProviderInit;
import io.pelradex.sdk.ads.utils.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void anImageBannerLoadsShowsClicksHidesRefreshesAndIsDestroyed() throws Exception {
        Activity activity = TestSdk.initialize(new Settings());
        TestSdk.Recorder recorder = new TestSdk.Recorder();
        BannerAd banner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-image", recorder);
        // TOP is expected to place the view with top gravity, centered horizontally.
        banner.setAdPosition(BannerAdPosition.TOP);

        banner.load();
        // A successful load reports only "loaded", so the first event is enough to wait for.
        waitFor(() -> !recorder.events.isEmpty());
        assertEquals(Arrays.asList("loaded"), recorder.events);

        banner.show();
        waitFor(() -> recorder.has("displayed"));
        BannerAdView view = bannerOn(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The view is sized to the smart banner size computed for this activity, in pixels.
        assertEquals(BannerAdSize.SMART_BANNER.getWidthInPixels(activity), params.width);
        assertEquals(BannerAdSize.SMART_BANNER.getHeightInPixels(activity), params.height);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // Displaying sends the burl, whose pid names the placement.
        waitFor(() -> serverGot("GET /burl?pid=banner-image"));

        // The banner view's first child holds the ad content and the badge.
        ViewGroup content = (ViewGroup) view.getChildAt(0);
        // The ad lies beneath the privacy badge, which stays the top child.
        assertEquals(2, content.getChildCount());
        View image = content.getChildAt(0);
        View badge = content.getChildAt(1);
        assertTrue(image instanceof ImageAdView);
        // A click reports "clicked" and opens the click URL with an external intent, read back as
        // the next started activity.
        image.performClick();
        assertTrue(recorder.has("clicked"));
        assertEquals(TestSdk.startAdServer() + "/click?pid=banner-image",
                     shadowOf(activity).getNextStartedActivity().getDataString());
        // The badge opens the provider's privacy page the same way.
        badge.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.improvedigital.com/privacy-policy/", privacy.getDataString());

        // Hide reports "hidden" and sets the view to GONE; showing again reports "displayed" a
        // second time but sends no second burl.
        banner.hide();
        waitFor(() -> recorder.has("hidden"));
        assertEquals(View.GONE, view.getVisibility());
        banner.show();
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        assertEquals(2, recorder.events.stream().filter("displayed"::equals).count());
        assertEquals(1, burls());

        // Sixty seconds on the looper clock brings a refresh, whose new ad sends one more burl,
        // for two in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> burls() == 2);

        // After destroy runs on the looper, the view is detached, and a later load fails with
        // ViewDestroyed.
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        banner.load();
        assertTrue(recorder.has("failedToLoad ViewDestroyed"));
    }

    @Test
    public void anHtmlBannerRendersItsMarkupAndReportsClicks() throws Exception {
        Activity activity = TestSdk.initialize(new Settings());
        TestSdk.Recorder recorder = new TestSdk.Recorder();
        BannerAd banner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-html", recorder);

        // The client is taken from the shadow so the test can play the page's life cycle by hand.
        WebView webView = htmlBannerWebView(banner);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Stand-in html ad"));
        // Resources inside the page that fail do not fail the ad.
        String server = TestSdk.startAdServer();
        client.onReceivedError(webView, TestSdk.request(server + "/pixel.gif", false), TestSdk.connectionRefused());
        client.onReceivedHttpError(webView, TestSdk.request(server + "/creatives/logo.png", false),
                                   new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null));
        // Only onPageFinished reports "loaded", and the sub-resource errors above add no event.
        client.onPageFinished(webView, "https://ad.360yield.com/");
        waitFor(() -> recorder.has("loaded"));
        assertEquals(Arrays.asList("loaded"), recorder.events);

        banner.show();
        waitFor(() -> recorder.has("displayed"));
        // The WebView's parent is the first child of the banner content, the slot an image ad
        // takes.
        assertEquals(webView.getParent(), ((ViewGroup) bannerOn(activity).getChildAt(0)).getChildAt(0));

        String link = server + "/click?pid=banner-html";
        // True means the WebView does not follow the link itself; it goes to the listener and an
        // external intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertTrue(recorder.has("clicked"));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anHtmlBannerWhosePageFailedOrThatWasDestroyedIsNotReportedLoaded() throws Exception {
        TestSdk.initialize(new Settings());
        TestSdk.Recorder failed = new TestSdk.Recorder();
        WebView failedPage = htmlBannerWebView(new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-html", failed));
        WebViewClient client = shadowOf(failedPage).getWebViewClient();
        // A main-frame error marks the page failed, so the finish below reports AdHtmlNotLoaded
        // instead of loaded.
        client.onReceivedError(failedPage, TestSdk.request("https://ad.360yield.com/", true), TestSdk.connectionRefused());
        // The WebView still finishes the page after its error.
        client.onPageFinished(failedPage, "https://ad.360yield.com/");
        assertEquals(Arrays.asList("failedToLoad AdHtmlNotLoaded"), failed.events);

        TestSdk.Recorder destroyed = new TestSdk.Recorder();
        BannerAd banner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-html", destroyed);
        WebView webView = htmlBannerWebView(banner);
        // Once the looper runs, destroy also destroys the WebView, and a finish arriving after
        // that reports nothing.
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://ad.360yield.com/");
        assertTrue(destroyed.events.isEmpty());
    }

    @Test
    public void loadAndShowReportTheirErrors() throws Exception {
        TestSdk.initialize(new Settings());
        TestSdk.Recorder noFill = new TestSdk.Recorder();
        // A banner loaded on the rewarded video placement gets no ad and reports NoFill.
        new BannerAd(AdProvider.IMPROVE_DIGITAL, "rewarded-video", noFill).load();
        waitFor(() -> !noFill.events.isEmpty());
        assertEquals(Arrays.asList("failedToLoad NoFill"), noFill.events);

        TestSdk.Recorder unsupported = new TestSdk.Recorder();
        BannerAd nativeBanner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-native", unsupported);
        // A native ad cannot be rendered as a banner, so it fails with InvalidAdType.
        nativeBanner.load();
        waitFor(() -> !unsupported.events.isEmpty());
        // The failed render ends the load, so the banner loads again when asked.
        nativeBanner.load();
        waitFor(() -> unsupported.events.size() == 2);
        assertEquals(Arrays.asList("failedToLoad InvalidAdType", "failedToLoad InvalidAdType"), unsupported.events);

        // A burl that cannot be sent, as when the network is gone, is only logged.
        TestSdk.Recorder offline = new TestSdk.Recorder();
        BannerAd banner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-image", offline);
        banner.load();
        waitFor(() -> offline.has("loaded"));
        // The port of a socket that is bound and then closed at once gives an address where
        // nothing listens, so the burl cannot be sent.
        try (ServerSocket closed = new ServerSocket(0)) {
            // The burl is replaced after load and before show, so the display sends to this
            // address.
            banner.getAdData().setBurl("https://localhost:" + closed.getLocalPort() + "/burl");
        }
        banner.show();
        waitFor(() -> ShadowLog.getLogsForTag("PelradexAds").stream().anyMatch(log -> log.msg.startsWith("burl not sent")));
        // The failed burl adds no listener event, and the display still counts.
        assertEquals(Arrays.asList("loaded", "displayed"), offline.events);

        TestSdk.Recorder empty = new TestSdk.Recorder();
        // An empty placement id fails synchronously, before any request, with NullPlacementId.
        new BannerAd(AdProvider.IMPROVE_DIGITAL, "", empty).load();
        assertEquals(Arrays.asList("failedToLoad NullPlacementId"), empty.events);

        TestSdk.Recorder early = new TestSdk.Recorder();
        // Show before any load fails synchronously with NotLoaded.
        new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-image", early).show();
        assertEquals(Arrays.asList("failedToDisplay NotLoaded"), early.events);

        // Before initialize has completed on the main thread the SDK is not yet initialized.
        TestSdk.setStatic(PelradexAds.class, "mInstance", null);
        TestSdk.setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        ArrayList<BaseAdProviderInit> inits = new ArrayList<>();
        inits.add(new ImproveDigitalProvider.Init());
        // The looper is not run after initialize, so the load right after it sees the SDK not yet
        // initialized and reports NotInitialized synchronously.
        PelradexAds.initialize(Robolectric.buildActivity(Activity.class).setup().get(), inits, new Settings(), null);
        TestSdk.Recorder beforeInit = new TestSdk.Recorder();
        new BannerAd(AdProvider.IMPROVE_DIGITAL, "banner-image", beforeInit).load();
        assertEquals(Arrays.asList("failedToLoad NotInitialized"), beforeInit.events);
    }

    /** Loads an html banner and hands back the WebView that its markup went into. */
    private static WebView htmlBannerWebView(BannerAd banner) throws Exception {
        banner.load();
        // The presenter is set only after the ad data arrives, so the wait polls the private field
        // until it is non-null.
        Object adView = field(banner, "adView");
        waitFor(() -> {
            try {
                return field(adView, "bannerAdsPresenter") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Walks the presenter, the MRAID controller and the MRAID view by field name; the WebView
        // is the first child of that view's root group.
        MraidView mraidView = (MraidView) field(field(field(adView, "bannerAdsPresenter"), "mraidController"), "mraidView");
        return (WebView) ((ViewGroup) mraidView.getView()).getChildAt(0);
    }

    private static BannerAdView bannerOn(Activity activity) {
        // Banners are added directly to the decor view, so only its direct children are searched.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BannerAdView) {
                return (BannerAdView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no banner on the decor view");
    }

    private static long burls() {
        // Counts burl lines for the image placement in the log kept for the whole JVM.
        return TestSdk.SERVER_LOG.stream().filter(line -> line.startsWith("GET /burl?pid=banner-image")).count();
    }
}
