package io.pelradex.sdk.ads.core.base.web;

import android.webkit.WebChromeClient;

/**
 * Lets the ad's scripts use alerts and the console like a browser does.
 */
public class AdWebChromeClient extends WebChromeClient {
}
