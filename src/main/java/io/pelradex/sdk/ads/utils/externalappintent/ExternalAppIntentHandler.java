package io.pelradex.sdk.ads.utils.externalappintent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Opens an ad's click URL in the app that handles it, usually the browser.
 */
public class ExternalAppIntentHandler {

    /**
     * A null context or URL, or no app for the link, is only logged.
     */
    public void openUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            LoggingUtilAds.w("Cannot open url " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggingUtilAds.w("No app can open url " + url);
        }
    }
}
