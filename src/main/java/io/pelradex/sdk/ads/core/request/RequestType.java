package io.pelradex.sdk.ads.core.request;

/**
 * How the ad is to be rendered: STATIC for image and html creatives, VAST for video.
 */
public enum RequestType {
    STATIC,
    VAST
}
