package io.pelradex.sdk.ads.utils.logging;

import android.util.Log;

/**
 * Writes the ads module's lines to the Android log under one tag.
 */
public class LoggingUtilAds {

    private static final String TAG = "PelradexAds";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public void debug(String message) {
        d(message);
    }
}
