/*
 * Shows one full screen ad handed over through static fields. It picks a screen section from the
 * ad's class and its creative type: a VAST video, an html page or an image. The video and image
 * paths report display to the ad's listener and send the burl. For html, the page's client does
 * this instead. Each path runs a five second countdown before a close button appears, except a
 * rewarded video that may not be closed early. Closing reports onAdHidden and a failure reports
 * onAdFailedToDisplay; both then finish the activity. onDestroy stops pending ticks and clears the
 * static slot of the ad it showed.
 */
package io.pelradex.sdk.ads.core.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.R;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.base.web.AdHtmlProcessor;
import io.pelradex.sdk.ads.core.base.web.AdWebChromeClient;
import io.pelradex.sdk.ads.core.base.web.AdWebViewClient;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAd;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Shows a loaded interstitial or rewarded video full screen. The ad is handed over through the
 * static setters before the activity starts; the "adType" extra says which one to show.
 */
public class PelradexAdsActivity extends Activity {

    /**
     * Seconds before a close button shows.
     */
    static final int CLOSE_COUNTDOWN_SECONDS = 5;

    /**
     * Each static slot holds one ad across the activity launch. A setter call made before onCreate
     * runs replaces the earlier ad.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Posts the countdown ticks on the main thread; onDestroy removes all its callbacks, so no
     * tick runs after the activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseAd ad;
    private AdData adData;
    /**
     * Filled by readVast from the VAST ClickThrough element, and null when the document has none.
     */
    private String clickThroughUrl;
    /**
     * Keeps onAdRewarded to one call per activity, even if the completion listener fires again.
     */
    private boolean rewarded;

    public static void setInterstitialAd(InterstitialAd interstitialAd) {
        PelradexAdsActivity.interstitialAd = interstitialAd;
    }

