package io.pelradex.sdk.ads.core.request;

/**
 * Handed to requests; the ads pass none.
 */
public interface RequestListener {
}
