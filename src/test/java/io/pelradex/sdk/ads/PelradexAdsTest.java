/*
 * Robolectric tests of PelradexAds.initialize and its tracker: a successful setup with one
 * provider, setups that a null context, an application context or a missing provider list stop,
 * and debug logging of a tracking request. Each test first clears the PelradexAds and Picasso
 * singletons by reflection, because they survive from earlier tests in the same JVM. Completion
 * arrives asynchronously, so each test waits with TestSdk.waitFor, which runs the main looper
 * until the reported list fills.
 */
package io.pelradex.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalProvider;
import io.pelradex.sdk.ads.providers.init.BaseAdProviderInit;
import io.pelradex.sdk.ads.providers.init.InitializationStatus;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.ads.utils.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class PelradexAdsTest {

    @Test
    public void initializeReportsTheProviderAndKeepsTheDeviceValues() throws Exception {
        // The server must be up before initialize; if an earlier test already started it, this
        // returns at once.
        TestSdk.startAdServer();
        TestSdk.setStatic(PelradexAds.class, "mInstance", null);
        TestSdk.setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BaseAdProviderInit> inits = new ArrayList<>();
        inits.add(new ImproveDigitalProvider.Init());
        ArrayList<ArrayList<InitializationStatus>> reported = new ArrayList<>();

        // reported::add collects the status list so the wait below can end; Settings is null here
        // and initialize is still expected to succeed.
        PelradexAds.initialize(activity, inits, null, reported::add);
        TestSdk.waitFor(() -> !reported.isEmpty());

        assertEquals(AdProvider.IMPROVE_DIGITAL, reported.get(0).get(0).getAdProvider());
        PelradexAds ads = PelradexAds.getInstance();
        assertTrue(ads.isInitialized());
        assertTrue(ads.isProviderInitialized(AdProvider.IMPROVE_DIGITAL));
        assertEquals(activity.getPackageName(), DeviceInfo.getPackageName());
        assertTrue(DeviceInfo.getRefererUrl().endsWith(activity.getPackageName()));
        // The advertising id lookup is expected to yield nothing under the test runner, leaving
        // the default that DeviceInfo keeps when the lookup fails.
        assertEquals(DeviceInfo.UNKNOWN, DeviceInfo.getAdvertisingId());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DeviceInfo.getScreenWidth());
        assertTrue(DeviceInfo.getScreenHeight() > 0);
        assertFalse(DeviceInfo.getModel().isEmpty());
    }

    @Test
    public void aNullOrNonActivityContextInitializesNothing() throws Exception {
        TestSdk.setStatic(PelradexAds.class, "mInstance", null);
        // A null context is expected to return quietly and create no instance, while an
        // application context throws IllegalArgumentException.
        PelradexAds.initialize(null, new ArrayList<>(), new Settings(), null);
        assertNull(PelradexAds.getInstance());

        Application application = RuntimeEnvironment.getApplication();
        assertThrows(IllegalArgumentException.class,
                () -> PelradexAds.initialize(application, new ArrayList<>(), new Settings(), null));
        assertNull(PelradexAds.getInstance());

        // Without a network list the setup fails: that is logged and still reported.
        ArrayList<ArrayList<InitializationStatus>> reported = new ArrayList<>();
        TestSdk.setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        // The instance is created even here, so getInstance below is non-null but reports not
        // initialized, and the NullPointerException text appears in the ads log.
        PelradexAds.initialize(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(), null, new Settings(), reported::add);
        TestSdk.waitFor(() -> !reported.isEmpty());
        assertTrue(reported.get(0).isEmpty());
        assertFalse(PelradexAds.getInstance().isInitialized());
        assertTrue(ShadowLog.getLogsForTag("PelradexAds").stream().anyMatch(log -> log.msg.contains("NullPointerException")));
    }

    @Test
    public void debugModeLogsTheRequestsAndTrackingReachesTheServer() throws Exception {
        Settings settings = new Settings();
        settings.setDebugModeEnabled(true);
        Activity activity = TestSdk.initialize(settings);
        String server = TestSdk.startAdServer();
        String url = server + "/burl?pid=tracking-test";

        // blockingFirst waits on the test thread for the server's response body.
        String answer = PelradexAds.getPelradexAdsTracker().send(new TrackingRequest(activity, url)).blockingFirst();

        assertEquals("ok", answer);
        // Server request lines arrive on another thread that reads the process output, so this
        // needs a wait rather than a direct check.
        TestSdk.waitFor(() -> TestSdk.serverGot("GET /burl?pid=tracking-test"));
        // With debug mode on, the request log line starts with the method and full URL, and the
        // body is logged as "Response: ok".
        assertTrue(ShadowLog.getLogsForTag("PelradexAds").stream()
                .anyMatch(log -> log.msg.startsWith("--> GET " + server + "/burl")));
        assertTrue(ShadowLog.getLogsForTag("PelradexAds").stream().anyMatch(log -> log.msg.equals("Response: ok")));
    }
}
