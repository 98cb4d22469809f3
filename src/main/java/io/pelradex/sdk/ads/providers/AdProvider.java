/*
 * The ad networks known to the SDK; PelradexAdsActivity compares the name with its "provider"
 * extra.
 */
package io.pelradex.sdk.ads.providers;

public enum AdProvider {
    IMPROVE_DIGITAL
}
