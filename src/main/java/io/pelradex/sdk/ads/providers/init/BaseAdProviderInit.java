package io.pelradex.sdk.ads.providers.init;

/**
 * What an app hands to PelradexAds.initialize for each ad provider it uses.
 */
public abstract class BaseAdProviderInit {
}
