/*
 * Shared helpers for the SDK's Robolectric tests: one ad server child process per test JVM, a
 * fresh SDK initialization per test, a wait that drives the main looper, reflection on private
 * fields, and canned WebView requests, errors and ad listeners. initialize calls startAdServer
 * itself, so the server is always up before the SDK starts. Tests rely on waitFor to let
 * asynchronous SDK work and main-thread callbacks finish.
 */
package io.pelradex.sdk.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import io.pelradex.sdk.ads.core.banner.BannerAdListener;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAdListener;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalProvider;
import io.pelradex.sdk.ads.providers.init.BaseAdProviderInit;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.settings.Settings;

/**
 * Test helper: runs the stand-in ad server (stubs/ad-server) for the whole test JVM and
 * initializes the SDK afresh for each test, as an app's activity would.
 */
public final class TestSdk {

    /** Every request line the stand-in ad server printed. */
    public static final List<String> SERVER_LOG = new CopyOnWriteArrayList<>();

    /**
     * Set once the server prints its listening line; when non-null, later calls reuse that server.
     */
    private static String serverUrl;

    private TestSdk() {
    }

    /**
     * Synchronized so two callers cannot each launch a process; the second caller gets the stored
     * URL.
     */
    public static synchronized String startAdServer() throws Exception {
        if (serverUrl != null) {
            return serverUrl;
        }
        // Runs the server source file with the JDK's own java launcher; stderr is merged into
        // stdout so one reader sees every line.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ad-server/AdServer.java", "0", "target/ad-server.jks").redirectErrorStream(true).start();
        // Kills the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Echoes startup lines until the address line; reaching end of stream first means the
        // process died.
        while ((line = reader.readLine()) != null && !line.contains("listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("ad server did not start");
        }
        serverUrl = line.substring(line.indexOf("https://"));
        // Keeps draining the server output into SERVER_LOG after startup; as a daemon it never
        // holds the JVM open, and any read error ends it silently.
        Thread logger = new Thread(() -> {
            try {
                for (String request; (request = reader.readLine()) != null; ) {
                    SERVER_LOG.add(request);
                }
            } catch (Exception ignored) {
            }
        });
        logger.setDaemon(true);
        logger.start();
        // Published as a system property, with "/ad" appended to the base URL.
        System.setProperty("pelradex.adserver.url", serverUrl + "/ad");
        return serverUrl;
    }

    /**
     * Starts an activity and initializes the SDK with it, after clearing the singletons that an
     * earlier test in this JVM left.
     */
    public static Activity initialize(Settings settings) throws Exception {
        startAdServer();
        setStatic(PelradexAds.class, "mInstance", null);
        setStatic(Picasso.class, "singleton", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BaseAdProviderInit> inits = new ArrayList<>();
        inits.add(new ImproveDigitalProvider.Init());
        // A one-element array, because the lambda can only capture effectively final locals; the
        // callback flips it when initialize reports.
        boolean[] done = {false};
        PelradexAds.initialize(activity, inits, settings, statuses -> done[0] = true);
        waitFor(() -> done[0]);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 seconds. The clock moves on
     * with real time, since Picasso's dispatcher waits on it.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Allows 15 seconds of wall time, checked before each round; fail throws, which ends the
        // loop.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            // Advances the looper clock by 10 ms and runs the tasks now due, then sleeps 10 ms so
            // other threads can progress; each round takes at least 10 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Matches by prefix, so "GET /burl?pid=banner-image" also counts lines with more text after
     * it.
     */
    public static boolean serverGot(String requestPrefix) {
        return SERVER_LOG.stream().anyMatch(line -> line.startsWith(requestPrefix));
    }

    /**
     * Reads a field declared on the object's own class; a field inherited from a superclass is not
     * found and throws NoSuchFieldException.
     */
    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Writes a static field, with null as the receiver; used to reset singletons between tests.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A WebView request for the page itself (main frame) or for a resource inside it. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        // Dynamic proxy: getUrl returns the parsed URL and every other method returns the boxed
        // mainFrame flag, so only methods returning boolean, such as isForMainFrame, give a usable
        // answer.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }

    /**
     * An error with the connect-failure code, to pass to WebViewClient.onReceivedError.
     */
    public static WebResourceError connectionRefused() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    /** Records each listener call as a word, with the error code where there is one. */
    public static class Recorder implements BannerAdListener, RewardedVideoAdListener {
        /**
         * Events in call order; has looks for an exact entry such as "failedToLoad NoFill".
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad(ErrorCodes errorCode) { events.add("failedToLoad " + errorCode); }
        @Override public void onAdFailedToDisplay(ErrorCodes errorCode) { events.add("failedToDisplay " + errorCode); }
        @Override public void onAdDisplayed() { events.add("displayed"); }
        @Override public void onAdHidden() { events.add("hidden"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onAdRewarded() { events.add("rewarded"); }

        public boolean has(String event) {
            return events.contains(event);
        }
    }
}
