/*
 * Robolectric tests of AdMobManager loading interstitials, Ad Manager interstitials and rewarded
 * videos, then showing them in AdMobAdActivity. Each show must set the full-screen and
 * child-activity flags and start the activity with adType and adProvider extras. The test then
 * builds the activity from that intent, and destroying it must clear both flags. Results reach the
 * test through PelradexSDK ad callbacks, recorded as "network adType result" strings. Ad events
 * are checked in the log, and fill state through the priority configs.
 */
package io.pelradex.sdk.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdActivityTest {

    /**
     * Callback results as "network adType result", for example "AdMob rewardVideo reward".
     */
    private final List<String> finished = new ArrayList<>();
    /**
     * Obtained through getInstance; setUp gives it fresh priority configs each test, so hasFill
     * reflects only the ads of the current test.
     */
    private final AdMobManager manager = AdMobManager.getInstance();
    private final AdMobManager.PriorityConfig interstitialConfig = new AdMobManager.PriorityConfig();
    private final AdMobManager.PriorityConfig rewardConfig = new AdMobManager.PriorityConfig();
    private Activity host;

    @Before
    public void setUp() {
        // A new host activity for each test; the callback is registered on the PelradexSDK
        // instance obtained with it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PelradexSDK.getInstance(host).setAdCallbacks((network, adType, result) -> finished.add(network + " " + adType + " " + result));
        manager.setSelectedInterstitialPriorityConfig(interstitialConfig);
        manager.setSelectedRewardVideoPriorityConfig(rewardConfig);
    }

    @Test
    public void adMobAndAdManagerInterstitialsAreLoadedAndShown() {
        manager.loadInterstitial(host, "admob-interstitial", "condition-1");
        manager.loadAdManagerInterstitial(host, "/123/ad-manager-interstitial", "condition-2");
        // Runs the load work queued on the main looper before any ad is shown.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<AdMobAdActivity> adMob = show(() -> manager.showInterstitial(host, "AdMob"), "interstitial", "AdMob");
        assertTrue(logged("MobileAdsStandIn", "Showed interstitial admob-interstitial"));
        adMob.destroy();
        // Destroying the ad activity must clear both showing flags before the next show.
        assertFalse(AdManager.getInstance().isFullScreenAdShowing);
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);

        show(() -> manager.showInterstitial(host, "AdManager"), "interstitial", "AdManager");
        assertTrue(logged("MobileAdsStandIn", "Showed Ad Manager interstitial /123/ad-manager-interstitial"));
        // Showing an ad is expected to mark its priority config as having fill.
        assertTrue(interstitialConfig.hasFill());
    }

    @Test
    public void aRewardedVideoReportsItsRewardAndCancelDismissesIt() {
        manager.loadRewardedVideo(host, "admob-rewarded");
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<AdMobAdActivity> controller = show(() -> manager.showRewardedVideo(host), "rewardVideo", "AdMob");
        // The reward is reported while the activity is still shown, before any close result.
        assertEquals(Arrays.asList("AdMob rewardVideo reward"), finished);

        // Cancelling reports dismiss, logs that the rewarded video did not display, and leaves the
        // config without fill.
        cancel(controller);
        assertEquals(Arrays.asList("AdMob rewardVideo reward", "AdMob rewardVideo dismiss"), finished);
        assertTrue(logged("PelradexSDK", "Ad event: rewardVideoDidNotDisplay"));
        assertFalse(rewardConfig.hasFill());
    }

    @Test
    public void cancellingAnInterstitialReportsCloseAndNoFill() {
        manager.loadInterstitial(host, "admob-interstitial", "condition-3");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<AdMobAdActivity> controller = show(() -> manager.showInterstitial(host, "AdMob"), "interstitial", "AdMob");

        cancel(controller);
        // An interstitial closed by cancel reports "close" rather than "dismiss", and the logged
        // event carries the condition id given at load.
        assertEquals(Arrays.asList("AdMob interstitial close"), finished);
        assertTrue(logged("PelradexSDK", "Ad event: interstitialDidNotDisplay, conditionId condition-3"));
        assertFalse(interstitialConfig.hasFill());
    }

    @Test
    public void anAdThatWasNotLoadedOrNoAdTypeClosesTheActivity() {
        // An empty unit id leaves no loaded ad; showing still starts the activity, which then
        // finishes at once, logs the not-displayed event and reports no callback result.
        manager.loadInterstitial(host, "", "condition-4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getInterstitialAd());

        ActivityController<AdMobAdActivity> controller = show(() -> manager.showInterstitial(host, "AdMob"), "interstitial", "AdMob");
        assertTrue(controller.get().isFinishing());
        assertTrue(logged("PelradexSDK", "Ad event: interstitialDidNotDisplay, conditionId condition-4"));
        assertFalse(interstitialConfig.hasFill());
        assertTrue(finished.isEmpty());
        controller.destroy();
        assertFalse(AdManager.getInstance().isFullScreenAdShowing);
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);

        // An intent with no adType extra makes the activity finish during setup.
        Intent noAdType = new Intent(host, AdMobAdActivity.class).putExtra("adProvider", "AdMob");
        assertTrue(Robolectric.buildActivity(AdMobAdActivity.class, noAdType).setup().get().isFinishing());
    }

    /**
     * Runs the show call, checks the flags and the extras of the started intent, then builds and
     * sets up the ad activity from that same intent.
     */
    private ActivityController<AdMobAdActivity> show(Runnable show, String adType, String adProvider) {
        show.run();
        assertTrue(AdManager.getInstance().isFullScreenAdShowing);
        assertTrue(PelradexSDK.getInstance(host).isShowingChildActivity);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(adType, intent.getStringExtra("adType"));
        assertEquals(adProvider, intent.getStringExtra("adProvider"));
        return Robolectric.buildActivity(AdMobAdActivity.class, intent).setup();
    }

    /** The cancel button shows only after the ad had 40 seconds; a tap closes the activity. */
    private void cancel(ActivityController<AdMobAdActivity> controller) {
        // The cancel button is found inside the activity's content view, wherever it is nested.
        ViewGroup layer = controller.get().findViewById(android.R.id.content);
        Button cancel = findButton(layer);
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        // Advancing the looper clock by 40 seconds runs the delayed task that makes the button
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertFalse(AdManager.getInstance().isFullScreenAdShowing);
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);
    }

    /**
     * Depth-first search for the first Button; a matching child group is searched twice, once to
     * test and once to return, and null means no button anywhere below.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) {
                return findButton((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Compares the whole message under the tag, not a prefix.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
