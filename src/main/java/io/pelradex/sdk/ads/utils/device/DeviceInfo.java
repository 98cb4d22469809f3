package io.pelradex.sdk.ads.utils.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.Observable;

/**
 * The device values that go with every ad request. The retrieve methods run once, during
 * initialize, and keep what they read for the getters.
 */
public class DeviceInfo {

    public static final String UNKNOWN = "unknown";

    private static String refererUrl = UNKNOWN;
    private static String advertisingId = UNKNOWN;
    private static int screenWidth;
    private static int screenHeight;
    private static String packageName = UNKNOWN;
    private static String manufacturer = UNKNOWN;
    private static String model = UNKNOWN;
    private static String osVersion = UNKNOWN;

    /**
     * The app's store page stands as the referer of its ad requests.
     */
    public static Observable<String> retrieveRefererUrl(Context context) {
        return Observable.fromCallable(() ->
                refererUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * Blocks on Play services, so it runs on the initialize thread. Where they are missing the id
     * stays unknown and the observable still completes.
     */
    public static Observable<String> retrieveAdvertisingId(Context context) {
        return Observable.fromCallable(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && info.getId() != null) {
                    advertisingId = info.getId();
                }
            } catch (Exception e) {
                LoggingUtilAds.w("Advertising id not available: " + e);
            }
            return advertisingId;
        });
    }

    public static Observable<String> retrieveDeviceSizes(Context context) {
        return Observable.fromCallable(() -> {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            return screenWidth + "x" + screenHeight;
        });
    }

    public static void retrievePackageName(Context context) {
        packageName = context.getPackageName();
    }

    public static void retrieveDeviceSpecs(Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public static String getRefererUrl() {
        return refererUrl;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    public static String getModel() {
        return model;
    }

    public static String getOsVersion() {
        return osVersion;
    }
}
