/*
 * Writes debug lines to the Android log under its own tag, separate from the tag LoggingUtilAds
 * uses.
 */
package io.pelradex.sdk.utils.logging;

import android.util.Log;

public class LoggingUtil {

    private static final String TAG = "PelradexSDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
