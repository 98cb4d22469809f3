/*
 * The kinds of ad a request can ask for; ImproveDigitalRequest sends the chosen name as a query
 * parameter.
 */
package io.pelradex.sdk.ads.core.request;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