    public static void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        PelradexAdsActivity.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelradex_ads);

        String adType = getIntent().getStringExtra("adType");
        // Only the extras "interstitial" and "rewardedVideo" select an ad. Any other value, a
        // missing extra or an empty slot leaves ad null.
        ad = "interstitial".equals(adType) ? interstitialAd : "rewardedVideo".equals(adType) ? rewardedVideoAd : null;
        // Without an ad there is no listener to tell, so the activity only logs and finishes
        // rather than calling failToDisplay.
        if (ad == null) {
            LoggingUtilAds.e("No ad to show for ad type " + adType);
            finish();
            return;
        }
        adData = ad.getAdData();
        if (adData == null) {
            failToDisplay(ErrorCodes.NotLoaded);
            return;
        }
        // Runs before the type is chosen, so every ad that gets this far is given the privacy
        // badge.
        configurePrivacyPolicy();

        // String.valueOf turns a null type into "null". That value matches no branch, so the ad
        // fails with InvalidAdType instead of throwing.
        String type = String.valueOf(adData.getType());
        // Rewarded ads are only shown as VAST. A rewarded html or image ad reaches the last branch
        // and fails with InvalidAdType.
        if (ad instanceof RewardedVideoAd && type.equals("vast")) {
            showVideo(R.id.videoLayout, R.id.videoPlayer, R.id.videoCountdownTextView, R.id.videoCloseButton);
            // For rewarded videos a separate click button opens the ClickThrough URL; for
            // interstitial videos the player itself takes the click.
            findViewById(R.id.videoPlayerClickButton).setOnClickListener(v -> onAdClicked(clickThroughUrl));
        } else if (ad instanceof InterstitialAd && type.equals("vast")) {
            showVideo(R.id.vastLayout, R.id.vastPlayer, R.id.vastCountdownTextView, R.id.vastCloseButton);
            findViewById(R.id.vastPlayer).setOnClickListener(v -> onAdClicked(clickThroughUrl));
        } else if (ad instanceof InterstitialAd && type.equals("html")) {
            showHtml();
        } else if (ad instanceof InterstitialAd && type.equals("image")) {
            showImage();
        } else {
            failToDisplay(ErrorCodes.InvalidAdType);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Compares by identity and clears only the slot holding the ad this activity showed. An ad
        // set in the meantime for a next launch is kept.
        if (ad == interstitialAd) {
            interstitialAd = null;
        } else if (ad == rewardedVideoAd) {
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    /**
     * The page's own client reports it displayed, sends the burl, and handles clicks and errors.
     */
    private void showHtml() {
        findViewById(R.id.htmlLayout).setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.htmlWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdWebViewClient(this, false, (InterstitialAd) ad, null, PelradexAds.getPelradexAdsTracker()));
        webView.setWebChromeClient(new AdWebChromeClient());
        // loadDataWithBaseURL gives the page this origin, so relative URLs in the ad markup
        // resolve against it.
        webView.loadDataWithBaseURL("https://ad.360yield.com/", AdHtmlProcessor.processAdHtml(adData.getAdm()),
                                    "text/html", "UTF-8", null);
        // For html the countdown starts at once and does not wait for the page to finish loading.
        startCountdown(R.id.htmlCountdownTextView, R.id.htmlCloseButton, true);
    }

    private void showImage() {
        findViewById(R.id.staticImageLayout).setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.staticImageView);
        // A tap on the image opens the click URL from the ad data.
        imageView.setOnClickListener(v -> onAdClicked(adData.getClickUrl()));
        Picasso.get().load(Uri.parse(adData.getAdm())).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Display is reported and the countdown starts only once Picasso has put the image
                // into the view.
                onAdDisplayed();
                startCountdown(R.id.staticCountdownTextView, R.id.staticImageCloseButton, true);
            }

            @Override
            public void onError(Exception e) {
                // A failed download reports AssetDownload and finishes the activity; no countdown
                // is started.
                failToDisplay(ErrorCodes.AssetDownload);
            }
        });
    }

    /**
     * Plays the VAST media file through the video cache. A rewarded video earns its reward when it
     * plays to the end, and only then shows its close button unless the ad allows closing early.
     */
    private void showVideo(int layoutId, int playerId, int countdownId, int closeButtonId) {
        // As a side effect, readVast also sets clickThroughUrl before any click listener can fire.
        String mediaUrl = readVast(adData.getAdm());
        if (mediaUrl == null) {
            failToDisplay(ErrorCodes.InvalidAdType);
            return;
        }
        findViewById(layoutId).setVisibility(View.VISIBLE);
        VideoView player = findViewById(playerId);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call the completion listener.
        player.setOnErrorListener((mediaPlayer, what, extra) -> {
            failToDisplay(ErrorCodes.PlayerError);
            return true;
        });
        // On completion the close button shows whatever showClose was. A rewarded video that may
        // not be closed early becomes closable only here.
        player.setOnCompletionListener(mediaPlayer -> {
            if (ad instanceof RewardedVideoAd && !rewarded) {
                rewarded = true;
                ((RewardedVideoAd) ad).getAdListener().onAdRewarded();
            }
            findViewById(countdownId).setVisibility(View.GONE);
            findViewById(closeButtonId).setVisibility(View.VISIBLE);
        });
        // The player reads the media through the proxy URL, not the media URL itself.
        player.setVideoURI(Uri.parse(PelradexAds.getInstance().getProxy().getProxyUrl(mediaUrl)));
        player.start();
        // Display is reported as soon as playback is asked to start.
        onAdDisplayed();
        // Worked example: an interstitial always gets true; a rewarded video gets true only if its
        // ad data has withVideoCloseButton set, and otherwise false.
        startCountdown(countdownId, closeButtonId, !(ad instanceof RewardedVideoAd) || adData.isWithVideoCloseButton());
    }

    /**
     * Reads the first MediaFile and the ClickThrough URL of a VAST document; null without a
     * MediaFile.
     */
    private String readVast(String vast) {
        String mediaUrl = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vast));
            // Only start tags are examined; text, end tags and other events are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the first MediaFile is kept. Each ClickThrough overwrites the one before,
                // so the last one in the document wins.
                if (parser.getName().equals("MediaFile") && mediaUrl == null) {
                    mediaUrl = parser.nextText().trim();
                } else if (parser.getName().equals("ClickThrough")) {
                    clickThroughUrl = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            // A parse error keeps whatever was read before it, so a MediaFile found before the
            // broken part is still returned and played.
            LoggingUtilAds.e("Unreadable VAST: " + e.getMessage());
        }
        return mediaUrl;
    }

    /**
     * Counts the seconds down, then hides the countdown and, when showClose is set, shows the
     * close button.
     */
    private void startCountdown(int countdownId, int closeButtonId, boolean showClose) {
        TextView countdown = findViewById(countdownId);
        findViewById(closeButtonId).setOnClickListener(v -> close());
        countdown.setVisibility(View.VISIBLE);
        Runnable tick = new Runnable() {
            // Worked example with 5: the first run shows "5" at once, later runs show "4" to "1"
            // one second apart, and the run at five seconds hides the countdown.
            int secondsLeft = CLOSE_COUNTDOWN_SECONDS;

            @Override
            public void run() {
                if (secondsLeft > 0) {
                    // The text shows the current value first, and only then is the counter
                    // decremented.
                    countdown.setText(String.valueOf(secondsLeft--));
                    handler.postDelayed(this, 1000);
                } else {
                    countdown.setVisibility(View.GONE);
                    if (showClose) {
                        findViewById(closeButtonId).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The first tick runs synchronously, so the first number appears without a one second
        // delay.
        tick.run();
    }

    private void configurePrivacyPolicy() {
        // The "provider" extra is compared with the enum's name. Without that extra, the generic
        // icon and link are used.
        boolean improveDigital = AdProvider.IMPROVE_DIGITAL.toString().equals(getIntent().getStringExtra("provider"));
        ((ImageView) findViewById(R.id.privacyPolicyImage)).setImageResource(improveDigital ? R.drawable.ic_improve_digital : R.drawable.ic_info);
        ((TextView) findViewById(R.id.privacyPolicyText)).setText("");
        String linkUrl = improveDigital ? "https://www.improvedigital.com/privacy-policy/"
                                        : "https://privacy.example/mobile-apps-privacy-policy.html";
        findViewById(R.id.privacyPolicy).setOnClickListener(v -> PelradexAds.getExternalAppIntentHandler().openUrl(this, linkUrl));
    }

    private InterstitialAdListener listener() {
        // Any ad that is not an InterstitialAd is cast to RewardedVideoAd. Every caller runs only
        // after onCreate has ensured ad is not null.
        return ad instanceof InterstitialAd ? ((InterstitialAd) ad).getAdListener() : ((RewardedVideoAd) ad).getAdListener();
    }

    private void onAdDisplayed() {
        listener().onAdDisplayed();
        // The burl is sent only when present. The send runs on the IO scheduler without a result
        // handler; the tracker already turns failures into a log line.
        if (adData.getBurl() != null) {
            PelradexAds.getPelradexAdsTracker().send(new TrackingRequest(this, adData.getBurl()))
                       .subscribeOn(PelradexAds.getPelradexAdsRxSchedulers().io())
                       .subscribe();
        }
    }

    private void onAdClicked(String url) {
        listener().onAdClicked();
        // The listener hears of the click before the URL is opened.
        PelradexAds.getExternalAppIntentHandler().openUrl(this, url);
    }

    private void close() {
        listener().onAdHidden();
        // finish leads to onDestroy, which clears this ad's static slot.
        finish();
    }

    private void failToDisplay(ErrorCodes errorCode) {
        listener().onAdFailedToDisplay(errorCode);
        finish();
    }
}
