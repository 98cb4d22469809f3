package io.pelradex.sdk;

import android.content.Context;

/**
 * The SDK's entry point for the app: holds the app's AdCallbacks and whether one of the SDK's
 * activities covers the app.
 */
public class PelradexSDK {

    private static PelradexSDK instance;

    public boolean isShowingChildActivity;

    private AdCallbacks adCallbacks;

    public static synchronized PelradexSDK getInstance(Context context) {
        if (instance == null) {
            instance = new PelradexSDK();
        }
        return instance;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public void setAdCallbacks(AdCallbacks adCallbacks) {
        this.adCallbacks = adCallbacks;
    }

    /**
     * The app's callbacks, told how each full screen ad ended.
     */
    public interface AdCallbacks {
        /**
         * @param network the ad network, such as "AdMob"
         * @param adType  "interstitial" or "rewardVideo"
         * @param result  "close" or "dismiss" when cancelled, "reward" when a rewarded video was earned
         */
        void AdFinished(String network, String adType, String result);
    }
}
