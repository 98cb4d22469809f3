/*
 * Loads AdMob interstitials, Ad Manager interstitials and rewarded videos asynchronously, keeping
 * each loaded ad in one field per kind until it is read back through a getter. A successful load
 * fills the field and a failed one clears it, so each field reflects only the most recent load of
 * its kind. The show methods do not touch the loaded ads: they raise the SDK-wide "ad showing"
 * flags and start AdMobAdActivity with the ad type and provider as extras. The nested holders keep
 * the latest interstitial condition id and the listener that reports an earned reward to the app's
 * AdCallbacks.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Loads AdMob full screen ads in the background and keeps them until AdMobAdActivity shows them.
 */
public class AdMobManager {

    /**
     * Created lazily under the class lock in getInstance, so all loads and shows share these
     * fields.
     */
    private static AdMobManager instance;

    /**
     * Created once together with the manager, so the condition id holder and the reward listener
     * stay the same objects across every load.
     */
    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final AdMobRewardedVideo adMobRewardedVideo = new AdMobRewardedVideo();
    /**
     * Each of these three fields holds the result of the latest load of its kind. A failed load
     * sets the field to null, so its getter returns null until a later load succeeds.
     */
    private InterstitialAd interstitialAd;
    private AdManagerInterstitialAd adManagerInterstitialAd;
    private RewardedAd rewardedVideoAd;
    private PriorityConfig selectedInterstitialPriorityConfig;
    private PriorityConfig selectedRewardVideoPriorityConfig;

    public static synchronized AdMobManager getInstance() {
        if (instance == null) {
            instance = new AdMobManager();
        }
        return instance;
    }

    public void loadInterstitial(Activity activity, String adUnitId, String conditionId) {
        // Recorded before the load starts, so it always carries the id of the latest request, even
        // if that load later fails.
        adMobInterstitial.conditionId = conditionId;
        // The call returns at once and the callback fills the field later. A getter read straight
        // after this call can therefore still return null or the previous ad.
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                LoggingUtil.d("AdMob interstitial failed to load: " + loadAdError.getMessage());
            }
        });
    }

    public void loadAdManagerInterstitial(Activity activity, String adUnitId, String conditionId) {
        // Writes the same holder as loadInterstitial, so whichever interstitial load was called
        // last decides the condition id.
        adMobInterstitial.conditionId = conditionId;
        AdManagerInterstitialAd.load(activity, adUnitId, new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                adManagerInterstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adManagerInterstitialAd = null;
                LoggingUtil.d("AdManager interstitial failed to load: " + loadAdError.getMessage());
            }
        });
    }

    public void loadRewardedVideo(Activity activity, String adUnitId) {
        // Rewarded loads carry no condition id and leave the interstitial holder unchanged.
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedVideoAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedVideoAd = null;
                LoggingUtil.d("AdMob reward video failed to load: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * @param adProvider "AdMob" or "AdManager"
     */
    public void showInterstitial(Activity activity, String adProvider) {
        // The provider string is passed on unchanged as the "adProvider" extra.
        show(activity, "interstitial", adProvider);
    }

    public void showRewardedVideo(Activity activity) {
        // Rewarded videos are always shown with "AdMob" as their provider.
        show(activity, "rewardVideo", "AdMob");
    }

    /**
     * The flags stay set until AdMobAdActivity is destroyed.
     */
    private void show(Activity activity, String adType, String adProvider) {
        // Both flags are set before startActivity, which only queues the launch. They therefore
        // already read true while the ad activity is still starting.
        AdManager.getInstance().isFullScreenAdShowing = true;
        PelradexSDK.getInstance(activity).isShowingChildActivity = true;
        Intent intent = new Intent(activity, AdMobAdActivity.class);
        // These two extras are the only data the intent carries; the ad itself stays in this
        // manager's fields.
        intent.putExtra("adType", adType);
        intent.putExtra("adProvider", adProvider);
        activity.startActivity(intent);
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public AdManagerInterstitialAd getAdManagerInterstitialAd() {
        return adManagerInterstitialAd;
    }

    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public AdMobRewardedVideo getAdMobRewardedVideo() {
        return adMobRewardedVideo;
    }

    public PriorityConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityConfig selectedInterstitialPriorityConfig) {
        this.selectedInterstitialPriorityConfig = selectedInterstitialPriorityConfig;
    }

    public PriorityConfig getSelectedRewardVideoPriorityConfig() {
        return selectedRewardVideoPriorityConfig;
    }

    public void setSelectedRewardVideoPriorityConfig(PriorityConfig selectedRewardVideoPriorityConfig) {
        this.selectedRewardVideoPriorityConfig = selectedRewardVideoPriorityConfig;
    }

    /**
     * The interstitial that was asked for, by the condition id of its request.
     */
    public static class AdMobInterstitial {

        /**
         * Set by both interstitial load methods, and null until one of them is first called.
         */
        private String conditionId;

        public String getConditionId() {
            return conditionId;
        }
    }

    /**
     * Reports the earned reward to the app's AdCallbacks.
     */
    public static class AdMobRewardedVideo {

        /**
         * Runs when the user earns the reward. The reward's amount and type only go to the log;
         * the app's AdFinished receives the fixed values "AdMob", "rewardVideo" and "reward".
         */
        private final OnUserEarnedRewardListener userEarnedRewardListener = rewardItem -> {
            LoggingUtil.d("AdMob reward earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
            PelradexSDK.getInstance(AdMobAdActivity.activity).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "reward");
        };

        public OnUserEarnedRewardListener getUserEarnedRewardListener() {
            return userEarnedRewardListener;
        }
    }

    /**
     * The ad network settings that the app selected for an ad; hasFill tells whether it has an ad
     * to show.
     */
    public static class PriorityConfig {

        /**
         * Starts true, so a config counts as having fill until setHasFill(false) is called.
         */
        private boolean hasFill = true;

        public boolean hasFill() {
            return hasFill;
        }

        public void setHasFill(boolean hasFill) {
            this.hasFill = hasFill;
        }
    }
}
