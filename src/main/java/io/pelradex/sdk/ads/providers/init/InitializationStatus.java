/*
 * One entry in the status list passed to the initialization callback, naming the ad provider it
 * reports on.
 */
package io.pelradex.sdk.ads.providers.init;

import io.pelradex.sdk.ads.providers.AdProvider;

public class InitializationStatus {

    private final AdProvider adProvider;

    public InitializationStatus(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }
}
