package io.pelradex.sdk.ads.core.ui;

import static io.pelradex.sdk.ads.TestSdk.serverGot;
import static io.pelradex.sdk.ads.TestSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.pelradex.sdk.ads.R;
import io.pelradex.sdk.ads.TestSdk;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAd;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class PelradexAdsActivityTest {

    private Activity host;
    private final TestSdk.Recorder recorder = new TestSdk.Recorder();

    @Before
    public void initialize() throws Exception {
        host = TestSdk.initialize(new Settings());
    }

    @Test
    public void anHtmlInterstitialIsDisplayedTrackedClickedAndClosed() throws Exception {
        Activity activity = loadAndShow(new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-html", recorder), "interstitial");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.htmlLayout).getVisibility());
        WebView webView = activity.findViewById(R.id.htmlWebView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Stand-in html interstitial"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Resources inside the page that fail do not close the ad.
        String server = TestSdk.startAdServer();
        client.onReceivedError(webView, TestSdk.request(server + "/pixel.gif", false), TestSdk.connectionRefused());
        client.onReceivedHttpError(webView, TestSdk.request(server + "/creatives/logo.png", false),
                                   new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null));
        client.onPageFinished(webView, "https://ad.360yield.com/");
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("loaded", "displayed"), recorder.events);
        waitFor(() -> serverGot("GET /burl?pid=interstitial-html"));

        String link = server + "/click?pid=interstitial-html";
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertTrue(recorder.has("clicked"));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());

        closeAfterCountdown(activity, R.id.htmlCloseButton);
    }

    @Test
    public void anInterstitialWithoutVastFillShowsTheSecondPlacementsImage() throws Exception {
        Activity activity = loadAndShow(new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-html",
                                                           "interstitial-image", recorder), "interstitial");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.staticImageLayout).getVisibility());
        waitFor(() -> recorder.has("displayed"));
        waitFor(() -> serverGot("GET /burl?pid=interstitial-image"));

        activity.findViewById(R.id.staticImageView).performClick();
        assertTrue(recorder.has("clicked"));
        assertEquals(TestSdk.startAdServer() + "/click?pid=interstitial-image",
                     shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacyPolicy).performClick();
        assertEquals("https://www.improvedigital.com/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());

        closeAfterCountdown(activity, R.id.staticImageCloseButton);
    }

    @Test
    public void aVideoInterstitialPlaysItsVastMediaInTheVastPlayer() throws Exception {
        Activity activity = loadAndShow(new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-video", recorder), "interstitial");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vastLayout).getVisibility());
        VideoView player = activity.findViewById(R.id.vastPlayer);
        assertEquals(TestSdk.startAdServer() + "/creatives/video.mp4", shadowOf(player).getVideoURIString());
        assertTrue(recorder.has("displayed"));
        waitFor(() -> serverGot("GET /burl?pid=interstitial-video"));

        closeAfterCountdown(activity, R.id.vastCloseButton);
    }

    @Test
    public void aRewardedVideoPlayedToItsEndIsRewardedAndThenClosable() throws Exception {
        Activity activity = loadAndShow(new RewardedVideoAd(AdProvider.IMPROVE_DIGITAL, "rewarded-video", recorder), "rewardedVideo");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoLayout).getVisibility());
        VideoView player = activity.findViewById(R.id.videoPlayer);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/creatives/video.mp4"));
        assertTrue(recorder.has("displayed"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PelradexAdsActivity.CLOSE_COUNTDOWN_SECONDS));
        assertEquals(View.GONE, activity.findViewById(R.id.videoCloseButton).getVisibility());
        activity.findViewById(R.id.videoPlayerClickButton).performClick();
        assertTrue(recorder.has("clicked"));
        assertEquals(TestSdk.startAdServer() + "/click?pid=rewarded-video",
                     shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(recorder.has("rewarded"));
        closeAfterCountdown(activity, R.id.videoCloseButton);
    }

    @Test
    public void adsThatCannotBeShownAreReportedAndTheActivityFinishes() throws Exception {
        new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-image", recorder).show();
        assertEquals(Arrays.asList("failedToDisplay NotLoaded"), recorder.events);

        Intent noAd = new Intent(host, PelradexAdsActivity.class).putExtra("adType", "rewardedVideo");
        PelradexAdsActivity.setRewardedVideoAd(null);
        assertTrue(Robolectric.buildActivity(PelradexAdsActivity.class, noAd).setup().get().isFinishing());

        recorder.events.clear();
        InterstitialAd ad = new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-image", recorder);
        ad.load();
        waitFor(() -> recorder.has("loaded"));
        ad.getAdData().setType("native");
        ad.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(PelradexAdsActivity.class, intent).setup().get().isFinishing());
        assertTrue(recorder.has("failedToDisplay InvalidAdType"));

        recorder.events.clear();
        Activity failed = loadAndShow(new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "interstitial-html", recorder), "interstitial");
        WebView page = failed.findViewById(R.id.htmlWebView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, TestSdk.request("https://ad.360yield.com/", true), TestSdk.connectionRefused());
        // The WebView still finishes the page after its error.
        client.onPageFinished(page, "https://ad.360yield.com/");
        assertTrue(failed.isFinishing());
        assertEquals(Arrays.asList("loaded", "failedToDisplay PlayerError"), recorder.events);
    }

    private Activity loadAndShow(BaseAd ad, String adType) throws Exception {
        ad.load();
        waitFor(() -> !recorder.events.isEmpty());
        assertEquals(Arrays.asList("loaded"), recorder.events);
        ad.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(adType, intent.getStringExtra("adType"));
        assertEquals("IMPROVE_DIGITAL", intent.getStringExtra("provider"));
        return Robolectric.buildActivity(PelradexAdsActivity.class, intent).setup().get();
    }

    private void closeAfterCountdown(Activity activity, int closeButtonId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PelradexAdsActivity.CLOSE_COUNTDOWN_SECONDS));
        View close = activity.findViewById(closeButtonId);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(recorder.has("hidden"));
        close.performClick();
        assertTrue(recorder.has("hidden"));
        assertTrue(activity.isFinishing());
    }
}
