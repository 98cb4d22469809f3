package io.pelradex.sdk.ads.admob;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class AdMobAdActivity extends Activity {
    public static Activity activity;
    private Button cancelButton;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    /**
     * Covers the app with a dimmed layer showing a spinning wait icon and a cancel button,
     * then shows the AdMob ad requested through the "adType" and "adProvider" extras.
     * If the requested ad is not loaded, the failure is reported and the activity is closed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Go immersive full screen and hide the action bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Root layout for the activity, it is not attached to the content view
        RelativeLayout rootActivityLayout = new RelativeLayout(this);
        rootActivityLayout.setBackgroundColor(Color.TRANSPARENT);
        rootActivityLayout.setPadding(0, 0, 0, 0);
        // Static so the click listener, the timer and the display methods can reach this instance;
        // it stays set until onDestroy.
        activity = this;

        // Layer 0. Background to hide the app
        RelativeLayout backgroundLayer = new RelativeLayout(this);
        // ARGB with alpha 0xB3 (179 of 255), so the black layer is about 70% opaque and the app
        // shows faintly through it.
        backgroundLayer.setBackgroundColor(0xB3000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get the ad type requested by PelradexSDK
            final String adType = extras.getString("adType", null);
            // Without an ad type nothing is shown and the activity closes at once, before any view
            // or timer is set up.
            if (adType == null) {
                finish();
                return;
            }

            // Show the advanced spinning wait icon, falling back to the basic one if it is null
            View advanceSpinnerView = AdManager.getInstance().showAdvanceSpinner(this);
            if (advanceSpinnerView == null) {
                advanceSpinnerView = AdManager.getInstance().showBasicSpinner(this);
            }
            backgroundLayer.addView(advanceSpinnerView);

            // Cancel Button setup
            RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(500, 120);
            cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cancelButtonParams.bottomMargin = 48;

            cancelButton = new Button(this);
            cancelButton.setText("Cancel ad");
            cancelButton.setTextColor(Color.WHITE);
            cancelButton.setBackgroundColor(0xFF33A7FF);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoggingUtil.d("Canceled playing ad by user.");
                    // Rewarded video reports "dismiss" and interstitial reports "close" to
                    // AdFinished. Any other ad type only logs and closes.
                    if (adType.equals("rewardVideo")) {
                        AdEvents.rewardVideoDidNotDisplay(activity);
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }

                        PelradexSDK.getInstance(activity).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                    }
                    else if (adType.equals("interstitial")) {
                        AdEvents.interstitialDidNotDisplay(activity, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
                        if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
                        }

                        PelradexSDK.getInstance(activity).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                    }

                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            runnable = new Runnable() {
                @Override
                public void run() {
                    // activity is static and set to null in onDestroy, so a show that fires after
                    // the activity is gone leaves the button untouched.
                    if (activity != null && cancelButton != null) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            // Must come after the runnable and the button are created, since scheduleCancelButton
            // uses both; the button starts hidden and shows after 5 seconds unless an ad
            // rescheduling replaces this delay.
            scheduleCancelButton(5000L);

            backgroundLayer.addView(cancelButton, cancelButtonParams);

            setContentView(backgroundLayer, params);

            // When the activity is started the requested ad gets shown, plays ads acquired by background load by AdMobManager
            if (adType.equals("interstitial")) {
                String adNetworkProvider = extras.getString("adProvider", null);
                // A missing or unrecognised provider closes the activity without sending a
                // not-displayed event or clearing the fill flag.
                if (adNetworkProvider == null) {
                    activity.finish();
                }
                else if (adNetworkProvider.equals("AdMob")) {
                    displayAdMobInterstitial();
                }
                else if (adNetworkProvider.equals("AdManager")) {
                    displayAdManagerInterstitial();
                }
                else {
                    activity.finish();
                }
            }
            else if (adType.equals("rewardVideo")) {
                // A null ad means no rewarded video was loaded beforehand; the not-displayed event
                // is sent and the selected priority config is marked as having no fill.
                final RewardedAd adMobRewardVideo = AdMobManager.getInstance().getRewardedVideoAd();
                if (adMobRewardVideo != null) {
                    // Replaces the 5 second timer with a 40 second one, because removeCallbacks
                    // drops the earlier pending show before reposting.
                    scheduleCancelButton(40000L); // offer to cancel only after 40 seconds while the ad is showing
                    LoggingUtil.d("Displaying AdMob Reward Video");
                    // Show the ad SDK asked to playback.
                    adMobRewardVideo.show(this, AdMobManager.getInstance().getAdMobRewardedVideo().getUserEarnedRewardListener());
                }
                else {
                    LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was null and not loaded");
                    AdEvents.rewardVideoDidNotDisplay(this);
                    if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                        AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    }
                    activity.finish();
                }
            }
        }
    }

    /**
     * When the activity is destroyed, clears the full screen ad and child activity flags
     * and releases the static activity reference.
     */
    @Override
    protected void onDestroy() {
        // Runs however the activity closes (cancel, missing ad or ad finished), so the full screen
        // ad and child activity flags are always reset here.
        super.onDestroy();
        LoggingUtil.d("Closing AdMob Activity");
        AdManager.getInstance().isFullScreenAdShowing = false;
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        // A cancel button still waiting to show would keep this activity until its delay ends.
        handler.removeCallbacks(runnable);

        activity = null;
    }

    private void displayAdMobInterstitial() {
        InterstitialAd interstitialAd = AdMobManager.getInstance().getInterstitialAd();
        if (interstitialAd == null) {
            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was null and not loaded");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        }
        else {
            scheduleCancelButton(40000L); // offer to cancel only after 40 seconds while the ad is showing
            LoggingUtil.d("Displaying AdMob Interstitial");
            interstitialAd.show(activity);
        }
    }

    private void displayAdManagerInterstitial() {
        AdManagerInterstitialAd adManagerInterstitialAd = AdMobManager.getInstance().getAdManagerInterstitialAd();
        if (adManagerInterstitialAd == null) {
            LoggingUtil.d("Could not play AdMob interstitial, publisherInterstitialAd was null and not loaded");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        }
        else {
            scheduleCancelButton(40000L); // offer to cancel only after 40 seconds while the ad is showing
            LoggingUtil.d("Displaying AdManager Interstitial");
            adManagerInterstitialAd.show(activity);
        }
    }

    /**
     * Restarts the cancel-button timer, so at most one show is ever pending and the button stays
     * hidden until the new delay passes. Needs cancelButton and runnable to be set first, so it
     * may only run after onCreate has built both.
     */
    private void scheduleCancelButton(long delayTime) {
        handler.removeCallbacks(runnable);
        cancelButton.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnable, delayTime);
    }
}
