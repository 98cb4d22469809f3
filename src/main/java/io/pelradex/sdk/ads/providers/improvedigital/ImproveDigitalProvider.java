package io.pelradex.sdk.ads.providers.improvedigital;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.init.BaseAdProviderInit;
import io.pelradex.sdk.ads.providers.init.InitializationStatus;

public class ImproveDigitalProvider {

    /**
     * The ad server needs no setup beyond the module's own, so initializing always succeeds.
     */
    public static InitializationStatus initializeImproveDigital(Init init) {
        return new InitializationStatus(AdProvider.IMPROVE_DIGITAL);
    }

    public static class Init extends BaseAdProviderInit {
    }
}
